// Stand-in for Google Analytics' HitBuilders.EventBuilder (obfuscated name q).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class q {
	private final Map<String, String> hit = new LinkedHashMap<>();

	public q() {
		hit.put("type", "event");
	}

	public void a(String category) {
		hit.put("category", category);
	}

	public void b(String action) {
		hit.put("action", action);
	}

	public void c(String label) {
		hit.put("label", label);
	}

	public void a(long value) {
		hit.put("value", Long.toString(value));
	}

	public Map<String, String> a() {
		return new LinkedHashMap<>(hit);
	}
}
