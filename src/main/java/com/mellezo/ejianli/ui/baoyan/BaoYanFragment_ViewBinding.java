/*
 * Binds the fragment's search field, search button and expandable list by id and sends clicks on
 * the search button to onViewClicked; unbind clears the three fields and the listener and refuses
 * a second call.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mellezo.R;
import com.mellezo.ejianli.view.search.SearchClearEditText;

/**
 * Binds the search box, the search button and the grouped list, and routes the search click to
 * onViewClicked; unbind() undoes both.
 */
public class BaoYanFragment_ViewBinding<T extends BaoYanFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can take the listener off.
   */
  private View tvSearchView;

  @UiThread
  public BaoYanFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.etClear = Utils.findRequiredViewAsType(source, R.id.et_clear, "field 'etClear'", SearchClearEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_search, "field 'tvSearch' and method 'onViewClicked'");
    target.tvSearch = Utils.castView(view, R.id.tv_search, "field 'tvSearch'", TextView.class);
    tvSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // No argument is passed, since the search button is the only clickable view here.
        target.onViewClicked();
      }
    });
    target.elvList = Utils.findRequiredViewAsType(source, R.id.elv_list, "field 'elvList'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etClear = null;
    target.tvSearch = null;
    target.elvList = null;

    // Removing the listener stops a later click from reaching the fragment after its fields are
    // nulled.
    tvSearchView.setOnClickListener(null);
    tvSearchView = null;

    this.target = null;
  }
}
