/*
 * Runs one playback on its own thread. It builds the session, pre-fills the track with about a
 * second of audio, starts it, feeds it until stopRequested is set, and then releases the session
 * on this thread.
 */
package com.talbebex.recorderplus.playback;

import junit.framework.Assert;

/**
 * 播放任务
 */
public class PlaybackTask implements Runnable {
    private String logTag = "PlayRunnable";

    public PlaybackSession session;

    /**
     * 信号停止全局标识
     */
    public volatile boolean stopRequested;

    /**
     * 构建播放任务
     * @param sampleRate    采样率
     * @param channelConfig 声道
     * @param audioFormat   音频格式
     */
    public PlaybackTask(int sampleRate, int channelConfig, int audioFormat) {
        this.session = new PlaybackSession(
                sampleRate,
                channelConfig,
                audioFormat
        );
    }

    /**
     * 播放业务线程程序
     */
    @Override
    public void run() {
        stopRequested = false;

        // 首先写入音频文件开始部分到audio track buffer
        Assert.assertTrue(session.sampleRate >= 5000);
        // Each writeChunk supplies 5000 frames, so sampleRate / 5000 chunks are written before
        // play; at 44100 Hz that is 8 chunks, or 40000 frames.
        int times = session.sampleRate / 5000;
        for (int i = 0; i < times; ++i) {
            session.writeChunk();
        }

        // 开始播放
        session.play();

        // 循环填充audio track buffer
        while (!stopRequested) {
            session.writeChunk();
        }

        session.release();
    }
}
