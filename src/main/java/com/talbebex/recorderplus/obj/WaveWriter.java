/*
 * Copies 16-bit PCM frames into a WAV file as they are, or packs them into IMA ADPCM blocks. The
 * constructor writes a provisional header and leaves the position just past it. write appends
 * data; in ADPCM mode it buffers interleaved samples until a block is full for writeBlock, which
 * calls encode for each sample, while predictor and stepIndex carry each channel's state from
 * block to block. close must come last: it flushes a padded final block and rewrites the header
 * with the final counts.
 */
package com.talbebex.recorderplus.obj;

import com.talbebex.recorderplus.drivesync.ByteUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit PCM as a WAV file, either as PCM (format 1) or as IMA ADPCM (format 17, with a
 * fact chunk). The sizes in the header are written on close.
 */
class WaveWriter {
    private static final int[] INDEX_TABLE = { -1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8 };
    private static final int[] STEP_TABLE = { 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28,
            31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209,
            230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166,
            1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871,
            5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
            20350, 22385, 24623, 27086, 29794, 32767 };

    private final RandomAccessFile file;
    private final int channels;
    private final int sampleRate;
    private final boolean adpcm;
    private final int blockAlign;
    private final int samplesPerBlock; // frames per ADPCM block
    private final short[] block; // interleaved frames waiting for a full ADPCM block
    private int blockFill; // values in block
    private final int[] predictor;
    private final int[] stepIndex;
    /**
     * Frame count for the fact chunk; in ADPCM it grows a whole block at a time, and close takes
     * back the padding.
     */
    private long frames;
    private long dataBytes;

    WaveWriter(String path, int channels, int sampleRate, int waveFormat) throws IOException {
        File f = new File(path);
        f.getParentFile().mkdirs();
        file = new RandomAccessFile(f, "rw");
        // Truncates an existing file so old bytes cannot trail the new data.
        file.setLength(0);
        this.channels = channels;
        this.sampleRate = sampleRate;
        adpcm = waveFormat == ObjCore.WAVE_FMT_IMA_ADPCM;
        // 256 bytes per channel up to 11025 Hz, doubled for each further multiple (1024 at 44100).
        blockAlign = adpcm ? 256 * channels * Math.max(1, sampleRate / 11025) : 2 * channels;
        // The first frame of each block sits in the channel headers, hence the +1; every other
        // byte holds two samples. Mono at 256 bytes gives (256 - 4) * 2 / 1 + 1 = 505 frames. In
        // PCM both values describe a single frame.
        samplesPerBlock = adpcm ? (blockAlign - 4 * channels) * 2 / channels + 1 : 1;
        block = new short[samplesPerBlock * channels];
        predictor = new int[channels];
        stepIndex = new int[channels];
        writeHeader();
    }

    /** Takes little-endian 16-bit samples (whole frames). */
    void write(byte[] pcm, int bytes) throws IOException {
        if (!adpcm) {
            file.write(pcm, 0, bytes);
            dataBytes += bytes;
            frames += bytes / (2 * channels);
            return;
        }
        // i + 1 < bytes drops an odd trailing byte; blockFill persists across calls, so one block
        // may span several writes.
        for (int i = 0; i + 1 < bytes; i += 2) {
            block[blockFill++] = ByteUtils.readShort(pcm, i);
            if (blockFill == block.length) {
                writeBlock();
            }
        }
    }

    void close() throws IOException {
        if (adpcm && blockFill > 0) {
            // The last block is padded with its last frame; the fact chunk keeps the true count.
            int real = blockFill / channels;
            while (blockFill < block.length) {
                // Copies the same channel's sample one frame back, so each channel repeats its
                // last real value; this needs at least one whole frame in the buffer.
                block[blockFill] = block[blockFill - channels];
                blockFill++;
            }
            writeBlock();
            // Example: mono with 505 frames per block and 100 buffered adds 505 in writeBlock,
            // then subtracts 405 here, leaving 100.
            frames -= samplesPerBlock - real;
        }
        writeHeader();
        file.close();
    }

    private void writeBlock() throws IOException {
        byte[] out = new byte[blockAlign];
        for (int c = 0; c < channels; c++) {
            // The block's first sample is stored raw and becomes the starting predictor, so
            // decoding restarts exactly at each block; stepIndex carries over from the previous
            // block, and the fourth header byte stays zero.
            predictor[c] = block[c];
            out[4 * c] = (byte) predictor[c];
            out[4 * c + 1] = (byte) (predictor[c] >> 8);
            out[4 * c + 2] = (byte) stepIndex[c];
        }
        // After the headers, each channel in turn gives 8 samples in 4 bytes, low nibble first.
        int pos = 4 * channels;
        // Mono at 505 frames: 504 / 8 = 63 groups of 4 bytes, so 4 + 252 = 256 bytes.
        for (int group = 0; group < (samplesPerBlock - 1) / 8; group++) {
            for (int c = 0; c < channels; c++) {
                for (int k = 0; k < 8; k++) {
                    int code = encode(c, block[(1 + group * 8 + k) * channels + c]);
                    out[pos + k / 2] |= (byte) (k % 2 == 0 ? code : code << 4);
                }
                pos += 4;
            }
        }
        file.write(out);
        dataBytes += blockAlign;
        frames += samplesPerBlock;
        blockFill = 0;
    }

    private int encode(int c, int sample) {
        int step = STEP_TABLE[stepIndex[c]];
        int diff = sample - predictor[c];
        int code = 0;
        if (diff < 0) {
            code = 8;
            diff = -diff;
        }
        // Starts at step / 8 and adds step, step / 2 and step / 4 for each bit set, rebuilding the
        // value a decoder computes, so predictor follows the decoder, not the input. Example: step
        // 7, predictor 0, sample 10 gives code 6, predictor 10 and stepIndex 0 + 6 = 6.
        int delta = step >> 3;
        if (diff >= step) {
            code |= 4;
            diff -= step;
            delta += step;
        }
        if (diff >= step >> 1) {
            code |= 2;
            diff -= step >> 1;
            delta += step >> 1;
        }
        if (diff >= step >> 2) {
            code |= 1;
            delta += step >> 2;
        }
        predictor[c] = Math.max(-32768, Math.min(32767, predictor[c] + ((code & 8) != 0 ? -delta : delta)));
        stepIndex[c] = Math.max(0, Math.min(88, stepIndex[c] + INDEX_TABLE[code]));
        return code;
    }

    private void writeHeader() throws IOException {
        // ADPCM's fmt chunk adds cbSize and samplesPerBlock (2 + 2 bytes) and a 12-byte fact chunk
        // follows, so the header is 60 bytes, against 44 for PCM.
        int fmtSize = adpcm ? 20 : 16;
        int headerSize = 12 + 8 + fmtSize + (adpcm ? 12 : 0) + 8;
        file.seek(0);
        file.writeBytes("RIFF");
        writeInt((int) (headerSize - 8 + dataBytes));
        file.writeBytes("WAVEfmt ");
        writeInt(fmtSize);
        writeShort(adpcm ? ObjCore.WAVE_FMT_IMA_ADPCM : ObjCore.WAVE_FMT_PCM);
        writeShort(channels);
        writeInt(sampleRate);
        // Average byte rate: 16000 Hz mono ADPCM gives 16000 * 256 / 505 = 8110; PCM gives
        // sampleRate * 2 * channels.
        writeInt((int) ((long) sampleRate * blockAlign / samplesPerBlock));
        writeShort(blockAlign);
        writeShort(adpcm ? 4 : 16);
        if (adpcm) {
            writeShort(2);
            writeShort(samplesPerBlock);
            file.writeBytes("fact");
            writeInt(4);
            writeInt((int) frames);
        }
        file.writeBytes("data");
        writeInt((int) dataBytes);
        // Leaves the position at the end of the data so later writes append; in the constructor
        // that is just past the header.
        file.seek(headerSize + dataBytes);
    }

    private void writeInt(int v) throws IOException {
        file.write(new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) });
    }

    private void writeShort(int v) throws IOException {
        file.write(new byte[] { (byte) v, (byte) (v >> 8) });
    }
}
