/*
 * Connects CommonProApplyActivity's five annotated view fields to views inside a source view, and
 * clears them again on unbind. The constructor resolves each id with Utils.findRequiredViewAsType,
 * which fails when a view is missing or of the wrong type. unbind nulls every field and drops the
 * target reference.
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
import butterknife.internal.Utils;

import com.mellezo.R;

public class CommonProApplyActivity_ViewBinding<T extends CommonProApplyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CommonProApplyActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.btConfirmBaseListview = Utils.findRequiredViewAsType(source, R.id.bt_confirm_base_listview, "field 'btConfirmBaseListview'", Button.class);
    target.baseListview = Utils.findRequiredViewAsType(source, R.id.lv_base_listview, "field 'baseListview'", ListView.class);
    target.pbBaseListview = Utils.findRequiredViewAsType(source, R.id.pb_base_listview, "field 'pbBaseListview'", ProgressBar.class);
    target.noDataBaseListview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_listview, "field 'noDataBaseListview'", TextView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btConfirmBaseListview = null;
    target.baseListview = null;
    target.pbBaseListview = null;
    target.noDataBaseListview = null;
    target.rlContent = null;

    this.target = null;
  }
}
