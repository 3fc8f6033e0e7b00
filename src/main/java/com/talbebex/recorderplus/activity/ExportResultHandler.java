/*
 * Handles export results on the main thread by message code: 0 moves the progress bar, 1 closes
 * the dialog, 2 completes a successful export and offers the file for sharing, and 3 shares an
 * existing export or starts a new one. The encoder threads send 0 and 2; the failure paths send 1.
 */
package com.talbebex.recorderplus.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import junit.framework.Assert;

public class ExportResultHandler extends Handler {
	final MainActivity activity;

	public ExportResultHandler(MainActivity activity) {
		super();
		this.activity = activity;	
	}
	
	@Override
    public void handleMessage(Message msg)
    {
    	switch(msg.what)
    	{
    		case 0:  // 进度更新
    			// arg2 is the whole percent computed by EncoderInputFeeder.
    			activity.progressDialog.setProgress(msg.arg2);
    			break;
    			
    		case 1:
    			activity.progressDialog.dismiss();
    			break;
    			
    		case 2: //编码成功
    			try {
    				// Blocks the main thread until the encode thread finishes releasing the codec
    				// and sets audioState back to 0.
    				activity.app.exportThread.join();
				} catch (InterruptedException e1) {
					
					e1.printStackTrace();
				}
    			activity.progressDialog.dismiss();
    			
    			Assert.assertTrue(activity.exportPath!=null && !activity.exportPath.equals(""));
    			Intent i = activity.getSharedIntent(activity.exportPath);
    			if (i != null){
    				activity.startActivity(android.content.Intent.createChooser(i, "Choose sender"));
    			}
    			// Clears the flag that EditContinueTask sets after an edit.
    			activity.app.markProjectNeedsMp3(false);
    			break;
    			
    		case 3: // 分享导出文件，文件不可用时开始导出
    			// This is the same path AacEncodeTask.run builds, so the file checked here is the
    			// one an export writes.
    			activity.exportPath = activity.app.externalFolder + "/" + activity.app.getProjectAacFileName(activity.app.currentProjectId);
				Assert.assertTrue(activity.exportPath!=null && !activity.exportPath.equals(""));
    			// A null intent means the file can't be shared yet, so encoding starts instead,
    			// and message 2 shares the file when encoding is done.
    			Intent intent = activity.getSharedIntent(activity.exportPath);
    			if (intent != null)	{
    				activity.startActivity(android.content.Intent.createChooser(intent,"Choose sender"));
    			}else{
    				// The thread is kept in app.exportThread so the success path and the delete
    				// dialog can join it.
    				activity.app.exportThread = new Thread(activity.encodeTask);
    				activity.app.exportThread.start();
    				
    				activity.showProgressDialog();
    			}
    			break;
    	}
    }


}
