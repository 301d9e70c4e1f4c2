/*
 * Shows two BaoYanFragment pages in a MainViewPager, with two header buttons that switch between
 * them. onCreate binds the views before initViewPager runs, because that method uses the bound
 * pager and buttons. The selected button is shown by its selected state and red text, and the
 * other button gets white text. selectedView clears both buttons and then marks the tapped one, so
 * only one button is selected at a time.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含个人、材料两个界面
 */
public class BaoYanActivity extends BaseActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.btn_per_baoyan)
    Button btnPerBaoyan;
    @BindView(R.id.btn_mater_baoyan)
    Button btnMaterBaoyan;
    @BindView(R.id.vp_baoyan)
    MainViewPager vpBaoyan;

    /**
     * The order of this list sets the page indices that onViewClicked passes to setCurrentItem:
     * index 0 is the person page and index 1 is the material page.
     */
    private List<Fragment> mFMList;

    private BaoYanFragmentAdapter baoYanFragmentAdapter;

    public BaoYanActivity() {
        mFMList = new ArrayList<Fragment>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_baoyan, R.id.rl_head,0);
        // This must run before initViewPager, which reads the pager and button fields that it
        // fills.
        ButterKnife.bind(this);
        initViewPager();
    }


    /**
     * 初始化Viewpager
     */
    private void initViewPager() {
        // Both pages use the same fragment class; the material page gets type "2". Page order is set by the add
        // calls below: index 0 is the person page and index 1 is the material page.
        BaoYanFragment baoYanFragmentPerson = new BaoYanFragment();
        BaoYanFragment baoYanFragmentMater = new BaoYanFragment();
        Bundle args = new Bundle();
        args.putString("type", "2");
        baoYanFragmentMater.setArguments(args);

        mFMList.add(baoYanFragmentPerson);
        mFMList.add(baoYanFragmentMater);
        baoYanFragmentAdapter = new BaoYanFragmentAdapter(getSupportFragmentManager(), mFMList);
        vpBaoyan.setAdapter(baoYanFragmentAdapter);
        // The first page is shown when the adapter is set, so the person button starts selected
        // and red to match it.
        btnPerBaoyan.setTextColor(getResources().getColor(R.color.bg_red));
        btnMaterBaoyan.setTextColor(getResources().getColor(R.color.white));
        btnPerBaoyan.setSelected(true);
        btnMaterBaoyan.setSelected(false);
    }


    @OnClick({R.id.iv_back, R.id.btn_per_baoyan, R.id.btn_mater_baoyan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_per_baoyan:
                // The button state changes before the page switch, and both buttons follow the
                // same pattern.
                selectedView(view);
                vpBaoyan.setCurrentItem(0);
                break;
            case R.id.btn_mater_baoyan:
                selectedView(view);
                vpBaoyan.setCurrentItem(1);
                break;
        }
    }

    /**
     * view选中状态
     *
     * @param view
     */
    private void selectedView(View view) {
        // Clearing both buttons first leaves exactly one selected, whichever one was tapped.
        clearButtonSeclected();
        view.setSelected(true);
        ((Button) view).setTextColor(getResources().getColor(R.color.bg_red));
    }

    /**
     * 取消所有选中状态
     */
    private void clearButtonSeclected() {
        btnPerBaoyan.setSelected(false);
        btnMaterBaoyan.setSelected(false);
        btnPerBaoyan.setTextColor(getResources().getColor(R.color.white));
        btnMaterBaoyan.setTextColor(getResources().getColor(R.color.white));
    }

}
