/*
 * Changes the user's password. submit first compares the old password typed by the user with the
 * "loginpwd" value saved in SpUtils, then checks that the new password and its confirmation are
 * both non-empty and equal. Only then does it PUT the MD5Utils-encoded old and new passwords as
 * JSON to ConstantUtils.updatePassword, with the saved token as Authorization, while a progress
 * dialog is shown. On errcode 200 it opens Login and saves autologin as "NO"; every other outcome
 * shows a message and leaves this screen open.
 */
package com.mellezo.ejianli.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends BaseActivity implements View.OnClickListener {


	private EditText et_password_forget;
	private ImageView iv_password_forget;
	private EditText et_password2_forget;
	private ImageView iv_password2_forget;
	private LinearLayout ll_registed_title;
	private TextView tv_registered;
	private Button btn_next;
	private ImageView iv_phone_forget;
	private EditText et_phone_forget;
	private Button btn_check_forget;
	private EditText et_password_forget_old;
	private ImageView iv_password_forget_old;
	private EditText et_check__forget;
	String appKey = "YOUR_APP_KEY";
	String appSecret = "YOUR_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_forgot_password);
		bindViews();
		bindListener();
		setBaseTitle("重置密码");
	}

	private void bindListener() {
		btn_next.setOnClickListener(this);
	}

	private void bindViews() {
		
		et_password_forget_old = (EditText)findViewById(R.id.et_password_forget_old);
		iv_password_forget_old= (ImageView) findViewById(R.id.iv_password_forget_old);
		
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
		// BaseActivity's onClick runs first, then btn_next triggers submit.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			submit();
			break;
		}
	}

	private void submit() {
		String AUTH_TOKEN=SpUtils.getInstance(getApplicationContext()).get("token", null);
		// 读取原密码、新密码和确认密码
		String password = et_password_forget_old.getText().toString().trim();
		String password2 = et_password_forget.getText().toString().trim();
		String password3 = et_password2_forget.getText().toString().trim();
		// When no "loginpwd" was saved, equals(null) is false, so every attempt stops at the
		// old-password message.
		String cpsw= SpUtils.getInstance(getApplicationContext()).get("loginpwd", null);
        if(!password.equals(cpsw)){
        	ToastUtils.shortgmsg(context, "原密码有误");
        }else{
		// Both fields must be non-empty after trimming; an empty field gets the same message as a
		// mismatch.
		if (!StringUtil.isNullOrEmpty(password2)
				&& !StringUtil.isNullOrEmpty(password3)) {
			if (password2.equals(password3)) {
				
				// The dialog is dismissed in both callbacks, so it stays up for exactly one
				// request.
				final ProgressDialog dialog = ProgressDialog.show(
						this, "提示",
						"正在提交信息中");

				// 声明httpUtils
				final HttpUtils httpUtils = new HttpUtils();
				final RequestParams params = new RequestParams();
				params.addHeader("Authorization", AUTH_TOKEN);
				Map<String,String> hasMap=new HashMap<String,String>();
				try {
					// If encoding throws, the exception is only logged, and the map may be sent
					// with a key missing.
					hasMap.put("oldPassword", MD5Utils.encode(password));
					hasMap.put("newPassword", MD5Utils.encode(password2));
					
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		        Gson gson=new Gson();
				try {
					params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 发送请求
				httpUtils.send(HttpRequest.HttpMethod.PUT,
						ConstantUtils.updatePassword,
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog.dismiss();

								// Shows the library's message and the exception text together,
								// separated by "---".
								ToastUtils.shortgmsg(context,
										msg.toString().trim() + "---"
												+ error);
								Log.e("TAG", error.toString() + "-----"
										+ msg.toString());
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> response) {
								// 消除等待对话框
								dialog.dismiss();
								try {
									// 以下拿到返回结果
									Log.e("tag", "忘记密码"+response.result);
									JSONObject json = new JSONObject(
											response.result);
									String errcode = json
											.getString("errcode");
									// 拿到服务器返回的消息
									String msg = json
											.getString("msg");
									// On 200 the server's msg is shown and Login starts; autologin
									// is then set to "NO", so the next launch asks for the login
									// again. This activity is not finished here.
									if (Integer.parseInt(errcode) == 200) {
										ToastUtils.longmsg(context, msg);
										Intent intent=new Intent(ForgotPassword.this,Login.class);
										startActivity(intent);
										SpUtils.getInstance(context).save("autologin", "NO");
									} else {
										ToastUtils.longmsg(context, msg);
									}

								} catch (JSONException e) {// /进入json解析错误
									// A reply that cannot be parsed dismisses the dialog, but no
									// message is shown.
									e.printStackTrace();
								}
							}
						});
			} else {
				ToastUtils.shortgmsg(context, "两次密码不一致");
			}
		} else {
			ToastUtils.shortgmsg(context,
					"两次密码不一致");
		}
        }
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
