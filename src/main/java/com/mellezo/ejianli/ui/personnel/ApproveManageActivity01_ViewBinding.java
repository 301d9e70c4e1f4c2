/*
 * ButterKnife binding that fills the annotated view fields of ApproveManageActivity01 from a root
 * view and clears them again. The constructor looks up each id and fails if a view with that id is
 * absent or of another type. unbind sets all nine fields to null and drops the target, so a second
 * unbind throws.
 */
package com.mellezo.ejianli.ui.personnel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellezo.R;
import com.mellezo.ejianli.view.Content_NoSccrollViewPager;

public class ApproveManageActivity01_ViewBinding<T extends ApproveManageActivity01> implements Unbinder {
    /**
     * Held so unbind can reach the same activity; null once unbind has run.
     */
    protected T target;

    @UiThread
    public ApproveManageActivity01_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field text only appears in the error raised when the view is missing or has
        // the wrong type.
        target.tvBaseTitle = Utils.findRequiredViewAsType(source, R.id.tv_base_title, "field 'tvBaseTitle'", TextView.class);
        target.rbWaitApprove = Utils.findRequiredViewAsType(source, R.id.rb_wait_approve, "field 'rbWaitApprove'", RadioButton.class);
        target.rbFailedApprove = Utils.findRequiredViewAsType(source, R.id.rb_failed_approve, "field 'rbFailedApprove'", RadioButton.class);
        target.rbPassApprove = Utils.findRequiredViewAsType(source, R.id.rb_pass_approve, "field 'rbPassApprove'", RadioButton.class);
        target.rgTab = Utils.findRequiredViewAsType(source, R.id.rg_main, "field 'rgTab'", RadioGroup.class);
        // Lookup order does not matter; every field is filled before the constructor returns.
        target.ivBaseLeft1 = Utils.findRequiredViewAsType(source, R.id.iv_base_left1, "field 'ivBaseLeft1'", ImageView.class);
        target.vpViewPager = Utils.findRequiredViewAsType(source, R.id.vp_viewPager, "field 'vpViewPager'", Content_NoSccrollViewPager.class);
        target.llApproveContent = Utils.findRequiredViewAsType(source, R.id.ll_approve_content, "field 'llApproveContent'", LinearLayout.class);
        target.activityApproveManage01 = Utils.findRequiredViewAsType(source, R.id.activity_approve_manage01, "field 'activityApproveManage01'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvBaseTitle = null;
        target.rbWaitApprove = null;
        target.rbFailedApprove = null;
        target.rbPassApprove = null;
        target.rgTab = null;
        target.ivBaseLeft1 = null;
        target.vpViewPager = null;
        target.llApproveContent = null;
        target.activityApproveManage01 = null;

        // Dropping the reference is what makes any later unbind call throw.
        this.target = null;
    }
}
