/*
 * Draws a stereo level meter as two rows of bars that grow outward from the centre, the left
 * channel to the left and the right channel to the right, with a fading peak-hold trail. Each
 * onDraw reads levels from the playback session only when audioState is 2, updates the held peaks
 * and their fall amounts, and paints each bar with levelPaint, peakPaint or bgPaint. While
 * audioState is 0 and a peak remains, onDraw posts invalidateTask through its own handler to keep
 * redrawing.
 */
package com.talbebex.recorderplus.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.talbebex.recorderplus.MainApplication;
import com.talbebex.recorderplus.activity.MainActivity;
import com.talbebex.recorderplus.playback.PlaybackSession;

import junit.framework.Assert;

public class VuView extends View
{

	Handler handler = new Handler();
	Runnable invalidateTask = new VuInvalidateRunnable(this);

	Paint bgPaint, levelPaint, peakPaint;

	float density;

	Rect rect;
	/**
	 * The bar layout is recomputed only when the width differs from this cached value.
	 */
	int lastWidth;
	int barCount,barOffset; // 指示灯个数

	int leftPeak, rightPeak; //峰值
	/**
	 * Amount subtracted from each held peak per frame; it grows by 50 on every frame that the
	 * level stays below the peak.
	 */
	int leftPeakFall, rightPeakFall;
	int rightLevel, leftLevel;

	public VuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setBackgroundColor(Color.TRANSPARENT);
		barCount = 0;
		barOffset = 0;
		lastWidth = 0;
		density = context.getResources().getDisplayMetrics().density;

		leftPeak = rightPeak = 0;
		leftPeakFall = rightPeakFall = 0;
		leftLevel = rightLevel = 0;

		bgPaint = new Paint();
		levelPaint = new Paint();
		peakPaint = new Paint();
		bgPaint.setColor(Color.argb(255, 10, 73, 99));
		levelPaint.setColor(Color.argb(255, 31, 197, 229));
		peakPaint.setColor(Color.argb(255, 31, 197, 229));
		rect = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		MainActivity activity = (MainActivity) getContext();
		if (!activity.isDrawEnabled)
			return;

		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (width == 0)
			return;

		int edgeMargin =  (int)(4 * density); //两端各留4dp的边距
		int barWidth = (int)(4 * density); //一个指示灯的宽度4dp
		int gap = Math.max((int) (1 * density), 1); //2个灯之间的距离1dp

		if (lastWidth != width)
		{
			// Example at density 2 (margin 8, bar 8, gap 2 px) and width 400: barCount = 386 / 20
			// = 19 per channel, and barOffset = (384 - 380 + 2) / 2 = 3, centring the 378 px of
			// bars.
			lastWidth = width;

			//计算每个声道能放几个指示灯
			barCount = (width - edgeMargin * 2 + gap) / ((barWidth + gap) * 2);
			//计算指示灯居中时的左边偏移
			barOffset = (width - edgeMargin * 2 - barCount*2* (barWidth + gap) + gap) / 2;//
			Assert.assertTrue(barOffset >= 0);
		}

		int currentLeft = 0;
		int currentRight = 0;

		MainApplication appinst = MainApplication.getInstance();

		// Levels are read only when audioState is 2. Otherwise they count as silence.
		if (appinst.audioState == 2){

			PlaybackSession playbackSession = appinst.playService.playbackTask.session; //加载播放音波
				playbackSession.updatePeaks();
				currentLeft = playbackSession.peakLeft;
				currentRight = playbackSession.peakRight;

		}

		Assert.assertTrue(currentLeft >= 0);
		Assert.assertTrue(leftLevel >= 0); //辅助值
		leftLevel = currentLeft;  //辅助值
		Assert.assertTrue(currentRight >= 0);
		Assert.assertTrue(rightLevel >= 0);//辅助值
		rightLevel = currentRight;//辅助值

		if(currentRight==0)
		{
			currentRight=currentLeft;//右声道没有值时用左声道的值
		}

		// A level that reaches the peak resets the fall. Otherwise the fall grows each frame and
		// is subtracted after drawing, so the decline speeds up: a 10000 peak over silence drops
		// to 9950, then 9850, then 9700.
		if (leftPeak <= currentLeft) //表示相同了或者超出了标准值
		{
			leftPeakFall = 0; //爬下来动画，没有时间在停留在峰值
			leftPeak = currentLeft;
		} else
		{
			leftPeakFall += 50; //峰值下落速度每次加50
		}

		if (rightPeak <= currentRight)
		{
			rightPeakFall = 0;
			rightPeak = currentRight;
		} else
		{
			rightPeakFall += 50;
		}

		int leftLight = barCount;
		int rightLight = barCount;
		int leftPeakLight = barCount;
		int rightPeakLight = barCount;

		// Levels scale linearly to bar counts, and 0x7FFE or more lights every bar: 16383 with 19
		// bars gives 16383 * 19 / 32766 = 9.
		if (currentLeft < 0x7FFE)
			leftLight = currentLeft * barCount / 0x7FFE;
		if (currentRight < 0x7FFE)
			rightLight = currentRight * barCount / 0x7FFE;
		if (leftPeak < 0x7FFE)
			leftPeakLight = leftPeak * barCount / 0x7FFE;
		if (rightPeak < 0x7FFE)
			rightPeakLight = rightPeak * barCount / 0x7FFE;

		//绘制指示灯
		int offsetX = barOffset + edgeMargin; // 绘图起点
		// All bars go dark only once both peaks have drained and audioState is 0.
		if(leftPeak-leftPeakFall<=0&&rightPeak-rightPeakFall<=0&&appinst.audioState==0)//画黑色的灯，也就是不亮的灯
		{
			// Both channels' bars are drawn unlit, 2 * barCount of them in one row.
			for (int i = 0; i < barCount*2; ++i) //画左右声道的指示灯
			{

				int x = offsetX + i * (barWidth + gap);
				rect.set(x, 0, x + barWidth, height);
				canvas.drawRect(rect, bgPaint);
			}
		}
		else
		{
			//取亮灯数和峰值灯数中较大的
			int borderLeftLight = Math.max(leftLight, leftPeakLight);
			int borderRightLight = Math.max(rightLight, rightPeakLight);//
			float leftFadeStep = 0;
			float rightFadeStep = 0;
			float MIN_ALPHA = 0.1f;// 最暗的灯也有0.1的亮度
			if (borderLeftLight > leftLight)
			{
				// Bars between the level and the held peak fade towards MIN_ALPHA: level 5 and
				// peak 8 give a step of 0.3 and alphas of about 0.7, 0.4 and 0.1.
				leftFadeStep = (1.0f - MIN_ALPHA) / (borderLeftLight - leftLight);//慢慢下降的
			} else
			{
				leftFadeStep = 0;
			}
			if (borderRightLight > rightLight)
			{
				rightFadeStep = (1.0f - MIN_ALPHA) / (borderRightLight - rightLight);
			} else
			{
				rightFadeStep = 0;
			}

			//左声道的指示灯是反过来画的
			for (int i = 0; i < barCount; ++i)
			{
				// i = 0 is the bar nearest the centre, so the left channel grows leftwards.
				int x = offsetX + (barCount - 1 - i) * (barWidth + gap);
				rect.set(x, 0, x + barWidth, height);
				if (i < leftLight)
				{
					canvas.drawRect(rect, levelPaint);
				} else if (i < borderLeftLight)
				{
					peakPaint.setColor(Color.argb((int) ((1.0f - (i - leftLight + 1) * leftFadeStep) * 255.0f), 31, 197, 229));
					// The background is drawn first so that the translucent peak colour blends
					// over it.
					canvas.drawRect(rect, bgPaint);
					canvas.drawRect(rect, peakPaint);
				} else
				{
					canvas.drawRect(rect, bgPaint);
				}
			}

			for (int i = 0; i < barCount; ++i)
			{
				// Right-channel bars start just past the left row and grow rightwards.
				int x = offsetX + (barCount + i) * (barWidth + gap);
				rect.set(x, 0, x + barWidth, height);
				if (i < rightLight)
				{
					canvas.drawRect(rect, levelPaint);
				} else if (i < borderRightLight)
				{
					peakPaint.setColor(Color.argb(
							(int) ((1.0f - (i - rightLight + 1) * rightFadeStep) * 255.0f), 31, 197,
							229));
					canvas.drawRect(rect, bgPaint);
					canvas.drawRect(rect, peakPaint);
				} else
				{
					canvas.drawRect(rect, bgPaint);
				}
			}
			// A peak that goes negative here is reset to the current level on the next frame,
			// because leftPeak <= currentLeft then holds.
			leftPeak -= leftPeakFall;
			rightPeak -= rightPeakFall;

			// Redraws every 30 ms while a peak remains and audioState is 0, so the fall animates
			// without playback.
			if (leftPeak >= 0 || rightPeak >= 0)
			{
				// While audioState is not 0, this view posts no delayed redraw of its own.
				if (appinst.audioState == 0)
				{
					// 30毫秒后再刷新一次，显示峰值掉落的效果
					handler.postDelayed(invalidateTask, 30);
				}

			}

		}

	}


}
