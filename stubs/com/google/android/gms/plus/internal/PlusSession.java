// Stand-in for Google Play services' PlusSession: what the Plus client signs in with; the
// stand-in client uses none of it.
package com.google.android.gms.plus.internal;

public final class PlusSession {
	public PlusSession(String accountName, String[] scopes, String[] visibleActions, String[] requiredFeatures,
			String packageNameForAuth, String callingPackageName, String applicationName, PlusCommonExtras extras) {
	}
}
