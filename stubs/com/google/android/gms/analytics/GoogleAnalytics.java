// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers that log.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/** Tracker for a tracker configuration resource; the stand-in reads none. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
