/*
 * Draws a time ruler with tick labels over the visible page of the project, plus either the
 * playhead or the selection handles, and turns single-finger drags into selection edits. Each draw
 * reads the selection, head cursor, page start and page range from MainApplication's objCore,
 * refreshes the shared TickMetrics, then spaces the ticks so their labels fit. On touch,
 * ACTION_DOWN picks the edge to move with updateDragSide, every event then goes through
 * updateRange, and activity.refreshViews redraws. Pixel and time conversions come from the
 * EnyEditView, which keeps this ruler aligned with that view.
 */
package com.talbebex.recorderplus.customView;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.R;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.audio.AudioConfig;
import com.talbebex.recorderplus.edit.EditFragment;
import com.talbebex.recorderplus.obj.ObjCore;

import junit.framework.Assert;

public class TimerShaftView extends View {
	String TAG = "TimerShaftView";

	private MainActivity activity;
	private MainApplication app;
	private Paint linePaint;
	private Paint textPaint;
	/**
	 * Edge chosen on ACTION_DOWN and read by updateRange for the rest of the gesture.
	 */
	private boolean dragEndSide;
	private Bitmap headBitmap,cutBitmap;
	private int dragDistance =0;
	private int touchStartX = 0;
	TickMetrics ruler;

	public TimerShaftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a MainActivity; any other host throws ClassCastException here.
		activity = (MainActivity) context;
		initPaints();
	}

	private void initPaints() {
		app=MainApplication.getInstance();

		linePaint = new Paint();
		linePaint.setColor(activity.getResources().getColor(R.color.custom_blue_green));
		linePaint.setAntiAlias(false);
		linePaint.setStrokeWidth(2.0f);

		textPaint = new Paint();
		textPaint.setColor(activity.getResources().getColor(
				R.color.custom_blue_green));
		textPaint.setStrokeWidth(2.0f);
		textPaint.setTextSize(MainApplication.getInstance().dpToPx(16f));

		ruler=new TickMetrics();

		headBitmap = app.imageLoader.getBitmapFromResource(R.drawable.recorder_head);
		cutBitmap=app.imageLoader.getBitmapFromResource(R.drawable.recorder_head_cut);
	}

	// 刻度尺的度量
	private void updateRuler(TickMetrics r) {
		// Widths are measured on strings of zeros in the chosen format, plus 15 px of padding, so
		// labels are sized before any real time is formatted.
		MainApplication appinst = MainApplication.getInstance();
		long prjLen = appinst.objCore.ObjGetPrjLen();
		long samplesPerMinute = AudioConfig.sampleRate * 60; // 一分钟的采样数
		//表示时间的字符串时候有 小时
		r.hasHours = (prjLen > samplesPerMinute * 60);
		//整个工程小于10分钟，分钟只显示一位
		r.isShort = (prjLen < samplesPerMinute * 10); // 10分钟内
		//用于测量标签宽度的时间字符串
		String labelPattern;
		if (r.hasHours){
			labelPattern = "00.00.00";
		}
		else if (r.isShort){
			labelPattern = "0.00";
		}
		else{
			labelPattern = "00.00";
		}
		Rect bounds = new Rect();
		textPaint.getTextBounds(labelPattern, 0, labelPattern.length(), bounds);
		int labelWidth = bounds.width() + 15;

		long pageRange = appinst.objCore.ObjGetPageRange();
		// getWidth() must be nonzero, because the long division throws ArithmeticException on
		// zero. With sampleRate 44100, a 441000-sample page over 1000 px and a 60 px label give
		// 26460 samples per label, so compact is set.
		long samplesPerLabel = pageRange * labelWidth / getWidth(); // 一个标签宽度对应的采样数

		//一个标签所占的时间不超过1秒时，显示毫秒
		r.compact =!(samplesPerLabel > AudioConfig.sampleRate);

		r.labelWidth=labelWidth;
		r.labelHeight=bounds.height();
		if (r.compact) {
			String compactLabelPattern="";
			if (r.hasHours){
				compactLabelPattern = "00.00.00.000";
			}
			else if (r.isShort){
				compactLabelPattern = "0.00.000";
			}
					else
						{
				compactLabelPattern = "00.00.000";
			}
			// Compact labels add milliseconds, so labelWidth is measured again on the longer
			// string, while labelHeight keeps the first measurement.
			textPaint.getTextBounds(compactLabelPattern, 0, compactLabelPattern.length(), bounds);
			r.labelWidth= bounds.width() + 15;
				}
			}
					//把一个时间变成一个字符串
	private String formatTime(long position, boolean hasHours, boolean isShort,
			boolean compact) {
		int mins, mins1, mins2;
			int secs, secs1, secs2;
			int msecs, msecs1, msecs2, msecs3;
		int hrs = (int) (position / (AudioConfig.sampleRate * 3600));
		int posInHour=(int) (position%(AudioConfig.sampleRate*3600));
				mins = (int) (posInHour/(AudioConfig.sampleRate * 60) );
		mins1 = mins/10;
		mins2 = mins%10;

				int posInMinute=(int) (position%(AudioConfig.sampleRate * 60));
				secs = (int)(posInMinute/AudioConfig.sampleRate);
		secs1 =secs/10;
		secs2 =secs%10;

			int posInSecond=(int)(position%AudioConfig.sampleRate);
				msecs=(int)(posInSecond*1000L/AudioConfig.sampleRate);
				msecs1=msecs/100;
				msecs2=(msecs-msecs1*100)/10;
				msecs3=msecs-msecs1*100-msecs2*10;


		// These junit assertions throw AssertionFailedError when false, whatever the JVM's assert
		// setting; each checks one decimal digit of the split time.
		Assert.assertTrue(mins1 >= 0 && mins1 <= 9);
		Assert.assertTrue(mins2 >= 0 && mins2 <= 9);
		Assert.assertTrue(secs1 >= 0 && secs1 <= 9);
		Assert.assertTrue(secs2 >= 0 && secs2 <= 9);
		Assert.assertTrue(msecs1 >= 0 && msecs1 <= 9);
		Assert.assertTrue(msecs2 >= 0 && msecs2 <= 9);
		Assert.assertTrue(msecs3 >= 0 && msecs3 <= 9);

		if (hasHours)
			if (compact)
				return String.format("%d.%02d.%02d.%03d", hrs, mins, secs,
						msecs);
			else
				return String.format("%d.%02d.%02d", hrs, mins, secs);
		else if (compact)
			return String.format("%d.%02d.%03d", mins, secs, msecs);
		else
			return String.format("%d.%02d", mins, secs);

	}
		//标尺，控制杆，选择框
	@Override
	protected void onDraw(Canvas canvas) { // 刻度
		MainActivity activity = (MainActivity) getContext();
		if (!activity.isDrawEnabled)
			return;
		super.onDraw(canvas);
		EnyEditView enyEditView = (EnyEditView) activity.findViewById(R.id.enyEditView);
		MainApplication appinst = MainApplication.getInstance();
			if (appinst.objCore.ObjIsNullPrj()){
				return;
			}
		long leftCursor = appinst.objCore.ObjGetSelectedBegin();
		long rightCursor = appinst.objCore.ObjGetSelectedEnd();
		long headCursor = appinst.objCore.ObjGetHeadCursor();
		long pageRange = appinst.objCore.ObjGetPageRange();
		long pageStart = appinst.objCore.ObjGetCurUnitPos();

		// 把游标的时间分配到像素坐标中
		int leftCursorX = enyEditView.timeToPixel(leftCursor);
		int rightCursorX = enyEditView.timeToPixel(rightCursor);
		int headCursorX = enyEditView.timeToPixel(headCursor);

		int height = getHeight();
		int width = getWidth();

		// Recomputed on every draw, because the project length and the page range can change
		// between frames.
		updateRuler(ruler);

		long tickInterval;
		// Uses the labelWidth that updateRuler may have widened. The interval is one unit above
		// the label's span, so neighbouring labels do not overlap: in seconds, 100000 samples per
		// label at 44100 gives (2 + 1) s = 132300 samples; in milliseconds, 26460 samples gives
		// (600 + 1) ms = 26504 samples.
		long samplesPerLabel = ruler.labelWidth * pageRange / width; // 一个标签宽度对应的采样数
		// 画刻度
		if (!ruler.compact) {
			// 标尺刻度是以秒为单位
			tickInterval = (samplesPerLabel / AudioConfig.sampleRate + 1) * AudioConfig.sampleRate;
		} else {

		//毫秒标尺刻度
			tickInterval = (samplesPerLabel*1000L / AudioConfig.sampleRate+ 1)*AudioConfig.sampleRate/1000L;
		}
		// A zero interval would keep the tick loop below from advancing.
		Assert.assertTrue(tickInterval > 0);

		//设置刻度的开始
		long ticksStart = pageStart;
		// Rounds the first tick up to the next multiple of the interval: pageStart 100000 with
		// interval 44100 starts at 132300.
		if (pageStart % tickInterval != 0)
			ticksStart = (pageStart / tickInterval + 1) * tickInterval;
		//画标尺
		for (long i = ticksStart; i < pageStart + pageRange; i += tickInterval) {

			// Maps the tick's offset within the page to pixels: 44100 samples into a 441000-sample
			// page on a 1000 px view lands at x 100.
			int x = (int) ((i - pageStart) * width / pageRange);
			String timeStr = formatTime(i, ruler.hasHours, ruler.isShort, ruler.compact);
			// Tick lines end 26 dp above the bottom, while the handle bitmaps are drawn 5 dp above
			// it.
			canvas.drawLine(x, 0, x, height -MainApplication.getInstance().dpToPx(26f),
					linePaint);
			canvas.drawText(timeStr, x + 3, ruler.labelHeight + 5, textPaint);
				}

		//画头部控制杆
		if(leftCursor==rightCursor) {
			// An empty selection (begin equals end) shows one head bitmap centred on the head
			// cursor.
			canvas.drawBitmap(headBitmap, headCursorX-headBitmap.getWidth()/2-1,
					(height - headBitmap.getHeight())-app.dpToPx(5f), linePaint);
				}
					//选择剪切
				else {
			// A non-empty selection shows a cut bitmap centred on each edge instead.
			canvas.drawBitmap(cutBitmap,leftCursorX-cutBitmap.getWidth()/2-1,
					(height - cutBitmap.getHeight())- app.dpToPx(5f), linePaint);
			canvas.drawBitmap(cutBitmap, rightCursorX-cutBitmap.getWidth()/2-1,
					(height - cutBitmap.getHeight()) -app.dpToPx(5f), linePaint);
				}
			}



	///谁离点击位置最近就拖谁
	void updateDragSide(long newTime) { // 用户一次点击，确定拖哪个滑块
		// Ties and points nearer the right edge give !upStart, and points nearer the left edge
		// give upStart. Example: with left 1000, right 5000 and newTime 4000, 3000 >= 1000, so
		// dragEndSide becomes !upStart.
		MainApplication appinst = MainApplication.getInstance();
		long left = appinst.objCore.ObjGetSelectedBegin();
		long right =appinst.objCore.ObjGetSelectedEnd();
		boolean upStart = appinst.objCore.ObjGetUpStart();
		if (Math.abs(newTime - left) >= Math.abs(newTime - right)) {
			if (upStart)
				dragEndSide = false;
			else
				dragEndSide = true;
		} else {
			if (upStart)
				dragEndSide = true;
			else
				dragEndSide = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // 只处理单指的按下、移动和抬起事件
		int action = event.getActionMasked();
		// Gestures with more than one pointer, and touches while no project is loaded, go to the
		// default View handling.
		if (event.getPointerCount() > 1) {
			return super.onTouchEvent(event);
		}

		MainApplication appinst = MainApplication.getInstance();
		if (appinst.objCore.ObjIsNullPrj()) //没有音频
			return super.onTouchEvent(event);
		int x = (int) event.getX(0);
		EnyEditView enyEditView = (EnyEditView) activity.findViewById(R.id.enyEditView);
		// The touch x is converted with EnyEditView's pixelToTime, the inverse of the timeToPixel
		// mapping used to draw the handles.
		long newTime = enyEditView.pixelToTime(x);
		switch (action) {
			// 手指按下
			case MotionEvent.ACTION_DOWN:
				updateDragSide(newTime); // 用户一次点击，确定拖哪个滑块
				updateRange(newTime, dragEndSide);
				touchStartX = x;
				break;
			case MotionEvent.ACTION_MOVE: // 设置到新的位置

				updateRange(newTime, dragEndSide);
				break;
			case MotionEvent.ACTION_UP:  //手指抬起

				updateRange(newTime, dragEndSide);//设置到主程序
				dragDistance=Math.abs(x-touchStartX);
				MainApplication appinst1 = MainApplication.getInstance();
				// When helpSelected is 1 and the finger moved more than 100 px horizontally from
				// the down point, the flag is cleared in the apphelp table, the help info is
				// reloaded and message 103 goes to the EditFragment's handler.
				if (appinst1.helpInfo.get("helpSelected")==1&&dragDistance>100)
				{
					ViewPager viewPager = (ViewPager)activity.findViewById(R.id.handset_mainActivityLayout);
					EditFragment editFragment=null;
					// On tablets EditFragment is found by tag; otherwise it is page 1 of the
					// ViewPager's adapter.
					if (appinst1.isTablet){
						editFragment=(EditFragment)activity.getFragmentManager().findFragmentByTag("EditFragment");
					}else{
						editFragment=(EditFragment)activity.pagerAdapter.getFragment(viewPager, 1);
					}
					ContentValues values = new ContentValues();
					values.put("helpSelected",0);
					appinst1.dbHelper.update("apphelp", values, null, null);
					appinst1.loadHelpInfo();

					Message message1=new Message();
					message1.what=103;
					editFragment.handler.sendMessage(message1);
				}
				appinst1.broadcastContextMenu(false);

				break;
			default:
				break;
		}


		// Every single-pointer event, including unlisted actions, triggers a view refresh and is
		// consumed by returning true.
		activity.refreshViews();

		return true;
	}

	/**
	 * Updates the selection from newTime, or from a marker near it, using the side held in the
	 * dragEndSide field.
	 */
	void updateRange(long newTime, boolean dragButtonEnd) {
		MainApplication appinst = MainApplication.getInstance();
		long snap;
		// ObjSnapOperate returns INVALID_VALUE when no snap applies, and newTime is then kept as
		// given.
		snap = appinst.objCore.ObjSnapOperate(newTime,ObjCore.SNAP_OP_RANGE);
		if(snap!=ObjCore.INVALID_VALUE) {
			newTime = snap;
		}
		appinst.objCore.ObjUpdateRangeByPos(newTime, dragEndSide);
	}
	}
