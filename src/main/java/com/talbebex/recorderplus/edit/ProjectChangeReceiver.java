/*
 * Refreshes the fragment's project list and disk-space labels when it receives a broadcast whose
 * action equals this class's fully qualified name.
 */
package com.talbebex.recorderplus.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 项目变化广播接收器，用来通知项目列表刷新。
 * 
 *
 */
public class ProjectChangeReceiver extends BroadcastReceiver {
	final PlaylistFragment fragment;

	public ProjectChangeReceiver(PlaylistFragment f) {
		fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ProjectChangeReceiver.class.getName().equals(intent.getAction())) {
			fragment.refreshProjects();
			fragment.updateDiskSpace();
		}
	}
};
