/*
 * Robolectric tests of the playlist page. The project helper writes a tone recording, registers it
 * as a new project of a chosen category and saves it. start then opens MainActivity and takes the
 * playlist fragment from page 0 of its pager. The tests drive rows, checkboxes, the category strip
 * and dialogs. They check the list's rows, the database through query, files on disk and the
 * core's loaded project. nextStarted and adtsFrames support the share test, which waits for the
 * encoder and then walks its AAC output.
 */
package com.talbebex.recorderplus;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.edit.PlaylistFragment;
import com.talbebex.recorderplus.obj.ObjCore;
import com.talbebex.recorderplus.services.PlayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	MainApplication app;
	/**
	 * Kept so tests can run lifecycle steps such as pause and resume after start.
	 */
	ActivityController<MainActivity> main;
	MainActivity activity;
	PlaylistFragment playlist;

	@Before
	public void setUp() {
		// Host is reset and given its AAC encoder before the application is fetched.
		Host.reset();
		Host.aacEncoder();
		app = (MainApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * A recording of a tone, written as RecordSession writes it, joined to a new project as
	 * RecordService.onDestroy does (createProject with RecordService's values), saved as
	 * saveProject does (which needs the activity's isTablet), of the given category type.
	 */
	int project(String name, int seconds, int type) {
		ObjCore core = app.objCore;
		String wav = app.baseFolder + "/" + name + "/" + name + ".wav";
		long wave = core.ObjWaveFileCreate(wav, 1, AudioConfig.recordSampleRate, ObjCore.WAVE_FMT_IMA_ADPCM);
		long eny = core.ObjEnyFileCreate(wav, 1, 2);
		// Direct and little-endian. One second of 16-bit mono samples fills it exactly, so the
		// loop leaves no unwritten bytes.
		ByteBuffer pcm = ByteBuffer.allocateDirect(2 * AudioConfig.recordSampleRate).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < AudioConfig.recordSampleRate; i++) {
			// A tone of amplitude 8000, advancing 0.2 radians per sample.
			pcm.putShort((short) (8000 * Math.sin(i * 0.2)));
		}
		for (int s = 0; s < seconds; s++) {
			// The position is now at the end, so the length is passed as the capacity and the
			// buffer is written whole each second.
			core.ObjWaveFileWrite(wave, pcm, pcm.capacity());
			core.ObjEnyFileWrite(eny, pcm, pcm.capacity());
		}
		core.ObjEnyFileClose(eny);
		core.ObjWaveFileClose(wave);
		// An open project is closed first, so creating the next project does not overwrite the
		// open one.
		if (!core.ObjIsNullPrj()) {
			app.closeCurrentProject();
		}
		core.ObjNewPrj(name);
		app.insertProjectRecord(1, AudioConfig.recordSampleRate, AudioFormat.ENCODING_PCM_16BIT, name);
		core.ObjAddFile(wav, false);
		app.insertRecording(name);
		core.ObjSavePrj();
		app.updateProjectLength();
		// The category type is set directly on the current project's row.
		ContentValues cv = new ContentValues();
		cv.put("type", type);
		app.dbHelper.update("projects", cv, "id=?", new String[] { "" + app.currentProjectId });
		return app.currentProjectId;
	}

	void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.pump();
		activity = main.get();
		// Page 0 of the phone's pager holds the playlist fragment.
		playlist = (PlaylistFragment) activity.pagerAdapter.getFragment(activity.findViewById(R.id.handset_mainActivityLayout), 0);
	}

	View row(int i) {
		return playlist.projectList.getChildAt(i);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String query(String sql) {
		Cursor c = app.dbHelper.query(sql);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			// Joins the first column of each row with a trailing ";", for example "3;" for one id
			// or "" for no rows.
			sb.append(c.getString(0)).append(";");
		}
		c.close();
		return sb.toString();
	}

	/** Lets the main looper run until the app has started an activity (the encoder works meanwhile). */
	Intent nextStarted() throws Exception {
		// Waits up to 1000 rounds of 10 ms, peeking without consuming, so the started activity is
		// still there for getNextStartedActivity.
		for (int i = 0; i < 1000 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Host.pump();
			Thread.sleep(10);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Walks the ADTS headers (sync word, MPEG-2, no CRC, frame length) to the end of the file. */
	static int adtsFrames(byte[] b) {
		int frames = 0;
		for (int i = 0; i < b.length; frames++) {
			// FF F9 is the ADTS sync word with MPEG-2 and no CRC, as the Javadoc lists.
			assertTrue((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xf9);
			// The 13-bit frame length, which includes the header. For example, b[3]&3 = 0, b[4] =
			// 0x20 and b[5] = 0x60 give 256 + 3 = 259 bytes to the next header. The loop only ends
			// cleanly if the last frame ends at the file's end.
			i += (b[i + 3] & 3) << 11 | (b[i + 4] & 0xff) << 3 | (b[i + 5] & 0xff) >> 5;
		}
		return frames;
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void listShowsRowsAndFiltersByCategory() throws Exception {
		// Project a is category 0; b and c are category 1, with lengths of 1, 2 and 3 seconds.
		project("a", 1, 0);
		project("b", 2, 1);
		project("c", 3, 1);
		// Two million blocks in total and one million free, which the page is expected to show as
		// 7.6GB and 3.8GB.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1000000, 1000000);
		start();
		assertEquals(3, playlist.projectList.getChildCount());
		// Row 0 shows the unnamed label and row 2 the three-second project, so the rows come in
		// creation order.
		assertEquals(activity.getString(R.string.unnamed), text(row(0), R.id.playlist_item_fileName));
		assertEquals("0.00.03", text(row(2), R.id.playlist_item_prjduration));
		assertEquals(activity.getColor(R.color.custom_ffffff), ((TextView) row(2).findViewById(R.id.playlist_item_fileName)).getCurrentTextColor());
		assertEquals("Free:3.8GB", text(playlist.getView(), R.id.textView_disk_space_available));
		assertEquals("Total:7.6GB", text(playlist.getView(), R.id.textView_disk_space));

		GridView strip = playlist.getView().findViewById(R.id.gridview_categoryIcon);
		assertEquals(3, strip.getChildCount()); // all, type 0, type 1
		// The third icon is type 1, leaving projects b and c.
		strip.getChildAt(2).performClick();
		Host.pump();
		assertEquals(2, playlist.projectList.getChildCount());
		assertEquals("0.00.02", text(row(0), R.id.playlist_item_prjduration));
		assertEquals(activity.getString(R.string.meeting), text(playlist.getView(), R.id.title_name));
	}

	@Test
	public void tapOnRowOpensThatProject() throws Exception {
		int a = project("a", 1, 0);
		project("b", 2, 0);
		start();
		playlist.projectList.performItemClick(row(0), 0, 0);
		Host.pump();
		assertEquals(a, app.currentProjectId);
		// One second of recording at the 44100 Hz timeline rate.
		assertEquals(44100, app.objCore.ObjGetRealPrjLen());
		assertEquals("" + a + ";", query("select id from projects where iscurrent=1"));
		// Opening a project switches the action bar to tab 1.
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void deleteRemovesRowsFilesAndUnusedFoldersKeepingSharedOnes() throws Exception {
		project("a", 1, 0);
		int b = project("b", 1, 0);
		app.objCore.ObjAddFile(app.baseFolder + "a/a.wav", false); // b also uses a's recording
		app.objCore.ObjSavePrj();
		project("c", 1, 0);
		new File(app.photoFolder + "/c").mkdirs();
		new FileOutputStream(app.photoFolder + "/c/IMG_c.jpg").close();
		ContentValues help = new ContentValues(); // as after the first recording
		help.put("helprec", 0);
		help.put("helpHeadCursor", 1);
		app.dbHelper.update("apphelp", help, null, null);
		app.loadHelpInfo();
		start();

		// Ticks projects a and c. Project b, which shares a's recording, stays.
		row(0).findViewById(R.id.andio_CheckBox).performClick();
		row(2).findViewById(R.id.andio_CheckBox).performClick();
		playlist.getView().findViewById(R.id.button_recorder_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
		assertEquals(b + ";", query("select id from projects"));
		// a.wav keeps its row because b still uses it.
		assertEquals("a.wav;b.wav;", query("select filename from recording order by filename"));
		assertTrue(new File(app.baseFolder + "a/a.wav").exists());
		assertFalse(new File(app.baseFolder + "c").exists());
		assertFalse(new File(app.baseFolder + "a.prj").exists() || new File(app.baseFolder + "c.prj").exists());
		assertFalse(new File(app.photoFolder + "/c").exists());
		assertEquals(b, app.currentProjectId);
		// Project b is the current project and is two seconds long: its own second plus a's.
		assertEquals(2 * 44100, app.objCore.ObjGetRealPrjLen());
		assertEquals(1, playlist.projectList.getChildCount());

		row(0).findViewById(R.id.andio_CheckBox).performClick();
		playlist.getView().findViewById(R.id.button_recorder_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
		// After b is deleted, neither projects nor recordings have rows left.
		assertEquals("", query("select id from projects") + query("select filename from recording"));
		assertFalse(new File(app.baseFolder + "a").exists() || new File(app.baseFolder + "b").exists());
		assertTrue(app.objCore.ObjIsNullPrj());
		// With no projects left, helprec goes back to 1 from the 0 set before start.
		assertEquals(Integer.valueOf(1), app.helpInfo.get("helprec"));
	}

	@Test
	public void photoResultShowsThumbnail() throws Exception {
		project("a", 1, 0);
		start();
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "Camera";
		// A resolvable camera activity is registered so the capture intent is started.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		row(0).findViewById(R.id.playlist_item_img).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());

		// The camera app writes the picture where it was asked to, then the user comes back.
		File photo = new File(((Uri) sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Mirrors the return from the camera: the result arrives between restart and resume.
		main.pause().stop().restart();
		shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, null);
		main.resume();
		ImageView thumbnail = row(0).findViewById(R.id.playlist_item_img);
		// Polls up to 500 × 10 ms until the thumbnail holds a bitmap.
		for (int i = 0; i < 500 && !(thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() != null); i++) {
			Host.pump();
			Thread.sleep(10);
		}
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		// The shown bitmap is smaller than the 640-pixel photo and still red.
		assertTrue(shown.getWidth() < picture.getWidth() && Color.red(shown.getPixel(1, 1)) > 200);
		// A thumbnail file is saved next to the photo, named after project a.
		assertTrue(new File(photo.getParent(), "IMG_minPic_a.jpg").exists());
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp")
	public void shareEncodesMarkedProjectThenSharesWithoutEncoding() throws Exception {
		int a = project("a", 1, 0); // shorter than the edit page's screen
		start();
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
		Host.pump();
		EditPageTest.frame(activity); // the edit page is drawn: one screen is 411 px at 144 frames each
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(0));
		row(0).findViewById(R.id.playlist_item_shareMP3).performClick();
		// Waits while the encoder runs until the share chooser is started.
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File aac = new File(app.externalFolder, "a.aac");
		// The chooser's inner intent streams the encoded a.aac from the external folder.
		assertEquals(Uri.fromFile(aac), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(12, adtsFrames(Files.readAllBytes(aac.toPath()))); // 1 s at 12000 Hz, 1024 frames each
		// After encoding, the project no longer needs an export.
		assertEquals(0, app.getNeedsMp3(a));
		assertFalse(activity.progressDialog.isShowing());

		// Kept to show that the second share starts no new encoder.
		Thread encoder = app.exportThread;
		main.pause().resume(); // back from the chooser: the list reloads its rows
		// Playback is started so that the second share must stop it first.
		app.startPlayback(0, 0, 0);
		Host.pump();
		row(0).findViewById(R.id.playlist_item_shareMP3).performClick(); // stops the playback first
		Host.pump();
		assertFalse(Host.isRunning(PlayService.class));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// The same thread object means the second share went straight to the chooser.
		assertSame(encoder, app.exportThread);
	}
}
