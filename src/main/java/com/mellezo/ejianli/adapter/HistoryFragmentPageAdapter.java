package com.mellezo.ejianli.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The pages of the evaluation history, one per fragment of the list.
 */
public class HistoryFragmentPageAdapter extends BaseFragmentPagerAdapter {

    public HistoryFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
