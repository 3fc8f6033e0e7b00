/*
 * Refreshes the recording screen every 30 ms on the activity's handler. While audioState is 1 it
 * redraws the wave view, updates the elapsed-time text from the recorder's sample count, and shows
 * or hides the volume bar.
 */
package com.talbebex.recorderplus.activity;

import android.view.View;

class RecordTimerUpdater implements Runnable{
	final RecordActivity activity;
	
	RecordTimerUpdater(RecordActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void run() {
		 if(activity.app.audioState == 1){
	        	activity.waveView.postInvalidate(); 
	        	
	        	long nCurSample = activity.app.recordService.recorder.currentDuration();   
	        	boolean bPaused = activity.app.recordService.recorder.paused;   
	        	int nSampleRate = activity.app.recordService.recorder.sampleRate;
	        
	        	// While recording is paused the text keeps its last value, and a zero rate is
	        	// skipped so it is never used as a divisor.
	        	if(!bPaused && nSampleRate!=0){
	        		int nTime = (int)(nCurSample/nSampleRate);

	        		int nHour = nTime/3600;
	        		int secondsInHour = nTime % 3600;
	        		int nMin = secondsInHour/60;
	        		int nSecondTime = nTime % 60;
	        	
	        		double fRemainder = (double)nCurSample/nSampleRate-nTime;  
	        		int nMiniSecondTime = (int)(1000*fRemainder);  // 毫秒 
	        
	        		String strTime = String.format("%d.%02d.%02d.%03d", nHour, nMin, nSecondTime, nMiniSecondTime);
	        		activity.timerText.setText(strTime);  // Output the timer 
	        	
	        	}
	        	
	        	
	        	// The bar is visible only while spontaneous pause is on, and then it shows the
	        	// writer's progress value.
	        	if(activity.app.recordService.recorder.spontaneousPause == true){ // 自动暂停开启
					if(activity.volumeBar.getVisibility() != View.VISIBLE){
						activity.volumeBar.setVisibility(View.VISIBLE);
					}
					
					// While paused, the bar shows 0 instead of the spontaneous-pause buffer's fill.
					if(activity.app.recordService.recorder.paused == true)
						activity.volumeBar.setProgress(0);    
					else
						activity.volumeBar.setProgress(activity.app.recordService.recorder.writer.progress);
	        	}
				else{
						if(activity.volumeBar.getVisibility() != View.INVISIBLE){
							activity.volumeBar.setVisibility(View.INVISIBLE);
						}
				}
				
	        }
	        // Reposts every 30 ms whatever audioState is, so it runs until removed from the
	        // handler.
	        activity.handler.postDelayed(this, 30);
	}
	
}
