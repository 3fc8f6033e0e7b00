/*
 * Streams project audio from the native core into an AudioTrack and mirrors every written byte
 * into a ring buffer, so per-channel peaks can be measured for audio the track has played. The
 * constructor turns the app's cursor and range into trimStart, playEnd and leadOffset, opens a
 * native read handle at the cursor and builds the track. The playback thread then calls writeChunk
 * repeatedly, and writeChunk silences anything past the range end. PositionListener raises
 * notifyCount on each 30 ms notification, and updatePeaks uses that count to scan only newly
 * played ring bytes. release stops the track and frees the native handle.
 */
package com.talbebex.recorderplus.playback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.drivesync.ByteUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;

import junit.framework.Assert;

public class PlaybackSession {

    private String logTag = "PlayBundle";

    public AudioTrack track;

    /**
     * Set in initTrack to 30 ms of frames; at 44100 Hz that is 1323 frames, about 33 notifications
     * per second.
     */
    int notifyPeriodFrames; // 其实就是刷新周期（frames为单位），刷新频率 = Hz = sampleRate / notifyPeriod (帧/秒)

    /**
     * Twice trackBufferSize in bytes; writeChunk and updatePeaks both wrap their byte offsets at
     * this size.
     */
    int ringSize; // 环形缓冲区大小

    private byte[] ringBuffer; // 环形缓冲区

    /**
     * Byte offset in ringBuffer where the next updatePeaks scan begins; bytes before it, up to the
     * played position, have already been measured.
     */
    int peakReadPosition; // 环形缓冲区读位置

    /**
     * Byte offset where writeChunk copies its next chunk, kept in [0, ringSize).
     */
    int writePosition; // 环形缓冲区写位置

    public int sampleRate; // 采样率

    /**
     * Running total of bytes given to the track since the session started, silence included;
     * writeChunk derives from it the frames played past the cursor, which it uses to find the
     * range end.
     */
    public int bytesWritten = 0; // bytes write to audio track

    public volatile boolean playing = false;
    /**
     * Incremented by PositionListener on the main thread; notifyCount times notifyPeriodFrames is
     * the number of frames played since the track started.
     */
    public volatile long notifyCount; // track notification beat count

    public long startFrame;

    /**
     * Rebuilt from zero by each updatePeaks call as the largest absolute 16-bit sample among newly
     * played bytes; for mono, peakRight equals peakLeft.
     */
    public int peakLeft; // 左声道波峰（上一拍）
    public int peakRight; // 右声道波峰（上一拍）

    private int channelConfig;
    private int channels;
    private int audioFormat;

    MainApplication app = MainApplication.getInstance();

    private long cursorStart; // audio play start cursor position

    private long rangeEnd; // range end position

    private long rangeStart = 0; // range start position

    /**
     * trimStart, playEnd and leadOffset are frame positions: playback starts at trimStart +
     * leadOffset and ends at playEnd.
     */
    public long trimStart = 0; // range or whole project start position

    public long playEnd; // range end or project length

    public long leadOffset; // playing lead offset from trim start

    /**
     * Native read handle from ObjAudioInitHandle; ObjAudioRead fills byteBuffer from it, and
     * release frees it.
     */
    private long handle; // c handle

    /**
     * One chunk for writeChunk, holding channels × 5000 frames of 16-bit samples, for example
     * 20000 bytes in stereo.
     */
    private ByteBuffer byteBuffer;
    private int trackBufferSize;

    /**
     * 初始化播放会话
     *
     * @param sampleRate    采样率
     * @param channelConfig 声道
     * @param audioFormat   音频格式
     */
    public PlaybackSession(int sampleRate, int channelConfig, int audioFormat) {

        // Throws an AssertionFailedError unless app.currentProjectId differs from -10, before any
        // state is taken from the app.
        Assert.assertTrue(app.currentProjectId != -10);

        // assign properties
        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;
        // Only the mono and stereo masks are mapped; the resulting channel count feeds every
        // frame-to-byte conversion below.
        switch (this.channelConfig) {
            case AudioFormat.CHANNEL_OUT_MONO:
                this.channels = 1;
                break;
            case AudioFormat.CHANNEL_OUT_STEREO:
                this.channels = 2;
                break;
        }
        this.audioFormat = audioFormat;
        this.cursorStart = app.playCursor;
        this.rangeStart = app.playRangeStart;
        this.rangeEnd = app.playRangeEnd;
        long projectLength = app.objCore.ObjGetPrjLen();

        // Equal range ends mean no range is selected, so the whole project plays from the cursor;
        // cursor 2000 and project length 10000 give trimStart 0, playEnd 10000 and leadOffset
        // 2000.
        if (rangeStart == rangeEnd) {
            this.trimStart = 0;
            this.playEnd = projectLength;
            this.leadOffset = cursorStart;
            Assert.assertTrue(this.trimStart != this.playEnd);
        } else {
            // With a range, the cursor must lie in [rangeStart, rangeEnd); range 1000 to 5000 with
            // cursor 1500 gives trimStart 1000, playEnd 5000 and leadOffset 500.
            Assert.assertTrue(rangeStart < rangeEnd);
            Assert.assertTrue(cursorStart >= rangeStart && cursorStart < rangeEnd); // 非法参数 invalid argument
            this.trimStart = rangeStart;
            this.playEnd = rangeEnd;
            this.leadOffset = cursorStart - rangeStart; // 从trimStart开始偏移leadOffset才是cursorStart
        }

        // 初始化 c handle
        this.handle = app.objCore.ObjAudioInitHandle(cursorStart, sampleRate, channels);

        // initTrack also sets playing to true, which PositionListener checks before it moves the
        // head cursor.
        initTrack();

        // 初始化 buffer
        this.byteBuffer = ByteBuffer.allocate(channels * 5000 * 2 /* short */);
    }

    /**
     * 开启播放会话
     */
    public void initTrack() {
        this.playing = true;
        this.trackBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                channelConfig, audioFormat);

        // 取系统最小缓冲区和一秒音频两者之大者
        int customizedBufferSize = sampleRate * channels * 2 /* short */;
        // At 44100 Hz stereo, one second of 16-bit audio is 44100 × 2 × 2 = 176400 bytes; if that
        // exceeds the system minimum, ringSize becomes 352800.
        if (customizedBufferSize > this.trackBufferSize) {
            this.trackBufferSize = customizedBufferSize;
        }

        this.ringSize = trackBufferSize * 2; // 环形缓冲区为播放缓冲区的两倍
        this.ringBuffer = new byte[ringSize]; // 初始化缓冲区
        this.peakReadPosition = 0; // ringBuffer读指针
        this.writePosition = 0; // ringBuffer写指针

        // Streaming mode: audio is pushed in successive write calls rather than loaded once.
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channelConfig, audioFormat, trackBufferSize,
                AudioTrack.MODE_STREAM);

        this.notifyPeriodFrames = sampleRate * 30 / 1000;
        track.setPositionNotificationPeriod(this.notifyPeriodFrames); // 刷新频率 = Hz = sampleRate / notifyPeriod (帧/秒)

        // The listener holds this session and updates notifyCount and the head cursor on each
        // period.
        track.setPlaybackPositionUpdateListener(new PositionListener(this));
    }

    /**
     * 开始播放
     */
    public void play() {
        // Fails unless initTrack has created the track and release has not yet cleared it.
        Assert.assertTrue(track != null);
        track.play();
    }

    /**
     * 写入audio track
     *
     * @return 写入字节数
     */
    public int writeChunk() {
        // ObjAudioRead fills byteBuffer from the native handle and returns the byte count; a
        // return of 0 is replaced by a full chunk of zeros, so the track keeps receiving data.
        int bytesRead = app.objCore.ObjAudioRead(handle, byteBuffer);
        int bytesWrite;
        if (bytesRead == 0) {
            bytesWrite = byteBuffer.capacity();
            Assert.assertTrue(channels * 5000 * 2 /* short */ == bytesWrite);
            Arrays.fill(byteBuffer.array(), (byte) 0);
        } else {
            bytesWrite = bytesRead;
        }

        // A positive size keeps bytesWritten advancing and keeps the frame math below defined.
        Assert.assertTrue(bytesWrite > 0);
        this.bytesWritten += bytesWrite;

        long chunkFrames = bytesWrite / (channels * 2 /* bytes */); // 本次写入帧数
        // Both counts assume two bytes per sample: chunkFrames covers this chunk, and frameOffset
        // covers all frames written so far, this chunk included.
        long frameOffset = bytesWritten / (channels * 2 /* bytes */); // 播放点帧数量
        // endMarker counts frames from the cursor to the range end, and frameOffset counts frames
        // written so far. Example: trimStart 0, playEnd 10000 and leadOffset 2000 give 8000.
        long endMarker = playEnd - trimStart - leadOffset; // 播放范围剪辑后长度

        Assert.assertTrue(bytesWritten % (channels * 2 /* bytes */) == 0);

        // 确保整数个帧没有多于指定的范围
        if (frameOffset > endMarker) {
            // 范围终点落在本次数据中，只擦除终点之后的部分
            if (endMarker > frameOffset - chunkFrames) {
                // Continuing the example with 5000-frame chunks, the second chunk brings
                // frameOffset to 10000, which is past 8000. The previous offset, 5000, is below
                // 8000, so 3000 frames are kept, and in stereo the bytes from 12000 on are zeroed.
                long extraBytes = (endMarker - (frameOffset - chunkFrames)) * (channels * 2); // 擦除参数
                Assert.assertTrue(extraBytes > 0L && extraBytes < bytesWrite);
                Arrays.fill(byteBuffer.array(), (int) extraBytes, bytesWrite, (byte) 0);
            } else { // 本次数据全部在范围之外
                // Once the offset before this chunk has already reached endMarker, the whole chunk
                // is silence.
                Arrays.fill(byteBuffer.array(), 0, bytesWrite, (byte) 0);
            }
        }

        // 写入audio track
        track.write(byteBuffer.array(), 0, bytesWrite);

        // 复制到环形缓冲区
        Assert.assertTrue(bytesWrite <= ringSize);
        // A chunk that does not fit before the ring end is split. For ringSize 352800,
        // writePosition 340000 and a 20000-byte chunk, 12800 bytes go at the end and 7200 at the
        // start, leaving writePosition at 7200.
        if (bytesWrite <= ringSize - writePosition) {
            System.arraycopy(byteBuffer.array(), 0, ringBuffer, writePosition, bytesWrite); // 范围内一次写完
        } else {
            // 这部分写入循环环回
            System.arraycopy(byteBuffer.array(), 0, ringBuffer, writePosition, ringSize - writePosition);
            System.arraycopy(byteBuffer.array(), ringSize - writePosition, ringBuffer, 0, // 其后
                    bytesWrite - ringSize + writePosition);
        }
        this.writePosition += bytesWrite;
        if (writePosition >= ringSize) {
            writePosition -= ringSize;
        }

        return bytesWrite;
    }

    /**
     * 释放资源
     */
    public void release() {
        // The null check makes a second call do nothing. playing is cleared first so
        // PositionListener stops moving the head cursor, and the native handle is freed last.
        if (track != null) {
            this.playing = false;
            track.stop();
            track.release();
            this.track = null;
            this.byteBuffer = null; // 让GC回收
            app.objCore.ObjAudioUninitHandle(handle);
        }
    }

    // 计算峰值
    private void computePeaks(byte[] data, int offset, int count) {

        // Reads count bytes from offset as whole frames of 16-bit samples, left then right, and
        // raises peakLeft and peakRight to the largest absolute value seen; mono uses its one
        // sample for both. The caller must keep the span inside data.
        Assert.assertTrue(offset + count <= data.length);

        int sampleLen   = channels * 2 /* bytes */;
        // A trailing partial frame in count is skipped.
        int sampleCount = count / sampleLen;

        for (int i = 0; i < sampleCount; ++i) {
            short sampleL = ByteUtils.readShort(data, sampleLen * i + offset);
            short sampleR = this.channels == 2 ?
                    ByteUtils.readShort(data, (sampleLen * i) + offset + 2 /* short */) : sampleL;

            peakLeft  = Math.max(this.peakLeft,  Math.abs(sampleL)); // 左声道波峰
            peakRight = Math.max(this.peakRight, Math.abs(sampleR)); // 右声道波峰
        }
    }

    // 获取波峰
    public void updatePeaks() {
        // Played bytes modulo ringSize give the ring offset the track has reached, because
        // writeChunk fills the ring from offset 0 with the same bytes it gives the track.
        long passedFrames = this.notifyCount * this.notifyPeriodFrames;
        int sampleLen     = this.channels * 2; // bytes

        this.peakLeft  = 0;
        this.peakRight = 0;

        int currentPosition = (int) (passedFrames * sampleLen % this.ringSize);
        // Offset 0 with the read pointer elsewhere means playback reached the ring end exactly, so
        // it is treated as ringSize and the tail gets scanned.
        if (currentPosition == 0 && this.peakReadPosition != 0) {
            currentPosition = this.ringSize;
        }

        int area1Length;
        // When the played offset is behind the read pointer, playback has wrapped: the tail from
        // the read pointer to ringSize is scanned, then 0 up to the played offset. With ringSize
        // 1000, read pointer 900 and played offset 100, both areas are 100 bytes and the read
        // pointer ends at 100.
        if (currentPosition < this.peakReadPosition) {
            area1Length = this.ringSize - this.peakReadPosition;
        } else {
            area1Length = currentPosition - this.peakReadPosition;
        }

        int bytesConsumed = 0;

        bytesConsumed += area1Length;
        computePeaks(this.ringBuffer, this.peakReadPosition, area1Length); // 从读指针到当前播放位置

        if (currentPosition < this.peakReadPosition) {
            int area2Length = currentPosition;
            bytesConsumed += area2Length;
            computePeaks(this.ringBuffer, 0, area2Length);
        }

        // peakReadPosition ends equal to currentPosition modulo ringSize, so the next call scans only
        // newly played bytes.
        this.peakReadPosition += bytesConsumed;
        if (this.peakReadPosition >= this.ringSize) {
            this.peakReadPosition -= this.ringSize;
        }

        Assert.assertTrue(this.peakReadPosition >= 0);
    }
}
