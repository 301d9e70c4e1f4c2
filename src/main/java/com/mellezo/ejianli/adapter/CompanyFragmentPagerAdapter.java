package com.mellezo.ejianli.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The pages of a company's details, one per fragment of the list.
 */
public class CompanyFragmentPagerAdapter extends BaseFragmentPagerAdapter {

    public CompanyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
