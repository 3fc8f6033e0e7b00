package com.talbebex.recorderplus.obj;

import android.os.Handler;

import com.talbebex.recorderplus.customView.EnyEditView;

/**
 * Mutable state shared by ScrollTask and InvalidateTask through public fields, with no locking.
 */
public class ScrollState
{
	public int     	secondPointerId;
	public float   	firstPointerX;
	public int firstPointerId;
	public float secondPointerX;
	public float     velocity;
	
    public float remainingDistance;
    public boolean running;
    public int mode;
	public long flingOffset;
	public int viewWidth;
	public long maxScroll;
	public long scrolled;
	
	public boolean forward;
	
    public boolean pageMode;
	
	public long targetPosition;
	
	public EnyEditView view;
	
	/**
	 * Bound to the Looper of the thread that builds this object, so it must be built on a thread
	 * that has one.
	 */
	public Handler handler = new Handler();
	
	public boolean dragging = false;
	public boolean animating = false;
	public boolean invalidatePending = false;
	public boolean autoScrolling = false;

	public ScrollTask scrollTask;
	public InvalidateTask invalidateTask;
	
	public ScrollState(EnyEditView view)
	{
		this.view = view;
		
		// Single Runnable instances, reposted for every step.
		scrollTask = new ScrollTask(this);
		invalidateTask = new InvalidateTask(this);
		
		remainingDistance = 0;
		running = false;
		
		this.pageMode = false;
		this.targetPosition = 0;

		flingOffset = 0;

		this.forward = true;
		
		mode = 0;
	}
}
