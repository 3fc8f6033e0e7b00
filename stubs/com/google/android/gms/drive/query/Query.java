// Stand-in for Google Play services' drive Query: the filters a file must all pass.
package com.google.android.gms.drive.query;

import java.io.File;
import java.util.List;

public final class Query {
	private final List<a> filters;

	Query(List<a> filters) {
		this.filters = filters;
	}

	public boolean matches(File file) {
		for (a filter : filters)
			if (!filter.matches(file))
				return false;
		return true;
	}
}
