/*
 * Positions the menu, then posts MenuVisibilityRunnable to the menu's handler, so drawing and
 * showing run after this task.
 */
package com.talbebex.recorderplus.customView;

class MenuShowRunnable implements Runnable
{
	final CustomContextMenu menu;

	MenuShowRunnable(CustomContextMenu menu)
	{
		this.menu = menu;
	}

	@Override
	public void run()
	{
		menu.positionMenu();
		menu.handler.post(new MenuVisibilityRunnable(this));
	}
}
