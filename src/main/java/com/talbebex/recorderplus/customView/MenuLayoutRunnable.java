/*
 * Lays out the CustomContextMenu's rows first, then refreshes the menu.
 */
package com.talbebex.recorderplus.customView;

class MenuLayoutRunnable implements Runnable
{
	final CustomContextMenu menu;

	MenuLayoutRunnable(CustomContextMenu menu)
	{
		this.menu = menu;
	}

	@Override
	public void run()
	{
		menu.layoutRows();
		menu.refresh();
	}
}
