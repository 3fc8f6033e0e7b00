// Stand-in for Google Play services' DriveApi.DriveContentsResult (obfuscated name g).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

public final class g implements z {
	private final Status status;
	private final i contents;

	g(Status status, i contents) {
		this.status = status;
		this.contents = contents;
	}

	@Override
	public Status b() {
		return status;
	}

	public i c() {
		return contents;
	}
}
