// Stand-in for Google Play services' Api.ClientBuilder (obfuscated name k).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.m;

public interface k {
	i a(Context context, Looper looper, m clientSettings, Object options, r connectedListener, t connectionFailedListener);

	/** Priority. */
	int a();
}
