package com.talbebex.recorderplus.edit;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Choose mode: a tap on a row puts the fragment's project into that category.
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryManagerFragment fragment;

    CategoryItemClickListener(CategoryManagerFragment f) {
        fragment = f;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int type = (Integer) ((HashMap) fragment.categoryRows.get(position)).get("category_type");
        ContentValues contentValues = new ContentValues();
        contentValues.put("type", type);
        fragment.app.dbHelper.update("projects", contentValues, "id=?", new String[]{fragment.projectId + ""});
        fragment.selectedType = type;
        fragment.refresh();
        // On a tablet the edit pane stays in view beside the chooser, so its category button follows.
        if (fragment.app.isTablet) {
            ((EditFragment) fragment.getFragmentManager().findFragmentByTag("EditFragment")).updateCategoryButton();
        }
    }
}
