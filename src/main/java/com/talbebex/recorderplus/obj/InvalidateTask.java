/*
 * Clears the edit view's progressVisible flag and asks for a redraw through postInvalidate, which
 * also works off the UI thread.
 */
package com.talbebex.recorderplus.obj;

public class InvalidateTask implements Runnable
{
	ScrollState state;
	
	public InvalidateTask(ScrollState state)
	{
		this.state = state;
	}

	@Override
	public void run()
	{
		state.view.progressVisible = false;
		state.view.postInvalidate();
	}

}
