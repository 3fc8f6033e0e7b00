/*
 * Forwards every touch event to the EnyView's gestureDetector and returns true, consuming it so
 * the later events of the gesture keep arriving.
 */
package com.talbebex.recorderplus.customView;

import android.view.MotionEvent;
import android.view.View;

class EnyViewTouchListener implements View.OnTouchListener
{
	final EnyView view;

	EnyViewTouchListener(EnyView view)
	{
		this.view = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		view.gestureDetector.onTouchEvent(event);
		return true;
	}
}
