// Stand-in for Google Play services' MetadataChangeSet.Builder (obfuscated name v). The local
// folder keeps a title only, so the MIME type and the starred flag are taken and dropped.
package com.google.android.gms.drive;

public final class v {
	private String title;

	public v b(String title) {
		this.title = title;
		return this;
	}

	public v a(String mimeType) {
		return this;
	}

	public v a(boolean starred) {
		return this;
	}

	public u a() {
		return new u(title);
	}
}
