package com.talbebex.recorderplus.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talbebex.recorderplus.customView.CustomContextMenu;

/**
 * Shows or hides the edit page's context menu (MainApplication.broadcastContextMenu).
 */
public class ContextMenuReceiver extends BroadcastReceiver {
	final CustomContextMenu menu;

	public ContextMenuReceiver(CustomContextMenu menu) {
		this.menu = menu;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing isHide counts as a hide request.
		if (ContextMenuReceiver.class.getName().equals(intent.getAction())) {
			if (intent.getBooleanExtra("isHide", true)) {
				menu.setVisibility(View.INVISIBLE);
			} else {
				menu.show();
			}
		}
	}
}
