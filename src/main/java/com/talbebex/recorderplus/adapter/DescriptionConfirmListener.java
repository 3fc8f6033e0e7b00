/*
 * Saves an edited marker description when OK is pressed. The core marker index comes from the
 * row's MARKERIDX entry and the text from the editor's input field, then a marker refresh is
 * broadcast and an event is logged.
 */
package com.talbebex.recorderplus.adapter;

import android.content.DialogInterface;

import java.util.HashMap;

class DescriptionConfirmListener implements DialogInterface.OnClickListener
{
    final MarkerDescriptionEditor owner;

    DescriptionConfirmListener(MarkerDescriptionEditor owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // MARKERIDX must render as a decimal number, since Integer.valueOf throws
        // NumberFormatException on anything else.
        owner.adapter.app.objCore.ObjSetMarkerDescription(Integer.valueOf(((HashMap) owner.adapter.items.get(owner.markerIndex)).get("MARKERIDX").toString()), owner.descriptionInput.getText().toString());
        owner.adapter.app.broadcastMarkerRefresh(false, true, false, false, false);
        owner.adapter.app.sendEvent("onClick", "修改标记点描述", "editText_description(标记点管理页面，选择确定)", -1);
    }
}
