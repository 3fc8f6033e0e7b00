// Stand-in for Google Play services' PendingResult: a(callback) delivers the result later on the
// main looper (the looper the client is built with), never on the calling thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult {
	private final z result;

	public PendingResult(z result) {
		this.result = result;
	}

	public void a(aa callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.a(result));
	}
}
