/*
 * Connects UnJiaodiListActivity's annotated fields to views in the given source view and routes
 * clicks on rl_content to onViewClicked, then undoes both in unbind. The constructor throws if a
 * required id is missing or has the wrong type, and a second unbind throws IllegalStateException.
 */
package com.mellezo.ejianli.ui.jiaodi;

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

public class UnJiaodiListActivity_ViewBinding<T extends UnJiaodiListActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the click listener from the same view.
     */
    private View view2131624107;

    @UiThread
    public UnJiaodiListActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.xlvBase = Utils.findRequiredViewAsType(source, R.id.xlv_base, "field 'xlvBase'", XListView.class);
        target.tvNoDataBaseXlistview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_xlistview, "field 'tvNoDataBaseXlistview'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.rl_content, "field 'rlContent' and method 'onViewClicked'");
        target.rlContent = Utils.castView(view, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
        view2131624107 = view;
        // DebouncingOnClickListener drops repeat clicks that follow too closely, so onViewClicked
        // runs once for a quick burst.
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

        view2131624107.setOnClickListener(null);
        view2131624107 = null;

        // Clearing target last marks the binding as released, which is what the null check above
        // tests.
        this.target = null;
    }
}
