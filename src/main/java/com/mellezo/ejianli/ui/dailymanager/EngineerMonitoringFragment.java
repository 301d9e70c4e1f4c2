/*
 * Builds a menu of five tappable text items and turns each tap into the start of one activity.
 * initView inflates the layout and makes the fragment itself the click listener of every item, so
 * the ids registered there and the cases in onClick must stay in step. onClick first runs the base
 * class handler, then picks the target activity by the tapped view's id. The fragment keeps no
 * state of its own.
 */
package com.mellezo.ejianli.ui.dailymanager;

import android.content.Intent;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.baoyan.BaoYanActivity;
import com.mellezo.ejianli.ui.jiaodi.JiaoDiActivity;
import com.mellezo.ejianli.ui.jiaodi.JiaoDiProjectListActivity;
import com.mellezo.ejianli.ui.yanshou.YanShouActivity;
import com.mellezo.ejianli.ui.yanshou.YanshouProjectListActivity;

/**
 * 工程过程管控: the menu of the process-control screens, inspection requests (报验), technical
 * disclosures (交底) and completion acceptances (验收). Each screen reads the current project
 * from the saved preferences, so none takes extras.
 */
public class EngineerMonitoringFragment extends BaseFragment {

    /**
     * Takes no arguments, since the fragment has no fields to fill.
     */
    public static EngineerMonitoringFragment newInstance() {
        return new EngineerMonitoringFragment();
    }

    @Override
    public View initView() {
        View view = View.inflate(activity, R.layout.fragment_engineer_monitoring, null);
        view.findViewById(R.id.tv_baoyan_engineer_monitoring).setOnClickListener(this);
        view.findViewById(R.id.tv_jiaodi_engineer_monitoring).setOnClickListener(this);
        view.findViewById(R.id.tv_jiaodi_project_engineer_monitoring).setOnClickListener(this);
        view.findViewById(R.id.tv_yanshou_engineer_monitoring).setOnClickListener(this);
        view.findViewById(R.id.tv_yanshou_project_engineer_monitoring).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The base handler runs for every tap, including ids that match no case below.
        super.onClick(v);
        // An id not listed falls through and starts nothing.
        switch (v.getId()) {
            case R.id.tv_baoyan_engineer_monitoring:
                startActivity(new Intent(activity, BaoYanActivity.class));
                break;
            case R.id.tv_jiaodi_engineer_monitoring:
                startActivity(new Intent(activity, JiaoDiActivity.class));
                break;
            case R.id.tv_jiaodi_project_engineer_monitoring:
                startActivity(new Intent(activity, JiaoDiProjectListActivity.class));
                break;
            case R.id.tv_yanshou_engineer_monitoring:
                startActivity(new Intent(activity, YanShouActivity.class));
                break;
            case R.id.tv_yanshou_project_engineer_monitoring:
                startActivity(new Intent(activity, YanshouProjectListActivity.class));
                break;
        }
    }
}
