/*
 * Invalidates its VuView; VuView posts it 30 ms later to animate falling peaks.
 */
package com.talbebex.recorderplus.customView;

class VuInvalidateRunnable implements Runnable
{
	final VuView view;

	VuInvalidateRunnable(VuView view)
	{
		this.view = view;
	}

	@Override
	public void run()
	{
		view.invalidate();
	}
}
