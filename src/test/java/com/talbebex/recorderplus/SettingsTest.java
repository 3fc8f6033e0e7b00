/*
 * Robolectric tests of the settings page as it is reached from the main screen. openSettings taps
 * the main screen's settings button and builds SetActivity from the intent that tap recorded,
 * keeping the controller for later lifecycle steps. fragment finds the page's PreferenceFragment
 * by tag on every call. One test covers the preference list, the help switch, and the
 * default-settings reset of help state in memory and in the apphelp table, then the analytics log
 * and the back button. The other walks the Drive button through connect and disconnect, and checks
 * that the page's preference is let go once the page is destroyed.
 */
package com.talbebex.recorderplus;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.t;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.activity.SetActivity;
import com.talbebex.recorderplus.customView.CatenationGoogleDrivePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The app singleton: the tests read its dbHelper, helpInfo and cloudSync state directly
	 * instead of through the UI.
	 */
	MainApplication app;
	/**
	 * Set by openSettings, so a test can take the settings page through pause, stop and destroy
	 * after its checks.
	 */
	ActivityController<SetActivity> controller;

	@Before
	public void setUp() {
		Host.reset();
		app = MainApplication.getInstance();
	}

	/** The main screen's settings button opens the settings page. */
	private SetActivity openSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.pump();
		main.findViewById(R.id.button_settings).performClick();
		// Robolectric does not launch the activity on the tap. The intent is taken from the
		// shadow's record and used to build SetActivity, so any extras the main screen adds reach
		// the page.
		Intent intent = shadowOf(main).getNextStartedActivity();
		controller = Robolectric.buildActivity(SetActivity.class, intent).setup();
		Host.pump();
		return controller.get();
	}

	private PreferenceFragment fragment(SetActivity settings) {
		// Looked up anew on each call, because the default-settings button swaps in a new fragment
		// instance and a stored reference would go stale.
		return (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("SettingsFragment");
	}

	@Test
	public void pageShowsThePreferencesAndDefaultSettingsResetTheHelp() throws Exception {
		SetActivity settings = openSettings();
		PreferenceFragment first = fragment(settings);
		ListView list = first.getView().findViewById(android.R.id.list);
		// Three rows: the Drive preference first, then the spontaneous-pause switch, then the help
		// switch.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(list.getAdapter().getItem(0) instanceof CatenationGoogleDrivePreference);
		assertEquals("preference_key_SwitchPreference_SpontaneousPause", first.getPreferenceScreen().getPreference(1).getKey());
		assertEquals("preference_key_SwitchPreference_initHelp", first.getPreferenceScreen().getPreference(2).getKey());

		// the help has moved on (as after a first recording); the user turns the help switch off
		ContentValues cv = new ContentValues();
		// Nonzero help progress is written to the table first, so the later reset has values to
		// bring back to 0.
		cv.put("helpHeadCursor", 1);
		cv.put("helpSelected", 1);
		app.dbHelper.update("apphelp", cv, null, null);
		// The tap leaves the help switch off, and helpInfo's helprec follows it as 0.
		list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
		Host.pump();
		assertFalse(((SwitchPreference) first.findPreference("preference_key_SwitchPreference_initHelp")).isChecked());
		assertEquals(Integer.valueOf(0), app.helpInfo.get("helprec"));

		settings.findViewById(R.id.button_default_settings).performClick();
		Host.pump();
		// The reset brings helprec back to 1 and zeroes both help counters, both in memory and in
		// the stored row read below.
		assertEquals(Integer.valueOf(1), app.helpInfo.get("helprec"));
		assertEquals(Integer.valueOf(0), app.helpInfo.get("helpHeadCursor"));
		assertEquals(Integer.valueOf(0), app.helpInfo.get("helpSelected"));
		Cursor row = app.dbHelper.query("select helprec, helpHeadCursor, helpSelected from apphelp");
		row.moveToFirst();
		assertEquals(1, row.getInt(0));
		assertEquals(0, row.getInt(1) + row.getInt(2));
		row.close();
		PreferenceFragment rebuilt = fragment(settings);
		// The page is rebuilt with a new fragment rather than refreshed, so the switch state is
		// read from the new one.
		assertNotSame(first, rebuilt);
		assertTrue(((SwitchPreference) rebuilt.findPreference("preference_key_SwitchPreference_initHelp")).isChecked());
		// analytics: the page's screen view and the button's event reach the tracker's log
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("screen SettingsFragment")));
		assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.contains("button_default_settings")));

		settings.findViewById(R.id.button_goBack).performClick();
		// isFinishing is checked right after the tap, with no pump in between.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void driveButtonConnectsThenDisconnects() throws Exception {
		SetActivity settings = openSettings();
		Button button = settings.findViewById(R.id.catenationButton);
		TextView status = settings.findViewById(R.id.textView_status);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals(settings.getString(R.string.connect), button.getText().toString());

		button.performClick();
		// Between the tap and the pump the button shows the connecting label and is disabled; the
		// disconnect label and the enabled state appear only after the pump.
		assertEquals(settings.getString(R.string.connecting), button.getText().toString());
		assertFalse(button.isEnabled());
		Host.pump();
		assertTrue(app.cloudSync.apiClient.d());
		assertEquals(settings.getString(R.string.disconnect), button.getText().toString());
		assertTrue(button.isEnabled());
		// The getBoolean default is the opposite of the expected value, here and after
		// disconnecting, so a missing key fails the check instead of passing it.
		assertTrue(prefs.getBoolean("catenationGoogleDrivePreference", false));

		button.performClick();
		Host.pump();
		assertFalse(app.cloudSync.apiClient.d());
		assertEquals(settings.getString(R.string.connect), button.getText().toString());
		// After disconnecting, the status line shows the not-connected text and the button offers
		// to connect again.
		assertEquals(settings.getString(R.string.not_Connected_GoogleDrive), status.getText().toString());
		assertFalse(prefs.getBoolean("catenationGoogleDrivePreference", true));

		// the client connects without the button, as when Drive's sign-in returns to the page:
		// the flag is stored, and the button's next tap disconnects
		app.cloudSync.apiClient.b();
		Host.pump();
		assertEquals(settings.getString(R.string.disconnect), button.getText().toString());
		assertTrue(prefs.getBoolean("catenationGoogleDrivePreference", false));
		button.performClick();
		Host.pump();
		assertFalse(app.cloudSync.apiClient.d());

		// once the page is gone, the client no longer calls its preference
		CatenationGoogleDrivePreference drive = (CatenationGoogleDrivePreference) fragment(settings)
				.findPreference("catenationGoogleDrivePreference");
		assertTrue(app.cloudSync.apiClient.b((r) drive));
		// Takes the activity through pause, stop and destroy with the controller kept by
		// openSettings. The checks after it expect b to return false for the preference under both
		// casts.
		controller.pause().stop().destroy();
		assertFalse(app.cloudSync.apiClient.b((r) drive));
		assertFalse(app.cloudSync.apiClient.b((t) drive));
	}
}
