/*
 * Fills the list screen's view fields from the source view by id and hooks four views to the
 * screen's onViewClicked, each call receiving the clicked view. The four clickable views are kept
 * here so that unbind can take their listeners off; unbind then nulls the screen's fields and its
 * own target. Construction and unbind must pair one to one, since a second unbind finds target
 * null and throws.
 */
package com.mellezo.ejianli.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

/**
 * Binds the list screen's views and routes the four clickable views to onViewClicked; unbind()
 * undoes both.
 */
public class ProApplyListActivity_ViewBinding<T extends ProApplyListActivity> implements Unbinder {
  /**
   * Set to null by unbind; that null is how a repeated unbind is caught.
   */
  protected T target;

  /**
   * The four fields below hold the clicked views only so their listeners can be cleared later; the
   * back and title views have no field on the screen, so these are their only references here.
   */
  private View btConfirmBaseListviewView;

  private View pbBaseListviewView;

  private View ivBackView;

  private View tvTitleBaseListviewView;

  @UiThread
  public ProApplyListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup throws with the quoted field name when the id is missing or the view has another
    // type.
    target.baseListview = Utils.findRequiredViewAsType(source, R.id.lv_base_listview, "field 'baseListview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.bt_confirm_base_listview, "field 'btConfirmBaseListview' and method 'onViewClicked'");
    target.btConfirmBaseListview = Utils.castView(view, R.id.bt_confirm_base_listview, "field 'btConfirmBaseListview'", Button.class);
    btConfirmBaseListviewView = view;
    // The debouncing listener drops a click that arrives before an earlier one has been handled,
    // so a double tap runs onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The progress bar is clickable too; onViewClicked gets the view itself and can tell the four
    // apart by it.
    view = Utils.findRequiredView(source, R.id.pb_base_listview, "field 'pbBaseListview' and method 'onViewClicked'");
    target.pbBaseListview = Utils.castView(view, R.id.pb_base_listview, "field 'pbBaseListview'", ProgressBar.class);
    pbBaseListviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
    target.noDataBaseListview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_listview, "field 'noDataBaseListview'", TextView.class);
    // Bound for the click only; the screen has no field for this view.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title_base_listview, "method 'onViewClicked'");
    tvTitleBaseListviewView = view;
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

    target.baseListview = null;
    target.btConfirmBaseListview = null;
    target.pbBaseListview = null;
    target.rlContent = null;
    target.noDataBaseListview = null;

    // Listeners come off before the references go, so these views stop calling into the screen.
    btConfirmBaseListviewView.setOnClickListener(null);
    btConfirmBaseListviewView = null;
    pbBaseListviewView.setOnClickListener(null);
    pbBaseListviewView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    tvTitleBaseListviewView.setOnClickListener(null);
    tvTitleBaseListviewView = null;

    this.target = null;
  }
}
