package com.talbebex.recorderplus.obj;

import com.talbebex.recorderplus.audio.AudioConfig;

import java.nio.ByteBuffer;

/**
 * Reads the project timeline from a start position as 16-bit little-endian PCM at a given rate
 * and channel count, up to the project length (ObjGetPrjLen) taken when the handle was made.
 */
class AudioHandle {
    private final long startPos;
    private final int rate;
    private final int channels;
    private final long total; // frames at this rate
    private long done;

    AudioHandle(long startPos, int rate, int channels, long total) {
        this.startPos = startPos;
        this.rate = rate;
        this.channels = channels;
        this.total = total;
    }

    /**
     * Fills whole frames from index 0 of the buffer; afterwards its position is 0 and its limit
     * the bytes written, which are returned (0 at the end). Past the audio it gives silence.
     */
    int read(Project prj, ByteBuffer buffer) {
        int frameBytes = 2 * channels;
        int n = (int) Math.min(buffer.capacity() / frameBytes, total - done);
        buffer.clear();
        int piece = 0;
        long pieceStart = 0;
        for (int k = 0; k < n; k++) {
            double t = startPos + (double) (done + k) * AudioConfig.sampleRate / rate;
            while (piece < prj.pieces.size() && pieceStart + prj.pieces.get(piece).length <= t) {
                pieceStart += prj.pieces.get(piece++).length;
            }
            Project.Piece p = piece < prj.pieces.size() ? prj.pieces.get(piece) : null;
            for (int c = 0; c < channels; c++) {
                int v = 0;
                if (p != null) {
                    double offset = p.start + t - pieceStart;
                    v = (int) Math.round(channels >= p.rec.channels ? p.rec.valueAt(offset, Math.min(c, p.rec.channels - 1))
                            : (p.rec.valueAt(offset, 0) + p.rec.valueAt(offset, 1)) / 2);
                }
                buffer.put(k * frameBytes + 2 * c, (byte) v);
                buffer.put(k * frameBytes + 2 * c + 1, (byte) (v >> 8));
            }
        }
        done += n;
        buffer.limit(n * frameBytes);
        return n * frameBytes;
    }
}
