/*
 * Shows the to-do screen as a tabbed pager whose set of tabs depends on the project user type
 * stored in preferences, with each tab carrying a count badge. onCreate runs in a fixed order.
 * Counts are read from the launching intent, stored values come from SpUtils, and initLayout then
 * builds tab labels and fragments in two parallel lists that must stay aligned by index. Only
 * after that is the tab listener attached. Each label carries its count as a "title_count" suffix;
 * getTabView splits it to fill the badge, and refresh rewrites it when a count changes.
 */
package com.mellezo.ejianli.base.details;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.DaiBanCount;
import com.mellezo.ejianli.bean.KeyValueBean;
import com.mellezo.ejianli.fragment.daiban.DaibanNoticeFragment;
import com.mellezo.ejianli.fragment.daiban.RecheckTaskFragment;
import com.mellezo.ejianli.fragment.daiban.SceneManageFragment;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class ToDoListActivity extends BaseActivity {

    private TabLayout mTabLayout;

    /**
     * Holds the user type read as an int from preferences and kept as its decimal string. The
     * default 0 becomes "0", which gets the smaller tab set.
     */
    private String project_user_type_id;

    private String[] mTitles = {"现场管理", "通知"};;
    /**
     * Holds one tab label per pager page, in the same order as mFragmentList. Each value is a
     * title, optionally followed by "_" and a count.
     */
    private ArrayList<KeyValueBean> mToDoListTabList;
    /**
     * Holds the adapter's pages. Index i here must match index i in mToDoListTabList, because
     * tabs, labels and custom views are all matched by position.
     */
    private ArrayList<Fragment> mFragmentList;
    private SupervisionAdapter mFragmentAdapter;
    private ViewPager mViewPager;


    /**
     * initData fills this with four entries in a fixed order (task, actual, meeting, notice). It
     * adds "" where nothing is stored, so the list has four entries after initData.
     */
    private List<String> mCountList = new ArrayList<>();

    /**
     * These counts come from the caller as intent extras. A null value leaves that tab's label
     * without a count and its badge hidden.
     */
    private String noticeCount;
    private String recheckCount;
    private String sceneCount;

    private DaiBanCount.MsgBean msgCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_todo_list);
        setBaseTitle(getString(R.string.todo_list));
        // initLayout reads these counts and the user type, so both calls must run before it.
        // bindListener needs mTabLayout, which initLayout assigns.
        fetchIntent();
        initData();
        initLayout();
        bindListener();
    }


    private void bindListener() {
        mTabLayout.setOnTabSelectedListener(TabSelectedListener());

    }

    private void fetchIntent() {
        noticeCount = getIntent().getStringExtra("noticeCount");
        recheckCount = getIntent().getStringExtra("recheckCount");
        sceneCount = getIntent().getStringExtra("sceneCount");
        UtilLog.e("tag", "num--" + noticeCount + "--" + recheckCount + "--" + sceneCount);

    }

    private void initData() {

        Log.e("TAG", "task=" + SpUtils.getInstance(this).getString("daiban_count_task", ""));
        // Each stored count is read with "" as the default, and an empty value is also added as
        // "". A missing key therefore never shifts the later entries.
        String taskCount = SpUtils.getInstance(this).getString("daiban_count_task", "");
        if (EmptyUtils.isNotEmpty(taskCount)) {
            mCountList.add(taskCount);
        } else {
            mCountList.add("");
        }
        Log.e("TAG", "actual=" + SpUtils.getInstance(this).getString("daiban_count_actual", ""));
        if (EmptyUtils.isNotEmpty(SpUtils.getInstance(this).getString("daiban_count_actual", ""))) {
            mCountList.add(SpUtils.getInstance(this).getString("daiban_count_actual", ""));
        } else {
            mCountList.add("");
        }
        Log.e("TAG", "actual=" + SpUtils.getInstance(this).getString("daiban_count_meeting", ""));
        if (EmptyUtils.isNotEmpty(SpUtils.getInstance(this).getString("daiban_count_meeting", ""))) {
            mCountList.add(SpUtils.getInstance(this).getString("daiban_count_meeting", ""));
        } else {
            mCountList.add("");
        }
        Log.e("TAG", "actual=" + SpUtils.getInstance(this).getString("daiban_count_notice", ""));
        if (EmptyUtils.isNotEmpty(SpUtils.getInstance(this).getString("daiban_count_notice", ""))) {
            mCountList.add(SpUtils.getInstance(this).getString("daiban_count_notice", ""));
        } else {
            mCountList.add("");
        }

        // Turning the int into a string lets initLayout compare it with the literal "102".
        project_user_type_id = "" + SpUtils.getInstance(context).getInt("project_user_type_id", 0);

    }

    private void initLayout() {
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mToDoListTabList = new ArrayList<>();
        mFragmentList = new ArrayList<>();

        // Type "102" gets scene, notice and recheck pages, three in all. Any other type gets only
        // scene and recheck. Example: with no stored type the value is "0", so two tabs are built.
        if ("102".equals(project_user_type_id)) {
            if (sceneCount != null) {
                mToDoListTabList.add(new KeyValueBean(1, "现场管理_" + sceneCount));
            } else {
                mToDoListTabList.add(new KeyValueBean(1, "现场管理"));
            }
            if (noticeCount != null) {
                mToDoListTabList.add(new KeyValueBean(2, "通知_" + noticeCount));
            } else {
                mToDoListTabList.add(new KeyValueBean(1, "通知"));
            }

            SceneManageFragment sceneManageFragment = new SceneManageFragment();
            DaibanNoticeFragment noticeFragment = new DaibanNoticeFragment();

            mFragmentList.add(sceneManageFragment);
            mFragmentList.add(noticeFragment);

        } else {
            if (sceneCount != null) {
                mToDoListTabList.add(new KeyValueBean(1, "现场管理_" + sceneCount));
            } else {
                mToDoListTabList.add(new KeyValueBean(1, "现场管理"));
            }

            SceneManageFragment sceneManageFragment = new SceneManageFragment();

            mFragmentList.add(sceneManageFragment);

        }

        // The recheck tab is appended last in both branches, so it sits at index 2 for type "102"
        // and at index 1 otherwise.
        if (recheckCount != null) {
            mToDoListTabList.add(new KeyValueBean(3, "复检任务_" + recheckCount));
        } else {
            mToDoListTabList.add(new KeyValueBean(1, "复检任务"));

        }

        RecheckTaskFragment recheckTaskFragment = new RecheckTaskFragment("1","",false);

        mFragmentList.add(recheckTaskFragment);


        mFragmentAdapter = new SupervisionAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentAdapter);
        // setupWithViewPager creates one tab per adapter page. Because the label and fragment
        // lists are the same size, getTabAt(i) in the loop below finds a tab for every label.
        mTabLayout.setupWithViewPager(mViewPager);

        //给TabLayout添加自定义的view
        for (int i = 0; i < mToDoListTabList.size(); i++) {
            // Replaces the default tab content with the tab_item layout, whose title and badge
            // getTabView fills in.
            mTabLayout.getTabAt(i).setCustomView(getTabView(i));

            // Only the first tab's text starts selected, which matches the pager opening on page
            // 0.
            if (i == 0) {
                mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text).setSelected(true);
            } else {
                mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_text).setSelected(false);

            }
        }
        // The limit keeps up to two pages on each side alive. With at most three pages, every
        // fragment stays created while the user switches tabs.
        mViewPager.setOffscreenPageLimit(2);


    }

    /**
     * Builds the custom view for one tab from its label. Example: "现场管理_5" splits into
     * ["现场管理","5"], which gives that title and a visible badge reading 5. Both "现场管理" and "现场管理_"
     * yield a single element, because String.split drops trailing empty strings, so the badge is
     * hidden.
     */
    public View getTabView(final int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView txt_title = (TextView) view.findViewById(R.id.tab_text);
        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);

        String[] arr = mToDoListTabList.get(position).getValue().split("_");
        txt_title.setText(arr[0]);

        RelativeLayout rl_number_tab_item = (RelativeLayout) view.findViewById(R.id.rl_number_tab_item);
        if (arr.length == 1) {
            rl_number_tab_item.setVisibility(View.GONE);
            tv_number.setText("");
        } else {
            rl_number_tab_item.setVisibility(View.VISIBLE);
            tv_number.setText(arr[1] + "");
        }


        return view;
    }


    @NonNull
    private TabLayout.OnTabSelectedListener TabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int positon = tab.getPosition();
                if (mToDoListTabList.get(positon) != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                    // The selected tab's text turns bg_red, and onTabUnselected resets it to
                    // font_black, so only the current tab is red.
                    tv.setTextColor(getResources().getColor(R.color.bg_red));
                    // The listener itself moves the pager to the tapped position.
                    mViewPager.setCurrentItem(positon);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int positon = tab.getPosition();
                if (mToDoListTabList.get(positon) != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_text);
                    tv.setTextColor(getResources().getColor(R.color.font_black));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }


    private class SupervisionAdapter extends FragmentPagerAdapter {
        public SupervisionAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            UtilLog.e("tag", mToDoListTabList.get(position).getValue());
            // Returns the raw label, including any "_count" suffix. The text the user sees comes
            // from the custom views set in initLayout.
            return mToDoListTabList.get(position).getValue();
        }

    }


    /**
     * Updates one tab's count. Type 1 matches the scene tab, 2 the notice tab and 3 the recheck
     * tab, found by label prefix rather than position because positions change with the user type.
     * The stored label is rewritten so getPageTitle returns the new count, and the badge is made
     * visible even when num is empty. If no tab matches, for example type 2 for a user without a
     * notice tab, nothing changes.
     */
    public void refresh(String num, int type) {
        for (int i = 0; i < mToDoListTabList.size(); i++) {
            if (type == 1 && mToDoListTabList.get(i).getValue().startsWith("现场管理")) {
                mToDoListTabList.get(i).setValue("现场管理_" + num);
                TextView tv = (TextView) mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_number);
                tv.setText(num);
                mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.rl_number_tab_item).setVisibility(View.VISIBLE);
            } else if (type == 2 && mToDoListTabList.get(i).getValue().startsWith("通知")) {
                mToDoListTabList.get(i).setValue("通知_" + num);
                TextView tv = (TextView) mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_number);
                tv.setText(num);
                mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.rl_number_tab_item).setVisibility(View.VISIBLE);
            } else if (type == 3 && mToDoListTabList.get(i).getValue().startsWith("复检")) {
                mToDoListTabList.get(i).setValue("复检任务_" + num);
                UtilLog.e("tag", "复检任务--num" + num);
                TextView tv = (TextView) mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.tv_number);
                tv.setText(num);
                mTabLayout.getTabAt(i).getCustomView().findViewById(R.id.rl_number_tab_item).setVisibility(View.VISIBLE);
            }
        }
    }


}
