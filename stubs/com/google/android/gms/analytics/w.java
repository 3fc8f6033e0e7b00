// Stand-in for Google Analytics' Tracker (obfuscated name w): sends each hit to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public final class w {
	private String screenName;

	public void a(String screenName) {
		this.screenName = screenName;
	}

	public void a(Map<String, String> hit) {
		Log.i("Analytics", "screen " + screenName + ": " + hit);
	}
}
