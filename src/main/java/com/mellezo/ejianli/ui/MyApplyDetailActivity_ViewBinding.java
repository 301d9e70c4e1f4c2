/*
 * ButterKnife binding for MyApplyDetailActivity. The constructor looks up each annotated view by
 * id in the source view and assigns it to the target's package-visible field. unbind clears those
 * fields and then the target.
 */
package com.mellezo.ejianli.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellezo.R;

public class MyApplyDetailActivity_ViewBinding<T extends MyApplyDetailActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MyApplyDetailActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception naming the field when the id is missing
        // or the view has another type, so the layout must contain all of these ids.
        target.applyer = Utils.findRequiredViewAsType(source, R.id.tv_applyer, "field 'applyer'", TextView.class);
        target.companyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'companyName'", TextView.class);
        target.postName = Utils.findRequiredViewAsType(source, R.id.tv_post_name, "field 'postName'", TextView.class);
        target.selectPro = Utils.findRequiredViewAsType(source, R.id.tv_select_pro, "field 'selectPro'", TextView.class);
        target.llApplyList = Utils.findRequiredViewAsType(source, R.id.ll_apply_list, "field 'llApplyList'", RelativeLayout.class);
        target.applyPostName = Utils.findRequiredViewAsType(source, R.id.tv_apply_post_name, "field 'applyPostName'", TextView.class);
        target.deleteApply = Utils.findRequiredViewAsType(source, R.id.iv_delete_apply, "field 'deleteApply'", ImageView.class);
        target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
        target.tvApplyStatus = Utils.findRequiredViewAsType(source, R.id.tv_apply_status, "field 'tvApplyStatus'", TextView.class);
        // These two fields are declared as plain View, so no type check or cast is needed.
        target.view_1 = Utils.findRequiredView(source, R.id.view_1, "field 'view_1'");
        target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Each field is set to null so that the activity no longer holds its views after
        // unbinding.
        target.applyer = null;
        target.companyName = null;
        target.postName = null;
        target.selectPro = null;
        target.llApplyList = null;
        target.applyPostName = null;
        target.deleteApply = null;
        target.tv1 = null;
        target.tvApplyStatus = null;
        target.view_1 = null;
        target.view1 = null;

        this.target = null;
    }
}
