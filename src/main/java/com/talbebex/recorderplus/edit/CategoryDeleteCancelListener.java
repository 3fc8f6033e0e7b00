package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;

/**
 * Cancel of the delete dialog only closes it; the ticks stay.
 */
class CategoryDeleteCancelListener implements DialogInterface.OnClickListener {
    final CategoryManagerFragment fragment;

    CategoryDeleteCancelListener(CategoryManagerFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
