/*
 * Shows a four-page pager whose pages are switched by four buttons acting as tabs, with the
 * pressed button drawn selected in red and the others gray. The time extra from the launching
 * intent goes into every page and project_id into the first three; the search icon forwards both
 * to SearchDataActivity, and the date extra becomes the title. onCreate reads the intent before
 * building pages and binds views before the pager and listeners use them. The order of pages in
 * the list fixes the index each button switches to.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mellezo.R;
import com.mellezo.ejianli.fragment.daiban.RecheckTaskFragment;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class DataManagementMainActivity extends BaseActivity {

    private Button btn_generate_data, btn_notice, btn_history_data;
    private LinearLayout llZonghe;
    private MainViewPager vpTask;
    /**
     * Pages in tab order, where index i is the page the i-th button opens, so adding or reordering
     * pages here must keep the indices in onClick matching.
     */
    private ArrayList<Fragment> list = new ArrayList<Fragment>();
    private String user_type;
    /**
     * Tracks the current tab as "1", "2", "3" or "0" for pages 0 to 3, starting at "1" to match
     * the first page shown.
     */
    private String type = "1";
    private String time;
    private String project_id;
    private String date;
    private Button btn_recheck_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_data_management);
        // Must run before initViewPage, which passes time and project_id into the fragment
        // constructors; run later, those constructors would get null.
        fetchIntent();
        // String concatenation shows a missing date extra as the text null instead of passing null
        // to the title.
        setBaseTitle(""+date);
        // Views are looked up before initViewPage and bindListener, which dereference vpTask and
        // the four buttons.
        bindView();
        initViewPage();
        bindListener();
    }

    /**
     * 初始化Fragment
     */
    private void initViewPage() {
        Fragment pagerZonghe = new DataManagementFragment("1",time,project_id);
        list.add(pagerZonghe);
        Fragment pagerNotice = new NoticeManagementFragment("2",time,project_id);
        list.add(pagerNotice);
        Fragment pagerHistory = new DataManagementFragment("3",time,project_id);
        list.add(pagerHistory);
        // The fourth page takes only the type and time, not project_id.
        Fragment pagerReCheckTask = new RecheckTaskFragment("2",time);
        list.add(pagerReCheckTask);
        vpTask.setAdapter(new FragmentPager(getSupportFragmentManager(), list));
        // With four pages, a limit of three keeps every page alive whichever one is current, so
        // switching tabs does not rebuild the other fragments.
        vpTask.setOffscreenPageLimit(3);
        vpTask.setCurrentItem(0);
        // Highlights the first button so the tab state matches item 0.
        selectedView(btn_generate_data);
    }

    private void bindListener() {
        btn_generate_data.setOnClickListener(this);
        btn_notice.setOnClickListener(this);
        btn_history_data.setOnClickListener(this);
        btn_recheck_task.setOnClickListener(this);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Search opens with the same time and project_id the pages were built with.
        Intent intent = new Intent(this,SearchDataActivity.class);
        intent.putExtra("time",time);
        intent.putExtra("project_id",project_id);
        startActivity(intent);
    }

    private void fetchIntent(){
        Intent intent = getIntent();
        user_type = SpUtils.getInstance(context).getString("userType", null);
        time = intent.getStringExtra("time");
        project_id = intent.getStringExtra("project_id");
        date = intent.getStringExtra("date");
    }

    @Override
    public void onClick(View v) {
        // Base class handling runs first; ids not listed below pass through the switch untouched.
        super.onClick(v);

        switch (v.getId()){
            case R.id.btn_generate_data:
                selectedView(v);
                vpTask.setCurrentItem(0);
                type = "1";
                break;
            case R.id.btn_notice:
                selectedView(v);
                vpTask.setCurrentItem(1);
                type = "2";
                break;
            case R.id.btn_history_data:
                selectedView(v);
                vpTask.setCurrentItem(2);
                type = "3";
                break;
            case R.id.btn_recheck_task:
                selectedView(v);
                vpTask.setCurrentItem(3);
                type = "0";
                break;
        }
    }

    private void bindView() {
        setRight1ResouceId(R.drawable.search);
        llZonghe = (LinearLayout) findViewById(R.id.ll_zonghe);
        btn_generate_data = (Button) findViewById(R.id.btn_generate_data);
        btn_notice = (Button) findViewById(R.id.btn_notice);
        btn_history_data = (Button) findViewById(R.id.btn_history_data);
        btn_recheck_task = (Button) findViewById(R.id.btn_recheck_task);
        vpTask = (MainViewPager) findViewById(R.id.vp_task);
    }


    /**
     * 设置为选择状态
     */
    private void selectedView(View view) {
        // All four are cleared first so exactly one button stays selected; the cast needs a
        // Button, which holds for every caller here.
        clearButtonSeclected();
        view.setSelected(true);
        ((Button) view).setTextColor(getResources().getColor(
                R.color.font_red));
    }

    /**
     * 清空状态
     */
    private void clearButtonSeclected() {
        btn_generate_data.setSelected(false);
        btn_notice.setSelected(false);
        btn_history_data.setSelected(false);
        btn_recheck_task.setSelected(false);
        btn_generate_data.setTextColor(getResources().getColor(
                R.color.font_gray));
        btn_notice.setTextColor(getResources().getColor(
                R.color.font_gray));
        btn_history_data.setTextColor(getResources().getColor(
                R.color.font_gray));
        btn_recheck_task.setTextColor(getResources().getColor(
                R.color.font_gray));
    }


    /**
     * Serves the fixed page list by position, with getCount following the list size.
     */
    public class FragmentPager extends FragmentPagerAdapter {
        private ArrayList<Fragment> list;

        public FragmentPager(FragmentManager fm) {
            super(fm);
        }

        public FragmentPager(FragmentManager fm,
                             List<Fragment> fragments) {
            super(fm);
            // The cast requires the caller to pass an ArrayList; any other List type throws
            // ClassCastException here.
            this.list = (ArrayList<Fragment>) fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Delegates to FragmentPagerAdapter, whose default reports positions as unchanged, so
            // notifyDataSetChanged would not swap out pages already created.
            return super.getItemPosition(object);
        }
    }

}
