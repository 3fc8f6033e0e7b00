/*
 * Builds the API client, creates the RecordingUploader and the thread that will run it, and lets
 * callers replace the client's connection listeners. Nothing polls until start is called. The
 * uploader reaches apiClient and app through this object, so both are assigned before the uploader
 * is constructed.
 */
package com.talbebex.recorderplus.drivesync;

import android.content.Context;

import com.google.android.gms.common.api.p;
import com.google.android.gms.common.api.q;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.talbebex.recorderplus.MainApplication;

public class DriveClientManager {

	private String tag = "GoogleApiClientManager";
	/**
	 * Volatile because the uploader thread reads it and assigns a new client when it finds null.
	 */
	public volatile p apiClient;
	private final String appName = "RecorderPlus";
	private final long retryDelayMs = 5000;
	private final long pollIntervalMs = 1000;
	MainApplication app;

	private r connectionCallbacks;
	public Thread thread;
	public RecordingUploader uploader;
	
	private t connectionFailedListener;

	public DriveClientManager(Context context) {
		this.apiClient = new q(context).a(com.google.android.gms.drive.a.f)
				.a(com.google.android.gms.plus.d.c).a(com.google.android.gms.drive.a.b).b();
		app = MainApplication.getInstance();
		uploader = new RecordingUploader(this);
		thread = new Thread(uploader);
	}

	public void setConnectionCallbacks(r connectionCallbacks) {
		// The previous instance is kept in the field so that it can be handed to c before the new
		// one is added with a.
		if (this.connectionCallbacks != null
				&& apiClient.b(this.connectionCallbacks)) {
			apiClient.c(this.connectionCallbacks);
		}
		this.connectionCallbacks = connectionCallbacks;
		apiClient.a(this.connectionCallbacks);
	}

	public void setConnectionFailedListener(t connectionFailedListener) {
		if (this.connectionFailedListener != null
				&& apiClient.b(this.connectionFailedListener)) {
			apiClient.c(this.connectionFailedListener);
		}
		this.connectionFailedListener = connectionFailedListener;
		apiClient.a(this.connectionFailedListener);
	}

	public void start() {
		// The thread is created once in the constructor, so a second call throws
		// IllegalThreadStateException.
		thread.start();
	}
}
