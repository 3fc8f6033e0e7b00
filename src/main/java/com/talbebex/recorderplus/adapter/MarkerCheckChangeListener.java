/*
 * Updates the marker fragment's selection.items when a marker row's checkbox changes, then asks
 * the application to broadcast a marker refresh. The row's MARKERIDX value is what goes into the
 * list, not the row position.
 */
package com.talbebex.recorderplus.adapter;

import android.widget.CompoundButton;

import java.util.HashMap;

/**
 * Keeps selection.items in step with one row's checkbox, at most once per marker.
 */
class MarkerCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final MarkerListAdapter adapter;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int markerIdx = Integer.valueOf(((HashMap) adapter.items.get(position))
                .get("MARKERIDX").toString());
        if (isChecked) {
            if (!adapter.fragment.selection.items.contains(markerIdx)) {
                adapter.fragment.selection.items.add(markerIdx);
            }
        } else {
            if (adapter.fragment.selection.items.contains(markerIdx)) {
                // Boxing makes this a remove by value; a plain int would be taken as a list index.
                adapter.fragment.selection.items.remove(Integer.valueOf(markerIdx));
            }
        }

        // The refresh is broadcast on every change, even when the list already matched the
        // checkbox.
        adapter.app.broadcastMarkerRefresh(false, false, false, true, true);
    }

    private int position;

    MarkerCheckChangeListener(MarkerListAdapter adapter, int pos) {
        this.adapter = adapter;
        position = pos;
    }
}
