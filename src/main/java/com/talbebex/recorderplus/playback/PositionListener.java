/*
 * Moves the project's head cursor in step with an AudioTrack's periodic notifications, and stops
 * playback once the head reaches the session's playEnd.
 */
package com.talbebex.recorderplus.playback;

import android.media.AudioTrack;
import android.os.Looper;

import junit.framework.Assert;

/**
 * 播放位置跟踪监听器
 */
class PositionListener implements AudioTrack.OnPlaybackPositionUpdateListener {
    final PlaybackSession session;

    PositionListener(PlaybackSession session) { this.session = session; }

    /**
     * 播放刷新函数
     * @param track 当前播放轨道
     */
    @Override
    public void onPeriodicNotification(AudioTrack track) {
        // Fails unless called on the main looper.
        Assert.assertTrue(Looper.myLooper() == Looper.getMainLooper());

        session.notifyCount++;

        if (session.playing) {
            long sourceStart = session.trimStart + session.leadOffset;
            long rangeEnd = session.app.objCore.ObjGetPrjLen();
            // The head is the start frame plus the frames played, clamped first to the project
            // length and then to playEnd. For trimStart 1000, leadOffset 500 and 1323-frame
            // periods, the third notification gives 5469.
            long headPosition = sourceStart + session.notifyCount * session.notifyPeriodFrames;
            if (headPosition > rangeEnd) {
                headPosition = rangeEnd;
            }

            if (headPosition > session.playEnd) {
                headPosition = session.playEnd;
            }
            session.app.objCore.ObjSetHeadCursor(headPosition);

            // 第一次刷新时标记已开始播放
            if (session.notifyCount == 1) {
                session.app.running = true;
            }

            // 播到范围终点
            if (headPosition == session.playEnd) {
                // Equality only happens after clamping, so playback stops on the first
                // notification that reaches or passes playEnd.
                session.app.stopPlayback(); // 停止播放
            }
        }
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
    }
}
