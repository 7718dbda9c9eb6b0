/*
 * Pager adapter whose pages come from the private fragments list; getItem reads it by position and
 * getCount reports its size.
 */
package com.mivivel.wish.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    public Fragment getItem(int i) {
        // A position outside the list throws IndexOutOfBoundsException.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    protected ViewPagerAdapter() {
        super(null);
    }

}
