/*
 * Holds what TabPagerAdapter needs to build one page: the fragment class, its arguments and the
 * adapter that owns it; the same object is stored as the tab's tag.
 */
package com.talbebex.recorderplus.activity;

import android.os.Bundle;

final class TabInfo {
    public final Class fragmentClass;
    final TabPagerAdapter adapter;
    final Bundle args;
    
	TabInfo(TabPagerAdapter adapter, Class fragmentClass, Bundle args) {
		this.adapter = adapter;
		this.fragmentClass = fragmentClass;
        this.args = args;
    }
}
