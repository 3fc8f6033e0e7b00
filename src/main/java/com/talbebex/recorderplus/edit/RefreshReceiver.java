package com.talbebex.recorderplus.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 编辑页面刷新广播接收器 (MainApplication.broadcastRefresh).
 */
public class RefreshReceiver extends BroadcastReceiver {
	final EditFragment fragment;

	public RefreshReceiver(EditFragment f) {
		fragment = f;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only intents whose action is this class's full name count. Type 3 (the only one sent)
		// refreshes the edit page.
		if (RefreshReceiver.class.getName().equals(intent.getAction())) {
			switch (intent.getIntExtra("refreshtype", 0)) {
			case 3:
				fragment.refreshViews();
				break;
			}
		}
	}
}
