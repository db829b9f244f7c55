/*
 * Pages a fixed list of fragments in a ViewPager: page i is the fragment at index i of the list
 * given to the constructor, and the page count is that list's size.
 */
package com.selterex.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 订餐列表 ViewPager 的适配器：每个分类一个 Fragment
 */
public class MealListViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> _fragmentList;

    public MealListViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this._fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }
}
