/*
 * On the dialog's OK button, posts a DELETE_PROJECT message to the fragment's handler, so
 * PlaylistHandler runs the deletion after this callback returns. It then records a click event.
 */
package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 项目删除确认询问窗口的确认监听器
 *
 */
class ProjectDeleteConfirmListener implements DialogInterface.OnClickListener {
	final PlaylistFragment fragment;

	ProjectDeleteConfirmListener(PlaylistFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Message msg = new Message();
		msg.what = PlaylistHandler.DELETE_PROJECT;
		fragment.handler.sendMessage(msg);

		fragment.app.sendEvent("onClick", "删除项目", "button_recorder_delete(项目列表页面，选择确认)", -1L);
	}

}
