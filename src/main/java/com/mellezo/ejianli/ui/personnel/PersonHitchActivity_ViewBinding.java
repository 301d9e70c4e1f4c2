/*
 * ButterKnife binding for PersonHitchActivity. The constructor looks up five views in source and
 * assigns them to the activity's fields, failing if an id is missing or has the wrong type. It
 * also routes rl_content clicks to onViewClicked through a debouncing listener. unbind nulls those
 * fields and detaches the listener, and a second unbind throws IllegalStateException.
 */
package com.mellezo.ejianli.ui.personnel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;
import com.mellezo.ejianli.view.MySwipeListView;

public class PersonHitchActivity_ViewBinding<T extends PersonHitchActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View rlContentView;

  @UiThread
  public PersonHitchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.btConfirmBaseListview = Utils.findRequiredViewAsType(source, R.id.bt_confirm_base_listview, "field 'btConfirmBaseListview'", Button.class);
    target.slv = Utils.findRequiredViewAsType(source, R.id.slv_base_swipelistview, "field 'slv'", MySwipeListView.class);
    target.pbBaseListview = Utils.findRequiredViewAsType(source, R.id.pb_base_listview, "field 'pbBaseListview'", ProgressBar.class);
    target.tvNoDataBaseListview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_listview, "field 'tvNoDataBaseListview'", TextView.class);
    // The view is looked up once and used both for the rlContent field and for the click listener.
    view = Utils.findRequiredView(source, R.id.rl_content, "field 'rlContent' and method 'onViewClicked'");
    target.rlContent = Utils.castView(view, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    rlContentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btConfirmBaseListview = null;
    target.slv = null;
    target.pbBaseListview = null;
    target.tvNoDataBaseListview = null;
    target.rlContent = null;

    rlContentView.setOnClickListener(null);
    rlContentView = null;

    this.target = null;
  }
}
