/*
 * Shows approval items in a three-page pager, one list fragment per approval status, switched by a
 * three-button radio group. onCreate sets the layout, binds the annotated views through
 * ButterKnife, wires the back icon to finish, and only then calls getData, which needs those
 * views. getData builds the status list and a matching fragment list in the same order, hands both
 * to the pager adapter and selects the first tab. onCheckedChanged maps the checked button to
 * pager index 0, 1 or 2 and keeps only that button marked selected.
 */
package com.mellezo.ejianli.ui.personnel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellezo.R;
import com.mellezo.ejianli.adapter.FragmentViewPagerAdapter;
import com.mellezo.ejianli.bean.KeyValueBean;
import com.mellezo.ejianli.fragment.ApproveProListFragment;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.view.Content_NoSccrollViewPager;

import java.util.ArrayList;

public class ApproveManageActivity01 extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Filled by ApproveManageActivity01_ViewBinding during ButterKnife.bind, so these stay null
     * until onCreate has bound them and become null again after unbind.
     */
    @BindView(R.id.iv_base_left1)
    ImageView ivBaseLeft1;
    @BindView(R.id.tv_base_title)
    TextView tvBaseTitle;
    @BindView(R.id.rb_wait_approve)
    RadioButton rbWaitApprove;
    @BindView(R.id.rb_failed_approve)
    RadioButton rbFailedApprove;
    @BindView(R.id.rb_pass_approve)
    RadioButton rbPassApprove;
    @BindView(R.id.rg_main)
    RadioGroup rgTab;
    @BindView(R.id.vp_viewPager)                       //装载Fragment的容器
            Content_NoSccrollViewPager vpViewPager;
    @BindView(R.id.ll_approve_content)
    LinearLayout llApproveContent;
    @BindView(R.id.activity_approve_manage01)
    LinearLayout activityApproveManage01;
    private FragmentViewPagerAdapter mFragmentAdapter;

    /**
     * Kept in the same order as mApproveStatusList, so fragment i shows status i and pager index
     * i.
     */
    private ArrayList<Fragment> mFragmentList;
    private ArrayList<KeyValueBean> mApproveStatusList;
    private ArrayList<BaseFragment> list;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind looks the ids up in the activity's views, so it runs after setViewLoad
        // has been given the layout.
        setViewLoad(R.layout.activity_approve_manage01,  R.id.ll_title, R.id.ll_approve_content);

        ButterKnife.bind(this);
        // The back icon gets its own listener, so its clicks finish the screen without passing
        // through onClick below.
        ivBaseLeft1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG","审批管理的返回点击");
                finish();
            }
        });

        // Must follow bind, because getData uses vpViewPager and rgTab.
        getData();
    }


    /**
     * Adds nothing of its own and passes every click to BaseActivity.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    /**
     * The status code is not the page index: page 0 carries code 0 (waiting), page 1 carries code
     * 3 (rejected), page 2 carries code 1 (passed).
     */
    private void getData() {

        mApproveStatusList = new ArrayList<KeyValueBean>();

        mApproveStatusList.add(new KeyValueBean(0, "待审批"));
        mApproveStatusList.add(new KeyValueBean(3, "已驳回"));
        mApproveStatusList.add(new KeyValueBean(1, "已通过"));
        Log.e("TAG","approve--mApproveStatusList.size()--"+mApproveStatusList.size());

        mFragmentList = new ArrayList<>();



        for(int i = 0; i < mApproveStatusList.size(); i++){
            Log.e("TAG","approve--mApproveStatusList-Bean"+mApproveStatusList.get(i).toString());
            // Each fragment is built from the bean at the same index, so page order follows the
            // add order above.
            mFragmentList.add(new ApproveProListFragment().newInstance(mApproveStatusList.get(i)));
        }
        // The adapter receives both lists; they must stay the same length and order.
        mFragmentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), mFragmentList, mApproveStatusList);
        vpViewPager.setAdapter(mFragmentAdapter);
        Log.i("My_fragment", "执行到此处");
        // The listener is registered before check, so the initial check goes through
        // onCheckedChanged whenever it changes the checked id.
        rgTab.setOnCheckedChangeListener(this);
        rgTab.check(R.id.rb_wait_approve);
        // Runs after check, so the group ends up selected even though the callback clears its
        // selected state.
        rgTab.setSelected(true);
        rgTab.setBackgroundResource(R.drawable.com_tab_red);
        // Sets page 0 directly, so the first page matches the default tab whether or not the
        // callback ran.
        vpViewPager.setCurrentItem(0);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Scans the children for the checked one instead of using checkedId; every child must be a
        // RadioButton or the cast throws.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton rb = (RadioButton) group.getChildAt(i);
            if (rb.isChecked()) {
                switch (rb.getId()) {

                    case R.id.rb_wait_approve:
                        // Each case clears the group's selected flag and marks only its own
                        // button, so exactly one button is shown as selected.
                        rgTab.setSelected(false);
                        rbWaitApprove.setSelected(true);
                        rbFailedApprove.setSelected(false);
                        rbPassApprove.setSelected(false);

                        vpViewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_failed_approve:
                        rgTab.setSelected(false);
                        rbWaitApprove.setSelected(false);
                        rbFailedApprove.setSelected(true);
                        rbPassApprove.setSelected(false);

                        // Index 1 is the rejected page, built from the bean with code 3.
                        vpViewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_pass_approve:
                        rgTab.setSelected(false);
                        rbWaitApprove.setSelected(false);
                        rbFailedApprove.setSelected(false);
                        rbPassApprove.setSelected(true);

                        vpViewPager.setCurrentItem(2);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
