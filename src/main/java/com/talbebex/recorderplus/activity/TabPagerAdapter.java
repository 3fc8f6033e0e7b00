/*
 * Links ActionBar tabs to ViewPager pages. Each addTab call appends a TabInfo to the list and also
 * stores it as the tab's tag, so a list index equals a page index. Selecting a tab finds its
 * TabInfo by identity and moves the pager to that page. Page fragments are created lazily from the
 * stored class name and arguments.
 */
package com.talbebex.recorderplus.activity;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter implements
		TabListener, ViewPager.OnPageChangeListener{

	private final Context context;
    private final ActionBar actionBar;
    private final ViewPager viewPager;
    private final ArrayList tabs = new ArrayList();
    
    final MainActivity activity;
    
    
	public TabPagerAdapter(MainActivity mainActivity, Activity activity, ViewPager pager) {
		super(activity.getFragmentManager());
		this.activity = mainActivity;
		context = activity;
        actionBar = activity.getActionBar();
        viewPager = pager;
        // The constructor registers this object as both the pager's adapter and its page listener.
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab, Class clss, Bundle args) {
        TabInfo info = new TabInfo(this, clss, args);
        tab.setTag(info);
        tab.setTabListener(this);
        tabs.add(info);
        actionBar.addTab(tab);
        // Notifies the pager so that getCount includes the added tab.
        notifyDataSetChanged();
    }

    // 页数
    @Override
    public int getCount() {
        return tabs.size();
    }

    // 按位置创建对应的 Fragment
    @Override
    public Fragment getItem(int position) {
        TabInfo info = (TabInfo) tabs.get(position);
        info.fragmentClass.getName();
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet.
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
    }

    // The pager's fragment for the page at position.
    public Fragment getFragment(ViewPager pager, int position) {
        // instantiateItem returns the fragment already attached for this position when there is
        // one, and otherwise creates it through getItem.
        return instantiateItem(pager, position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
    	// When audioState is 2, playback is stopped before switching pages.
    	if(activity.app.audioState == 2){ // 正在播放
    		activity.app.stopPlayback();
    	}
        Object tag = tab.getTag();
        for (int i = 0; i < tabs.size(); i++) {
            // Tags are compared by reference against the TabInfo objects stored by addTab.
            if (tabs.get(i) == tag) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    	
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }


}
