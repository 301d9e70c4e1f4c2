/*
 * Connects JiaoDiAddProActivity's annotated fields to views found under the given source view, and
 * routes clicks on the submit and project buttons to the activity's onViewClicked. Both button
 * views are kept so unbind can detach their listeners before clearing every field. After unbind
 * clears the target, a second unbind throws IllegalStateException.
 */
package com.mellezo.ejianli.ui.jiaodi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

public class JiaoDiAddProActivity_ViewBinding<T extends JiaoDiAddProActivity> implements Unbinder {
  protected T target;

  /**
   * Submit button, kept only so unbind can remove its click listener.
   */
  private View view2131624433;

  /**
   * Project-picker button, kept only so unbind can remove its click listener.
   */
  private View view2131624435;

  @UiThread
  public JiaoDiAddProActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bt_submit, "field 'btSubmit' and method 'onViewClicked'");
    target.btSubmit = Utils.castView(view, R.id.bt_submit, "field 'btSubmit'", Button.class);
    view2131624433 = view;
    // DebouncingOnClickListener drops further clicks that arrive before the previous one has been
    // handled, so a quick double tap on submit results in a single onViewClicked call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // tvProName only needs a typed lookup because it has no click handler.
    target.tvProName = Utils.findRequiredViewAsType(source, R.id.tv_pro_name, "field 'tvProName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_pro_name, "field 'btProName' and method 'onViewClicked'");
    target.btProName = Utils.castView(view, R.id.bt_pro_name, "field 'btProName'", Button.class);
    view2131624435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etJiansheName = Utils.findRequiredViewAsType(source, R.id.et_jianshe_name, "field 'etJiansheName'", EditText.class);
    target.etJianshePername = Utils.findRequiredViewAsType(source, R.id.et_jianshe_pername, "field 'etJianshePername'", EditText.class);
    target.etShejiName = Utils.findRequiredViewAsType(source, R.id.et_sheji_name, "field 'etShejiName'", EditText.class);
    target.etShejiPername = Utils.findRequiredViewAsType(source, R.id.et_sheji_pername, "field 'etShejiPername'", EditText.class);
    target.etJianliName = Utils.findRequiredViewAsType(source, R.id.et_jianli_name, "field 'etJianliName'", EditText.class);
    target.etJianliPername = Utils.findRequiredViewAsType(source, R.id.et_jianli_pername, "field 'etJianliPername'", EditText.class);
    target.etShigongName = Utils.findRequiredViewAsType(source, R.id.et_shigong_name, "field 'etShigongName'", EditText.class);
    target.etShigongPername = Utils.findRequiredViewAsType(source, R.id.et_shigong_pername, "field 'etShigongPername'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released, so this call fails instead of
    // clearing them twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btSubmit = null;
    target.tvProName = null;
    target.btProName = null;
    target.etJiansheName = null;
    target.etJianshePername = null;
    target.etShejiName = null;
    target.etShejiPername = null;
    target.etJianliName = null;
    target.etJianliPername = null;
    target.etShigongName = null;
    target.etShigongPername = null;

    // Listeners are detached before the stored views are dropped, so the buttons no longer hold
    // references back to the activity.
    view2131624433.setOnClickListener(null);
    view2131624433 = null;
    view2131624435.setOnClickListener(null);
    view2131624435 = null;

    // Clearing the target last makes any later unbind call fail at the guard above.
    this.target = null;
  }
}
