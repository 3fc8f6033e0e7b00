/*
 * Checks the Drive upload on Wi-Fi. A recording row waiting for upload is sent, and its file
 * arrives byte for byte in the RecorderPlus folder; a row whose file does not exist is removed.
 * The uploader runs on its own thread, so each test pumps the main looper until the database shows
 * the result.
 */
package com.talbebex.recorderplus;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveUploadTest {

	MainApplication app;

	@Before
	public void setUp() {
		Host.reset();
		app = MainApplication.getInstance();
		// the device is on a Wi-Fi network
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The uploader thread outlives the test: leave its client disconnected. */
	@After
	public void tearDown() {
		app.cloudSync.apiClient.c();
	}

	private int rows(String sql) {
		Cursor cursor = app.dbHelper.query(sql);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The uploader thread waits for results delivered on the main looper: run it until the condition holds. */
	private void runUntil(BooleanSupplier condition) throws Exception {
		// Fails after 60 seconds instead of hanging; each turn pumps the host and sleeps 20 ms so
		// the uploader thread can progress.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Host.pump();
			Thread.sleep(20);
		}
	}

	@Test
	public void pendingRecordingIsUploadedToTheRecorderPlusFolder() throws Exception {
		byte[] bytes = new byte[25600];
		// A fixed seed gives the same 25600 bytes on each run.
		new Random(8).nextBytes(bytes);
		File wav = new File(app.baseFolder + "rec1/rec1.wav");
		wav.getParentFile().mkdirs();
		Files.write(wav.toPath(), bytes);
		// The row it adds is what the uploader picks up; the test waits until no row with
		// needupload='1' is left.
		app.insertRecording("rec1");

		// connected as MainApplication connects at start when the Drive preference is on
		app.cloudSync.apiClient.b();
		runUntil(() -> rows("select filename from recording where needupload='1'") == 0);
		// The row stays after the upload, keyed by the file name.
		assertEquals(1, rows("select filename from recording where filename='rec1.wav'"));
		File remote = new File(Environment.getExternalStorageDirectory(), "DriveStandIn/RecorderPlus/rec1.wav");
		// The remote copy must equal the local file byte for byte.
		assertArrayEquals(bytes, Files.readAllBytes(remote.toPath()));
	}

	@Test
	public void rowOfMissingFileIsDeleted() throws Exception {
		// No file is written for this row, so the uploader removes the row instead of sending it.
		app.insertRecording("gone");
		app.cloudSync.apiClient.b();
		runUntil(() -> rows("select filename from recording") == 0);
	}
}
