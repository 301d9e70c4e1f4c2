package com.mellezo.ejianli.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mellezo.ejianli.bean.KeyValueBean;

import java.util.List;

/**
 * The approval pages, one per fragment of the list. The statuses name the pages at the same
 * index; the screen shows them in its own tabs, so they are not read here.
 */
public class FragmentViewPagerAdapter extends BaseFragmentPagerAdapter {

    public FragmentViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<KeyValueBean> statuses) {
        super(fm, fragments);
    }
}
