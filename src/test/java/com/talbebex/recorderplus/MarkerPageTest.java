/*
 * Robolectric tests of the marker management page, reached from the edit page on a phone layout
 * and on a tablet layout. The static project helper writes a silent recording through the core
 * object, adds markers and saves the project, so each test starts from a project on disk. The
 * openOnPhone and openOnTablet helpers return the page's ListView. On a phone that page is a
 * started MarkerManageActivity; on a tablet it is a fragment in left_pane. The answer helper
 * drives whichever AlertDialog the page showed last. The tests check row contents, jumping to a
 * marker, editing a description and deleting ticked markers.
 */
package com.talbebex.recorderplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.activity.MarkerManageActivity;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.edit.EditFragment;
import com.talbebex.recorderplus.obj.ObjCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.ByteBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarkerPageTest {
	/**
	 * Fetched fresh in setUp. The static helpers take it as a parameter so other tests can build
	 * projects the same way.
	 */
	MainApplication app;

	@Before
	public void setUp() {
		// Runs before the application is fetched, so each test starts from the host's reset state.
		Host.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** A saved project of one silent recording, markers at the given seconds (automatic if < 0). */
	static void project(MainApplication app, String name, int seconds, int... marks) {
		// The recording lives in a folder named after the project, for example "talk" gives
		// baseFolder/talk/talk.wav.
		String path = app.baseFolder + "/" + name + "/" + name + ".wav";
		// A mono IMA ADPCM WAV at the recording rate, with an ENY file opened from the same path
		// alongside it.
		long wave = app.objCore.ObjWaveFileCreate(path, 1, AudioConfig.recordSampleRate, ObjCore.WAVE_FMT_IMA_ADPCM);
		long eny = app.objCore.ObjEnyFileCreate(path, 1, 2);
		// Two bytes a frame for one second of mono 16-bit audio; a freshly allocated buffer is
		// zero-filled, so each write is a second of silence.
		ByteBuffer second = ByteBuffer.allocate(2 * AudioConfig.recordSampleRate);
		for (int i = 0; i < seconds; i++) {
			// The buffer's position is never read, so the same full second is written on every
			// pass by giving its capacity explicitly.
			app.objCore.ObjWaveFileWrite(wave, second, second.capacity());
			app.objCore.ObjEnyFileWrite(eny, second, second.capacity());
		}
		// Both files are closed before ObjAddFile, so the project sees their finished length.
		app.objCore.ObjEnyFileClose(eny);
		app.objCore.ObjWaveFileClose(wave);
		app.objCore.ObjNewPrj(name);
		app.insertProjectRecord(1, AudioConfig.recordSampleRate, 2, name);
		app.setEditState(app.objCore.ObjAddFile(path, false));
		for (int mark : marks) {
			// Marker positions use the timeline rate AudioConfig.sampleRate, not the recording
			// rate. The long cast keeps the product from overflowing int. For example, -2 becomes
			// an automatic marker at 2 × sampleRate.
			app.objCore.ObjAddFileMarker(Math.abs(mark) * (long) AudioConfig.sampleRate, mark < 0, 0, 0);
		}
		// Saving makes the markers part of the stored project, which a test can reload with
		// ObjLoadPrj.
		app.saveProject();
	}

	/** The phone's marker page, opened by the edit page's markers button. */
	ListView openOnPhone(MainActivity main) throws Exception {
		// Page 1 of the phone's pager holds the edit fragment.
		EditFragment edit = (EditFragment) main.pagerAdapter.getFragment(main.findViewById(R.id.handset_mainActivityLayout), 1);
		edit.getView().findViewById(R.id.button_edit_markers).performClick();
		// The markers button only asks for the activity through an intent, so the test builds
		// MarkerManageActivity itself from that intent.
		MarkerManageActivity page = Robolectric.buildActivity(MarkerManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		Host.pump();
		return page.findViewById(R.id.lisetView_marker);
	}

	/** The tablet's marker page, opened in left_pane by the edit pane's markers button. */
	ListView openOnTablet(MainActivity main) throws Exception {
		main.findViewById(R.id.button_edit_markers).performClick();
		Host.pump();
		// On a tablet the page is a fragment looked up by its tag.
		return main.getFragmentManager().findFragmentByTag("MarkerManageFragment").getView().findViewById(R.id.lisetView_marker);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Presses OK on the latest dialog, having typed text (if any); returns the input's text before. */
	static String answer(String text) throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		// Read before typing, so a dialog without a custom view yields null and an empty
		// description yields "".
		String before = input == null ? null : input.getText().toString();
		if (text != null) {
			input.setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
		return before;
	}

	static int background(View view) {
		// The resource id the background drawable was inflated from, compared against R.drawable
		// constants.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void listsMarkersOfProjectOnPhone() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Markers at 1 s, 2 s (automatic) and 3 s in a five-second project.
		project(app, "talk", 5, 1, -2, 3);
		Host.pump();
		// The count on the button includes the automatic marker.
		assertEquals("Markers (3)", text(main.findViewById(R.id.handset_mainActivityLayout), R.id.button_edit_markers));
		// The head cursor sits at 2.5 s, between the second and third markers. The loop below
		// expects only the 2 s row to be highlighted.
		app.objCore.ObjSetHeadCursor(5 * AudioConfig.sampleRate / 2);
		ListView list = openOnPhone(main);

		assertEquals(3, list.getChildCount());
		// Tapped markers are numbered 1 and 2 in order, skipping the automatic one, which shows no
		// number.
		String[] shown = {"1", "", "2"};
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(shown[i], text(row, R.id.button_markerlist_markerShowIDX));
			assertEquals("no description", text(row, R.id.testview_markerlist_description));
			// Positions shown as "0.00.01", "0.00.02" and "0.00.03" for markers at 1, 2 and 3
			// seconds.
			assertEquals("0.00.0" + (i + 1), text(row, R.id.testView_markerlist_pos_time));
			assertEquals(i == 1 ? R.drawable.recorder_list_list_bg_highlight : R.drawable.recorder_list_list_bg, background(row));
		}
		assertEquals(R.drawable.recorder_marker_background_auto_markermanage,
				background(list.getChildAt(1).findViewById(R.id.button_markerlist_markerShowIDX)));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void jumpToMarkerOnTablet() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Thirty seconds, so the 25 s marker lies well past the start of the timeline.
		project(app, "talk", 30, 1, 25);
		Host.pump();
		ListView list = openOnTablet(main);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Host.pump();
		assertEquals(25L * AudioConfig.sampleRate, app.objCore.ObjGetHeadCursor());
		assertEquals(R.drawable.recorder_list_list_bg_highlight, background(list.getChildAt(1)));
		long page = app.objCore.ObjGetCurUnitPos();
		// The visible page, from ObjGetCurUnitPos for ObjGetPageRange samples, must contain the
		// marker's position after the jump.
		assertTrue(page <= 25L * AudioConfig.sampleRate && 25L * AudioConfig.sampleRate < page + app.objCore.ObjGetPageRange());
	}

	@Test
	public void editDescriptionOnPhone() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		project(app, "talk", 3, 1, 2);
		Host.pump();
		ListView list = openOnPhone(main);
		list.getChildAt(1).findViewById(R.id.button_markerlist_setDescription).performClick();
		// The marker had no description, so the input started empty before "Chorus" was typed.
		assertEquals("", answer("Chorus"));
		assertEquals("Chorus", app.objCore.ObjGetMarkerDescription(1));
		assertEquals("Chorus", text(list.getChildAt(1), R.id.testview_markerlist_description));
		assertEquals("no description", text(list.getChildAt(0), R.id.testview_markerlist_description));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void deleteTickedMarkersOnTablet() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		project(app, "talk", 5, 1, -2, 3);
		Host.pump();
		// A picture file is created at marker 0's picture path, so the test can check that
		// deleting the marker removes it.
		File picture = new File(app.objCore.ObjGetMarkerPicPath(0));
		picture.getParentFile().mkdirs();
		picture.createNewFile();
		ListView list = openOnTablet(main);
		View page = main.findViewById(R.id.left_pane);
		// Ticks the 1 s and 3 s markers, leaving the automatic one.
		list.getChildAt(0).findViewById(R.id.checkBox_markerlist).performClick();
		list.getChildAt(2).findViewById(R.id.checkBox_markerlist).performClick();
		Host.pump();
		assertEquals("Deselect all", text(page, R.id.title_button));
		page.findViewById(R.id.button_marker_delete).performClick();
		// The 3 s marker is listed in the confirmation under its shown number 2.
		assertEquals("2(no description)", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1));
		// Null presses OK without typing anything.
		answer(null);

		assertFalse(picture.exists());
		assertEquals(1, list.getCount());
		assertEquals("Select all", text(page, R.id.title_button));
		assertEquals(ObjCore.AUTOMARKER_INDEX_VALUE, app.objCore.ObjGetMarkerShowIdx(0));
		// Reloading from disk checks that the deletion was saved, not only applied in memory.
		app.objCore.ObjLoadPrj("talk");
		assertEquals(1, app.objCore.ObjGetMarkerCnt());
		// Back, as Activity.onBackPressed does it on a device (Robolectric's shadow only finishes).
		main.getFragmentManager().popBackStackImmediate();
		Host.pump();
		// Back in the tablet's right pane, the edit pane's button shows the new count.
		assertEquals("Markers (1)", text(main.findViewById(R.id.right_pane), R.id.button_edit_markers));
	}
}
