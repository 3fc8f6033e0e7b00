// Stand-in for Google Play services' Api.Client (obfuscated name i).
package com.google.android.gms.common.api;

public interface i {
	/** Connects; reports to the r given to its builder. */
	void b();
	void c();
	boolean d();
}
