/*
 * Waits for the project list's first global layout, then removes itself from that list's observer
 * and reloads the projects once through the fragment.
 */
package com.talbebex.recorderplus.edit;

import android.view.ViewTreeObserver;

/**
 * 项目列表完成布局后刷新项目列表。
 * 具体方法：通过{@link ViewTreeObserver}监听布局，触发一次后即移除监听。 
 *
 */
class GlobalLayoutRefresher implements ViewTreeObserver.OnGlobalLayoutListener {
	final PlaylistFragment fragment;

	GlobalLayoutRefresher(PlaylistFragment f) {
		fragment = f;
	}

	 
	@Override
	public void onGlobalLayout() {
		ViewTreeObserver obs = fragment.projectList.getViewTreeObserver();
		obs.removeOnGlobalLayoutListener(this);
		fragment.refreshProjects();
	}
}
