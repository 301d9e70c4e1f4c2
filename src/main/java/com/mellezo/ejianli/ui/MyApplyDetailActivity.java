/*
 * Shows the details of one project application. It reads two Serializable extras, "user_info" for
 * the applicant and "my_apply_detail" for the application, after ButterKnife has bound the views.
 * The status number selects the label and colour, and the applicant and project fields are filled
 * from the extras.
 */
package com.mellezo.ejianli.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellezo.R;
import com.mellezo.ejianli.bean.GetMeInfo;
import com.mellezo.ejianli.bean.ProApplyResultBean;

public class MyApplyDetailActivity extends BaseActivity {
    @BindView(R.id.tv_apply_status)
    TextView tvApplyStatus;
    @BindView(R.id.view_1)
    View view_1;
    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.tv_1)
    TextView tv1;
    @BindView(R.id.iv_delete_apply)
    ImageView deleteApply;
    @BindView(R.id.tv_apply_post_name)
    TextView applyPostName;
    @BindView(R.id.ll_apply_list)
    RelativeLayout llApplyList;
    @BindView(R.id.tv_applyer)
    TextView applyer;
    @BindView(R.id.tv_company_name)
    TextView companyName;
    @BindView(R.id.tv_post_name)
    TextView postName;
    @BindView(R.id.tv_select_pro)
    TextView selectPro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.my_apply_detail);
        // Binding must happen before initDataShow, because it assigns every annotated field used
        // there.
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.project_apply));
        initDataShow();
    }

    private void initDataShow() {
        GetMeInfo.GetMeInfoMsg.GetMeInfoUser userInfo = (GetMeInfo.GetMeInfoMsg.GetMeInfoUser) getIntent().getSerializableExtra("user_info");
        ProApplyResultBean.MsgBean.ApplysBean myApplyDetail = (ProApplyResultBean.MsgBean.ApplysBean) getIntent().getSerializableExtra("my_apply_detail");
        // Without the application extra the screen stays as the layout defines it, even when
        // user_info is present.
        if(myApplyDetail!=null){
            // Statuses 0, 1 and 3 each set their own label and colour; any other value, such as 2,
            // leaves the layout's default text.
            if (myApplyDetail.getStatus() == 0) {
                tvApplyStatus.setText(getString(R.string.wait_examine01));
                tvApplyStatus.setTextColor(getResources().getColor(R.color.orange_ff9b42));
            }else if(1==myApplyDetail.getStatus()){
                tvApplyStatus.setText(getString(R.string.pass_examine01));
                tvApplyStatus.setTextColor(getResources().getColor(R.color.green_ff9b42));
            }else if(3==myApplyDetail.getStatus()){
                tvApplyStatus.setText(getString(R.string.failed_examine01));
                tvApplyStatus.setTextColor(getResources().getColor(R.color.blue_3aace9));
            }
            // Applicant name, unit name and title are filled only when user_info was passed; the
            // project name is filled in every case.
            if (userInfo != null) {
                applyer.setText(userInfo.getName());
                companyName.setText(userInfo.getUnit_name());
                postName.setText(userInfo.title);
            }
            selectPro.setText(myApplyDetail.getPg_name());
        }

    }
}
