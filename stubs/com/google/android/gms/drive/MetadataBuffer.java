// Stand-in for Google Play services' MetadataBuffer: the local files a query matched.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MetadataBuffer {
	private final List<File> files = new ArrayList<>();

	/** Deep: the folders below dir too. */
	MetadataBuffer(File dir, Query query, boolean deep) {
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children) {
			if (query.matches(child))
				files.add(child);
			if (deep && child.isDirectory())
				files.addAll(new MetadataBuffer(child, query, true).files);
		}
	}

	public int b() {
		return files.size();
	}

	public Metadata b(int index) {
		return new Metadata(files.get(index));
	}
}
