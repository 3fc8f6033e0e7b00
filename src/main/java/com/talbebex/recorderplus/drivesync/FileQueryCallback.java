package com.talbebex.recorderplus.drivesync;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.h;

import java.io.File;

/**
 * checkRemoteFile passes folderId back in when retrying the query.
 */
class FileQueryCallback implements aa {
	final RecordingUploader owner;
	DriveId folderId;
	String name;
	File file;
	h result;

	@Override
	public void a(z result) {
		onResult((h) result);
	}

	FileQueryCallback(RecordingUploader owner, DriveId folderId, String name,
			File file) {
		this.owner = owner;
		this.folderId = folderId;
		this.name = name;
		this.file = file;
	}

	public void onResult(h result) {
		setResult(result);
	}

	// Blocks until the result has been delivered.
	public synchronized h getResult() {
		// checkRemoteFile clears result before each request, so this waits for that request's
		// delivery.
		while (this.result == null) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return this.result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public synchronized void setResult(h result) {
		this.result = result;
		notify();
	}
}
