// Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks (obfuscated name r).
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface r {
	/** Connected. */
	void a(Bundle connectionHint);
	/** Connection suspended. */
	void a(int cause);
}
