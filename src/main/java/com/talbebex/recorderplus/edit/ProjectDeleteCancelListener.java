package com.talbebex.recorderplus.edit;

import android.content.DialogInterface;

/**
 * 项目删除确认询问窗口的取消监听器
 *
 */
class ProjectDeleteCancelListener implements DialogInterface.OnClickListener {
	final PlaylistFragment fragment;

	ProjectDeleteCancelListener(PlaylistFragment f) {
		fragment = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// audioState is reset to 0 on cancel; confirmDelete has already stopped playback when it
		// was 2.
		fragment.app.audioState = 0 ;
		fragment.app.sendEvent("onClick", "删除项目", "button_recorder_delete(项目列表页面，选择取消)", -1L);
	}
}
