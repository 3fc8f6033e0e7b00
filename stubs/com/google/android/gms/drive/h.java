// Stand-in for Google Play services' DriveApi.MetadataBufferResult (obfuscated name h).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.z;

public final class h implements z {
	private final MetadataBuffer buffer;

	h(MetadataBuffer buffer) {
		this.buffer = buffer;
	}

	/** A local listing always succeeds. */
	@Override
	public Status b() {
		return new Status(true);
	}

	public MetadataBuffer c() {
		return buffer;
	}
}
