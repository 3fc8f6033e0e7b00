package com.talbebex.recorderplus.activity;

import com.talbebex.recorderplus.MainApplication;

import junit.framework.Assert;

public class EditContinueTask  implements Runnable{
	
	MainActivity activity;
	
	EditContinueTask(){
		
	}
	
	void setActivity(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * setActivity must have been called first. Nothing happens once the record mode is already 3.
	 */
	@Override
	public void run() {
		MainApplication app = MainApplication.getInstance();
		if(app.getRecordMode() != 3){
			int newMode = app.objCore.ObjEditContinueAct();
			app.setRecordMode(newMode);
			// A result of 0 reposts activity.editContinueTask, so that field must point at this
			// task for the loop to continue.
			activity.refreshViews();
			if(newMode == 0){
				// 未完成，50ms 后继续
				activity.editHandler.postDelayed(activity.editContinueTask, 50);
			}else {
				// Any nonzero result must be 3. Only then is the project saved, its length updated
				// and the refresh broadcasts sent.
				app.objCore.ObjSavePrj();
				Assert.assertTrue(newMode == 3);
				app.updateProjectLength();
				app.markProjectNeedsMp3(true);
				app.broadcastMarkerRefresh(true, true, true, true, true);
				app.broadcastPlaybackUpdate();
				app.broadcastRefresh(3);
			}
		}
	}



	
}
