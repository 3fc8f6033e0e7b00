/*
 * Receives broadcasts whose action is this class's name and makes RecordActivity stop recording
 * when broadcast_type is 4; it ignores other types.
 */
package com.talbebex.recorderplus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class  RecordReceiver extends BroadcastReceiver{
	final RecordActivity activity;
	
	public RecordReceiver(RecordActivity activity) {
		super();
		this.activity = activity;
	}
	
    @Override

    public void onReceive(Context context, Intent intent) {

		if (RecordReceiver.class.getName().equals(intent.getAction())) {
		   switch (intent.getIntExtra("broadcast_type", 0)) {
		   case 4: // 停止录音
			   activity.stopRecord();
			   break;
		   }
		}

	}
}
