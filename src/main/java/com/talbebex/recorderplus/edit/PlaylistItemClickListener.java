/*
 * Handles a tap on a project row by reading its project_id from the adapter and stopping playback
 * when audioState is 2. It then saves the current project and asks the fragment to select the
 * tapped one.
 */
package com.talbebex.recorderplus.edit;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	final PlaylistFragment fragment;

	PlaylistItemClickListener(PlaylistFragment f) {
		fragment = f;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Map map = (Map) fragment.projectAdapter.getItem(position);
		int id = (Integer) map.get("project_id");

		// 如果正在播放，先停止播放
		if (fragment.app.audioState == 2) {
			fragment.app.stopPlayback();
		}
		
		// 保存项目
		fragment.app.saveProject();

		fragment.selectProject(id);
	}
}
