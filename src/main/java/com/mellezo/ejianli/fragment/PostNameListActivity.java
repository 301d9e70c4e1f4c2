/*
 * Screen on a shared list layout with a confirm button, a list, a progress bar, a no-data text and
 * a content area. ButterKnife binds these views into the annotated fields.
 */
package com.mellezo.ejianli.fragment;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.easemob.easeui.model.EaseDefaultEmojiconDatas;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;

public class PostNameListActivity extends BaseActivity{
	@BindView(R.id.bt_confirm_base_listview)
	Button btConfirmBaseListview;
	@BindView(R.id.lv_base_listview)
	ListView baseListview;
	@BindView(R.id.pb_base_listview)
	ProgressBar pbBaseListview;
	@BindView(R.id.tv_no_data_base_listview)
	TextView tvNoDataBaseListview;
	@BindView(R.id.rl_content)
	RelativeLayout rlContent;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_listview);
		// Binding has to follow setViewTitleAndLoad, because the views are looked up in the layout
		// it sets.
		ButterKnife.bind(PostNameListActivity.this);
		setBaseTitle(getString(R.string.my_approve));
		bindListener();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the foreground, not only once at creation.
		EaseDefaultEmojiconDatas.getData();
	}

	private void bindListener() {

	}
}
