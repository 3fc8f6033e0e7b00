// Stand-in for Google Play services' DriveApi, over the local folder a.java names. The work is
// done when called; the result comes later through the PendingResult.
package com.google.android.gms.drive;

import android.os.Environment;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;

public final class DriveApi {
	/** The stand-in Drive's root folder, made when missing. */
	static File root() {
		File root = new File(Environment.getExternalStorageDirectory(), "DriveStandIn");
		root.mkdirs();
		return root;
	}

	/** Query over the whole Drive; delivers an h. */
	public PendingResult a(p client, Query query) {
		return new PendingResult(new h(new MetadataBuffer(root(), query, true)));
	}

	/** New contents, kept in a temporary file until a folder creates a file from them; delivers a g. */
	public PendingResult a(p client) {
		try {
			return new PendingResult(new g(new Status(true), new i(File.createTempFile("contents", null))));
		} catch (IOException e) {
			return new PendingResult(new g(new Status(false), null));
		}
	}

	/** Root folder. */
	public k b(p client) {
		return new k(root());
	}

	/** Folder by id. */
	public k a(p client, DriveId id) {
		return new k(id.file);
	}
}
