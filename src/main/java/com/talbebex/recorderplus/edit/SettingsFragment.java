package com.talbebex.recorderplus.edit;

import android.content.ContentValues;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.customView.CatenationGoogleDrivePreference;

/**
 * The settings page (in SetActivity): Google Drive upload, the spontaneous-pause switch that
 * RecordSession reads, and the help switch. Turning help on starts the help tips again from the
 * first one; turning it off ends them.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	MainApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = MainApplication.getInstance();
		addPreferencesFromResource(R.xml.preferences);
		findPreference("preference_key_SwitchPreference_initHelp").setOnPreferenceChangeListener(this);
		app.sendScreenView("SettingsFragment");
	}

	@Override
	public void onDestroy() {
		((CatenationGoogleDrivePreference) findPreference("catenationGoogleDrivePreference")).release();
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ((Boolean) newValue) {
			enableInitHelp();
		} else {
			saveHelp(0);
		}
		return true;
	}

	/**
	 * Puts the apphelp row back to its first-run values (record tip on, the others off) and
	 * reloads app.helpInfo.
	 */
	public void enableInitHelp() {
		saveHelp(1);
	}

	private void saveHelp(int helprec) {
		ContentValues cv = new ContentValues();
		cv.put("helprec", helprec);
		cv.put("helpHeadCursor", 0);
		cv.put("helpSelected", 0);
		app.dbHelper.update("apphelp", cv, null, null);
		app.loadHelpInfo();
	}
}
