/*
 * Handles the cancel button of the export dialog. It stops the encoder, waits on the UI thread for
 * the export thread to end, and then deletes the partly written file; the join makes sure the
 * writer has closed the file before the delete runs.
 */
package com.talbebex.recorderplus.activity;

import android.content.DialogInterface;

import java.io.File;

class ExportCancelListener implements DialogInterface.OnClickListener {
		final MainActivity activity;
		
		ExportCancelListener(MainActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.encodeTask.stop();

			try {	
				activity.app.exportThread.join();
			} catch (InterruptedException e1) {			
				e1.printStackTrace();
			}
			dialog.dismiss();		
			File exportFile = new File(activity.exportPath);
			if(exportFile.isFile()){
				exportFile.delete();
			}
		}	
}
