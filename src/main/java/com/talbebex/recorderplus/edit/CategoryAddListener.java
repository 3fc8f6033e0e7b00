package com.talbebex.recorderplus.edit;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the add dialog: a new category with the typed name and the first icon no category uses.
 */
class CategoryAddListener implements DialogInterface.OnClickListener {
    final CategoryManagerFragment fragment;
    final EditText editText;

    CategoryAddListener(CategoryManagerFragment f, EditText editText) {
        fragment = f;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("iconidx", fragment.nextFreeIconIndex());
        contentValues.put("name", editText.getText().toString());
        fragment.app.dbHelper.insert("category", contentValues);
        fragment.reloadAdapter();
    }
}
