/*
 * Feeds a list of fragments to a ViewPager, one page per fragment in list order, with the list
 * size as the page count. FragmentPagerAdapter keeps the fragments it has created, so pages are
 * served from the list by index.
 */
package com.dalvadex.welife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 首页四个tab的Fragment适配器
 */
public class HomeAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public HomeAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int idx) {
		return fragments.get(idx);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
