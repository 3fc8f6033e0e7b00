// Stand-in for Google Play services' DriveFolder.DriveFolderResult (obfuscated name m).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

public final class m implements z {
	private final Status status;

	m(Status status) {
		this.status = status;
	}

	@Override
	public Status b() {
		return status;
	}
}
