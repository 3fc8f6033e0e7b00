/*
 * Flips the preference's connected flag on each click. Turning on calls b() on the app's cloudSync
 * apiClient and disables the button with the connecting text. Turning off makes further apiClient
 * calls only when the client exists and its d() returns true, then resets the button and status
 * text and saves the flag.
 */
package com.talbebex.recorderplus.customView;

import android.view.View;

import com.talbebex.recorderplus.R;

class GoogleDriveToggleListener implements View.OnClickListener
{
	final CatenationGoogleDrivePreference preference;

	GoogleDriveToggleListener(CatenationGoogleDrivePreference preference)
	{
		this.preference = preference;
	}

	@Override
	public void onClick(View view)
	{
		preference.connected = !preference.connected;
		if (preference.connected)
		{
			preference.app.cloudSync.apiClient.b();
			preference.connectButton.setText(preference.activity.getString(R.string.connecting));
			preference.connectButton.setEnabled(false);
		}
		else
		{
			if (preference.app.cloudSync.apiClient != null && preference.app.cloudSync.apiClient.d())
			{
				com.google.android.gms.plus.d.h.a(preference.app.cloudSync.apiClient);
				preference.app.cloudSync.apiClient.c();
			}
			preference.connectButton.setText(preference.activity.getString(R.string.connect));
			preference.statusText.setText(preference.activity.getString(R.string.not_Connected_GoogleDrive));
			preference.saveConnected(preference.connected);
		}
	}
}
