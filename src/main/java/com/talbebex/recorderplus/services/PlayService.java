package com.talbebex.recorderplus.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.IBinder;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.playback.PlaybackTask;

/**
 * 播放服务：从创建到销毁播放 app.playCursor 起的一段，位置由 MainApplication.startPlayback 设好。
 */
public class PlayService extends Service {
	String tag = "PlayService";

	private MainApplication app;

	public PlaybackTask playbackTask;

	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The task is built on the main thread, so the track's position notifications arrive on the
	 * main looper as PositionListener requires.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		app = MainApplication.getInstance();

		playbackTask = new PlaybackTask(AudioConfig.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		app.playService = this;
		app.audioState = 2;

		thread = new Thread(playbackTask);
		thread.start();
	}

	/**
	 * The task releases its session on its own thread once it sees stopRequested. PlaybackTask.run
	 * clears the flag when it begins, so the request is repeated until the thread has ended.
	 */
	@Override
	public void onDestroy() {
		try {
			do {
				playbackTask.stopRequested = true;
				thread.join(20);
			} while (thread.isAlive());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		app.audioState = 0;
		app.playService = null;
		super.onDestroy();
	}
}
