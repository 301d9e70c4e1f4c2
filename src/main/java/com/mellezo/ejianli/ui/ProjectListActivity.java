/*
 * Shows projects in four pages of one MainViewPager: a list and a map for status 1, and a list and
 * a map for status 2. Pages 0 and 2 use status 1 and pages 1 and 3 use status 2, so the left and
 * right buttons switch status while keeping the current list or map view. changeTab moves the
 * pager and highlights the button for the page's status. The back icon closes the activity.
 */
package com.mellezo.ejianli.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseFragmentPagerAdapter;
import com.mellezo.ejianli.fragment.ProjectFragment;
import com.mellezo.ejianli.fragment.ProjectMapFragment;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class ProjectListActivity extends BaseActivity {

    private ImageView iv_back;
    private Button bt_left;
    private Button bt_right;

    /**
     * Each fragment receives this pager in its constructor, so the pager must be found before
     * initDatas builds them.
     */
    private MainViewPager vp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_list);

        // The order matters: bindListeners and initDatas both use the views that bindViews fills
        // in.
        bindViews();
        bindListeners();
        initDatas();
    }

    private void bindViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        bt_left = (Button) findViewById(R.id.bt_left);
        bt_right = (Button) findViewById(R.id.bt_right);

        vp = (MainViewPager) findViewById(R.id.vp);
    }

    private void initDatas() {
        // The "status" argument is 1 for the first list and map fragments and 2 for the second
        // pair. The positions in fragmentList below set which page shows which status.
        ProjectFragment jinxingzhongFragment = new ProjectFragment(vp);
        Bundle jinxingzhongBundle = new Bundle();
        jinxingzhongBundle.putInt("status", 1);
        jinxingzhongFragment.setArguments(jinxingzhongBundle);
        ProjectFragment finishedFragment = new ProjectFragment(vp);
        Bundle finishedBundle = new Bundle();
        finishedBundle.putInt("status", 2);
        finishedFragment.setArguments(finishedBundle);

        ProjectMapFragment jinxingzhongMapFragment = new ProjectMapFragment(vp);
        Bundle jinxingzhongMapBundle = new Bundle();
        jinxingzhongMapBundle.putInt("status", 1);
        jinxingzhongMapFragment.setArguments(jinxingzhongMapBundle);
        ProjectMapFragment finishedMapFragment = new ProjectMapFragment(vp);
        Bundle finishedMapBundle = new Bundle();
        finishedMapBundle.putInt("status", 2);
        finishedMapFragment.setArguments(finishedMapBundle);

        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(jinxingzhongFragment);
        fragmentList.add(finishedFragment);
        fragmentList.add(jinxingzhongMapFragment);
        fragmentList.add(finishedMapFragment);
        vp.setAdapter(new BaseFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        // Opens on the status-1 list page with the left button highlighted.
        changeTab(0);
    }

    /**
     * Any index other than 0 or 2 highlights the right button. Highlighting means setSelected plus
     * the bg_red text colour, with the other button set to white text.
     */
    private void changeTab(int index) {
        vp.setCurrentItem(index);
        if (index == 0 || index == 2) {
            bt_left.setSelected(true);
            bt_right.setSelected(false);

            bt_left.setTextColor(getResources().getColor(R.color.bg_red));
            bt_right.setTextColor(getResources().getColor(R.color.white));
        } else {
            bt_left.setSelected(false);
            bt_right.setSelected(true);

            bt_left.setTextColor(getResources().getColor(R.color.white));
            bt_right.setTextColor(getResources().getColor(R.color.bg_red));
        }
    }

    private void bindListeners() {
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 1 goes to 0 and from page 3 goes to 2, so list stays list and map
                // stays map. On pages 0 or 2 the left status is already shown, so nothing happens.
                if (vp.getCurrentItem() == 1) {
                    changeTab(0);
                } else if (vp.getCurrentItem() == 3) {
                    changeTab(2);
                }
            }
        });
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the left button: page 0 goes to 1 and page 2 goes to 3. It does nothing
                // when a status-2 page is already shown.
                if (vp.getCurrentItem() == 0) {
                    changeTab(1);
                } else if (vp.getCurrentItem() == 2) {
                    changeTab(3);
                }
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
