package com.talbebex.recorderplus.activity;

import android.os.Bundle;

/**
 * Kept as the ActionBar tab tag and matched by identity.
 */
final class TabInfo {
    public final Class clss;
    final TabPagerAdapter adapter;
    final Bundle args;
    
	TabInfo(TabPagerAdapter adapter2, Class clss2, Bundle args2) {
		adapter = adapter2;
		clss = clss2;
        args = args2;
    }
}
