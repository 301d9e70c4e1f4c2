/*
 * Binds the approval detail screen's views into its target's fields and sends clicks on the agree,
 * reject, post and project views to target.onViewClicked. The constructor looks up each view by id
 * in source and fails at once if a required view is missing or has the wrong type. It keeps the
 * four clickable views so that unbind can remove their listeners. unbind clears every bound field
 * and listener and then drops the target, so a second call throws.
 */
package com.mellezo.ejianli.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

/**
 * Binds the approval detail's views and routes the project, post, agree and reject clicks to
 * onViewClicked; unbind() undoes both.
 */
public class ApproveDetailActivity_ViewBinding<T extends ApproveDetailActivity> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which uses that null to detect a repeat call.
   */
  protected T target;

  /**
   * Kept only so that unbind can detach the listener; the target's own field is cleared
   * separately.
   */
  private View btAffirmApplyView;

  private View btCancelApplyView;

  private View btProPostnameView;

  private View tvSelectProNameView;

  @UiThread
  public ApproveDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description strings appear only in the error thrown when a view is missing or has the
    // wrong type.
    target.applyer = Utils.findRequiredViewAsType(source, R.id.tv_applyer, "field 'applyer'", TextView.class);
    target.companyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'companyName'", TextView.class);
    target.postName = Utils.findRequiredViewAsType(source, R.id.tv_post_name, "field 'postName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_affirm_apply, "field 'btAffirmApply' and method 'onViewClicked'");
    target.btAffirmApply = Utils.castView(view, R.id.bt_affirm_apply, "field 'btAffirmApply'", Button.class);
    btAffirmApplyView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handed on,
    // so a quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_cancel_apply, "field 'btCancelApply' and method 'onViewClicked'");
    target.btCancelApply = Utils.castView(view, R.id.bt_cancel_apply, "field 'btCancelApply'", Button.class);
    btCancelApplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // view1 and view2 are bound as plain View, with no cast.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'textView2'", TextView.class);
    target.tvProPostname = Utils.findRequiredViewAsType(source, R.id.tv_pro_postname, "field 'tvProPostname'", TextView.class);
    target.tvApprover = Utils.findRequiredViewAsType(source, R.id.tv_approver, "field 'tvApprover'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_pro_postname, "field 'btProPostname' and method 'onViewClicked'");
    target.btProPostname = Utils.castView(view, R.id.bt_pro_postname, "field 'btProPostname'", Button.class);
    btProPostnameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.textView5 = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'textView5'", TextView.class);
    // Bound by the id tv_select_pro but stored in tvSelectProName.
    view = Utils.findRequiredView(source, R.id.tv_select_pro, "field 'tvSelectProName' and method 'onViewClicked'");
    target.tvSelectProName = Utils.castView(view, R.id.tv_select_pro, "field 'tvSelectProName'", TextView.class);
    tvSelectProNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textView3 = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'textView3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws here instead of failing on a null view below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.applyer = null;
    target.companyName = null;
    target.postName = null;
    target.btAffirmApply = null;
    target.btCancelApply = null;
    target.view1 = null;
    target.textView2 = null;
    target.tvProPostname = null;
    target.tvApprover = null;
    target.btProPostname = null;
    target.view2 = null;
    target.textView5 = null;
    target.tvSelectProName = null;
    target.textView3 = null;

    // Listeners are removed before the views are dropped, so the views no longer keep the target
    // reachable.
    btAffirmApplyView.setOnClickListener(null);
    btAffirmApplyView = null;
    btCancelApplyView.setOnClickListener(null);
    btCancelApplyView = null;
    btProPostnameView.setOnClickListener(null);
    btProPostnameView = null;
    tvSelectProNameView.setOnClickListener(null);
    tvSelectProNameView = null;

    this.target = null;
  }
}
