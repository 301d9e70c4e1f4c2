/*
 * Fills the annotated view fields of a PostNameListActivity with views found by id under a source
 * view, and clears them again on unbind. The binding holds its target until unbind, and unbind may
 * run only once.
 */
package com.mellezo.ejianli.fragment;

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

public class PostNameListActivity_ViewBinding<T extends PostNameListActivity> implements Unbinder {
	protected T target;

	@UiThread
	public PostNameListActivity_ViewBinding(T target, View source) {
		this.target = target;

		// findRequiredViewAsType throws an exception that names the field if the id is missing or
		// has another view type, so a layout without one of these views stops binding here.
		target.btConfirmBaseListview = Utils.findRequiredViewAsType(source, R.id.bt_confirm_base_listview, "field 'btConfirmBaseListview'", Button.class);
		target.baseListview = Utils.findRequiredViewAsType(source, R.id.lv_base_listview, "field 'baseListview'", ListView.class);
		target.pbBaseListview = Utils.findRequiredViewAsType(source, R.id.pb_base_listview, "field 'pbBaseListview'", ProgressBar.class);
		target.tvNoDataBaseListview = Utils.findRequiredViewAsType(source, R.id.tv_no_data_base_listview, "field 'tvNoDataBaseListview'", TextView.class);
		target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// A second unbind finds target already null and throws instead of clearing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.btConfirmBaseListview = null;
		target.baseListview = null;
		target.pbBaseListview = null;
		target.tvNoDataBaseListview = null;
		target.rlContent = null;

		// Dropping the reference marks this binding as cleared and releases the activity.
		this.target = null;
	}
}
