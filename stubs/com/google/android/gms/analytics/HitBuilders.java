// Stand-in for Google Analytics' HitBuilders: the screen view and event hits the app sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds hits under keys such as "type"; the library uses "&t"-style keys and chainable setters.
 */
public final class HitBuilders {

	public static final class ScreenViewBuilder {
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<>();
			hit.put("type", "screenview");
			return hit;
		}
	}

	public static final class EventBuilder {
		private final Map<String, String> hit = new LinkedHashMap<>();

		public EventBuilder() {
			hit.put("type", "event");
		}

		public void setCategory(String category) {
			hit.put("category", category);
		}

		public void setAction(String action) {
			hit.put("action", action);
		}

		public void setLabel(String label) {
			hit.put("label", label);
		}

		public void setValue(long value) {
			hit.put("value", Long.toString(value));
		}

		public Map<String, String> build() {
			return new LinkedHashMap<>(hit);
		}
	}
}
