// Stand-in for Google Play services' DriveId: here, the local file or folder.
package com.google.android.gms.drive;

import java.io.File;

public final class DriveId {
	final File file;

	DriveId(File file) {
		this.file = file;
	}
}
