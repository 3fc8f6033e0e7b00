/*
 * Robolectric tests of edit-page playback, built on an EditPageTest instance that opens the page
 * and makes selections. setUp installs a ShadowAudioTrack data listener that collects every byte
 * written into played and holds the writer back to real time. notifyPosition waits until enough
 * PCM has been collected and then posts one position event to the session's track. The tests check
 * that a selection plays its own PCM and stops at its end, that a tap while playing restarts from
 * the tap, and that the VU peaks follow the tone.
 */
package com.talbebex.recorderplus;

import android.media.AudioTrack;
import android.os.Looper;

import com.talbebex.recorderplus.services.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback from the edit page. The test is the device's speaker: it takes the PCM written and plays
 * it in real time, so a full track buffer blocks the writer, and it sends the track's position
 * notifications (Robolectric sends none), never past what the track was given.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest {
	/**
	 * All PCM handed to any track, in write order; notifyPosition waits on its size.
	 */
	final ByteArrayOutputStream played = new ByteArrayOutputStream();
	AudioTrack speaking;
	/**
	 * The nanoTime at which speaking first received data while playing; pacing is measured from
	 * it.
	 */
	long since;
	/**
	 * Its setUp is called by hand in this class's setUp, and its app and page are then shared.
	 */
	EditPageTest edit = new EditPageTest();
	MainApplication app;

	@Before
	public void setUp() {
		// Must come first: app is taken from the EditPageTest instance afterwards.
		edit.setUp();
		app = edit.app;
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			played.write(data, 0, data.length);
			if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				// A track seen for the first time restarts the clock; data for the same track
				// keeps the old start.
				since = track == speaking ? since : System.nanoTime();
				speaking = track;
				// The playback head position less one buffer, converted to ms at 44100 Hz, minus
				// the ms elapsed. For example, a head of 88200 frames, a buffer of 44100 and 400
				// ms elapsed give 1000 − 400 = 600 ms of sleep.
				long ahead = (track.getPlaybackHeadPosition() - track.getBufferSizeInFrames()) * 1000L / 44100 - (System.nanoTime() - since) / 1000000;
				try {
					Thread.sleep(Math.max(0, ahead));
				} catch (InterruptedException e) {
					// Restores the interrupt flag that sleep cleared.
					Thread.currentThread().interrupt();
				}
			}
		});
	}

	/** The count-th periodic notification (1323 frames each), posted as the track's native side does. */
	void notifyPosition(int count) throws Exception {
		// Each notification covers 1323 frames of 4 bytes (stereo 16-bit). The third notification,
		// for example, waits for 15876 bytes.
		while (played.size() < count * 1323 * 4) {
			Thread.sleep(5);
		}
		// The track is passed inside a WeakReference, the form in which this static hook receives
		// its target.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<>(app.playService.playbackTask.session.track)), ClassParameter.from(int.class, 4),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		Host.pump();
	}

	void play() throws Exception {
		edit.page.findViewById(R.id.button_edit_play).performClick();
		Host.pump();
	}

	boolean playIcon(int res) {
		// Drawables loaded from the same resource share a ConstantState, which identifies the icon
		// shown.
		return edit.page.findViewById(R.id.button_edit_play).getBackground().getConstantState() == edit.activity.getDrawable(res).getConstantState();
	}

	@Test
	public void playingSelectionWritesItsPcmAndStopsAtItsEnd() throws Exception {
		edit.open(3);
		edit.select(100, 200);
		long begin = app.objCore.ObjGetSelectedBegin(), end = app.objCore.ObjGetSelectedEnd();
		play();
		assertEquals(2, app.audioState);
		assertTrue(playIcon(R.drawable.marker_prj_info_pause_pressed));
		int count = 0;
		// Notifications are sent one at a time until the service stops itself, counting how many
		// it needed.
		while (Host.isRunning(PlayService.class)) {
			notifyPosition(++count);
		}
		// Rounds up. A selection of 2000 frames, for example, needs (2000 + 1322) / 1323 = 2
		// notifications.
		assertEquals((end - begin + 1322) / 1323, count);
		assertEquals(end, app.objCore.ObjGetHeadCursor());
		assertEquals(0, app.audioState);

		// the track got the selection's audio, then only silence
		ByteBuffer expected = ByteBuffer.allocate((int) (end - begin) * 4);
		app.objCore.ObjAudioRead(app.objCore.ObjAudioInitHandle(begin, 44100, 2), expected);
		byte[] pcm = played.toByteArray();
		assertArrayEquals(expected.array(), Arrays.copyOf(pcm, expected.capacity()));
		// Every byte after the selection's audio must be zero.
		assertArrayEquals(new byte[pcm.length - expected.capacity()], Arrays.copyOfRange(pcm, expected.capacity(), pcm.length));
		// The icon is checked only after 400 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(playIcon(R.drawable.marker_prj_info_play_pressed));
	}

	@Test
	public void tapWhilePlayingRestartsFromTheTapKeepingTheSelection() throws Exception {
		edit.open(3);
		edit.select(100, 200);
		long begin = app.objCore.ObjGetSelectedBegin(), end = app.objCore.ObjGetSelectedEnd();
		play();
		PlayService first = app.playService;
		edit.tap(150);
		Host.pump();
		// The tap replaces the service with a new instance instead of seeking the old one.
		assertNotSame(first, app.playService);
		// The new session starts where the tap landed and still ends at the selection's end.
		assertEquals(edit.at(150), app.playService.playbackTask.session.trimStart + app.playService.playbackTask.session.leadOffset);
		assertEquals(end, app.playService.playbackTask.session.playEnd);
		assertEquals(begin, app.objCore.ObjGetSelectedBegin());
		play();
		assertEquals(0, app.audioState);
	}

	@Test
	public void vuMeterShowsPeaksOfThePlayingTone() throws Exception {
		edit.open(3);
		play();
		for (int i = 1; i <= 5; i++) {
			notifyPosition(i);
		}
		// A frame is drawn before the session's peaks are read.
		EditPageTest.frame(edit.activity);
		// The tone's peaks must be within 300 of 16000 on both channels.
		assertEquals(16000, app.playService.playbackTask.session.peakLeft, 300);
		assertEquals(16000, app.playService.playbackTask.session.peakRight, 300);
		// A second press stops playback.
		play();
	}
}
