// Stand-in for Google Play services' GoogleApiClient implementation (obfuscated name ao).
// b() builds the client of each added API through its builder (c.a()) and the sign-in client
// through the builder q hands over, connects them all, and tells the r listeners once every one is
// connected, or the t listeners when one fails. Listeners run on the client's looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.internal.m;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ao implements p {
	private final Context context;
	private final Looper looper;
	private final Handler handler;
	private final m settings;
	private final k signIn;
	private final Map<c, Object> apis;
	private final Set<r> callbacks = new LinkedHashSet<>();
	private final Set<t> failedListeners = new LinkedHashSet<>();
	private List<i> clients;
	private volatile boolean connected;

	private final r relay = new r() {
		@Override
		public void a(Bundle connectionHint) {
			if (connected || clients == null)
				return;
			for (i client : clients)
				if (!client.d())
					return;
			connected = true;
			for (r listener : new ArrayList<>(callbacks))
				listener.a(connectionHint);
		}

		@Override
		public void a(int cause) {
			for (r listener : new ArrayList<>(callbacks))
				listener.a(cause);
		}
	};

	private final t failureRelay = result -> {
		c();
		for (t listener : new ArrayList<>(failedListeners))
			listener.a(result);
	};

	/** The two ids (auto-managed, headless) only say which fragment helper holds the client. */
	public ao(Context context, Looper looper, m settings, k signIn, Map<c, Object> apis,
			Set<r> callbacks, Set<t> failedListeners, int autoManageId, int headlessId) {
		this.context = context;
		this.looper = looper;
		this.handler = new Handler(looper);
		this.settings = settings;
		this.signIn = signIn;
		this.apis = apis;
		this.callbacks.addAll(callbacks);
		this.failedListeners.addAll(failedListeners);
	}

	/** Already connected: the listener hears so at once, as with the real client. */
	@Override
	public void a(r listener) {
		callbacks.add(listener);
		if (connected)
			handler.post(() -> listener.a((Bundle) null));
	}

	@Override
	public void a(t listener) {
		failedListeners.add(listener);
	}

	@Override
	public boolean b(r listener) {
		return callbacks.contains(listener);
	}

	@Override
	public boolean b(t listener) {
		return failedListeners.contains(listener);
	}

	@Override
	public void c(r listener) {
		callbacks.remove(listener);
	}

	@Override
	public void c(t listener) {
		failedListeners.remove(listener);
	}

	/** Does nothing while connected or connecting. */
	@Override
	public void b() {
		if (clients != null)
			return;
		List<i> built = new ArrayList<>();
		for (Map.Entry<c, Object> api : apis.entrySet())
			built.add(api.getKey().a().a(context, looper, settings, api.getValue(), relay, failureRelay));
		built.add(signIn.a(context, looper, settings, null, relay, failureRelay));
		clients = built;
		for (i client : built)
			client.b();
	}

	@Override
	public void c() {
		if (clients != null)
			for (i client : clients)
				client.c();
		clients = null;
		connected = false;
	}

	@Override
	public boolean d() {
		return connected;
	}
}
