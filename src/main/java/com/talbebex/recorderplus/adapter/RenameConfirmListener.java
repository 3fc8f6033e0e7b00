/*
 * Saves the text typed in the rename dialog as the new name in every category row whose type
 * equals the list row's category_type. It then has the fragment reload its adapter so the list
 * shows the new name.
 */
package com.talbebex.recorderplus.adapter;

import android.content.ContentValues;
import android.content.DialogInterface;

import java.util.HashMap;

class RenameConfirmListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentValues values = new ContentValues();
        values.put("name", parent.input.getText().toString());
        // The type is turned into a string for the selection argument; for example, type 4 becomes
        // "4" and matches type=4.
        parent.adapter.app.dbHelper.update("category", values, "type=?",
                new String[] {
                    "" +
                    ((Integer) ((HashMap) parent.adapter.items.get(parent.position)).get("category_type"))
                }
        );

        // The reload runs after the database update, so the rebuilt list reads the new name.
        parent.adapter.fragment.reloadAdapter();
    }

    final CategoryRenameClickListener parent;

    RenameConfirmListener(CategoryRenameClickListener parent) {
        this.parent = parent;
    }
}
