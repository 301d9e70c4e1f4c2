/*
 * Collects a company's details in a form, checks the user's phone with an SMSSDK verification
 * code, and passes the values as Intent extras to CompanyRegistedImageActivity. onCreate reads the
 * launch extras and the stored "status", registers an SMS event handler, binds views and
 * listeners, and prefills the form from the stored unit when "userlevel" is "10" and status is
 * "2". SMSSDK results come back through the EventHandler, are repacked as Messages and read by the
 * Handler, where a successful code submission calls next(). With status "2" the account rows are
 * hidden and the button forwards only the unit fields, with no SMS step. onDestroy cancels the
 * countdown and unregisters the SMS handler.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UserTools;
import com.mellezo.ejianli.utils.Util;

import org.json.JSONObject;

public class CompanyRegistedActivity extends BaseActivity {

	private EditText et_company_name;
	private ImageView iv_company_name;
	private EditText et_organization_code;
	private ImageView iv_organization_code;
	private EditText et_legal_person;
	private ImageView iv_legal_person;
	private EditText et_phone_company;
	private ImageView iv_phone_company;
	private LinearLayout ll_login_id;
	private EditText et_login_id;
	private LinearLayout ll_phone_user;
	private EditText et_phone_user;
	private ImageView iv_phone_user;
	private LinearLayout ll_check_number;
	private EditText et_cheak_number;
	private Button btn_cheak_number_company;
	private LinearLayout ll_password;
	private EditText et_password_company;
	private LinearLayout ll_password2;
	private EditText et_password_company2;
	private Button btn_next;
	/**
	 * Taken from the launch Intent; set to "0" when the extra is absent.
	 */
	private String parent_unit_id;
	private String name;
	private String responsible_person;
	private String unit_telphone;
	private String user_telphone;
	private String organization_code;
	/**
	 * Comes from the "unit_type_id" extra and is forwarded unchanged as "type".
	 */
	private String type;
	private String zone;
	/**
	 * The SMS code the user typed, forwarded so the next screen receives it with zone and phone.
	 */
	private String phone_code;
	private String loginid;
	private String password;
	// 短信
	private String appKey = "YOUR_SMSSDK_APP_KEY";
	private String appSecret = "YOUR_SMSSDK_APP_SECRET";
	/** 每次点击的时长为60秒 */
	private TimeCount time;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that initSMSSDK registered.
	 */
	private EventHandler eh;
	/** 是否提交审核 */
	private String isChecked = "0";
	/** 加载框 */
	private Dialog pdialog;
	private String unit_name;
	/** 是否为修改个人信息 */
	private String status;
	/**
	 * Read from SpUtils "userlevel"; only "10" leads to the prefill in getUnitInfo.
	 */
	private String level;
	private UserInfo.MsgEntity.UserEntity userEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_new_company_registed);
		 ActivityCollector.addActivity(this);
		setBaseTitle("公司信息填写");
		// Order matters: fetchIntent sets status before initData and the click listener read it,
		// initSMSSDK creates the timer the code button starts, and bindViews must run before
		// initData writes into the views and before the listener shows pdialog.
		fetchIntent();
		initSMSSDK();
		bindViews();
		bindListener();
		initData();

	}

	/**
	 * Started with request code 1 so onActivityResult can read "isChecked" back. On this path
	 * organization_code comes from getText().toString(), so it is non-null and may be empty.
	 */
	private void next() {
		Intent intent = new Intent(CompanyRegistedActivity.this,
				CompanyRegistedImageActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("responsible_person", responsible_person);
		intent.putExtra("unit_telphone", unit_telphone);
		intent.putExtra("user_telphone", user_telphone);
		intent.putExtra("type", type);
		intent.putExtra("parent_unit_id", parent_unit_id);
		if (organization_code != null) {
			intent.putExtra("organization_code", organization_code);
		}
		intent.putExtra("zone", zone);
		intent.putExtra("phone_code", phone_code);
		intent.putExtra("password", password);
		intent.putExtra("loginid", loginid);
		startActivityForResult(intent, 1);
	}

	private void initData() {
		level = SpUtils.getInstance(getApplicationContext()).get("userlevel",
				null);
		if (level != null && level.equals("10")) {
			getUnitInfo();
		}
		btn_next.setText("下一步");
	}

	/* 获取当前单位信息，自动填写单位资料 */
	private void getUnitInfo() {
		// unit_name from the launch Intent, when present, takes priority over the stored unit's
		// name for the company field.
		userEntity = UserTools.getUser(context);
		UserInfo.MsgEntity.UnitEntity unit=UserTools.getUnit(context);
		if (status != null && status.equals("2")) {
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
			if (unit_name!=null) {
				et_company_name.setText(unit_name);
			}else{
				et_company_name.setText(unit.getName());
			}
			et_legal_person.setText(unit.getResponsible_person());
				et_phone_company.setText(unit.getUnit_telphone());
			
			if (unit.getOrganization_code()!=null) {
				et_organization_code.setText(unit.getOrganization_code());
			}
			// These rows hold login, user phone, code and passwords, which the status "2" branch
			// of the click listener neither checks nor sends.
			ll_login_id.setVisibility(View.GONE);
			ll_phone_user.setVisibility(View.GONE);
			ll_check_number.setVisibility(View.GONE);
			ll_password.setVisibility(View.GONE);
			ll_password2.setVisibility(View.GONE);
			btn_next.setText("确认修改");
		}
	}

	private void initSMSSDK() {
		SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
		// Packs event into arg1, result into arg2 and data into obj so the Handler, created with
		// the activity, handles every SMS result on that thread.
		eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};
		SMSSDK.registerEventHandler(eh);
		// 60000 ms total with a 1000 ms tick; for example 45300 ms remaining shows "45秒" on the
		// code button.
		time = new TimeCount(60000, 1000);
	}

	private void bindListener() {
		btn_cheak_number_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests the code with zone "86" and starts the countdown right away, without
				// waiting for the SDK's reply; an error reply resets the button in the Handler.
				if (!TextUtils.isEmpty(et_phone_user.getText().toString())) {
					SMSSDK.getVerificationCode("86", et_phone_user.getText()
							.toString());
					time.start();
				} else {
					ToastUtils.shortgmsg(context, "电话号码不能为空");
				}

			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit path: only company name, legal person and company phone are required, and
				// the image screen is started without a result request, so isChecked is not
				// updated here.
				if (status != null && status.equals("2")) {
					if (!et_company_name.getText().toString().isEmpty()
							&& !et_legal_person.getText().toString().isEmpty()
							&& !et_phone_company.getText().toString()
									.isEmpty()) {
						name = et_company_name.getText().toString();
						responsible_person = et_legal_person.getText()
								.toString();
						unit_telphone = et_phone_company.getText().toString();
						organization_code = et_organization_code.getText()
								.toString();
						Intent intent = new Intent(CompanyRegistedActivity.this,
								CompanyRegistedImageActivity.class);
						intent.putExtra("name", name);
						Log.i("name", name);
						intent.putExtra("responsible_person",
								responsible_person);
						intent.putExtra("unit_telphone", unit_telphone);
						intent.putExtra("type", type);
						intent.putExtra("parent_unit_id", parent_unit_id);
						if (organization_code != null) {
							intent.putExtra("organization_code",
									organization_code);
						}
						startActivity(intent);
					} else {
						ToastUtils.shortgmsg(context, "资料不完整");
					}
				} else {
					// Registration path: all eight account and company fields must be non-empty;
					// the organization code alone is optional.
					if (!et_company_name.getText().toString().isEmpty()
							&& !et_legal_person.getText().toString().isEmpty()
							&& !et_phone_company.getText().toString()
									.isEmpty()
							&& !et_login_id.getText().toString().isEmpty()
							&& !et_phone_user.getText().toString().isEmpty()
							&& !et_cheak_number.getText().toString().isEmpty()
							&& !et_password_company.getText().toString()
									.isEmpty()
							&& !et_password_company2.getText().toString()
									.isEmpty()) {
						name = et_company_name.getText().toString();
						Log.i("name1", name);
						responsible_person = et_legal_person.getText()
								.toString();
						unit_telphone = et_phone_company.getText().toString();
						user_telphone = et_phone_user.getText().toString();
						organization_code = et_organization_code.getText()
								.toString();
						// Fixed to "86" to match the zone used when the code was requested.
						zone = "86";
						phone_code = et_cheak_number.getText().toString();
						loginid = et_login_id.getText().toString();
						if (et_password_company.getText().toString()
								.equals(et_password_company2.getText()
										.toString())) {
							password = et_password_company.getText()
									.toString();
							// "0" submits the code and waits for the Handler to call next() on
							// success; "1", returned by the image screen, goes straight to next()
							// without verifying again. Any other value does nothing.
							if (isChecked.equals("0")) {
								pdialog.show();
								SMSSDK.submitVerificationCode(
										"86",
										et_phone_user.getText().toString()
												.trim(),
										et_cheak_number.getText().toString()
												.trim());
							} else if (isChecked.equals("1")) {
								next();
							}

						} else {
							ToastUtils.shortgmsg(context, "两次密码不一致");
						}
					} else {
						ToastUtils.shortgmsg(context, "资料不完整请重新填写");
					}
				}
			}
		});
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		parent_unit_id = intent.getStringExtra("parent_unit_id");
		if (parent_unit_id == null) {
			parent_unit_id = "0";
		}
		unit_name = intent.getStringExtra("unit_name");
		// status comes from SpUtils, not from the Intent, so it reflects whatever was last stored
		// under "status".
		status = SpUtils.getInstance(context).get("status", null);
		type = intent.getStringExtra("unit_type_id");
	}

	private void bindViews() {
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		iv_company_name = (ImageView) findViewById(R.id.iv_company_name);
		et_organization_code = (EditText) findViewById(R.id.et_organization_code);
		iv_organization_code = (ImageView) findViewById(R.id.iv_organization_code);
		et_legal_person = (EditText) findViewById(R.id.et_legal_person);
		iv_legal_person = (ImageView) findViewById(R.id.iv_legal_person);
		et_phone_company = (EditText) findViewById(R.id.et_phone_company);
		iv_phone_company = (ImageView) findViewById(R.id.iv_phone_company);
		ll_login_id = (LinearLayout) findViewById(R.id.ll_login_id);
		et_login_id = (EditText) findViewById(R.id.et_login_id);
		ll_phone_user = (LinearLayout) findViewById(R.id.ll_phone_user);
		et_phone_user = (EditText) findViewById(R.id.et_phone_user);
		iv_phone_user = (ImageView) findViewById(R.id.iv_phone_user);
		ll_check_number = (LinearLayout) findViewById(R.id.ll_check_number);
		et_cheak_number = (EditText) findViewById(R.id.et_cheak_number);
		btn_cheak_number_company = (Button) findViewById(R.id.btn_cheak_number_company);
		ll_password = (LinearLayout) findViewById(R.id.ll_password);
		et_password_company = (EditText) findViewById(R.id.et_password_company);
		ll_password2 = (LinearLayout) findViewById(R.id.ll_password2);
		et_password_company2 = (EditText) findViewById(R.id.et_password_company2);
		btn_next = (Button) findViewById(R.id.btn_next);
		pdialog = Util.createProgressDialog(context, "正在提交");

	}

	/**
	 * Receives the Messages built in afterEvent: arg1 is the SMS event, arg2 the result code and
	 * obj the SDK's data.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.i("des", data.toString() + "--" + status + "--" + event + "--"
					+ result);
			// Closed for every result, so a failed submission also releases the progress dialog
			// shown by the click listener.
			if (pdialog != null && pdialog.isShowing()) {
				pdialog.dismiss();
			}
			// -1: 操作完成, 0: 操作出错
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// 获取验证码成功
					ToastUtils.shortgmsg(context, "验证码已发送");
				} else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 验证成功
					next();
				}
			} else if (result == SMSSDK.RESULT_ERROR) {
				// Cancels the countdown and calls onFinish directly so the code button becomes
				// clickable again at once.
				time.cancel();
				time.onFinish();
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;

					// Reads the throwable's message as JSON; a non-empty "detail" is shown as a
					// toast, otherwise or when parsing fails the error is only logged. The local
					// status hides the field of the same name.
					JSONObject object = new JSONObject(throwable.getMessage());
					String des = object.optString("detail");
					int status = object.optInt("status");
					Log.i("des", des + "--" + status + "--" + event + "--"
							+ result);
					if (!TextUtils.isEmpty(des)) {
						ToastUtils.shortgmsg(context, des);
						return;
					}
				} catch (Exception e) {
					SMSLog.getInstance().w(e);
				}
			}

		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			// Replaces isChecked with the value sent back by the image screen for request code 1.
			isChecked = data.getStringExtra("isChecked");
			Log.i("isChecked", isChecked);
		}
	}

	/**
	 * Drives the code button: each tick disables it and shows the seconds left, and finishing
	 * re-enables it with the "重新验证" label.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_cheak_number_company.setText("重新验证");
			btn_cheak_number_company.setClickable(true);
			btn_cheak_number_company.setBackgroundResource(R.color.bg_blue);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_cheak_number_company.setClickable(false);
			btn_cheak_number_company.setText(millisUntilFinished / 1000 + "秒");
			btn_cheak_number_company
					.setBackgroundResource(R.color.bg_gray_dark);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates the button, and unregisters the SMS handler
		// so results stop reaching this activity.
		time.cancel();
		SMSSDK.unregisterEventHandler(eh);
		super.onDestroy();
		 ActivityCollector.removeActivity(this);
	}
	
}
