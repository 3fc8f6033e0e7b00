/*
 * Body of the capture thread: it starts the recorder, reads chunks until stopRequested is set, and
 * then stops capture on the same thread.
 */
package com.talbebex.recorderplus.recording;

import android.util.Log;

// 录制任务
public class RecordLoop implements Runnable {
    private String logTag = "RunAndioRecord";

    public RecordSession session;

    public volatile boolean stopRequested; // 停止标识

    public RecordLoop(RecordSession session) {
        this.session = session;
    }

    // 录制业务线程执行内容
    public void run() {
        session.startCapture();

        stopRequested = false;

        while (true) {
            if (stopRequested) {
                break;
            }

            // stopRequested is checked only between reads, so a stop waits for the current read to
            // return.
            session.readChunk();
            try {
                java.lang.Thread.sleep(0);
            } catch (InterruptedException e) {
                Log.e(logTag, "Thread.sleep(0)异常");
                e.printStackTrace();
            }
        }

        session.stopCapture();
    }
}
