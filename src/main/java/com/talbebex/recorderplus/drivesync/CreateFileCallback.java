/*
 * Holds what createDriveFile needs to send a file creation again (folder, metadata, contents, the
 * originating file query) and passes the result given to a or setResult to the thread blocked in
 * getResult, using this object's monitor.
 */
package com.talbebex.recorderplus.drivesync;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.i;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.l;
import com.google.android.gms.drive.u;

class CreateFileCallback implements aa {
	final RecordingUploader owner;
	private l result;

	/**
	 * Milliseconds from System.currentTimeMillis, taken in createDriveFile just before the
	 * creation is sent.
	 */
	long startTime;
	k folder;
	u metadata;
	i contents;
	FileQueryCallback fileQueryCallback;

	@Override
	public void a(z result) {
		onResult((l) result);
	}

	CreateFileCallback(RecordingUploader owner, long startTime, k folder,
			u metadata, i contents, FileQueryCallback fileQueryCallback) {
		this.owner = owner;
		this.startTime = startTime;
		this.folder = folder;
		this.metadata = metadata;
		this.contents = contents;
		this.fileQueryCallback = fileQueryCallback;
	}

	public void onResult(l result) {
		setResult(result);
	}

	// Blocks until the result has been delivered.
	public synchronized l getResult() {
		// Loops so that a spurious wakeup or a swallowed interrupt goes back to waiting until a
		// non-null result is set.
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
	 * @param result
	 *            the result to set
	 */
	public synchronized void setResult(l result) {
		this.result = result;
		notify();
	}
}
