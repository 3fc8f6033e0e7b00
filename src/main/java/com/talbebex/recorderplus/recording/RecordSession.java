/*
 * Holds one recording. prepare configures the AudioRecord and its effects, creates native wave and
 * eny file handles, reads the spontaneous-pause setting and builds a five-second RecordBuffer. The
 * capture thread then calls startCapture, readChunk in a loop, and stopCapture, and release closes
 * everything afterwards. Each read passes through writeData to RecordBuffer, which decides what
 * reaches the files and advances sampleCount. writeData, the pause toggles, addMarker, stopCapture
 * and currentDuration are synchronized on the session, so flushes from user actions never
 * interleave with incoming audio.
 */
package com.talbebex.recorderplus.recording;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.drivesync.ShortRingBuffer;
import com.talbebex.recorderplus.obj.ObjCore;

import java.util.ArrayList;

import junit.framework.Assert;

/**
 * 录制业务及其相关资源的执行环境
 */
public class RecordSession {
    private String logTag = "RecordBundle";

    MainApplication app = MainApplication.getInstance();

    public int sampleRate;

    /**
     * 1 or 2, taken from the encoding; together with channels it converts byte counts to frames.
     */
    int bytesPerSample;

    int channels;

    private String recordingName;

    private String wavPath; // 全路径文件名

    long waveHandle; // wav格式句柄

    long enyHandle; // eny格式句柄

    private int audioSource = MediaRecorder.AudioSource.MIC; // 音源，MIC麦克风

    /**
     * While set, pushPcm only updates peaks.
     */
    public volatile boolean paused; // 录制暂停与非暂停状态标记

    /**
     * When set, RecordBuffer holds audio and writes it only after input exceeds its threshold or
     * on a flush; the value is stored in preferences.
     */
    public volatile boolean spontaneousPause;

    /**
     * Frames already written to the files; marker offsets are derived from it.
     */
    public volatile long sampleCount; // 帧计数

    private short[] sampleBuffer; // 样品采集短缓冲区

    private AudioRecord recorder; // 录制对象

    /**
     * 10000 peaks, each the largest absolute value of 144 samples; marker bufferIndex values point
     * into it.
     */
    public ShortRingBuffer peakRing; // 波峰环形缓冲区

    /**
     * Reassigned in prepare: first the AudioRecord's internal size, then the per-read size used
     * for readBuffer.
     */
    int bufferSize; // 缓冲区大小

    /**
     * Filled by each readChunk; RecordBuffer sizes its chunk rows from its length.
     */
    byte[] readBuffer; // 底层短缓冲区

    private int channelConfig; // 声道

    private int audioFormat; // 音频格式

    public volatile ArrayList markers;  // 标记容器

    short peak; // 当前统计段内峰值采样点的绝对值

    short peakCount; // 当前统计段内的采样点个数（满144个将peak写入sink）

    /**
     * Created in prepare; it holds captured audio or writes it out.
     */
    public RecordBuffer writer;

    // 录制Runnable初始化
    public RecordSession(int sampleRate, int channelConfig, int audioFormat, String recordingName) {
        this.sampleRate = sampleRate; // 采样率
        this.channelConfig = channelConfig;
        this.recordingName = recordingName;
        // Only the mono and stereo masks, and the 8-bit and 16-bit encodings, are mapped.
        switch (this.channelConfig) {
            case AudioFormat.CHANNEL_IN_MONO:
                this.channels = 1;
                break;
            case AudioFormat.CHANNEL_IN_STEREO:
                this.channels = 2;
                break;
        }
        this.audioFormat = audioFormat; // 音频格式
        switch (this.audioFormat) {
            case AudioFormat.ENCODING_PCM_8BIT:
                this.bytesPerSample = 1;
                break;
            case AudioFormat.ENCODING_PCM_16BIT:
                this.bytesPerSample = 2;
                break;
        }
    }

    /**
     * 创建和使能音频效果模块
     * @param audioSessionId 音频session id
     */
    public void enableAudioEffects(int audioSessionId) {
        // Each effect is created only where the device reports it, and is enabled if it starts
        // disabled.
        if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
            android.media.audiofx.NoiseSuppressor cNoiseSuppressor = android.media.audiofx.NoiseSuppressor.create(audioSessionId);
            if (!cNoiseSuppressor.getEnabled()) {
                cNoiseSuppressor.setEnabled(true);
            }
        }

        if (android.media.audiofx.AcousticEchoCanceler.isAvailable()) {
            android.media.audiofx.AcousticEchoCanceler acousticEchoCanceler = android.media.audiofx.AcousticEchoCanceler.create(audioSessionId);
            if (!acousticEchoCanceler.getEnabled()) {
                acousticEchoCanceler.setEnabled(true);
            }
        }

        if (android.media.audiofx.AutomaticGainControl.isAvailable()) {
            android.media.audiofx.AutomaticGainControl automaticGainControl = android.media.audiofx.AutomaticGainControl.create(audioSessionId);
            if (!automaticGainControl.getEnabled()) {
                automaticGainControl.setEnabled(true);
            }
        }
    }

    /**
     * 预录制状态
     */
    public void prepare() {
        sampleCount = 0;
        paused = false; // 默认录制处于激活而非暂停状态
        peakRing = new ShortRingBuffer(10000);
        wavPath = buildFilePath(app.baseFolder, recordingName); // 全路径&文件名由录制对象进行管理
        int systemBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat); // android系统建议的最小缓冲区大小
        // For a system minimum of 3584 bytes at 44100 Hz, the recorder gets max(35840, 352800) =
        // 352800 bytes, while each read takes 7168.
        bufferSize = Math.max(systemBufferSize * 10, sampleRate * 4 * 2); // 录制对象缓冲区：系统最小缓冲区×10，且不少于sampleRate×8字节
        recorder = new AudioRecord(this.audioSource, sampleRate, channelConfig, audioFormat, bufferSize); // 创建录制对象
        bufferSize = systemBufferSize * 2; // 每次读取的缓冲区大小：系统最小缓冲区×2

        enableAudioEffects(recorder.getAudioSessionId());

        readBuffer = new byte[bufferSize]; // 缓冲区对象初始化

        // 应该能整除
        Assert.assertTrue(bufferSize % 2 == 0);
        sampleBuffer = new short[bufferSize / 2]; // 缓冲区短数组初始化

        waveHandle = app.objCore.ObjWaveFileCreate(wavPath, channels, sampleRate, ObjCore.WAVE_FMT_IMA_ADPCM);
        enyHandle = app.objCore.ObjEnyFileCreate(wavPath, channels, channels * bytesPerSample);

        peak = 0;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext());
        // Defaults to off when no value has been stored.
        spontaneousPause = settings.getBoolean("preference_key_SwitchPreference_SpontaneousPause", false);

        // Must follow readBuffer and bufferSize, which RecordBuffer's constructor uses for its row
        // count and buffer sizes.
        writer = new RecordBuffer(this, 5); // 5秒的预录缓冲

        markers = new ArrayList<>(); // 容器初始化
    }

    public void startCapture() {
        recorder.startRecording();
    }

    /**
     * In spontaneous-pause mode, buffered audio is written to the files before capture stops. A
     * full buffer has already written its first second and holds only the quiet that followed.
     */
    public synchronized void stopCapture() {
        if (spontaneousPause && !writer.filled) {
            writer.flush(false);
        }

        recorder.stop();
    }

    public synchronized long currentDuration() {
        // In spontaneous-pause mode, frames still in the linear fill count too; 88200 held bytes
        // of mono 16-bit audio add 44100.
        if (spontaneousPause) return sampleCount + writer.fillCount / (bytesPerSample * channels);
        else return sampleCount;
    }

    public synchronized void writeData(byte[] pcmBuffer, int readBytes) {
        // Synchronized so that toggles and markers act on the buffer between pieces, never in the
        // middle of one.
        writer.pushPcm(pcmBuffer, readBytes);
    }

    public void readChunk() {
        // AudioRecord.read blocks until data arrives; negative values are error codes, so only
        // positive counts are passed on.
        int readBytes = recorder.read(readBuffer, 0, bufferSize); // 从AudioRecord缓冲区读入byte[]数组
        if (readBytes > 0) {
            writeData(readBuffer, readBytes);
        }
    }

    public void release() {
        // Call after stopCapture; the eny handle is closed before the wave handle.
        recorder.release(); // 释放录制对象
        recorder = null;
        readBuffer = null;

        peakRing = null;

        app.objCore.ObjEnyFileClose(enyHandle);
        app.objCore.ObjWaveFileClose(waveHandle);
    }

    public String wavFileName(String baseName) {
        return baseName + ".wav";
    }

    public String buildFilePath(String baseFolder, String baseName) {
        return baseFolder + "/" + baseName + "/" + wavFileName(baseName);
    }

    public synchronized void toggleSpontaneousPause() {
        // While paused nothing is held, so only the flag flips.
        if (paused) {
            spontaneousPause = !spontaneousPause;
        } else {
            // A full window is written with its marker, and the mode is turned off.
            if (writer.filled) {
                writer.flush(true);
                Assert.assertTrue(spontaneousPause);

                spontaneousPause = false;
                app.broadcastRecordEvent(4);
            } else {
                // A partial fill is written as it is before the mode is turned off; otherwise the
                // mode is turned on.
                if (spontaneousPause) {
                    writer.flush(false);
                    spontaneousPause = false;
                } else {
                    spontaneousPause = true;
                }
            }
        }

        // commit writes the preference synchronously.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext());
        SharedPreferences.Editor localEditor = settings.edit();
        localEditor.putBoolean("preference_key_SwitchPreference_SpontaneousPause", spontaneousPause);
        localEditor.commit();
    }

    /**
     * Resuming adds an automatic marker at the current position. With a full buffer, this persists the
     * buffer's last second and does not pause.
     */
    public synchronized void togglePause() {
        if (paused) {
            paused = false;
            // Adds an automatic marker at the resume point; sampleCount did not advance during the
            // pause.
            addMarkerAt(true, 0, 0);
        } else {
            if (writer.filled) {
                writer.flush(true);
            } else {
                // Held audio is written before pausing, so nothing waits in the buffer while
                // paused.
                paused = true;
                writer.flush(false);
            }
        }
    }

    public synchronized void addMarker(Boolean isAutoMarker, int forkMs) {
        // Ignored while paused or while the window is full. Otherwise held bytes are written first
        // so that sampleCount covers them, and forkMs shifts both the position and the peak index.
        if (paused || writer.filled) {
            return;
        }

        writer.flush(false);

        addMarkerAt(isAutoMarker, forkMs, forkMs);
    }

    public void addMarkerAt(Boolean isAutoMarker, int backMs, int forkMs) {
        // sampleCount is scaled from recordSampleRate to sampleRate units, then backMs is added in
        // sampleRate units. If both rates were 44100, sampleCount 88200 and backMs -500 would give
        // 66150.
        long sampleOffset = sampleCount * AudioConfig.sampleRate / AudioConfig.recordSampleRate + AudioConfig.sampleRate * backMs / 1000;

        // A non-positive offset adds no marker.
        if (sampleOffset <= 0) return;

        // 最近3秒内已有相同位置的标记则不再添加
        int size = markers.size();
        boolean duplicate = false;
        // Scans newest first, and stops at a match or at a marker more than three seconds of
        // sampleRate before the new offset.
        for (int i = size - 1; i >= 0; i--) {
            long markerOffset = ((RecordMarker) markers.get(i)).sampleOffset;
            if (sampleOffset == markerOffset) {
                duplicate = true;
                break;
            }
            if (sampleOffset - markerOffset > AudioConfig.sampleRate * 3) {
                break;
            }
        }
        if (duplicate) return;

        // bufferIndex is the newest peak in peakRing plus forkMs converted to peaks. 144000 is 144
        // values per peak times 1000 ms.
        if (sampleOffset > 0) {
            // 先取最近写入的波峰索引，再加上偏移
            int bufferIndex = (peakRing.writeIndex == 0 ? peakRing.samples.length - 1 : peakRing.writeIndex - 1) + AudioConfig.recordSampleRate * forkMs / 144000;
            // A negative index wraps once by the peakRing length.
            if (bufferIndex < 0) {
                bufferIndex += peakRing.samples.length;
            }

            // Automatic markers get number 0, and others take the native core's current file marker
            // number.
            int fileMarkerNumber = isAutoMarker ? 0 : app.objCore.ObjGetFileMarkerNum();
            // The timestamp is shifted by forkMs, as the peak index is.
            RecordMarker npt = new RecordMarker(sampleOffset, isAutoMarker, System.currentTimeMillis() + forkMs, bufferIndex, fileMarkerNumber);
            markers.add(npt);
        }
    }

    public void setSpontaneousPause(Boolean ft) {
        // Unlike toggleSpontaneousPause, this neither locks the session, flushes, nor stores the
        // preference.
        this.spontaneousPause = ft;
    }

}
