/*
 * A FragmentPagerAdapter over a fixed fragment list and a title array matched by index. The page
 * count comes from the list, so titles needs at least as many entries, or getPageTitle throws for
 * the extra pages.
 */
package com.talnorex.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的 Fragment 适配器：每页一个 Fragment，标题与之一一对应
 */
public class MainAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public MainAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the
        // others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
