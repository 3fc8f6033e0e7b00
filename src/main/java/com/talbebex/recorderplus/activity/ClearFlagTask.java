package com.talbebex.recorderplus.activity;

class ClearFlagTask implements Runnable {
	final MainActivity activity;
	
	ClearFlagTask(MainActivity activity2){
		activity = activity2;
	}
	@Override
	public void run(){
		// All this does is clear app.firstRun.
		activity.app.firstRun = false;
	}

}
