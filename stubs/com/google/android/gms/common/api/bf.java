// Stand-in for Google Play services' headless fragment helper (obfuscated name bf): like bc, and
// a(id) gives back a client it already holds under that id, or null.
package com.google.android.gms.common.api;

import android.support.v4.app.o;

import java.util.Map;
import java.util.WeakHashMap;

public final class bf extends bc {
	private static final Map<o, bf> helpers = new WeakHashMap<>();

	public static synchronized bf a(o activity) {
		bf helper = helpers.get(activity);
		if (helper == null) {
			helper = new bf();
			helpers.put(activity, helper);
		}
		return helper;
	}

	public p a(int id) {
		return clients.get(id);
	}
}
