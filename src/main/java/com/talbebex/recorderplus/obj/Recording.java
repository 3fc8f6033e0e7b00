package com.talbebex.recorderplus.obj;

import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.drivesync.ByteUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * One recording as the engine reads it: the ".eny" file beside the WAV holds the same audio as
 * raw 16-bit little-endian PCM (no header), at the rate and channel count of the WAV header.
 * On the project timeline it lasts frames * AudioConfig.sampleRate / rate frames.
 */
class Recording {
    static final int PEAK_BLOCK = 32; // frames summed into one min/max pair of the peak cache
    private static final int WINDOW = 16384; // frames read at a time

    final String path; // the WAV path as projects store it (relative to baseFolder inside it)
    final File eny;
    final int rate;
    final int channels;
    final long frames;

    private short[] window;
    private long windowStart;
    private int windowFrames;
    private short[] peaks; // per block and channel: min, max

    Recording(String path, File wav, int rate, int channels) {
        this.path = path;
        eny = enyFile(wav);
        this.rate = rate;
        this.channels = channels;
        frames = eny.length() / (2L * channels);
    }

    /** The engine's copy beside a WAV: "rec.wav" gives "rec.eny". */
    static File enyFile(File wav) {
        String name = wav.getName();
        return new File(wav.getParentFile(), (name.endsWith(".wav") ? name.substring(0, name.length() - 4) : name) + ".eny");
    }

    /** Reads channels and sample rate from the WAV header, or returns null. */
    static Recording open(String path, File wav) {
        byte[] head = new byte[4096];
        int n;
        try (InputStream in = new FileInputStream(wav)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        for (int pos = 12; pos + 16 <= n; pos += 8 + le32(head, pos + 4)) {
            if (head[pos] == 'f' && head[pos + 1] == 'm' && head[pos + 2] == 't' && head[pos + 3] == ' ') {
                return new Recording(path, wav, le32(head, pos + 12), (head[pos + 10] & 0xff) | (head[pos + 11] & 0xff) << 8);
            }
        }
        return null;
    }

    private static int le32(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | b[i + 3] << 24;
    }

    long timelineLength() {
        return frames * AudioConfig.sampleRate / rate;
    }

    int sample(long frame, int c) {
        if (frame < 0 || frame >= frames) {
            return 0;
        }
        if (window == null || frame < windowStart || frame >= windowStart + windowFrames) {
            windowStart = frame;
            windowFrames = (int) Math.min(WINDOW, frames - frame);
            byte[] raw = new byte[windowFrames * 2 * channels];
            try (RandomAccessFile f = new RandomAccessFile(eny, "r")) {
                f.seek(frame * 2 * channels);
                f.readFully(raw);
            } catch (IOException e) {
                e.printStackTrace();
            }
            window = new short[windowFrames * channels];
            ByteUtils.convertToShorts(raw, window, window.length);
        }
        return window[(int) (frame - windowStart) * channels + c];
    }

    /** The value at a timeline offset into this recording, linearly interpolated. */
    double valueAt(double timelineOffset, int c) {
        double x = timelineOffset * rate / AudioConfig.sampleRate;
        long i = (long) x;
        int a = sample(i, c);
        int b = i + 1 < frames ? sample(i + 1, c) : a;
        return a + (b - a) * (x - i);
    }

    /**
     * Widens minMax (left min, left max, right min, right max) by the audio of frames [from, to),
     * block by block from the peak cache. A mono recording gives both sides.
     */
    void widen(long from, long to, int[] minMax) {
        if (peaks == null) {
            buildPeaks();
        }
        to = Math.min(to, frames);
        for (long b = from / PEAK_BLOCK; b * PEAK_BLOCK < to; b++) {
            for (int side = 0; side < 2; side++) {
                int i = (int) ((b * channels + Math.min(side, channels - 1)) * 2);
                minMax[2 * side] = Math.min(minMax[2 * side], peaks[i]);
                minMax[2 * side + 1] = Math.max(minMax[2 * side + 1], peaks[i + 1]);
            }
        }
    }

    private void buildPeaks() {
        int blocks = (int) ((frames + PEAK_BLOCK - 1) / PEAK_BLOCK);
        peaks = new short[blocks * channels * 2];
        byte[] raw = new byte[PEAK_BLOCK * 2 * channels];
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(eny)))) {
            for (int b = 0; b < blocks; b++) {
                int n = (int) Math.min(PEAK_BLOCK, frames - (long) b * PEAK_BLOCK) * channels;
                in.readFully(raw, 0, 2 * n);
                for (int c = 0; c < channels; c++) {
                    short min = Short.MAX_VALUE;
                    short max = Short.MIN_VALUE;
                    for (int i = c; i < n; i += channels) {
                        short v = ByteUtils.readShort(raw, 2 * i);
                        min = (short) Math.min(min, v);
                        max = (short) Math.max(max, v);
                    }
                    peaks[(b * channels + c) * 2] = min;
                    peaks[(b * channels + c) * 2 + 1] = max;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
