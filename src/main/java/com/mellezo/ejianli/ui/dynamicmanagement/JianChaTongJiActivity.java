/*
 * Shows check-item statistics for a chosen project in two tabs, each a JianChaTongjiFragment
 * configured with template_id "1" or "2". Tapping the project row opens ProjectListActivity for a
 * result. The first returned project's name is shown, and its id is pushed to every fragment
 * through changeChildData. tab_names and fragments are parallel lists: the adapter takes its count
 * from tab_names and its pages from fragments. The adapter also swaps in the fragment instances
 * the FragmentManager actually attaches, so project changes reach the fragments on screen.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.GetProjects;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.imagedata.ProjectListActivity;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

public class JianChaTongJiActivity extends BaseActivity {

    private LinearLayout ll_project;
    private TextView tv_project_name;
    private TabLayout tl_tongji;
    private ViewPager vp_tongji;
    private List<String> tab_names = new ArrayList<>();
    private List<JianChaTongjiFragment> fragments = new ArrayList<>();
    private JianChaAdapter jianChaAdapter;
    /**
     * Request code that onActivityResult checks, so results from other launches are ignored.
     */
    private final int TO_CHOOSE_PROJECT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_jiancha_tongji);
        fetchIntent();
        bindViews();
        bindListener();
        // Runs after bindViews because it attaches the adapter to vp_tongji and tl_tongji, which
        // must already be found.
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used only when it is OK, comes from the project picker, and carries an
        // intent.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_CHOOSE_PROJECT && data != null) {
            List<GetProjects.ProjectInfo> projects = (List<GetProjects.ProjectInfo>) data.getSerializableExtra("projects");
            // Only the first project in the returned list is used. An empty or missing list leaves
            // the current project and tabs unchanged.
            if (projects != null && projects.size() > 0) {
                tv_project_name.setText(projects.get(0).name);
                changeChildData(projects.get(0).project_id);
            }
        }
    }

    private void changeChildData(String project_id) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).changeData(project_id);
        }
    }

    private void bindListener() {
        ll_project.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProjectListActivity.class);
                // Passes the is_danxuan flag as true to the picker. The list it returns is read in
                // onActivityResult.
                intent.putExtra("is_danxuan", true);
                startActivityForResult(intent, TO_CHOOSE_PROJECT);
            }
        });
    }

    /**
     * Each tab's fragment gets its template_id through its arguments bundle, which the fragment
     * reads when its view is created. The tab name and fragment are added in the same order so
     * index 0 is the first tab in both lists.
     */
    private void initData() {
        setBaseTitle("检查统计项");
        tab_names.add("室内");
        tab_names.add("室外");
        JianChaTongjiFragment shinei = new JianChaTongjiFragment();
        JianChaTongjiFragment shiwai = new JianChaTongjiFragment();
        Bundle shineibundle = new Bundle();
        shineibundle.putString("template_id", "1");
        shinei.setArguments(shineibundle);
        Bundle shiwaibundle = new Bundle();
        shiwaibundle.putString("template_id", "2");
        shiwai.setArguments(shiwaibundle);
        fragments.add(shinei);
        fragments.add(shiwai);
        jianChaAdapter = new JianChaAdapter(getSupportFragmentManager());
        vp_tongji.setAdapter(jianChaAdapter);
        // The tabs are built from the adapter's page count and getPageTitle, so tab labels come
        // from tab_names.
        tl_tongji.setupWithViewPager(vp_tongji);
    }

    private void bindViews() {
        ll_project = (LinearLayout) findViewById(R.id.ll_project);
        tv_project_name = (TextView) findViewById(R.id.tv_project_name);
        tl_tongji = (TabLayout) findViewById(R.id.tl_tongji);
        vp_tongji = (ViewPager) findViewById(R.id.vp_tongji);
    }

    private void fetchIntent() {

    }

    private class JianChaAdapter extends FragmentPagerAdapter {


        public JianChaAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JianChaTongjiFragment fragment = (JianChaTongjiFragment) super.instantiateItem(container, position);
            // super.instantiateItem can return a fragment the FragmentManager already holds, for
            // example one restored after recreation, instead of the one from getItem. Storing it
            // back keeps fragments pointing at the displayed instance, so changeChildData updates
            // what the user sees.
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tab_names.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Logs each tab title as it is requested.
            UtilLog.e("tag",tab_names.get(position));
            return tab_names.get(position);
        }
    }

}
