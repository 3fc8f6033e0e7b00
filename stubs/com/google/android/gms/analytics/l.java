// Stand-in for Google Analytics' GoogleAnalytics (obfuscated name l): hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class l {
	public static l a(Context context) {
		return new l();
	}

	/** Tracker for a tracker configuration resource; the stand-in reads none. */
	public w a(int configResId) {
		return new w();
	}
}
