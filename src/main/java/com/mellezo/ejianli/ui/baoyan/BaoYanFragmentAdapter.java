package com.mellezo.ejianli.ui.baoyan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The inspection pages, one per fragment of the list.
 */
public class BaoYanFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public BaoYanFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
