/*
 * Binds the detail screen's text and image fields by id from the source view and makes the
 * validity-date row call onViewClicked, which takes no argument because the row is the only
 * clickable view. unbind nulls the six fields, takes the listener off the row, and throws if it
 * runs a second time.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

/**
 * Binds the worker's detail views and routes the validity-date row's click to onViewClicked;
 * unbind() undoes both.
 */
public class BaoYanDetailActicity_ViewBinding<T extends BaoYanDetailActicity> implements Unbinder {
  protected T target;

  /**
   * The row is kept only so that unbind can clear its listener.
   */
  private View llYouxiaotimeView;

  @UiThread
  public BaoYanDetailActicity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvGzname = Utils.findRequiredViewAsType(source, R.id.tv_gzname, "field 'tvGzname'", TextView.class);
    target.tvZhenghao = Utils.findRequiredViewAsType(source, R.id.tv_zhenghao, "field 'tvZhenghao'", TextView.class);
    target.ivRili = Utils.findRequiredViewAsType(source, R.id.iv_rili, "field 'ivRili'", ImageView.class);
    target.tvYxtime = Utils.findRequiredViewAsType(source, R.id.tv_yxtime, "field 'tvYxtime'", TextView.class);
    // The lookup fails with the quoted description if the row is missing, and the cast then
    // requires a LinearLayout.
    view = Utils.findRequiredView(source, R.id.ll_youxiaotime, "field 'llYouxiaotime' and method 'onViewClicked'");
    target.llYouxiaotime = Utils.castView(view, R.id.ll_youxiaotime, "field 'llYouxiaotime'", LinearLayout.class);
    llYouxiaotimeView = view;
    // A debounced listener, so a quick second tap on the row is dropped.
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
    // A cleared target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvGzname = null;
    target.tvZhenghao = null;
    target.ivRili = null;
    target.tvYxtime = null;
    target.llYouxiaotime = null;

    llYouxiaotimeView.setOnClickListener(null);
    llYouxiaotimeView = null;

    this.target = null;
  }
}
