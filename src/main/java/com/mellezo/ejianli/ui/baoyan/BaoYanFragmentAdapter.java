package com.mellezo.ejianli.ui.baoyan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.mellezo.ejianli.adapter.BaseFragmentPagerAdapter;

import java.util.List;

/**
 * The inspection pages, one per fragment of the list.
 */
public class BaoYanFragmentAdapter extends BaseFragmentPagerAdapter {

    public BaoYanFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
