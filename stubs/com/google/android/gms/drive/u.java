// Stand-in for Google Play services' MetadataChangeSet (obfuscated name u): the title.
package com.google.android.gms.drive;

public final class u {
	private final String title;

	u(String title) {
		this.title = title;
	}

	public String b() {
		return title;
	}
}
