package com.talbebex.recorderplus.drivesync;

import com.google.android.gms.common.api.aa;
import com.google.android.gms.common.api.z;
import com.google.android.gms.drive.m;

/**
 * Keeps the FolderQueryCallback that led to folder creation so the lookup can resume with it.
 */
class CreateFolderCallback implements aa {
	final RecordingUploader owner;
	private m result;
	FolderQueryCallback request;

	@Override
	public void a(z result) {
		onResult((m) result);
	}

	CreateFolderCallback(RecordingUploader owner, FolderQueryCallback request) {
		this.owner = owner;
		this.request = request;
	}

	public void onResult(m result) {
		setResult(result);
	}

	// Blocks until the result has been delivered.
	public synchronized m getResult() {
		// Loops on null so a spurious wakeup or interrupt keeps waiting; interrupts are only
		// logged.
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
	public synchronized void setResult(m result) {
		this.result = result;
		notify();
	}
}
