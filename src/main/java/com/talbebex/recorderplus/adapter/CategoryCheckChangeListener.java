/*
 * Keeps the category fragment's selectedTypes list in step with one row's checkbox, and refreshes
 * the delete button only when that list actually changes. Each listener is bound to a fixed row
 * position and reads that row's category_type from the adapter's item map.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.CompoundButton;

import java.util.HashMap;

class CategoryCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CategoryManageAdapter adapter;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Parsing through toString accepts the type whether the map stores it as an Integer or as
        // a numeric String.
        int categoryType = Integer.valueOf(((HashMap) adapter.getItem(this.position))
                .get("category_type").toString());
        if (isChecked) {
            if (!adapter.fragment.selectedTypes.contains(categoryType)) {
                adapter.fragment.selectedTypes.add(categoryType);
                adapter.fragment.updateDeleteButton();
            }
        } else {
            if (adapter.fragment.selectedTypes.contains(categoryType)) {
                // Removes by the index that indexOf finds, because remove with a plain int would
                // treat the type itself as a position.
                adapter.fragment.selectedTypes.remove(adapter.fragment.selectedTypes.indexOf(categoryType));
                adapter.fragment.updateDeleteButton();
            }
        }
    }

    private int position;

    public CategoryCheckChangeListener(CategoryManageAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }
}
