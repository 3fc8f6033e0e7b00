/*
 * One-shot layout callback: after the marker list's first global layout it unregisters itself and
 * reloads the fragment's marker rows.
 */
package com.talbebex.recorderplus.edit;

import android.view.ViewTreeObserver;

class ListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final MarkerManageFragment fragment;
	ListLayoutListener(MarkerManageFragment markerfragment) 
	{
		fragment = markerfragment;
	}
	@Override
	public void onGlobalLayout() {
		fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		fragment.refreshView();
	}	
}
