// Stand-in for Google Play services' GoogleApiClient (obfuscated name p).
package com.google.android.gms.common.api;

public interface p {
	void a(r callbacks);
	void a(t listener);
	boolean b(r callbacks);
	boolean b(t listener);
	void c(r callbacks);
	void c(t listener);
	/** Connects; the outcome reaches the r or t listeners on the client's looper. */
	void b();
	void c();
	boolean d();
}
