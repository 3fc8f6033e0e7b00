// Stand-in for Google Play services' Api (obfuscated name c): the builder of its client and the
// scopes it implies.
package com.google.android.gms.common.api;

import java.util.Arrays;
import java.util.Collection;

public final class c {
	private final k builder;
	private final Scope[] scopes;

	public c(k builder, Scope... scopes) {
		this.builder = builder;
		this.scopes = scopes;
	}

	public k a() {
		return builder;
	}

	public Collection<Scope> c() {
		return Arrays.asList(scopes);
	}
}
