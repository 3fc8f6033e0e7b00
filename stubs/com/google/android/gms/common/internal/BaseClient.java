// Stand-in for a Google Play services API client (Drive, sign-in; plus.internal.g extends it):
// connecting succeeds, reported to its r on its looper.
package com.google.android.gms.common.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.i;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;

public class BaseClient implements i {
	/** Builder of a BaseClient, for the APIs that need nothing more. */
	public static final k BUILDER = new k() {
		@Override
		public i a(Context context, Looper looper, m clientSettings, Object options, r connectedListener, t connectionFailedListener) {
			return new BaseClient(looper, connectedListener);
		}

		@Override
		public int a() {
			return Integer.MAX_VALUE;
		}
	};

	private final Handler handler;
	private final r connectedListener;
	private volatile boolean connected;

	public BaseClient(Looper looper, r connectedListener) {
		this.handler = new Handler(looper);
		this.connectedListener = connectedListener;
	}

	@Override
	public void b() {
		handler.post(() -> {
			connected = true;
			connectedListener.a((Bundle) null);
		});
	}

	/** Also drops a connect still pending. */
	@Override
	public void c() {
		handler.removeCallbacksAndMessages(null);
		connected = false;
	}

	@Override
	public boolean d() {
		return connected;
	}
}
