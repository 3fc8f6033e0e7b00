// Stand-in for Google Play services' ConnectionResult: an error code and, maybe, a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	/** Has a resolution. */
	public boolean a() {
		return resolution != null;
	}

	public int c() {
		return errorCode;
	}

	/** Starts the resolution; its result comes back to the activity's onActivityResult. */
	public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}
}
