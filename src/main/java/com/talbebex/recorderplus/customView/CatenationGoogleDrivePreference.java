/*
 * A settings-screen preference whose button and status line follow the connection state of
 * app.cloudSync.apiClient. The constructor inflates one layout for the whole life of the
 * preference and registers the preference with app.cloudSync for its callbacks and failures. It
 * also adds a GoogleDriveStatusReceiver to app.receivers, and release() is the only place these
 * registrations are removed. The field connected is seeded in onSetInitialValue, chooses the
 * labels in onCreateView, and is later set by refreshState and a(Bundle); of those two, only
 * a(Bundle) writes it back to preferences.
 */
package com.talbebex.recorderplus.customView;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;

public class CatenationGoogleDrivePreference extends Preference implements r,
		t {

	private String logTag = "CatenationGoogleDrivePreference";
	Button connectButton;
	TextView statusText;
	Activity activity;
	Boolean connected = false;
	private View layoutView;
	private LayoutInflater inflater;
	public MainApplication app;
	private GoogleDriveStatusReceiver statusReceiver;

	public CatenationGoogleDrivePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		app= MainApplication.getInstance();
		// The context must be an Activity or this cast throws; the activity supplies every label
		// string and is passed to the result in a(ConnectionResult).
		activity = (Activity) context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent and returned by every onCreateView call, so connectButton
		// and statusText keep pointing at the views on screen.
		layoutView = inflater.inflate(R.layout.catenation_googledrive_preferencelayout, null);
		connectButton = (Button)layoutView.findViewById(R.id.catenationButton);
		statusText = (TextView)layoutView.findViewById(R.id.textView_status);

		app.cloudSync.setConnectionCallbacks(this);
		app.cloudSync.setConnectionFailedListener(this);
		connectButton.setOnClickListener(new GoogleDriveToggleListener(this));
		statusReceiver = new GoogleDriveStatusReceiver(this);
		app.receivers.registerReceiver(statusReceiver);
	}

	@Override
	protected void onAttachedToActivity() {
		super.onAttachedToActivity();
	}
	 
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if (restorePersistedValue) {
			connected = getPersistedBoolean(false);
		}else
		{
			// defaultValue has to be a non-null Boolean here, since connected is unboxed by
			// persistBoolean and again in onCreateView.
			connected = (Boolean) defaultValue;
			persistBoolean(connected);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		if(connected){
			connectButton.setText(activity.getString(R.string.disconnect));
			statusText.setText(activity.getString(R.string.connected_GoogleDrive));
		}
		else
		{
			connectButton.setText(activity.getString(R.string.connect));
			statusText.setText(activity.getString(R.string.not_Connected_GoogleDrive));
		}

		return layoutView;
	}

	/**
	 * Re-enables the button and relabels it from app.cloudSync.apiClient. The result is not
	 * persisted.
	 */
	public void refreshState()
	{
		connectButton.setEnabled(true);
		if(app.cloudSync.apiClient.d())
			connected = true;
		else
			connected = false;
		if(connected){
			connectButton.setText(activity.getString(R.string.disconnect));
			statusText.setText(activity.getString(R.string.connected_GoogleDrive));
		}
		else
		{
			connectButton.setText(activity.getString(R.string.connect));
			statusText.setText(activity.getString(R.string.not_Connected_GoogleDrive));
		}
	}

	@Override  
	public View getView(View convertView, ViewGroup parent){
		return super.getView(convertView, parent);
	}   

	void saveConnected(Boolean isConnected)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putBoolean(getKey(), isConnected);
		// commit() writes synchronously under this preference's key, the same key
		// getPersistedBoolean reads back.
		editor.commit();
	}
	
	@Override
	public void a(ConnectionResult result) {
		// When result.a() is false the error dialog is shown and the method returns. Otherwise
		// result.a(activity, 102) is tried, and a SendIntentException is only logged, leaving the
		// button and connected untouched.
		if (!result.a()) {
			// show the localized error dialog.
			com.google.android.gms.common.e.a(result.c(),activity, 0)
					.show();
			return;

		} else {
			try {
				result.a(activity,
						102);
			} catch (IntentSender.SendIntentException e) {
				Log.e(logTag,
						"Exception while starting resolution activity", e);
			}
		}

	}

	@Override
	public void a(Bundle connectionHint) {
		// Sets the connected labels, re-enables the button and persists true, so the next
		// onSetInitialValue restores the connected state.
		connectButton.setText(activity.getString(R.string.disconnect));
		statusText.setText(activity.getString(R.string.connected_GoogleDrive));
		connectButton.setEnabled(true);
		connected = true;
		saveConnected(connected);
	}

	/**
	 * Called when the settings page is destroyed: the app's client and status broadcasts stop
	 * reaching this preference and its activity. A newer preference has already replaced both when
	 * this one is no longer the client's listener; the registry then holds its receiver, not ours.
	 */
	public void release() {
		if (app.cloudSync.apiClient.b((r) this)) {
			app.receivers.unregisterReceiver(statusReceiver);
			app.cloudSync.apiClient.c((r) this);
			app.cloudSync.apiClient.c((t) this);
		}
	}

	/**
	 * Left empty, so connected and the labels keep their last values.
	 */
	@Override
	public void a(int cause) {

	}
}
