/*
 * Looks up the back button, two tab buttons and the pager by id in the source view, stores them in
 * the screen's fields, and sends clicks on the three buttons to onViewClicked with the clicked
 * view. unbind clears the listeners through the views kept here, nulls the fields and the target,
 * and throws if the bindings were already cleared.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;
import com.mellezo.ejianli.view.MainViewPager;

/**
 * Binds the back button, the two tab buttons and the pager, and routes the three clicks to
 * onViewClicked; unbind() undoes both.
 */
public class BaoYanActivity_ViewBinding<T extends BaoYanActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can reach the three clicked views.
   */
  private View ivBackView;

  private View btnPerBaoyanView;

  private View btnMaterBaoyanView;

  @UiThread
  public BaoYanActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when the id is absent; the cast then checks
    // the type.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    // Debounced: a click that comes while an earlier one is still pending is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_per_baoyan, "field 'btnPerBaoyan' and method 'onViewClicked'");
    target.btnPerBaoyan = Utils.castView(view, R.id.btn_per_baoyan, "field 'btnPerBaoyan'", Button.class);
    btnPerBaoyanView = view;
    // All three buttons share one method, which tells them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mater_baoyan, "field 'btnMaterBaoyan' and method 'onViewClicked'");
    target.btnMaterBaoyan = Utils.castView(view, R.id.btn_mater_baoyan, "field 'btnMaterBaoyan'", Button.class);
    btnMaterBaoyanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The pager is only bound, not clicked, so no view is kept for it.
    target.vpBaoyan = Utils.findRequiredViewAsType(source, R.id.vp_baoyan, "field 'vpBaoyan'", MainViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivBack = null;
    target.btnPerBaoyan = null;
    target.btnMaterBaoyan = null;
    target.vpBaoyan = null;

    // Removing the listeners keeps a click after unbind from reaching a screen whose fields are
    // now null.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    btnPerBaoyanView.setOnClickListener(null);
    btnPerBaoyanView = null;
    btnMaterBaoyanView.setOnClickListener(null);
    btnMaterBaoyanView = null;

    this.target = null;
  }
}
