/*
 * Tests category management as a user works it. On a phone, a category is added, renamed and
 * deleted on CategoryActivity, and the effect is checked in the database and the playlist's icon
 * strip. On a tablet, a category is chosen for a project and its icon is checked on the edit page
 * and the project list. Each test starts from Host.reset with a project made by
 * MarkerPageTest.project.
 */
package com.talbebex.recorderplus;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talbebex.recorderplus.activity.CategoryActivity;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.edit.PlaylistFragment;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static com.talbebex.recorderplus.MarkerPageTest.answer;
import static com.talbebex.recorderplus.MarkerPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	MainApplication app;

	@Before
	public void setUp() {
		Host.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** The rows of a query, columns joined by ",", each row ended by ";". */
	String rows(String sql) {
		Cursor c = app.dbHelper.query(sql);
		String s = "";
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				s += (i == 0 ? "" : ",") + c.getString(i);
			}
			s += ";";
		}
		c.close();
		return s;
	}

	static int topIcon(Button button) {
		// Index 1 of the compound drawables is the top one; the shadow gives the resource it was
		// loaded from.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void addRenameAndDeleteCategoryOnPhone() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MarkerPageTest.project(app, "talk", 2);
		Host.pump();
		PlaylistFragment playlist = (PlaylistFragment) main.get().pagerAdapter.getFragment(main.get().findViewById(R.id.handset_mainActivityLayout), 0);
		playlist.getView().findViewById(R.id.title_button).performClick();
		// Paused as when the category page covers it, and resumed once that page finishes.
		main.pause();
		// Builds the category page from the intent the title button started.
		Activity page = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		Host.pump();
		ListView list = page.findViewById(R.id.categorylist_listview);
		// The first row is a built-in category, so it can be neither selected for deletion nor
		// renamed.
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.category_CheckBox).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.category_reName).getVisibility());

		page.findViewById(R.id.title_button).performClick();
		// The add dialog is expected to start empty, and the rename dialog with the current name.
		assertEquals("", answer("Birds"));
		// The first added category takes the next type, 4, and icon index 4.
		assertEquals("4,4,Birds;", rows("select type, iconidx, name from category where type > 3"));
		// The count in parentheses is the number of projects in the category, none yet.
		assertEquals("Birds(0)", text(list.getChildAt(4), R.id.category_fileName));
		list.getChildAt(4).findViewById(R.id.category_reName).performClick();
		assertEquals("Birds", answer("Owls"));
		assertEquals("Owls(0)", text(list.getChildAt(4), R.id.category_fileName));

		ContentValues type = new ContentValues();
		type.put("type", 4);
		// Moves every project into the new category, so deleting it must reassign them.
		app.dbHelper.update("projects", type, null, null);
		list.getChildAt(4).findViewById(R.id.category_CheckBox).performClick();
		page.findViewById(R.id.button_category_delete).performClick();
		answer(null);
		// Only the built-ins remain, and the project falls back to type 0, Not classified.
		assertEquals("0,Not classified;1,Meeting;2,Interview;3,Memo;", rows("select type, name from category order by type"));
		assertEquals("0;", rows("select type from projects"));
		assertEquals("Not classified(1)", text(list.getChildAt(0), R.id.category_fileName));

		page.findViewById(R.id.button_toPlaylist).performClick();
		assertTrue(page.isFinishing());
		main.resume();
		Host.pump();
		// The icon strip: all projects, then the one category that still has a project.
		Adapter strip = ((GridView) playlist.getView().findViewById(R.id.gridview_categoryIcon)).getAdapter();
		assertEquals(2, strip.getCount());
		assertEquals(0, ((HashMap) strip.getItem(1)).get("category_type"));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void chooseCategoryForProjectOnTablet() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MarkerPageTest.project(app, "talk", 2);
		Host.pump();
		View playlist = main.findViewById(R.id.left_pane);
		((ListView) playlist.findViewById(R.id.audio_lisetView)).getChildAt(0).findViewById(R.id.playlist_item_audioToCategory).performClick();
		Host.pump();
		ListView list = main.getFragmentManager().findFragmentByTag("CategoryManagerFragment_Choose").getView().findViewById(R.id.categorylist_listview);
		// The project starts in category 0, so that row is checked.
		assertTrue(((RadioButton) list.getChildAt(0).findViewById(R.id.category_choose_radioButton)).isChecked());

		// Choosing row 3 stores type 3 on the project and moves the check there.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Host.pump();
		assertEquals("3;", rows("select type from projects"));
		assertTrue(((RadioButton) list.getChildAt(3).findViewById(R.id.category_choose_radioButton)).isChecked());
		// The edit page's category button now shows category 3's icon on top.
		assertEquals(app.getCategoryIconRes(3), topIcon(main.findViewById(R.id.button_edit_category)));

		// Back, as Activity.onBackPressed does it on a device (Robolectric's shadow only finishes).
		main.getFragmentManager().popBackStackImmediate();
		Host.pump();
		ListView projects = main.findViewById(R.id.left_pane).findViewById(R.id.audio_lisetView);
		// After going back, the project's row in the list shows the same icon.
		assertEquals(app.getCategoryIconRes(3), topIcon(projects.getChildAt(0).findViewById(R.id.playlist_item_audioToCategory)));
	}
}
