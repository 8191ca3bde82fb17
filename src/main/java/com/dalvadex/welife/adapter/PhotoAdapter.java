/*
 * Supplies a caller-provided list of fragments to a ViewPager, returning the fragment stored at
 * each page index and using the list size as the page count.
 */
package com.dalvadex.welife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class PhotoAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private FragmentManager fragmentManager;

    public PhotoAdapter(FragmentManager fm) {
        super(fm);
    }

    public PhotoAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            // Cases 0 to 2 each read the list at that same index, so a three-fragment list maps
            // pages 0, 1 and 2 to its first, second and third entries.
            case 0:
                fragment = fragments.get(index);
                break;
            case 1:
                fragment = fragments.get(index);
                break;
            case 2:
                fragment = fragments.get(index);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
