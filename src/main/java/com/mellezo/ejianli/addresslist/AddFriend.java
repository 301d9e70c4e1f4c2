/*
 * Screen for adding a friend, either by phone number, by scanning a code or from the contacts
 * list. The typed number, trimmed, is passed as otherUserId to PersonDetailByPhone, from the
 * button or from the keyboard's action key; only the button warns when the field is empty. Views
 * are bound by ViewUtils.inject right after the layout is set, and listeners are attached after
 * that.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.ui.MailListActivity;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.zbar.lib.CaptureActivity;

/**
 *	添加好友界面
 */

public class AddFriend extends Activity implements View.OnClickListener {

	@ViewInject(R.id.tv_title_addresslist)
	private TextView tv_title_addresslist;

	@ViewInject(R.id.btn_addfriend)
	private Button btn_addfriend;

	@ViewInject(R.id.et_input_phone_number)
	private EditText et_input_phone_number;

	@ViewInject(R.id.iv_add_friends_project)
	private ImageView iv_add_friends_project;

	@ViewInject(R.id.rl_qrcode)
	private RelativeLayout rl_qrcode;

	@ViewInject(R.id.rl_mail)
	private RelativeLayout rl_mail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// Injection fills the @ViewInject fields from the layout just set, so it must come after
		// setContentView and before any of those fields is touched.
		ViewUtils.inject(this, this);

		tv_title_addresslist.setText("添加朋友");
		iv_add_friends_project.setVisibility(View.GONE);
		initClick();

	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {

		btn_addfriend.setOnClickListener(this);
		rl_qrcode.setOnClickListener(this);
		rl_mail.setOnClickListener(this);

		et_input_phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Empty input does nothing here, without the toast the button gives. The emptiness
				// test sees the untrimmed text, while the extra sent is trimmed.
				if (StringUtil.isNullOrEmpty(et_input_phone_number.getText().toString()) == false) {

					Intent intent = new Intent(AddFriend.this, PersonDetailByPhone.class);
					intent.putExtra("otherUserId", et_input_phone_number.getText().toString().trim());
					startActivity(intent);


				}

				// Returning false leaves the action unconsumed, so the editor still runs its
				// default handling.
				return false;
			}


		});
	}




	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_addfriend:
				Intent intent = new Intent(this, PersonDetailByPhone.class);

				// An empty field only shows a prompt for the phone number and opens nothing.
				if(StringUtil.isNullOrEmpty(et_input_phone_number.getText().toString())==false){
					intent.putExtra("otherUserId", et_input_phone_number.getText().toString().trim());
					startActivity(intent);
				}else {
					ToastUtils.shortgmsg(this,"请输入手机号");
				}



				break;
			case R.id.rl_qrcode:
				//扫一扫
				Intent qrcode = new Intent(this,CaptureActivity.class);
				startActivity(qrcode);
				break;
			case R.id.rl_mail:
				//通讯录
				Intent intentMail = new Intent(this,MailListActivity.class);
				startActivity(intentMail);
				break;
		}
	}
}
