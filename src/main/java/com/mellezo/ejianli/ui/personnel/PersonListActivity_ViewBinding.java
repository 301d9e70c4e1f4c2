/*
 * Connects PersonListActivity's annotated fields to the views of the inflated layout and sends
 * taps on rl_content to onViewClicked. The constructor fills the fields from source. unbind nulls
 * them and removes the click listener, and it can run only once: a second call throws
 * IllegalStateException.
 */
package com.mellezo.ejianli.ui.personnel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;
import com.mellezo.ejianli.view.XListView;

public class PersonListActivity_ViewBinding<T extends PersonListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the listener set on it.
   */
  private View rlContentView;

  @UiThread
  public PersonListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.xlvBase = Utils.findRequiredViewAsType(source, R.id.xlv_base, "field 'xlvBase'", XListView.class);
    target.tvNoDataBaseXlistview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_xlistview, "field 'tvNoDataBaseXlistview'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_content, "field 'rlContent' and method 'onViewClicked'");
    target.rlContent = Utils.castView(view, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    rlContentView = view;
    // The debouncing listener drops rapid repeat taps before it calls onViewClicked.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.xlvBase = null;
    target.tvNoDataBaseXlistview = null;
    target.rlContent = null;

    // Clearing the listener first means the view no longer refers to the target after unbind.
    rlContentView.setOnClickListener(null);
    rlContentView = null;

    this.target = null;
  }
}
