// Stand-in for Google Play services' auto-manage fragment helper (obfuscated name bc): keeps the
// clients of an activity by id and connects each one it is handed (the stand-in follows no
// activity lifecycle).
package com.google.android.gms.common.api;

import android.support.v4.app.o;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class bc {
	private static final Map<o, bc> helpers = new WeakHashMap<>();
	final Map<Integer, p> clients = new HashMap<>();

	public static synchronized bc a(o activity) {
		bc helper = helpers.get(activity);
		if (helper == null) {
			helper = new bc();
			helpers.put(activity, helper);
		}
		return helper;
	}

	public void a(int id, p client, t failedListener) {
		clients.put(id, client);
		if (failedListener != null)
			client.a(failedListener);
		client.b();
	}
}
