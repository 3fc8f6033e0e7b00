/*
 * Final task posted by MenuVisibilityRunnable; its run method does nothing.
 */
package com.talbebex.recorderplus.customView;

class NoOpRunnable implements Runnable
{
	final MenuVisibilityRunnable parentTask;

	NoOpRunnable(MenuVisibilityRunnable parentTask)
	{
		this.parentTask = parentTask;
	}

	@Override
	public void run()
	{
	}
}
