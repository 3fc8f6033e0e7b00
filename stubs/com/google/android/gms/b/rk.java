// Stand-in for a Google Play services helper (obfuscated name rk): scopes to their URIs.
package com.google.android.gms.b;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class rk {
	public static String[] a(Set<Scope> scopes) {
		String[] uris = new String[scopes.size()];
		int n = 0;
		for (Scope scope : scopes)
			uris[n++] = scope.toString();
		return uris;
	}
}
