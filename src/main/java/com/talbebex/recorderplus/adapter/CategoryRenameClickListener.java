/*
 * Opens a rename dialog for one category row, prefilled with the category's current name. OK is
 * wired to RenameConfirmListener and Cancel to RenameCancelListener, and both reach the input
 * field and the row position through this listener. After the dialog step, and also when no dialog
 * is shown, the listener sends a what=10 message carrying the EditText to the application's
 * keyboardHandler.
 */
package com.talbebex.recorderplus.adapter;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talbebex.recorderplus.R;

import java.util.HashMap;

class CategoryRenameClickListener implements View.OnClickListener {
    final CategoryManageAdapter adapter;

    @Override
    public void onClick(View v) {

        // Each click creates a fresh EditText, and RenameConfirmListener reads the new name from
        // this field.
        input = new EditText(adapter.activity);
        categoryName = ((HashMap) adapter.getItem(this.position)).get("category_name").toString();
        // Every row's rename button is inflated from the same layout, so it shares the id held by
        // the most recently bound holder and this test matches a tap from any row.
        if (v.getId() == adapter.holder.renameButton.getId()) {
            String prj_title_input = adapter.app.getResources().getString(R.string.input_category_name);
            String OK = adapter.app.getResources().getString(R.string.OK);
            String Cancel = adapter.app.getResources().getString(R.string.Cancel);
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity).setTitle(prj_title_input);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            input.setText(categoryName);
            builder.setView(input);
            builder.setPositiveButton(OK, new RenameConfirmListener(this));
            builder.setNegativeButton(Cancel, new RenameCancelListener(this));
            builder.create().show();
        }

        // This message is sent on every click, whether or not the dialog was shown.
        Message msg = new Message();
        msg.what = 10;
        msg.obj = input;
        adapter.app.keyboardHandler.sendMessage(msg);
    }

    int position;
    EditText input;
    private String categoryName;

    CategoryRenameClickListener(CategoryManageAdapter adapter, int pos) {
        this.adapter = adapter;
        this.position = pos;
    }
}
