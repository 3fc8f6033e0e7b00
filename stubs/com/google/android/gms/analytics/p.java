// Stand-in for Google Analytics' HitBuilders.ScreenViewBuilder (obfuscated name p).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class p {
	public Map<String, String> a() {
		Map<String, String> hit = new HashMap<>();
		hit.put("type", "screenview");
		return hit;
	}
}
