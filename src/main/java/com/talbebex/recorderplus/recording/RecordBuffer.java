/*
 * Receives captured 16-bit PCM in 288-byte pieces and feeds the session's peakRing from every
 * piece. Unless the session is paused, it then either writes each piece straight to the wave and
 * eny files or, in spontaneous-pause mode, holds it in ringBuffer. Held audio first fills
 * ringBuffer linearly up to capacity; at that point the first ringLength bytes are written out,
 * and later bytes cycle through those ringLength bytes as a one-second window. A piece louder than
 * threshold, or a call from the session, makes flush write what is held and reset that state.
 * Every file write passes through directBuffer and adds the written frames to session.sampleCount.
 */
package com.talbebex.recorderplus.recording;

import java.nio.ByteBuffer;

import com.talbebex.recorderplus.drivesync.ByteUtils;

import junit.framework.Assert;

public class RecordBuffer {
    final RecordSession session;

    /**
     * Set when the linear fill reaches capacity; from then on appendRing writes into the
     * one-second window, and flush(true) writes that window.
     */
    public volatile boolean filled;

    /**
     * fillCount as a whole percentage of capacity during the linear fill, then 100 once the buffer
     * is full.
     */
    public volatile int progress; // [0,100]

    /**
     * The largest absolute sample in a piece must exceed this value to trigger a flush in
     * spontaneous-pause mode.
     */
    public volatile int threshold;

    private int bufferSeconds;

    /**
     * Index of the newest byte in the window; -1 after reset, so the first window write lands at
     * 0.
     */
    public int ringIndex; // 环形缓冲区的最后一个元素的位置

    /**
     * Bytes in bufferSeconds of audio; 44100 Hz mono 16-bit over 5 seconds gives 441000.
     */
    public int capacity; // RecordBuffer容量字节数

    public int fillCount; // 填充模式下已写入的字节数

    public byte[] ringBuffer; // 环形缓冲区（填充模式）

    /**
     * Bytes in one second of audio; the window reuses ringBuffer[0, ringLength).
     */
    private int ringLength; // 定长，环形缓冲区（非填充模式）

    /**
     * Set the first time ringIndex wraps back to 0, meaning every window byte now holds window
     * data.
     */
    private boolean wrapped; // 环形缓冲区的环回标记

    private ByteBuffer directBuffer;

    private byte[] tempBuffer;
    /**
     * One 288-byte row per piece of the session's readBuffer.
     */
    private byte[][] chunks;

    /**
     * Receives up to 144 converted samples from one piece.
     */
    private short[] samples;

    public RecordBuffer(RecordSession ses, int bufferSeconds) {
        this.session = ses;
        this.threshold = 15000;
        this.bufferSeconds = bufferSeconds;
        this.capacity = ses.sampleRate * bufferSeconds * ses.channels * ses.bytesPerSample;
        this.ringBuffer = new byte[this.capacity + ses.bufferSize];
        this.directBuffer = ByteBuffer.allocateDirect(this.capacity + ses.bufferSize);

        // The row count is readBuffer.length / 288 rounded up; 3584 bytes give 12 full rows plus
        // one more.
        int chunkCapacity = ses.readBuffer.length / 288;
        if (ses.readBuffer.length % 288 != 0) {
            ++chunkCapacity;
        }
        this.chunks = new byte[chunkCapacity][288];
        // Sized for one full piece, the most appendRing may need to carry over into window mode.
        this.tempBuffer = new byte[ses.channels * 144 * ses.bytesPerSample];

        this.samples = new short[288];

        ringLength = ses.sampleRate * ses.channels * ses.bytesPerSample;

        reset(bufferSeconds);
    }

    /**
     * 重置环形缓冲区
     */
    public void reset(int bufferSeconds) {
        // Clears both holding modes; fillCount 0 and ringIndex -1 make the next held byte start a
        // new linear fill.
        this.filled = false;
        this.progress = 0;
        this.fillCount = 0;
        this.ringIndex = -1;
        this.wrapped = false;
    }

    public void pushPcm(byte[] pcmBuffer, int readBytes) {
        // The number of pieces is readBytes / 288 rounded up.
        int count = readBytes / 288;
        if (readBytes % 288 != 0) {
            count += 1;
        }

        for (int index = 0; index < count; ++index) {
            // Full pieces hold 144 values and the last piece takes what remains. For example,
            // readBytes 1000 gives pieces of 288, 288, 288 and 136 bytes, the last with 68 values.
            int rawFrames = index != count - 1 || readBytes % 288 == 0 ? 288 / 2 : (readBytes % 288) / 2;

            for (int i = 0; i < rawFrames * 2; ++i) {
                chunks[index][i] = pcmBuffer[index * 288 + i];
            }

            // Peaks are taken before the pause check, so peakRing keeps updating while paused.
            short maxPcm = 0;
            ByteUtils.convertToShorts(chunks[index], samples, rawFrames);
            for (int i = 0; i < rawFrames; ++i) {
                short rawPcm = samples[i];
                rawPcm = (short) Math.abs(rawPcm);
                maxPcm = (short) Math.max(maxPcm, rawPcm);

                // session.peak and peakCount carry across pieces and calls, so every 144 values
                // add one peak to peakRing regardless of piece boundaries.
                if (session.peak < rawPcm) {
                    session.peak = rawPcm;
                }

                session.peakCount++;

                // 每144个采样点写入一个波峰
                if (session.peakCount >= 144) {
                    session.peakRing.add(session.peak);
                    session.peakCount = 0;
                    session.peak = 0;
                }
            }

            // Paused input still updates peaks but never reaches the files or the held buffer.
            if (session.paused) continue;

            if (session.spontaneousPause) {
                // With a full window, a loud piece writes the window and its marker through
                // flush(true); before the window is full, a loud piece writes the linear fill.
                // Either way the piece is then held, which starts a new fill.
                if (filled) {
                    if (maxPcm > this.threshold) {
                        flush(true);
                        session.app.broadcastRecordEvent(4);
                    }
                } else {
                    if (maxPcm > this.threshold) {
                        flush(false);
                    }
                }

                appendRing(chunks[index], rawFrames * 2 /* short */);
            } else { // 直接写入文件
                directBuffer.clear();
                directBuffer.put(chunks[index], 0, rawFrames * 2 /* short */);
                session.app.objCore.ObjWaveFileWrite(session.waveHandle, directBuffer, rawFrames * 2 /* short */);
                session.app.objCore.ObjEnyFileWrite(session.enyHandle, directBuffer, rawFrames * 2 /* short */);

                // sampleCount counts frames: bytes divided by bytesPerSample × channels.
                session.sampleCount += rawFrames * 2 /* short */ / (session.bytesPerSample * session.channels);
            }
        }
    }

    private void appendRing(byte[] chunk, int rawBytes) {
        // A piece may hold at most channels × 144 × bytesPerSample bytes, the size of tempBuffer.
        Assert.assertTrue(rawBytes <= session.channels * 144 * session.bytesPerSample);

        if (!filled) {
            for (int i = 0; i < rawBytes; ++i) {
                ringBuffer[this.fillCount] = chunk[i];
                this.fillCount += 1; // byte offset

                // Reaching capacity writes the first second, switches to window mode, and
                // re-enters once with the piece's remaining bytes copied into tempBuffer. If a
                // 288-byte piece fills capacity at i = 99, its last 188 bytes go into the window;
                // the second call sees filled, so it does not recurse again.
                if (this.fillCount >= capacity) {
                    writeRing();
                    this.filled = true; // 此标记用于切换到环形缓冲区模式
                    this.progress = 100;
                    session.app.broadcastRecordEvent(4);
                    int copyCount = rawBytes - (i + 1);
                    byte[] tmpBuffer = tempBuffer;
                    for (int j = 0; j < copyCount; ++j) {
                        tmpBuffer[j] = chunk[i + 1 + j];
                    }
                    appendRing(tmpBuffer, copyCount);
                    session.app.broadcastRecordEvent(4);
                    return;
                } else {
                    // progress计算的是百分比，fillCount变量是内部使用的偏移量
                    this.progress = this.fillCount * 100 / capacity;
                }
            }
            return;
        }
        // Window mode: ringIndex advances over [0, ringLength) and wraps back to 0.
        for (int i = 0; i < rawBytes; ++i) {
            if (ringIndex + 1 < ringLength) {
                // 记录索引位置
                this.ringIndex += 1;
            } else {
                // 索引从0重新计数
                this.ringIndex = 0;
                this.wrapped = true;
            }
            ringBuffer[this.ringIndex] = chunk[i];
        }
    }

    /**
     * Writes ringBuffer[0, ringLength), the first second of the linear fill.
     */
    private void writeRing() {
        directBuffer.clear();
        directBuffer.put(ringBuffer, 0, ringLength);
        session.app.objCore.ObjWaveFileWrite(session.waveHandle, directBuffer, ringLength);
        session.app.objCore.ObjEnyFileWrite(session.enyHandle, directBuffer, ringLength);
        session.sampleCount += ringLength / (session.bytesPerSample * session.channels);
    }

    public void flush(Boolean persist) {
        if (this.filled && persist) {
            // The automatic marker is placed at sampleCount before this write, with its peak index
            // and timestamp shifted back by 1000 ms.
            session.addMarkerAt(true, 0, -1000);
            if (wrapped) {
                directBuffer.clear();
                // Copies the window oldest first, starting after ringIndex and ending on it; with
                // ringLength 8 and ringIndex 2, the order is 3 to 7, then 0 to 2.
                int index = ringIndex;
                do {
                    if (index + 1 < ringLength) {
                        index += 1;
                    } else {
                        index = 0;
                    }
                    directBuffer.put(ringBuffer[index]);
                } while (index != ringIndex);
                session.app.objCore.ObjWaveFileWrite(session.waveHandle, directBuffer, ringLength);
                session.app.objCore.ObjEnyFileWrite(session.enyHandle, directBuffer, ringLength);
                session.sampleCount += ringLength / (session.bytesPerSample * session.channels);
            } else {
                // Before a wrap, the older part of the second comes from the end of the linear
                // fill. With fillCount 500, ringLength 100 and ringIndex 29, the bytes written are
                // 430 to 499, then 0 to 29.
                directBuffer.clear();
                Assert.assertTrue(fillCount - (ringLength - (ringIndex + 1)) > 0);
                directBuffer.put(ringBuffer, fillCount - (ringLength - (ringIndex + 1)), ringLength - (ringIndex + 1));
                if (ringIndex + 1 > 0) {
                    directBuffer.put(ringBuffer, 0, ringIndex + 1);
                }
                session.app.objCore.ObjWaveFileWrite(session.waveHandle, directBuffer, ringLength);
                session.app.objCore.ObjEnyFileWrite(session.enyHandle, directBuffer, ringLength);
                session.sampleCount += ringLength / (session.bytesPerSample * session.channels);
            }
        } else {
            // Otherwise the linear fill, if there is one, is written as held.
            if (fillCount > 0) {

                directBuffer.clear();
                directBuffer.put(ringBuffer, 0, fillCount);

                session.app.objCore.ObjWaveFileWrite(session.waveHandle, directBuffer, fillCount);
                session.app.objCore.ObjEnyFileWrite(session.enyHandle, directBuffer, fillCount);

                session.sampleCount += fillCount / (session.bytesPerSample * session.channels);
            }
        }

        // Every path ends by clearing the holding state.
        reset(bufferSeconds);
    }

}
