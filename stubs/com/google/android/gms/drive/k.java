// Stand-in for Google Play services' DriveFolder (obfuscated name k): a directory of the local
// folder a.java names.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.p;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class k {
	private final File dir;

	k(File dir) {
		this.dir = dir;
	}

	public DriveId a() {
		return new DriveId(dir);
	}

	/** Query over this folder's children; delivers an h. */
	public PendingResult a(p client, Query query) {
		return new PendingResult(new h(new MetadataBuffer(dir, query, false)));
	}

	/** Creates a folder of the metadata's title; delivers an m. */
	public PendingResult a(p client, u metadata) {
		File folder = new File(dir, metadata.b());
		return new PendingResult(new m(new Status(folder.mkdirs() || folder.isDirectory())));
	}

	/** Creates a file of the metadata's title from the contents, replacing one of that title; delivers an l. */
	public PendingResult a(p client, u metadata, i contents) {
		boolean created;
		try {
			contents.out.close();
			Files.move(contents.file.toPath(), new File(dir, metadata.b()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			created = true;
		} catch (IOException e) {
			created = false;
		}
		return new PendingResult(new l(new Status(created)));
	}
}
