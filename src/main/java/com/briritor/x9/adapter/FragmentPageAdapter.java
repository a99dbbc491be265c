/*
 * Feeds a pager from a fragment list the caller supplies. Position i returns the i-th fragment,
 * and the page count is the list size. The list is kept by reference, not copied.
 */
package com.briritor.x9.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentPageAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments;

    public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int arg0) {
        return fragments.get(arg0);
    }

    @Override
   public int getCount() {
        return   fragments.size();
   }
}
