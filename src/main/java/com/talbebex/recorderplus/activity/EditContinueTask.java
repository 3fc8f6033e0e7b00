/*
 * Advances a pending edit in the native core in 50 ms steps on the activity's editHandler until
 * the edit leaves the wait state, then saves the project and broadcasts the changes. Each pass
 * refreshes the activity's views.
 */
package com.talbebex.recorderplus.activity;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.obj.ObjCore;

import junit.framework.Assert;

public class EditContinueTask  implements Runnable{
	
	MainActivity activity;
	
	EditContinueTask(){
		
	}
	
	void setActivity(MainActivity activity){
		this.activity = activity;
	}

	/**
	 * setActivity must have been called first. Nothing happens once the edit state is already 3.
	 */
	@Override
	public void run() {
		MainApplication app = MainApplication.getInstance();
		if(app.getEditState() != ObjCore.EDIT_DONE){
			int newMode = app.objCore.ObjEditContinueAct();
			app.setEditState(newMode);
			activity.refreshViews();
			// The repost goes through activity.editContinueTask, not this, so that field must hold
			// the task being run.
			if(newMode == ObjCore.EDIT_WAIT){
				// 未完成，50ms 后继续
				activity.editHandler.postDelayed(activity.editContinueTask, 50);
			}else {
				// Every mode other than EDIT_WAIT lands here, and the assertion below fails unless
				// the mode is EDIT_DONE; the markProjectNeedsMp3(true) call below is undone by a
				// successful export in ExportResultHandler.
				app.objCore.ObjSavePrj();
				Assert.assertTrue(newMode == ObjCore.EDIT_DONE);
				app.updateProjectLength();
				app.markProjectNeedsMp3(true);
				app.broadcastMarkerRefresh(true, true, true, true, true);
				app.broadcastProjectChange();
				app.broadcastRefresh(3);
			}
		}
	}



	
}
