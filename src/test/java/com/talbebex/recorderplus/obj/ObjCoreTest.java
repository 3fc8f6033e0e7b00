/*
 * Robolectric tests that drive ObjCore directly, with projects, recordings and photos under a
 * fresh temporary folder for each test. setUp sets the base and external folders, calls init, and
 * then gives the engine a view laid out at 500 by 200 pixels; the page, snapping and display
 * figures all depend on that width. record writes a mono IMA ADPCM recording and its eny file in
 * chunks, and signal makes silent-then-loud test audio. readAll reads the open project back as
 * little-endian PCM at a chosen rate and channel count. The tests cover resampling, cut and paste
 * with markers, marker numbering and saving, the display buffer, and which recording folders stay
 * in use.
 */
package com.talbebex.recorderplus.obj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The engine as the app calls it, with a 500 x 200 edit view. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ObjCoreTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    ObjCore core;
    String base;
    String external;

    @Before
    public void setUp() throws IOException {
        // Both folders end in "/" because paths are built by plain concatenation, such as external
        // + "photo/p/" in the marker test.
        base = tmp.newFolder("files").getPath() + "/";
        external = tmp.newFolder("ext").getPath() + "/";
        core = new ObjCore();
        core.ObjSetBaseFolder(base);
        core.ObjSetExternalFolder(external);
        core.init();
        View view = new View(RuntimeEnvironment.getApplication());
        // A View that has not been laid out has zero width; layout gives it the 500 px that the
        // page and display figures below are based on.
        view.layout(0, 0, 500, 200);
        core.ObjSetTrkViewInfo(view);
    }

    /** Writes mono PCM at AudioConfig.recordSampleRate as RecordSession and RecordBuffer do. */
    String record(String name, short[] pcm) {
        // Each recording sits in a folder named after it. ObjGetUsefulFolder later reports these
        // names, such as "recB".
        String path = base + "/" + name + "/" + name + ".wav";
        long wave = core.ObjWaveFileCreate(path, 1, AudioConfig.recordSampleRate, ObjCore.WAVE_FMT_IMA_ADPCM);
        long eny = core.ObjEnyFileCreate(path, 1, 2);
        // 288 bytes hold one chunk of 144 16-bit samples. A 120-sample recording is written as a
        // single 240-byte chunk.
        ByteBuffer direct = ByteBuffer.allocateDirect(288);
        for (int i = 0; i < pcm.length; i += 144) {
            int n = Math.min(144, pcm.length - i);
            direct.clear();
            for (int k = 0; k < n; k++) {
                // Bytes are put low then high, which gives little-endian PCM; putShort would
                // follow the buffer's default big-endian order.
                direct.put((byte) pcm[i + k]).put((byte) (pcm[i + k] >> 8));
            }
            // The same n * 2 bytes go to both the wave file and the eny file.
            core.ObjWaveFileWrite(wave, direct, n * 2);
            core.ObjEnyFileWrite(eny, direct, n * 2);
        }
        core.ObjEnyFileClose(eny);
        core.ObjWaveFileClose(wave);
        return path;
    }

    /** silent samples of silence, then loud samples of a 440 Hz sine (or a square) at 16000. */
    static short[] signal(int silent, int loud, boolean square) {
        short[] pcm = new short[silent + loud];
        for (int i = 0; i < loud; i++) {
            // recordSampleRate is 12000, as the header check in the first test shows, so one 440
            // Hz cycle spans about 27.3 samples.
            double sine = 16000 * Math.sin(2 * Math.PI * 440 * i / AudioConfig.recordSampleRate);
            // The square wave flips every 6 samples: a 12-sample period, which is 1000 Hz at
            // 12000.
            pcm[silent + i] = (short) (square ? (i / 6 % 2 == 0 ? 16000 : -16000) : sine);
        }
        return pcm;
    }

    short[] readAll(int rate, int channels) {
        long handle = core.ObjAudioInitHandle(0, rate, channels);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(3000);
        // ObjAudioRead's return is used as a byte count, and the loop stops at the first zero or
        // negative result.
        for (int n; (n = core.ObjAudioRead(handle, buffer)) > 0; ) {
            out.write(buffer.array(), 0, n);
        }
        core.ObjAudioUninitHandle(handle);
        short[] pcm = new short[out.size() / 2];
        ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }

    static int peak(short[] pcm, int from, int to) {
        // getAsInt throws when from equals to, so callers must pass a non-empty range.
        return java.util.stream.IntStream.range(from, to).map(i -> Math.abs(pcm[i])).max().getAsInt();
    }

    @Test
    public void recordedToneReadsBackAtProjectRateWithSameLengthAndPitch() throws IOException {
        short[] pcm = signal(0, 24000, false);
        String wav = record("rec", pcm);
        ByteBuffer head = ByteBuffer.wrap(Files.readAllBytes(new File(wav).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(ObjCore.WAVE_FMT_IMA_ADPCM, head.getShort(20));
        // Offsets 20, 24 and 48 of the 60-byte header hold the format tag, the sample rate and the
        // fact chunk's frame count.
        assertEquals(12000, head.getInt(24));
        assertEquals(24000, head.getInt(48)); // fact: frames
        // Each 256-byte ADPCM block holds 505 mono samples, so 24000 samples need (24000 + 504) /
        // 505 = 48 blocks, and the file is 60 + 48 * 256 = 12348 bytes.
        assertEquals(60 + (24000 + 504) / 505 * 256, head.capacity());

        core.ObjNewPrj("p");
        assertNotEquals(ObjCore.EDIT_DONE, core.ObjAddFile(wav, false));
        // Two seconds at the project rate of 44100 is 88200 frames, and the page range starts out
        // covering the whole project.
        assertEquals(88200, core.ObjGetRealPrjLen());
        assertEquals(88200, core.ObjGetPrjLen());
        assertEquals(88200, core.ObjGetPageRange());

        short[] out = readAll(44100, 1);
        assertEquals(88200, out.length);
        int rising = 0;
        for (int i = 1; i < out.length; i++) {
            rising += out[i - 1] < 0 && out[i] >= 0 ? 1 : 0;
        }
        // 880 upward zero crossings is 440 Hz over two seconds, allowing a difference of 2.
        assertEquals(880, rising, 2);
        assertEquals(16000, peak(out, 0, out.length), 10);
        // At the recording's own rate (as the export reads it) the samples come back as written.
        short[] same = readAll(12000, 2);
        // Two seconds at 12000 is 24000 frames, or 48000 shorts when interleaved as two channels,
        // so sample 101 comes back as both 202 and 203.
        assertEquals(48000, same.length);
        assertEquals(pcm[101], same[202], 1);
        assertEquals(pcm[101], same[203], 1);

        // A project shorter than one screen (500 px at 144 a pixel) still counts one screen.
        core.ObjNewPrj("short");
        core.ObjAddFile(record("tiny", signal(0, 120, false)), false);
        // 120 samples at 12000 last 10 ms, which is 441 frames at 44100; the reported length
        // rounds up to one screen of 500 * 144 = 72000.
        assertEquals(441, core.ObjGetRealPrjLen());
        assertEquals(72000, core.ObjGetPrjLen());
    }

    @Test
    public void cutAndPasteMoveAudioAndMarkers() {
        core.ObjNewPrj("p");
        // Silence fills the first 44100 frames and the tone fills the last 44100.
        core.ObjAddFile(record("rec", signal(12000, 12000, false)), false);
        core.ObjAddMarker(22050);
        core.ObjAddMarker(66150);
        // The selected range runs from 0 to 44100, the silent first second, so the markers at
        // 22050 and 66150 fall on either side of its end.
        core.ObjUpdateRangeByPos(44100, true);
        core.ObjUpdateRangeByPos(0, false);

        assertNotEquals(ObjCore.EDIT_DONE, core.ObjEditCutRange());
        assertEquals(ObjCore.EDIT_DONE, core.ObjEditContinueAct());
        // The marker at 22050 went with the cut, and the one at 66150 moved back by 44100 while
        // keeping its shown number 2.
        assertEquals(44100, core.ObjGetRealPrjLen());
        assertEquals(1, core.ObjGetMarkerCnt());
        assertEquals(22050, core.ObjGetMarkerPos(0));
        assertEquals(2, core.ObjGetMarkerShowIdx(0));
        assertTrue(peak(readAll(44100, 1), 0, 100) > 1000);
        assertFalse(core.ObjIsClipboardEmpty());

        core.ObjSetHeadCursor(44100);
        // Pasting at the end restores 88200 frames and brings back the cut marker at 44100 + 22050
        // = 66150, still numbered 1.
        assertNotEquals(ObjCore.EDIT_DONE, core.ObjEditPaste());
        assertEquals(88200, core.ObjGetRealPrjLen());
        assertEquals(2, core.ObjGetMarkerCnt());
        assertEquals(66150, core.ObjGetMarkerPos(1));
        assertEquals(1, core.ObjGetMarkerShowIdx(1));
        short[] out = readAll(44100, 1);
        // The tone now comes first, and the pasted silence reads back as exact zeros.
        assertTrue(peak(out, 0, 44100) > 15000);
        assertEquals(0, peak(out, 44100, 88200));
    }

    @Test
    public void markersSortNumberAndPersistAcrossSaveAndLoad() {
        String wav = record("rec", signal(0, 12000, false));
        core.ObjNewPrj("p");
        core.ObjAddFile(wav, false);
        // Project markers are numbered in the order they are added: 30000 shows 1 and 10000 shows
        // 2.
        core.ObjAddMarker(30000);
        core.ObjAddMarker(10000);
        // A recording makes its own project: its numbers do not follow the open project's markers.
        assertEquals(1, core.ObjGetFileMarkerNum());
        assertEquals(2, core.ObjGetFileMarkerNum());
        core.ObjAddFileMarker(5000, false, 111, 7);
        core.ObjAddFileMarker(20000, true, 222, 8);
        core.ObjAddFileMarker(25000, false, 333, 9);
        // Adding the one-second recording again brings the project to 88200 frames, the page size
        // the snap checks below rely on; 44200 lies in that second copy.
        core.ObjAddFile(wav, false);
        core.ObjAddFileMarker(44200, true, 444, 0);
        core.ObjSetMarkerDescription(1, "second");
        core.ObjSavePrj();
        core.ObjClosePrj();
        assertTrue(core.ObjIsNullPrj());
        assertFalse(core.ObjLoadPrj("missing"));
        assertTrue(core.ObjLoadPrj("p"));
        long[] pos = new long[core.ObjGetMarkerCnt()];
        int[] shown = new int[pos.length];
        HashSet<String> pictures = new HashSet<>();
        for (int i = 0; i < pos.length; i++) {
            pos[i] = core.ObjGetMarkerPos(i);
            shown[i] = core.ObjGetMarkerShowIdx(i);
            assertTrue(core.ObjGetMarkerPicPath(i).startsWith(external + "photo/p/"));
            pictures.add(core.ObjGetMarkerPicPath(i));
        }
        assertEquals(pos.length, pictures.size());
        assertArrayEquals(new long[] { 5000, 10000, 20000, 25000, 30000, 44200 }, pos);
        // Sorted by position, the file markers added with false show 3 and 4, and those added with
        // true show -1.
        assertArrayEquals(new int[] { 3, 2, -1, 4, 1, -1 }, shown);
        assertEquals("second", core.ObjGetMarkerDescription(1));
        assertEquals("", core.ObjGetMarkerDescription(0));
        assertEquals(1, core.ObjGetMarker(10000));
        // ObjGetMarker matches exact positions only.
        assertEquals(ObjCore.INVALID_VALUE, core.ObjGetMarker(10001));
        // Snapping reaches ten pixels: the page is 88200 frames over 500 px.
        assertEquals(10000, core.ObjSnapOperate(11500, ObjCore.SNAP_OP_CURSOR));
        assertEquals(ObjCore.INVALID_VALUE, core.ObjSnapOperate(15000, ObjCore.SNAP_OP_RANGE));
        assertNotEquals(ObjCore.EDIT_DONE, core.ObjDelMarker(0));
        assertEquals(5, core.ObjGetMarkerCnt());
        // Numbers handed out for a recording are spent once it is added: with its markers deleted,
        // the next recording shows the number that the project will store.
        core.ObjGetFileMarkerNum();
        core.ObjAddFile(wav, false);
        while (core.ObjGetMarkerCnt() > 0) {
            core.ObjDelMarker(0);
        }
        assertEquals(1, core.ObjGetFileMarkerNum());
    }

    @Test
    public void displayBufferShowsAKnownSignalAtHalfTheViewHeight() {
        core.ObjNewPrj("p");
        core.ObjAddFile(record("rec", signal(12000, 12000, true)), false);
        // 500 columns of four 16-bit values each.
        ByteBuffer buffer = ByteBuffer.allocateDirect(500 * 8);
        core.ObjGetDisplayBuf(buffer);
        for (int i = 0; i < 500; i++) {
            // Columns 0 to 247 lie in the silent half and expect 0. Columns 248 to 252 straddle
            // the onset and are skipped. The rest expect 16000 * 100 / 32768 = 48, the square's
            // peak scaled to 100 px, half of the 200 px view.
            int level = i < 248 ? 0 : i > 252 ? 16000 * 100 / 32768 : -1;
            for (int v = 0; v < 4 && level >= 0; v++) {
                // Within a column the values alternate between the negative and the positive
                // level.
                assertEquals("column " + i, v % 2 == 0 ? -level : level, buffer.getShort(8 * i + 2 * v));
            }
        }
        // The second half alone fills every column.
        core.ObjSetCurUnitPos(44100);
        // Starting at frame 44100 with a 44100-frame page shows only the loud half, so even column
        // 3 has level 48.
        core.ObjSetPageRange(44100);
        core.ObjGetDisplayBuf(buffer);
        assertEquals(48, buffer.getShort(8 * 3 + 2));
        assertEquals(-48, buffer.getShort(8 * 3 + 4));
    }

    @Test
    public void usefulFoldersAfterRelease() {
        core.ObjNewPrj("pa");
        core.ObjAddFile(record("recA", signal(0, 1200, false)), false);
        core.ObjSavePrj();
        core.ObjNewPrj("pb");
        core.ObjAddFile(record("recB", signal(0, 1200, false)), false);
        core.ObjSavePrj();
        core.ObjClosePrj();
        // Both recordings are still used by the saved projects.
        assertEquals(2, core.ObjGetUsefulFolder().length);

        assertTrue(core.ObjLoadPrj("pa"));
        // Releasing pa's reference leaves recA unused, so only recB is reported.
        core.ObjReleaseCurrentDocRef();
        core.ObjClosePrj();
        assertArrayEquals(new String[] { "recB" }, core.ObjGetUsefulFolder());

        // The clipboard still holds a piece of recB after pb lets go of it.
        assertTrue(core.ObjLoadPrj("pb"));
        core.ObjUpdateRangeByPos(1000, true);
        core.ObjEditCopyRange();
        core.ObjReleaseCurrentDocRef();
        core.ObjClosePrj();
        assertArrayEquals(new String[] { "recB" }, core.ObjGetUsefulFolder());
        core.ObjNewPrj("pc");
        core.ObjEditPaste();
        // The clipboard outlives the closed projects: pasting into a new project gives it the
        // copied 1000 frames.
        assertEquals(1000, core.ObjGetRealPrjLen());
    }
}
