/*
 * An AnimationSet that RecordActivity can freeze on its current frame and later resume from that
 * point.
 */
package com.talbebex.recorderplus.activity;

import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

public class PausableAnimationSet extends AnimationSet {
	final RecordActivity activity;
	String tag = "CustomAnimationSet";

	public PausableAnimationSet(RecordActivity activity,boolean shareInterpolator) {
		super(shareInterpolator);
		this.activity = activity;
	}

	public long pausedOffset = 0;

	private boolean paused = false;

	// paused 为 true 时，保持动画停在当前帧
	@Override
	public boolean getTransformation(long currentTime, Transformation t) {
		// On the first frame after pause(), the elapsed time is stored; for example an animation
		// started at 1000 and paused at 1600 stores 600.
		if (paused && pausedOffset == 0) {
			pausedOffset = currentTime - getStartTime();
		}

		if (paused) {
			// Moving the start time keeps the elapsed time fixed: at 2000 the start becomes 1400,
			// and after stop() playback continues from 600.
			this.setStartTime(currentTime - pausedOffset);
		}

		return super.getTransformation(currentTime, t);
	}

	public void pause() {
		pausedOffset = 0;
		paused = true;
	}

	public void stop() {
		paused = false;
	}

}
