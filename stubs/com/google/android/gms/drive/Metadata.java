// Stand-in for Google Play services' Metadata, read from the local file.
package com.google.android.gms.drive;

import java.io.File;

public final class Metadata {
	private final File file;

	Metadata(File file) {
		this.file = file;
	}

	public DriveId a() {
		return new DriveId(file);
	}

	/** File size. */
	public long b() {
		return file.length();
	}
}
