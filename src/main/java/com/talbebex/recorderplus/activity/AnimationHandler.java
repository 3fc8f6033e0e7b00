/*
 * Performs UI actions posted to the main activity by message code. Code 100 animates the header
 * and panel views, and code 101 saves the project, starts RecordService and opens RecordActivity.
 * Other codes go only to Handler's default handling.
 */
package com.talbebex.recorderplus.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.services.RecordService;

public class AnimationHandler extends Handler {
	final MainActivity activity;
	
    public AnimationHandler(MainActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg)
    { 
        switch (msg.what) {
            case 100:
                final Animation headerDownAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha101);
                activity.headerView.startAnimation(headerDownAnimation);
                
                final Animation headerUpAnimation = AnimationUtils.loadAnimation(activity, R.anim.translateup);
                // startAnimation runs the header animation at once, while setAnimation only
                // attaches the panel's animation for the view to run when it is next drawn.
                activity.panelView.setAnimation(headerUpAnimation);
                
                break;
                
            case 101:
            	// 保存当前项目，再跳转到录音页面
            	activity.app.saveProject();
            	
            	// The project is saved first, and RecordService starts before RecordActivity
            	// opens; that activity's timer reads app.recordService.
            	Intent recordSrv = new Intent(activity.app, RecordService.class);
           		activity.startService(recordSrv);
                
                Intent intent = new Intent(activity, RecordActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.fade_out);
                
                break;  
        }
        super.handleMessage(msg); 
    } 
}
