/*
 * Handler holding the marker fragment; the fragment posts its playback ticker through it.
 */
package com.talbebex.recorderplus.edit;

import android.os.Handler;

public class RefreshHandler extends Handler {
	final MarkerManageFragment fragment;
	public RefreshHandler(MarkerManageFragment fragment)
	{
		this.fragment = fragment;
	}

}
