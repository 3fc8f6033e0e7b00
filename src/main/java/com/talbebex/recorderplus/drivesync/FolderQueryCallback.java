/*
 * Carries a recording's name and file through the folder lookup, and passes the lookup result,
 * given to a or setResult, to the thread blocked in getResult through this object's monitor.
 */
package com.talbebex.recorderplus.drivesync;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.h;

import java.io.File;

class FolderQueryCallback implements aa {
	final RecordingUploader owner;
	String name;
	File file;
	h result;
	
	@Override
	public void a(z result) {
		onResult((h) result);
	}

	FolderQueryCallback(RecordingUploader owner, String name, File file) {
		this.owner = owner;
		this.name = name;
		this.file = file;
	}
	

	public void onResult(h result) {
		setResult(result);
	}
	
	// Blocks until the result has been delivered.
	public synchronized h getResult() {
		// queryFolder sets result to null before each request, so this waits for that request's
		// own delivery.
		while (result == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public synchronized void setResult(h result) {
		this.result = result;
		notify();
	}
	
	
}
