/*
 * Robolectric start-up checks: the first launch's database and help state, then the main screen's
 * layout in the phone and the tablet configuration.
 */
package com.talbebex.recorderplus;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;

import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.edit.EditFragment;
import com.talbebex.recorderplus.edit.PlaylistFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startCreatesDatabaseAndShowsBothPagesOnPhone() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		Cursor categories = app.dbHelper.query("select type from category order by type");
		// A fresh database holds the four built-in categories.
		assertEquals(4, categories.getCount());
		categories.close();
		// On first start the record tip is on and the head-cursor tip is off.
		assertEquals(Integer.valueOf(1), app.helpInfo.get("helprec"));
		assertEquals(Integer.valueOf(0), app.helpInfo.get("helpHeadCursor"));
		// No project is open yet.
		assertTrue(app.objCore.ObjIsNullPrj());

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs work posted to the main looper during setup, so the pager's fragments are attached
		// before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.isTablet);
		// The phone layout uses action-bar tabs, one for the project list and one for the edit
		// page.
		assertEquals(2, activity.getActionBar().getTabCount());
		Fragment playlist = activity.pagerAdapter.getFragment(activity.findViewById(R.id.handset_mainActivityLayout), 0);
		assertTrue(playlist instanceof PlaylistFragment);
		assertTrue(playlist.isAdded());
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void tabletShowsListBesideEditPage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.app.isTablet);
		Fragment playlist = activity.getFragmentManager().findFragmentByTag("PlaylistFragment");
		Fragment edit = activity.getFragmentManager().findFragmentByTag("EditFragment");
		assertNotNull(playlist);
		assertNotNull(edit);
		assertTrue(playlist.getView().isShown());
		assertTrue(edit instanceof EditFragment && edit.getView().isShown());
	}
}
