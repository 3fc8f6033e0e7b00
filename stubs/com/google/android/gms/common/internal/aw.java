// Stand-in for Google Play services' Preconditions (obfuscated name aw).
package com.google.android.gms.common.internal;

public final class aw {
	/** Throws IllegalStateException with the message unless the state holds. */
	public static void b(boolean state, Object message) {
		if (!state)
			throw new IllegalStateException(String.valueOf(message));
	}
}
