/*
 * Dismisses the rename dialog when Cancel is pressed and writes nothing, so the stored category
 * name stays as it was.
 */
package com.talbebex.recorderplus.adapter;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    final CategoryRenameClickListener parent;

    RenameCancelListener(CategoryRenameClickListener parent) {
        this.parent = parent;
    }
}
