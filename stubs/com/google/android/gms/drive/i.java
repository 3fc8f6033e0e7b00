// Stand-in for Google Play services' DriveContents (obfuscated name i): b() is the stream the
// contents are written to, a temporary file until k creates a file from it.
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class i {
	final File file;
	final OutputStream out;

	i(File file) throws IOException {
		this.file = file;
		this.out = new FileOutputStream(file);
	}

	public OutputStream b() {
		return out;
	}
}
