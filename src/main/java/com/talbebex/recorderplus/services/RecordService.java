package com.talbebex.recorderplus.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.IBinder;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.recording.RecordLoop;
import com.talbebex.recorderplus.recording.RecordMarker;
import com.talbebex.recorderplus.recording.RecordSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 录音服务：从创建到销毁录制一个文件，销毁时用录音和标记新建一个项目，成为当前项目。
 */
public class RecordService extends Service {
	String tag = "RecordService";

	private MainApplication app;

	public RecordSession recorder;

	private RecordLoop loop;

	private Thread thread;

	/**
	 * The recording's folder and file name, a timestamp. A new project takes the same name.
	 */
	private String name;

	public int sampleRate;

	public int channelConfig;

	public int channelMode; // 声道数，写入projects.channel

	public int audioFormat;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Records at AudioConfig.recordSampleRate Hz, mono, 16 bit into baseFolder/<name>/<name>.wav.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		app = MainApplication.getInstance();

		sampleRate = AudioConfig.recordSampleRate;
		channelConfig = AudioFormat.CHANNEL_IN_MONO;
		channelMode = 1;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());

		recorder = new RecordSession(sampleRate, channelConfig, audioFormat, name);
		recorder.prepare();

		app.recordService = this;
		app.audioState = 1;

		loop = new RecordLoop(recorder);
		thread = new Thread(loop);
		thread.start();
	}

	/**
	 * Ends the loop and closes the files, then makes a new current project of the recording and
	 * its markers (the open one is saved and closed) and saves it. recordService stays set until the end,
	 * because createProject reads it.
	 */
	@Override
	public void onDestroy() {
		app.audioState = 0;

		// RecordLoop.run clears stopRequested when it begins, so the request is repeated until the
		// thread has ended.
		try {
			do {
				loop.stopRequested = true;
				thread.join(20);
			} while (thread.isAlive());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		recorder.release();

		app.createProject(name);

		int mode = app.objCore.ObjAddFile(recorder.buildFilePath(app.baseFolder, name), false);
		for (Object obj : recorder.markers) {
			RecordMarker marker = (RecordMarker) obj;
			app.objCore.ObjAddFileMarker(marker.sampleOffset, marker.isAutoMarker, marker.timestamp, marker.fileMarkerNumber);
		}
		app.insertRecording(name);

		// saveProject marks the project for a new export and sends the refresh broadcasts while
		// the mode is not 3, then commits, saves and updates the length.
		app.setEditState(mode);
		app.saveProject();

		// 第一次录音后，提示拖拽头游标
		if ((int) app.helpInfo.get("helprec") == 1) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("helprec", 0);
			contentValues.put("helpHeadCursor", 1);
			app.dbHelper.update("apphelp", contentValues, null, null);
			app.loadHelpInfo();
		}

		app.recordService = null;
		super.onDestroy();
	}
}
