// Stand-in for Google Play services' Query.Builder (obfuscated name c).
package com.google.android.gms.drive.query;

import java.util.ArrayList;
import java.util.List;

public final class c {
	private final List<a> filters = new ArrayList<>();

	public c a(a filter) {
		filters.add(filter);
		return this;
	}

	public Query a() {
		return new Query(filters);
	}
}
