/*
 * Connects YanShouAddProActivity's annotated fields to views inside the given source view, and
 * sends clicks on the project picker, fail and pass buttons to onViewClicked. unbind undoes both.
 * Every lookup is required, so ButterKnife's Utils reports the quoted field description when a
 * view is absent.
 */
package com.mellezo.ejianli.ui.yanshou;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;

public class YanShouAddProActivity_ViewBinding<T extends YanShouAddProActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are kept here so unbind can detach their listeners after the
   * target's fields have been set to null.
   */
  private View view2131624435;

  private View view2131624748;

  private View view2131624749;

  @UiThread
  public YanShouAddProActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // tvProName gets no click handler; only the three buttons receive listeners.
    target.tvProName = Utils.findRequiredViewAsType(source, R.id.tv_pro_name, "field 'tvProName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_pro_name, "field 'btProName' and method 'onViewClicked'");
    target.btProName = Utils.castView(view, R.id.bt_pro_name, "field 'btProName'", Button.class);
    view2131624435 = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so a fast double tap reaches
    // onViewClicked once.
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
    view = Utils.findRequiredView(source, R.id.bt_no_pass, "field 'btNoPass' and method 'onViewClicked'");
    target.btNoPass = Utils.castView(view, R.id.bt_no_pass, "field 'btNoPass'", Button.class);
    view2131624748 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_pass, "field 'btPass' and method 'onViewClicked'");
    target.btPass = Utils.castView(view, R.id.bt_pass, "field 'btPass'", Button.class);
    view2131624749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llConfirm = Utils.findRequiredViewAsType(source, R.id.ll_confirm, "field 'llConfirm'", LinearLayout.class);
    target.tvIsPass = Utils.findRequiredViewAsType(source, R.id.tv_is_pass, "field 'tvIsPass'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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
    target.btNoPass = null;
    target.btPass = null;
    target.llConfirm = null;
    target.tvIsPass = null;

    // The listeners are removed through the saved views because the target's fields are already
    // null; this drops the references the listeners hold back to the target.
    view2131624435.setOnClickListener(null);
    view2131624435 = null;
    view2131624748.setOnClickListener(null);
    view2131624748 = null;
    view2131624749.setOnClickListener(null);
    view2131624749 = null;

    this.target = null;
  }
}
