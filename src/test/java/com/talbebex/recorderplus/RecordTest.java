package com.talbebex.recorderplus;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.activity.RecordActivity;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.edit.PlaylistFragment;
import com.talbebex.recorderplus.obj.ObjCore;
import com.talbebex.recorderplus.recording.RecordMarker;
import com.talbebex.recorderplus.recording.RecordSession;
import com.talbebex.recorderplus.services.RecordService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	private static final long SECOND = AudioConfig.recordSampleRate; // recorded frames in a second

	private MainApplication app;
	private ActivityController<MainActivity> main;
	private ActivityController<RecordActivity> record;

	@Before
	public void setUp() {
		Host.reset();
		// The recording screen's indicator blinks forever: frames wait for the clock to move.
		ShadowChoreographer.setPaused(true);
		Host.microphone(440, 20000);
		app = (MainApplication) RuntimeEnvironment.getApplication();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().getActionBar().selectTab(main.get().getActionBar().getTabAt(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		EditPageTest.frame(main.get()); // the edit view takes its width: one screen is 144 frames a pixel
	}

	private View editPage(int id) {
		ViewPager pager = main.get().findViewById(R.id.handset_mainActivityLayout);
		return main.get().pagerAdapter.getFragment(pager, 1).getView().findViewById(id);
	}

	/** Taps record on the edit page and opens the recording screen the app starts. */
	private RecordSession startRecording() throws Exception {
		editPage(R.id.button_edit_record).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.pump();
		assertTrue(Host.isRunning(RecordService.class));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
		main.pause().stop();
		record = Robolectric.buildActivity(RecordActivity.class, intent).setup();
		return app.recordService.recorder;
	}

	/** Lets the main looper run in step with the clock while the recorder thread records. */
	private void runUntil(BooleanSupplier done) throws Exception {
		long start = System.currentTimeMillis();
		long last = start;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", last - start < 10000);
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			Host.pump();
			last = now;
		}
	}

	private void recordFor(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		runUntil(() -> System.currentTimeMillis() >= end);
	}

	private void tapWave() {
		View wave = record.get().findViewById(R.id.record_waveView);
		long now = SystemClock.uptimeMillis();
		wave.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	/** Once the recording screen has finished: the service ends and the main screen is back. */
	private void backToMain() throws Exception {
		runUntil(() -> record.get().isFinishing());
		Host.pump();
		record.pause().stop().destroy();
		main.restart().resume();
		Host.pump();
		assertFalse(Host.isRunning(RecordService.class));
		assertNull(app.recordService);
	}

	private void stop() throws Exception {
		record.get().findViewById(R.id.record_stop).performClick();
		backToMain();
	}

	private int count(String sql) {
		Cursor c = app.dbHelper.query(sql);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** The frames of the newest recording's WAV, which must be IMA ADPCM at the recording rate. */
	private long newestWavFrames() throws Exception {
		Cursor c = app.dbHelper.query("select prjfile, filename, length from recording order by rowid desc");
		c.moveToFirst();
		File wav = new File(c.getString(0), c.getString(1));
		assertEquals(wav.length(), c.getLong(2));
		c.close();
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(ObjCore.WAVE_FMT_IMA_ADPCM, header.getShort(20));
		assertEquals(1, header.getShort(22));
		assertEquals(AudioConfig.recordSampleRate, header.getInt(24));
		return header.getInt(48); // the fact chunk's frame count
	}

	private static long timeline(long frames) {
		return frames * AudioConfig.sampleRate / AudioConfig.recordSampleRate;
	}

	@Test
	public void recordTwoSecondsWithTwoTapsMakesProjectWithNumberedMarkers() throws Exception {
		RecordSession recorder = startRecording();
		// A tap marks a second back, so the first tap waits until more than a second is recorded.
		runUntil(() -> recorder.sampleCount > SECOND);
		tapWave();
		long tapped = recorder.sampleCount;
		runUntil(() -> recorder.sampleCount > tapped);
		tapWave();
		runUntil(() -> recorder.sampleCount >= SECOND * 2);
		stop();

		assertEquals(1, count("select id from projects where iscurrent=1"));
		assertEquals(1, count("select prjfile from recording where needupload=1"));
		long frames = newestWavFrames();
		assertEquals(recorder.sampleCount, frames);
		assertTrue("frames " + frames, frames >= SECOND * 2);
		ObjCore core = app.objCore;
		assertEquals(timeline(frames), core.ObjGetRealPrjLen());
		// Each tap marked a second back, numbered as shown while recording.
		assertEquals(2, core.ObjGetMarkerCnt());
		for (int i = 0; i < 2; i++) {
			RecordMarker tap = (RecordMarker) recorder.markers.get(i);
			assertEquals(i + 1, tap.fileMarkerNumber);
			assertEquals(i + 1, core.ObjGetMarkerShowIdx(i));
			assertEquals(tap.sampleOffset, core.ObjGetMarkerPos(i));
		}
		assertTrue(core.ObjGetMarkerPos(0) > 0 && core.ObjGetMarkerPos(0) < core.ObjGetMarkerPos(1));
		Cursor project = app.dbHelper.query("select length from projects where iscurrent=1");
		project.moveToFirst();
		assertEquals(frames * 1000 / SECOND, project.getLong(0), 1);
		project.close();
		// Back on the main screen, the edit page shows the project and the next help step.
		assertEquals("Markers (2)", ((Button) editPage(R.id.button_edit_markers)).getText().toString());
		assertEquals(app.getString(R.string.edit_help_head_cursor), ((TextView) editPage(R.id.edit_helpTip)).getText().toString());
		// Once record's lift of the panel is over, the panel is drawn in its place again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Animation lift = main.get().panelView.getAnimation();
		Transformation drawn = new Transformation();
		if (lift != null) {
			lift.getTransformation(AnimationUtils.currentAnimationTimeMillis(), drawn);
		}
		assertTrue(drawn.getMatrix().isIdentity());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080 px: both recordings are shorter than a screen
	public void eachRecordingMakesItsOwnProjectAndPauseResumeAddsAutomaticMarker() throws Exception {
		RecordSession firstRecorder = startRecording();
		runUntil(() -> firstRecorder.sampleCount > SECOND);
		tapWave();
		stop();
		long first = app.objCore.ObjGetRealPrjLen();
		int firstProject = app.currentProjectId;
		long tap = ((RecordMarker) firstRecorder.markers.get(0)).sampleOffset;

		RecordSession recorder = startRecording();
		runUntil(() -> recorder.sampleCount > 0);
		record.get().findViewById(R.id.record_pause).performClick();
		assertEquals(app.getString(R.string.record_resume), ((Button) record.get().findViewById(R.id.record_pause)).getText().toString());
		long atPause = recorder.sampleCount;
		recordFor(600);
		// Nothing is recorded while paused.
		assertEquals(atPause, recorder.sampleCount);
		record.get().findViewById(R.id.record_pause).performClick();
		// The tap marks a second back, past the resume's marker.
		runUntil(() -> recorder.sampleCount > atPause + SECOND);
		tapWave();
		stop();

		assertEquals(2, count("select id from projects"));
		assertEquals(1, count("select id from projects where iscurrent=1 and id=" + app.currentProjectId));
		assertTrue(app.currentProjectId != firstProject);
		long second = newestWavFrames();
		assertEquals(timeline(second), app.objCore.ObjGetRealPrjLen());
		assertEquals(2, app.objCore.ObjGetMarkerCnt());
		assertEquals(ObjCore.AUTOMARKER_INDEX_VALUE, app.objCore.ObjGetMarkerShowIdx(app.objCore.ObjGetMarker(timeline(atPause))));
		// The tap is numbered 1 on the recording screen, as the new project numbers it.
		RecordMarker numbered = (RecordMarker) recorder.markers.get(1);
		assertEquals(1, numbered.fileMarkerNumber);
		assertEquals(1, app.objCore.ObjGetMarkerShowIdx(app.objCore.ObjGetMarker(numbered.sampleOffset)));
		// Each row stores its own audio's length in ms, not the screen it is shown on.
		Cursor lengths = app.dbHelper.query("select length from projects order by id");
		lengths.moveToFirst();
		assertEquals(first * 1000 / AudioConfig.sampleRate, lengths.getLong(0));
		lengths.moveToNext();
		assertEquals(second * 1000 / SECOND, lengths.getLong(0), 1);
		lengths.close();

		// Opening the first project from the list shows its own audio and marker.
		main.get().getActionBar().selectTab(main.get().getActionBar().getTabAt(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ViewPager pager = main.get().findViewById(R.id.handset_mainActivityLayout);
		ListView list = ((PlaylistFragment) main.get().pagerAdapter.getFragment(pager, 0)).projectList;
		assertEquals(2, list.getChildCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Host.pump();
		assertEquals(firstProject, app.currentProjectId);
		assertEquals(first, app.objCore.ObjGetRealPrjLen());
		assertEquals(1, app.objCore.ObjGetMarkerCnt());
		assertEquals(1, app.objCore.ObjGetMarkerShowIdx(0));
		assertEquals(tap, app.objCore.ObjGetMarkerPos(0));
		assertEquals("Markers (1)", ((Button) editPage(R.id.button_edit_markers)).getText().toString());
	}

	@Test
	public void spontaneousPauseWritesLoudAudioAndAQuietStretchEndsTheRecording() throws Exception {
		RecordSession recorder = startRecording();
		record.get().findViewById(R.id.record_spontaneousPause).performClick();
		assertTrue(recorder.spontaneousPause);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("preference_key_SwitchPreference_SpontaneousPause", false));
		runUntil(() -> recorder.sampleCount >= SECOND);
		// Loud audio goes to the file as it comes: only the last piece of a read waits.
		long loud;
		long held;
		synchronized (recorder) {
			loud = recorder.sampleCount;
			held = recorder.currentDuration();
		}
		assertTrue("held " + (held - loud), held - loud <= 144);

		// Five quiet seconds fill the buffer: its first second is written and RecordReceiver stops.
		Host.microphone(440, 0);
		backToMain();
		long frames = newestWavFrames();
		assertEquals(recorder.sampleCount, frames);
		assertTrue("frames " + frames, frames >= loud + SECOND && frames <= loud + SECOND * 2);
		assertEquals(timeline(frames), app.objCore.ObjGetRealPrjLen());
		assertEquals(0, app.objCore.ObjGetMarkerCnt());
	}
}
