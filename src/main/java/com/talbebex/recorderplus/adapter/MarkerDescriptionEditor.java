/*
 * Handles a click on a marker row's description by opening an OK/Cancel dialog whose text field is
 * prefilled from that row. The field and the row index are kept in fields, so
 * DescriptionConfirmListener can read the typed text and the row's MARKERIDX when OK is pressed.
 * After showing the dialog, it posts the field to app.keyboardHandler and logs an event.
 */
package com.talbebex.recorderplus.adapter;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.talbebex.recorderplus.R;

import java.util.HashMap;

class MarkerDescriptionEditor implements View.OnClickListener
{
    final MarkerListAdapter adapter;
    /**
     * A new field is created on every click, and the confirm listener reads whichever field the
     * latest click created.
     */
    EditText descriptionInput;
    int markerIndex;

    MarkerDescriptionEditor(MarkerListAdapter listAdapter, int index)
    {
        adapter = listAdapter;
        markerIndex = index;
    }

    @Override
    public void onClick(View view)
    {
        // 输入要修改的标签点描述
        descriptionInput = new EditText(adapter.activity);
        AlertDialog.Builder inputDialog = new AlertDialog.Builder(adapter.activity).setTitle(adapter.activity.getResources().getString(R.string.please_enter_the_modified_marker_description));
        inputDialog.setIcon(android.R.drawable.ic_dialog_info);
        String itemDescription = ((HashMap) (adapter.items.get(markerIndex))).get("MARKER_DESCRIPTION").toString();
        // When the row shows the no-description placeholder and the core holds a null or empty
        // description for markerIndex, the field starts empty. This keeps the placeholder text
        // from being saved back as a real description.
        if (itemDescription.equals(adapter.activity.getString(R.string.no_description)) && ((adapter.app.objCore.ObjGetMarkerDescription(markerIndex) == null) || ("".equals(adapter.app.objCore.ObjGetMarkerDescription(markerIndex)))))
        {
            itemDescription = "";
        }
        descriptionInput.setText(itemDescription);
        inputDialog.setView(descriptionInput);
        inputDialog.setPositiveButton(adapter.activity.getResources().getString(R.string.OK), new DescriptionConfirmListener(this));
        inputDialog.setNegativeButton(adapter.activity.getResources().getString(R.string.Cancel), new DescriptionCancelListener(this));
        inputDialog.create().show();

        Message msg = new Message();
        msg.what = 10;
        msg.obj = descriptionInput;
        adapter.app.keyboardHandler.sendMessage(msg);

        adapter.app.sendEvent("onClick", "修改标记点描述", "editText_description(标记点管理页面，点击修改标记点描述按钮)", -1);
    }
}
