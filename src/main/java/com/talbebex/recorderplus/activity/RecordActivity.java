/*
 * Shows and drives a recording that RecordService runs, reading the session from
 * app.recordService.recorder. onCreate wires the buttons, starts the blinking indicator, registers
 * a RecordReceiver with app.receivers and posts a RecordTimerUpdater on handler; onDestroy removes
 * both. The pause buttons toggle the session, then updateButtons brings the labels and indicator
 * in line, while stop ends the service and the page. onClick and updateButtons read
 * app.recordService with no null check, so the service must exist for as long as this page does.
 */
package com.talbebex.recorderplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.customView.EnyView;
import com.talbebex.recorderplus.recording.RecordSession;
import com.talbebex.recorderplus.services.RecordService;

/**
 * 录音页面：波形、时间、标记（点击波形添加）、暂停、自动暂停和停止。RecordService 先于本页面启动，
 * 录音由它进行；本页面只显示和操作 app.recordService.recorder。
 */
public class RecordActivity extends Activity implements OnClickListener, View.OnLayoutChangeListener {
	String tag = "RecordActivity";

	MainApplication app;

	EnyView waveView;

	TextView timerText;

	ProgressBar volumeBar;

	Handler handler = new Handler();

	private RecordTimerUpdater timerUpdater;

	private RecordReceiver receiver;

	private PausableAnimationSet indicatorAnimation;

	private Button pauseButton;

	private Button spontaneousPauseButton;

	/**
	 * requestWindowFeature must come before setContentView adds content, or Android throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// 无标题模式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = MainApplication.getInstance();
		app.sendScreenView(tag);
		setContentView(R.layout.activity_record);

		// 全屏模式
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		waveView = (EnyView) findViewById(R.id.record_waveView);
		// EnyView draws with its public width and height, set here once it is laid out.
		waveView.addOnLayoutChangeListener(this);

		timerText = (TextView) findViewById(R.id.record_timer);
		timerText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/digifaw.ttf"));

		volumeBar = (ProgressBar) findViewById(R.id.record_volumeBar);

		pauseButton = (Button) findViewById(R.id.record_pause);
		pauseButton.setOnClickListener(this);
		spontaneousPauseButton = (Button) findViewById(R.id.record_spontaneousPause);
		spontaneousPauseButton.setOnClickListener(this);
		findViewById(R.id.record_stop).setOnClickListener(this);

		// 录音指示灯闪烁，暂停时停在当前帧
		indicatorAnimation = new PausableAnimationSet(this, true);
		// Alpha falls from 1.0 to 0.2 in 500 ms and, with REVERSE and endless repeats, rises back
		// again, so one full blink takes 1000 ms.
		AlphaAnimation blink = new AlphaAnimation(1.0f, 0.2f);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		indicatorAnimation.addAnimation(blink);
		findViewById(R.id.record_indicator).startAnimation(indicatorAnimation);

		// Runs only after indicatorAnimation exists, since it pauses or stops it.
		updateButtons();

		receiver = new RecordReceiver(this);
		app.receivers.registerReceiver(receiver);

		timerUpdater = new RecordTimerUpdater(this);
		// handler.post runs the updater on a later main-loop turn, after onCreate has returned.
		handler.post(timerUpdater);
	}

	@Override
	protected void onDestroy() {
		// Pending runs of timerUpdater are dropped and the receiver unregistered, so neither
		// reaches this page after it is destroyed.
		handler.removeCallbacks(timerUpdater);
		app.receivers.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		RecordSession recorder = app.recordService.recorder;
		switch (v.getId()) {
		case R.id.record_pause:
			recorder.togglePause();
			updateButtons();
			break;
		case R.id.record_spontaneousPause:
			recorder.toggleSpontaneousPause();
			updateButtons();
			break;
		case R.id.record_stop:
			stopRecord();
			break;
		}
	}

	/**
	 * The threshold lines depend on the view's size, so they are rebuilt with it.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Layout bounds become sizes: left 0 and right 1080 give a width of 1080.
		waveView.width = right - left;
		waveView.height = bottom - top;
		// Both lines take the writer's single threshold; a layout with no service skips them and
		// keeps the old lines.
		if (app.recordService != null) {
			int threshold = app.recordService.recorder.writer.threshold;
			waveView.setLowerThresholdLine(threshold);
			waveView.setUpperThresholdLine(threshold);
		}
	}

	/**
	 * Labels follow the session, and the indicator freezes while it is paused.
	 */
	private void updateButtons() {
		RecordSession recorder = app.recordService.recorder;
		// After each toggle in onClick the pause label names what the next tap does, resume or
		// pause, and the spontaneous label shows on or off.
		if (recorder.paused) {
			indicatorAnimation.pause();
			pauseButton.setText(R.string.record_resume);
		} else {
			indicatorAnimation.stop();
			pauseButton.setText(R.string.record_pause);
		}
		spontaneousPauseButton.setText(recorder.spontaneousPause ? R.string.record_spontaneous_on : R.string.record_spontaneous_off);
		waveView.invalidate();
	}

	/**
	 * 停止录音：RecordService 销毁时把录音加入项目，本页面回到主页面。
	 */
	public void stopRecord() {
		stopService(new Intent(this, RecordService.class));
		finish();
		// overridePendingTransition has to follow finish() directly.
		this.overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
	}
}
