/*
 * Second task of the menu-show chain: draws the top layout background and then the background,
 * makes the menu visible, then posts a NoOpRunnable.
 */
package com.talbebex.recorderplus.customView;

import android.view.View;

class MenuVisibilityRunnable implements Runnable
{
	final MenuShowRunnable parentTask;

	MenuVisibilityRunnable(MenuShowRunnable parentTask)
	{
		this.parentTask = parentTask;
	}

	@Override
	public void run()
	{
		parentTask.menu.drawTopLayoutBackground();
		parentTask.menu.drawBackground();
		parentTask.menu.setVisibility(View.VISIBLE);
		parentTask.menu.handler.post(new NoOpRunnable(this));
	}
}
