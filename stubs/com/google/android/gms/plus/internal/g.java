// Stand-in for Google Play services' Plus client (obfuscated name g): connecting succeeds.
package com.google.android.gms.plus.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.google.android.gms.common.internal.BaseClient;
import com.google.android.gms.common.internal.m;

public final class g extends BaseClient {
	public g(Context context, Looper looper, m clientSettings, PlusSession session, r connectedListener, t connectionFailedListener) {
		super(looper, connectedListener);
	}
}
