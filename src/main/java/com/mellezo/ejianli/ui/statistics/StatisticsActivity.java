/*
 * Shows three statistics pages in a ViewPager linked to a TabLayout, with a back button that
 * closes the screen. onCreate calls bindView before initData and bindListner because both use the
 * views it looks up. initData builds the fragment list that MyFragmentAdapter serves by position.
 */
package com.mellezo.ejianli.ui.statistics;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：统计图
 **/
public class StatisticsActivity extends BaseActivity {

    private ImageView iv_back;
    private TabLayout tab_layout;
    private ViewPager vp_content;
    /**
     * Filled once in initData; its size is the page count and its order is the tab order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private MyFragmentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_statistics, R.id.ll_content, R.id.vp_content);
        fetchIntent();
        bindView();
        initData();
        bindListner();
    }

    private void bindListner() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initData() {
        /**
         *tab数据源
         */
        Bundle bundle = new Bundle();
        Fragment fragment1 = new GongchengliangwanchenglvFragment();//工程量完成率
        // Each page receives its index as a string under "currentIndex". Pages 1 and 2 use the
        // same StatisticsFragment class and differ here only in this argument.
        bundle.putString("currentIndex", "0");
        fragment1.setArguments(bundle);
        fragments.add(fragment1);

        Fragment fragment2 = new StatisticsFragment();//不合格检查项
        Bundle b = new Bundle();
        b.putString("currentIndex", "1");
        fragment2.setArguments(b);
        fragments.add(fragment2);

        Fragment fragment3 = new StatisticsFragment();//单项工程完成率
        Bundle c = new Bundle();
        c.putString("currentIndex", "2");
        fragment3.setArguments(c);
        fragments.add(fragment3);

        adapter = new MyFragmentAdapter(getSupportFragmentManager());
        vp_content.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive once it is created instead of
        // destroying it when it is swiped off screen.
        vp_content.setOffscreenPageLimit(3);//预加载数据
        // Tabs are created from the adapter, so the adapter must be set before this call. The
        // getTabAt calls below rely on the three tabs this produces.
        tab_layout.setupWithViewPager(vp_content);

        tab_layout.getTabAt(0).setText("工程量完成率");
        tab_layout.getTabAt(1).setText("不合格检查项");
        tab_layout.getTabAt(2).setText("单项工程完成率");
    }

    private void bindView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
    }

    private void fetchIntent() {

    }

    private class MyFragmentAdapter extends FragmentPagerAdapter {

        MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the instance already built in initData. FragmentPagerAdapter asks for it only
         * when the FragmentManager has no fragment for that position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
