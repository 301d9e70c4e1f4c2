/*
 * Password-recovery screen: the user types a phone number, asks for an SMS verification code
 * through SMSSDK, then submits that code with a new password entered twice. SMS results come in
 * through afterEvent, are packed into a Message and posted to handler. handler only reacts to a
 * completed get-code event, by showing a toast and relabelling the code button. After each code
 * request, TimeCount locks the code button for 60 seconds. submit sends a PUT to
 * ConstantUtils.forgotPassword and opens Login when the server answers errcode 200.
 */
package com.mellezo.ejianli.ui;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BackPasswordActivity extends BaseActivity {

	String appKey = "YOUR_SMSSDK_APP_KEY";
	String appSecret = "YOUR_SMSSDK_APP_SECRET";

	private TimeCount time;
	private EditText et_phone_forget;
	private ImageView iv_phone_forget;
	private EditText et_check__forget;
	private Button btn_check_forget;
	private EditText et_password_forget;
	private ImageView iv_password_forget;
	private LinearLayout ll_registed_title;
	private TextView tv_registered;
	private EditText et_password2_forget;
	private ImageView iv_password2_forget;
	private Button btn_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_back_password);
		initSMSSDK();
		bindViews();
		bindListener();

		setBaseTitle("找回密码");
		btn_next.setText("确认修改");
	}

	private void bindListener() {
		btn_check_forget.setOnClickListener(this);
		btn_next.setOnClickListener(this);

	}

	/**
	 * Runs before bindViews, so the timer exists before any click can start it. The timer only
	 * touches btn_check_forget once started, and by then bindViews has set it.
	 */
	private void initSMSSDK() {
		// 初始化短信SDK
		SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				// handler is a field initialised when the activity is built, so it already exists
				// when the SDK calls back. Posting through it moves the result onto the thread
				// that created handler, so the views can be changed there.
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};

		SMSSDK.registerEventHandler(eh); // 注册短信回调
		// 60000 ms in total with a tick every 1000 ms, so the button counts down from about 59
		// seconds to 0.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	private void bindViews() {
		et_phone_forget = (EditText) findViewById(R.id.et_phone_forget);
		iv_phone_forget = (ImageView) findViewById(R.id.iv_phone_forget);
		et_check__forget = (EditText) findViewById(R.id.et_check__forget);
		btn_check_forget = (Button) findViewById(R.id.btn_check_forget);
		et_password_forget = (EditText) findViewById(R.id.et_password_forget);
		iv_password_forget = (ImageView) findViewById(R.id.iv_password_forget);
		et_password2_forget = (EditText) findViewById(R.id.et_password2_forget);
		iv_password2_forget = (ImageView) findViewById(R.id.iv_password2_forget);
		ll_registed_title = (LinearLayout) findViewById(R.id.ll_registed_title);
		tv_registered = (TextView) findViewById(R.id.tv_registered);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_check_forget:
			// Only emptiness is checked here; the number is sent with the fixed country code 86.
			if (!TextUtils.isEmpty(et_phone_forget.getText().toString())) {
				// 通过sdk发送短信验证
				SMSSDK.getVerificationCode("86", et_phone_forget.getText()
						.toString());

				// The countdown starts as soon as the request is made, whatever the SDK result
				// turns out to be.
				time.start();

			} else {
				ToastUtils.shortgmsg(BackPasswordActivity.this.context, "手机号不能为空");
			}

			break;
		case R.id.btn_next:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String phone = et_phone_forget.getText().toString().trim();// 获取手机号码输入内容
		String check = et_check__forget.getText().toString().trim();// 获取验证码输入内容

		String newPwd = et_password_forget.getText().toString().trim();// 获取首次密码
		String newPwd2 = et_password2_forget.getText().toString().trim();// 获取再次输入密码
		// The match is checked first, so two empty passwords count as matching and then fail the
		// completeness check below.
		if (newPwd.equals(newPwd2)) {

			if (phone.isEmpty() || check.isEmpty() || newPwd.isEmpty()) {
				ToastUtils.shortgmsg(BackPasswordActivity.this.context, "资料不完整");
			} else {
				final ProgressDialog dialog = ProgressDialog.show(BackPasswordActivity.this,
						"提示", "正在提交信息中");
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter("phone", phone);
				params.addBodyParameter("zone", "86");
				params.addBodyParameter("phone_code", check);
				try {
					// If encoding throws, the exception is only printed and the request goes out
					// without a password field.
					params.addBodyParameter("password", MD5Utils.encode(newPwd));
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.forgotPassword,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error,
									String message) {
								dialog.dismiss();
								Log.e("TAG",
										error.toString() + "-----"
												+ message.toString());
								ToastUtils.shortgmsg(
										BackPasswordActivity.this.context,
										"修改失败");

							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								dialog.dismiss();
								try {
									Log.e("tag", "忘记密码" + response.result);
									JSONObject json = new JSONObject(
											response.result);
									// errcode arrives as a string and is parsed to an int. 200
									// means success; any other value shows the server's msg text.
									String errCode = json.getString("errcode");
									String msg = json.getString("msg");
									if (Integer.parseInt(errCode) == 200) {
										ToastUtils.shortgmsg(
												BackPasswordActivity.this.context,
												"修改成功");
										startActivity(new Intent(BackPasswordActivity.this.context, Login.class));
										Log.e("TAG",
												response.result.toString());
									} else {
										ToastUtils.longmsg(
												BackPasswordActivity.this.context,
												msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtils.shortgmsg(
											BackPasswordActivity.this.context,
											"修改失败");
								}
							}
						});
			}
		} else {
			ToastUtils.shortgmsg(BackPasswordActivity.this.context, "两次密码不一致");
		}

	}

	/**
	 * Locks the code button while counting down and unlocks it when the count ends. The background
	 * colour shows which state it is in.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_check_forget.setText("重新验证");
			btn_check_forget.setClickable(true);
			btn_check_forget.setBackgroundResource(R.color.bg_red);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_check_forget.setClickable(false);
			// Integer division drops the fraction, e.g. 45300 ms left shows "45秒".
			btn_check_forget.setText(millisUntilFinished / 1000 + "秒");
			btn_check_forget.setBackgroundResource(R.color.bg_gray_dark);
		}
	}

	/**
	 * 处理验证短信的返回结果
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// These unpack the same fields that afterEvent filled: arg1 is the event, arg2 the
			// result and obj the data.
			int event = msg.arg1;
			int result = msg.arg2;
			Object obj = msg.obj;

			Log.e("event", "event=" + event);
			// Failures and all other events are only logged, and the button keeps its countdown
			// text.
			if (result == SMSSDK.RESULT_COMPLETE) {// 回调完成
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
					Toast.makeText(getApplicationContext(), "验证码已经发送",
							Toast.LENGTH_SHORT).show();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 改变验证按钮的文字
							btn_check_forget.setText("已发送");
						}
					});
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁短信注册-防止内存泄漏
		SMSSDK.unregisterAllEventHandler();
		// Cancelling stops further ticks from changing the button after the screen is gone.
		time.cancel();
	}
}
