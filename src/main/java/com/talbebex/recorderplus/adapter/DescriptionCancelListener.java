/*
 * Closes the marker description dialog without saving anything and logs the cancel as an analytics
 * event through the application.
 */
package com.talbebex.recorderplus.adapter;

import android.content.DialogInterface;

class DescriptionCancelListener implements DialogInterface.OnClickListener
{
    final MarkerDescriptionEditor owner;

    DescriptionCancelListener(MarkerDescriptionEditor owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        owner.adapter.app.sendEvent("onClick", "修改标记点描述", "editText_description(标记点管理页面，选择取消)", -1);
    }
}
