/*
 * Robolectric tests of the edit page. Each test builds a short recorded project, opens the page
 * and drives it with taps and ruler drags. It then checks the head cursor, selection, markers,
 * help tip and context menu against ObjCore. Pixels are turned into frames with at, so the
 * assertions follow the view's real width.
 */
package com.talbebex.recorderplus;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.obj.ObjCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The edit page as a user works it, on a project recorded as RecordService leaves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPageTest {
	MainApplication app;
	MainActivity activity;
	View page;

	@Before
	public void setUp() {
		Host.reset();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/** A 440 Hz tone of the given seconds, recorded as RecordSession writes it, with numbered markers. */
	static void project(MainApplication app, int seconds, long... markers) {
		ObjCore core = app.objCore;
		// The wave and eny files share one path, which the project later adds with ObjAddFile.
		String path = app.baseFolder + "/rec/rec.wav";
		long wave = core.ObjWaveFileCreate(path, 1, AudioConfig.recordSampleRate, ObjCore.WAVE_FMT_IMA_ADPCM);
		long eny = core.ObjEnyFileCreate(path, 1, 2);
		// One second of mono 16-bit samples at 2 bytes each, little-endian.
		ByteBuffer pcm = ByteBuffer.allocateDirect(2 * AudioConfig.recordSampleRate).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < AudioConfig.recordSampleRate; i++) {
			// 440 Hz fits a whole number of cycles into one second, so repeating the buffer keeps
			// the tone continuous.
			pcm.putShort(2 * i, (short) (16000 * Math.sin(2 * Math.PI * 440 * i / AudioConfig.recordSampleRate)));
		}
		for (int s = 0; s < seconds; s++) {
			core.ObjWaveFileWrite(wave, pcm, pcm.capacity());
			core.ObjEnyFileWrite(eny, pcm, pcm.capacity());
		}
		core.ObjEnyFileClose(eny);
		core.ObjWaveFileClose(wave);
		core.ObjNewPrj("rec");
		app.insertProjectRecord(1, AudioConfig.recordSampleRate, 2, "rec");
		// The edit state comes from ObjAddFile, as after a recording.
		app.setEditState(core.ObjAddFile(path, false));
		for (long m : markers) {
			// Each marker takes the next file-marker number from the core.
			core.ObjAddFileMarker(m, false, 0, core.ObjGetFileMarkerNum());
		}
		app.insertRecording("rec");
		app.saveProject();
		ContentValues help = new ContentValues();
		// Help as after a first recording: the record tip is done and the head-cursor tip is due.
		help.put("helprec", 0);
		help.put("helpHeadCursor", 1);
		app.dbHelper.update("apphelp", help, null, null);
		app.loadHelpInfo();
	}

	/** Starts the app, records a project and opens the edit page (phone tab or tablet pane). */
	void open(int seconds, long... markers) throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		// the recording screen covers the main screen while recording
		main.pause();
		project(app, seconds, markers);
		main.resume();
		// On a phone the edit page is the second tab; the tablet shows it beside the list.
		if (!app.isTablet) {
			activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		}
		Host.pump();
		page = (app.isTablet ? activity.getFragmentManager().findFragmentByTag("EditFragment")
				: activity.pagerAdapter.getFragment(activity.findViewById(R.id.handset_mainActivityLayout), 1)).getView();
		// a touch that comes before the first draw is ignored
		touch(page.findViewById(R.id.enyEditView), MotionEvent.ACTION_DOWN, 10);
		frame(activity);
	}

	/** Draws the window as the screen does; the edit view sets itself up on its first draw. */
	static void frame(MainActivity activity) {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The timeline frame under pixel x of the waveform. */
	long at(int x) {
		// Linear in x: with a length of 176400 and a 1000-pixel view, x = 300 gives 52920.
		return app.objCore.ObjGetPrjLen() * x / page.findViewById(R.id.enyEditView).getWidth();
	}

	static void touch(View view, int action, float x) {
		// A single event at y = 10 with no meta state; down and up are sent as separate calls.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	void tap(int x) {
		touch(page.findViewById(R.id.enyEditView), MotionEvent.ACTION_DOWN, x);
		touch(page.findViewById(R.id.enyEditView), MotionEvent.ACTION_UP, x);
		// Moves the main looper's clock 400 ms so work the tap posts with a delay runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** A tap on the waveform at from, then the ruler is touched there, dragged and released at to. */
	void select(int from, int to) throws Exception {
		// The tap places the head cursor at from, so the ruler drag selects starting there.
		tap(from);
		View ruler = page.findViewById(R.id.timerShaftView);
		touch(ruler, MotionEvent.ACTION_DOWN, from);
		touch(ruler, MotionEvent.ACTION_MOVE, (from + to) / 2);
		touch(ruler, MotionEvent.ACTION_UP, to);
		Host.pump();
	}

	int shown(int id) {
		return page.findViewById(id).getVisibility();
	}

	/** Clicks an entry of the shown context menu. */
	void menu(int item) throws Exception {
		assertEquals(View.VISIBLE, shown(R.id.customContextMenu));
		assertEquals(View.VISIBLE, shown(item));
		page.findViewById(item).performClick();
		Host.pump();
	}

	@Test
	public void tapMovesHeadCursorSnappingToNearMarkerAndMovesHelpOn() throws Exception {
		open(4, 60000);
		TextView tip = page.findViewById(R.id.edit_helpTip);
		assertEquals(activity.getString(R.string.edit_help_head_cursor), tip.getText().toString());
		for (int x : new int[] {100, 200}) {
			// Pixel 100 falls within snap distance of the marker at frame 60000; pixel 200 does
			// not and lands at at(200).
			tap(x);
			// within ten pixels of the marker the head lands on it
			assertEquals(x == 100 ? 60000 : at(x), app.objCore.ObjGetHeadCursor());
			// A tap leaves an empty selection at the head.
			assertEquals(app.objCore.ObjGetSelectedBegin(), app.objCore.ObjGetSelectedEnd());
		}
		// Moving the head completes the head-cursor tip, so the selection tip follows.
		assertEquals(activity.getString(R.string.edit_help_selected), tip.getText().toString());
		assertEquals(View.INVISIBLE, shown(R.id.customContextMenu));
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land")
	public void dragOnRulerSelectsFromHeadAndOffersCopyAndCut() throws Exception {
		open(4);
		select(300, 700);
		assertEquals(at(300), app.objCore.ObjGetSelectedBegin());
		assertEquals(at(700), app.objCore.ObjGetSelectedEnd());
		assertEquals(View.GONE, shown(R.id.edit_helpTip));
		assertEquals(View.VISIBLE, shown(R.id.itmeMenu_copy));
		assertEquals(View.VISIBLE, shown(R.id.itmeMenu_cut));
		// With a non-empty selection, adding a marker is not offered.
		assertEquals(View.GONE, shown(R.id.itmeMenu_AddMarker));
	}

	@Test
	public void cutRemovesSelectionWithItsMarkersAndPasteInsertsItAtHeadCursor() throws Exception {
		// Four seconds is 176400 frames, and the markers sit at one and three seconds.
		open(4, 44100, 132300);
		// Cleared first, so the later assertion shows that the cut set it.
		app.markProjectNeedsMp3(false);
		select(64, 192);
		// inside is the first marker's offset from the selection start, and the marker is carried
		// with the cut audio.
		long cut = at(192) - at(64), inside = 44100 - at(64);
		menu(R.id.itmeMenu_cut);
		assertEquals(176400 - cut, app.objCore.ObjGetRealPrjLen());
		assertEquals(1, app.objCore.ObjGetMarkerCnt());
		// The marker inside the cut goes with it, and the later one moves back by the cut length.
		assertEquals(132300 - cut, app.objCore.ObjGetMarkerPos(0));
		assertEquals(1, app.getNeedsMp3(app.currentProjectId));
		assertEquals(View.INVISIBLE, shown(R.id.customContextMenu));

		app.markProjectNeedsMp3(false);
		// An empty selection at 96 pixels offers paste but not cut.
		select(96, 96);
		long head = app.objCore.ObjGetHeadCursor();
		assertEquals(View.GONE, shown(R.id.itmeMenu_cut));
		menu(R.id.itmeMenu_paste);
		assertEquals(176400, app.objCore.ObjGetRealPrjLen());
		// The pasted marker keeps its offset from the paste point.
		assertEquals(head + inside, app.objCore.ObjGetMarkerPos(0));
		// The later marker moves forward by the pasted length, back to 132300.
		assertEquals(132300, app.objCore.ObjGetMarkerPos(1));
		assertEquals(1, app.getNeedsMp3(app.currentProjectId));
	}

	@Test
	public void addMarkerAtHeadCursorThenDeleteItSnappingToIt() throws Exception {
		open(4);
		select(160, 160);
		menu(R.id.itmeMenu_AddMarker);
		assertEquals(1, app.objCore.ObjGetMarkerCnt());
		assertEquals(at(160), app.objCore.ObjGetMarkerPos(0));
		// The first marker is shown as number 1.
		assertEquals(1, app.objCore.ObjGetMarkerShowIdx(0));
		// The markers button shows the count.
		assertEquals(activity.getString(R.string.edit_markers, 1), ((TextView) page.findViewById(R.id.button_edit_markers)).getText().toString());

		app.markProjectNeedsMp3(false);
		// a few pixels off, the head and the ruler's handle both snap onto the marker
		select(164, 164);
		menu(R.id.itmeMenu_delMarker);
		assertEquals(0, app.objCore.ObjGetMarkerCnt());
		// Deleting a marker also marks the project for a new MP3.
		assertEquals(1, app.getNeedsMp3(app.currentProjectId));
	}
}
