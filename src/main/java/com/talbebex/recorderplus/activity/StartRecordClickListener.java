/*
 * Click listener for the record button: it calls MainActivity.startRecord and then logs the click
 * through app.sendEvent.
 */
package com.talbebex.recorderplus.activity;

import android.view.View;
import android.view.View.OnClickListener;

class StartRecordClickListener implements OnClickListener {
	final MainActivity activity;
	
	StartRecordClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startRecord();
		activity.app.sendEvent("onClick", "录音","startRecord(平板)", -1);
	}

}
