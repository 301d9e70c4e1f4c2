/*
 * Wires the ll_approve view in ApproveProListFragment's layout to its onViewClicked method, and
 * removes that wiring in unbind.
 */
package com.mellezo.ejianli.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

public class ApproveProListFragment_ViewBinding<T extends ApproveProListFragment> implements Unbinder {
  protected T target;

  private View view2131625170;

  @UiThread
  public ApproveProListFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the source has no ll_approve, and the message names the method
    // that needed it.
    view = Utils.findRequiredView(source, R.id.ll_approve, "method 'onViewClicked'");
    view2131625170 = view;
    // DebouncingOnClickListener ignores quick repeat taps, so onViewClicked runs once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end, so a second call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131625170.setOnClickListener(null);
    view2131625170 = null;

    this.target = null;
  }
}
