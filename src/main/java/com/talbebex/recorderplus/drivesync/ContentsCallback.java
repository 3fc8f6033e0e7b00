package com.talbebex.recorderplus.drivesync;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.g;

import java.io.File;

/**
 * folderId is the target folder's id; createDriveFile opens that folder. result is read
 * directly once getResult returns.
 */
class ContentsCallback implements aa {
	final RecordingUploader owner;
	DriveId folderId;
	String name;
	File file;
	FileQueryCallback fileQueryCallback;
	g result;

	@Override
	public void a(z result) {
		onResult((g) result);
	}

	ContentsCallback(RecordingUploader owner, DriveId folderId, String name,
			File file, FileQueryCallback fileQueryCallback) {
		this.owner = owner;
		this.folderId = folderId;
		this.name = name;
		this.file = file;
		this.fileQueryCallback = fileQueryCallback;
	}

	public void onResult(g result) {
		setResult(result);
	}

	// Blocks until the result has been delivered.
	public synchronized g getResult() {
		// Waits under this object's lock; the notify in setResult wakes the single waiter.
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
	public synchronized void setResult(g result) {
		this.result = result;
		notify();
	}
}
