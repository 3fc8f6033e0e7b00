package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;

/**
 * OK of the delete dialog: the projects of each ticked category go back to type 0, then the
 * category is deleted.
 */
class CategoryDeleteConfirmListener implements DialogInterface.OnClickListener {
    final CategoryManagerFragment fragment;

    CategoryDeleteConfirmListener(CategoryManagerFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (Object type : fragment.selectedTypes) {
            fragment.resetProjectType((Integer) type);
            fragment.deleteCategory((Integer) type);
        }
        // The ticked rows are gone, so the delete button goes back to disabled.
        fragment.selectedTypes.clear();
        fragment.reloadAdapter();
    }
}
