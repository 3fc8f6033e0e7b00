/*
 * Negative button of the marker delete dialog: it closes the dialog without deleting, and if audio
 * is playing it restarts the fragment's ticker that the delete button had cancelled.
 */
package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;

class MarkerDeleteCancelListener implements DialogInterface.OnClickListener {
	final MarkerManageFragment fragment;
	
	MarkerDeleteCancelListener(MarkerManageFragment markerfragment) {
		fragment = markerfragment;
    }
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (fragment.app.audioState==2) {
			fragment.handler.postDelayed(fragment.playRunnable, 30L);
        }
		fragment.app.sendEvent("onClick","删除标记点","button_marker_delete(标记点管理页面，选择取消)", -1L);
	}
}
