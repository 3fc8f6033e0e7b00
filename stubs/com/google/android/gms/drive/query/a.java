// Stand-in for Google Play services' drive Filters and Filter (obfuscated name a): a.a(field,
// value) makes an equality filter.
package com.google.android.gms.drive.query;

import java.io.File;

public final class a {
	private final d field;
	private final String value;

	private a(d field, String value) {
		this.field = field;
		this.value = value;
	}

	public static a a(d field, String value) {
		return new a(field, value);
	}

	boolean matches(File file) {
		return value.equals(field.of.apply(file));
	}
}
