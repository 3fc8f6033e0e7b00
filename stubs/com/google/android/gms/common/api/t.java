// Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener (obfuscated name t).
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public interface t {
	void a(ConnectionResult result);
}
