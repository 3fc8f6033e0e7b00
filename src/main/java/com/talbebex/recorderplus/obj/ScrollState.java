/*
 * Holds the mutable state of one scroll or zoom animation on the edit view, whose public fields
 * callers set. It is shared with the ScrollTask and InvalidateTask it creates. Each frame,
 * ScrollTask reads velocity, remainingDistance, pageRangeStep and targetPageRange, and it clears
 * running when the animation stops. The Handler, bound to the thread that builds this object,
 * schedules the next frame.
 */
package com.talbebex.recorderplus.obj;

import android.os.Handler;

import com.talbebex.recorderplus.customView.EnyEditView;

public class ScrollState
{
	public int     	secondPointerId;
	public float   	firstPointerX;
	public int firstPointerId;
	public float secondPointerX;
	public float     velocity;
	
    public float remainingDistance;
    public boolean running;
    public int pointerCount;
	public long pageRangeStep;
	public int viewWidth;
	public long maxScroll;
	public long scrolled;
	
	public boolean forward;
	
    public boolean pageMode;
	
	public long targetPageRange;
	
	public EnyEditView view;
	
	public Handler handler = new Handler();
	
	public boolean multiTouch = false;
	public boolean firstPointerTracked = false;
	public boolean secondPointerTracked = false;
	public boolean followingPointer = false;

	public ScrollTask scrollTask;
	public InvalidateTask invalidateTask;
	
	public ScrollState(EnyEditView view)
	{
		this.view = view;
		
		scrollTask = new ScrollTask(this);
		invalidateTask = new InvalidateTask(this);
		
		remainingDistance = 0;
		running = false;
		
		this.pageMode = false;
		this.targetPageRange = 0;

		pageRangeStep = 0;

		this.forward = true;
		
		pointerCount = 0;
	}
}
