package com.talbebex.recorderplus.activity;

class BackPressResetTask implements Runnable {
	final MainActivity activity;
	
	BackPressResetTask(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void run(){
		// All this does is clear app.backPressedOnce.
		activity.app.backPressedOnce = false;
	}

}
