/*
 * Binds OwnProApplyActivity's annotated fields to views found in the given source view, routes
 * clicks to onViewClicked, and undoes both in unbind. Utils.findRequiredView and
 * findRequiredViewAsType throw when a view is missing or has another type, and name the field in
 * the message. The four clickable views are kept in view2131625191, view2131624120, view2131625190
 * and view2131625192, so that their listeners can be cleared later.
 */
package com.mellezo.ejianli.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

public class OwnProApplyActivity_ViewBinding<T extends OwnProApplyActivity> implements Unbinder {
  /**
   * Held until unbind sets it to null; a later unbind then finds null and throws.
   */
  protected T target;

  private View view2131625191;

  private View view2131624120;

  private View view2131625190;

  private View view2131625192;

  @UiThread
  public OwnProApplyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.applyer = Utils.findRequiredViewAsType(source, R.id.tv_applyer, "field 'applyer'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'companyName'", TextView.class);
    target.postName = Utils.findRequiredViewAsType(source, R.id.tv_post_name, "field 'postName'", TextView.class);
    // Each of the four clickable views gets a DebouncingOnClickListener that forwards to the same
    // onViewClicked, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.bt_select_pro, "field 'selectPro' and method 'onViewClicked'");
    target.selectPro = Utils.castView(view, R.id.bt_select_pro, "field 'selectPro'", Button.class);
    view2131625191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_affirm_apply, "field 'affirmApply' and method 'onViewClicked'");
    target.affirmApply = Utils.castView(view, R.id.bt_affirm_apply, "field 'affirmApply'", Button.class);
    view2131624120 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_apply_list, "field 'llApplyList' and method 'onViewClicked'");
    target.llApplyList = Utils.castView(view, R.id.ll_apply_list, "field 'llApplyList'", RelativeLayout.class);
    view2131625190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.applyPostName = Utils.findRequiredViewAsType(source, R.id.tv_apply_post_name, "field 'applyPostName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_delete_apply, "field 'deleteApply' and method 'onViewClicked'");
    target.deleteApply = Utils.castView(view, R.id.iv_delete_apply, "field 'deleteApply'", ImageView.class);
    view2131625192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tv1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv1'", TextView.class);
    target.tvApplyStatus = Utils.findRequiredViewAsType(source, R.id.tv_apply_status, "field 'tvApplyStatus'", TextView.class);
    // view_1 and view1 are bound as plain View, so no type check is made for them.
    target.view_1 = Utils.findRequiredView(source, R.id.view_1, "field 'view_1'");
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws IllegalStateException instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.applyer = null;
    target.companyName = null;
    target.postName = null;
    target.selectPro = null;
    target.affirmApply = null;
    target.llApplyList = null;
    target.applyPostName = null;
    target.deleteApply = null;
    target.tv1 = null;
    target.tvApplyStatus = null;
    target.view_1 = null;
    target.view1 = null;

    // Listeners are removed so the views no longer call back into the activity after unbinding.
    view2131625191.setOnClickListener(null);
    view2131625191 = null;
    view2131624120.setOnClickListener(null);
    view2131624120 = null;
    view2131625190.setOnClickListener(null);
    view2131625190 = null;
    view2131625192.setOnClickListener(null);
    view2131625192 = null;

    this.target = null;
  }
}
