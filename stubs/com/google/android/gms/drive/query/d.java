// Stand-in for Google Play services' SearchableField (obfuscated name d): a the title, b the MIME
// type. The local folder keeps no MIME type for files; a directory is a Drive folder.
package com.google.android.gms.drive.query;

import java.io.File;
import java.util.function.Function;

public final class d {
	public static final d a = new d(File::getName);
	public static final d b = new d(file -> file.isDirectory() ? "application/vnd.google-apps.folder" : null);

	final Function<File, String> of;

	private d(Function<File, String> of) {
		this.of = of;
	}
}
