/*
 * Finds three views by id in the given source view, casts each to its field's type and assigns it
 * to the target activity. unbind sets those fields to null and drops the target.
 */
package com.mellezo.ejianli.ui.personnel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellezo.R;

/**
 * Binds the post adjustment list's three views; unbind() clears them.
 */
public class AdjustPostActivity_ViewBinding<T extends AdjustPostActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AdjustPostActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error.
    target.lvBaseListview = Utils.findRequiredViewAsType(source, R.id.lv_base_listview, "field 'lvBaseListview'", ListView.class);
    target.tvNoDataBaseXlistview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_xlistview, "field 'tvNoDataBaseXlistview'", TextView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvBaseListview = null;
    target.tvNoDataBaseXlistview = null;
    target.rlContent = null;

    this.target = null;
  }
}
