/*
 * Pages over a supplied list of fragments: getItem returns the list element for index 0 or 1 and
 * null for any other index, and the page count is the list's size.
 */
package com.dalvadex.welife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentIntegralAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentIntegralAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Only this constructor sets the list that getItem and getCount read.
	 */
	public FragmentIntegralAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int idx) {
		Fragment fragment = null;
		switch (idx) {
		case 0:
			fragment = fragments.get(idx);
			break;
		case 1:
			fragment = fragments.get(idx);
			break;
		default:
			fragment = null;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
