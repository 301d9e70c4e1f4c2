/*
 * Sends the text typed by the user to the feedback endpoint as a JSON POST, authorized with the
 * token saved in SpUtils. A reply whose errcode parses to 200 shows a success toast and closes the
 * screen, and any other value shows an error toast. The activity itself handles the clicks on
 * layout1 and layout2: layout1 hides the soft keyboard and layout2 closes the screen.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
	private EditText editText;
	private Button btn;
	private RelativeLayout layout1;
	private RelativeLayout layout_back;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		editText = (EditText) findViewById(R.id.feedback_activity_edittext1);
		btn = (Button) findViewById(R.id.feedback_activity_btn1);
		// layout1 is not kept in a field, and its clicks go to this activity's onClick.
		findViewById(R.id.feedback_activity_layout1).setOnClickListener(this);
		layout_back = (RelativeLayout) findViewById(R.id.feedback_activity_layout2);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The token defaults to null when none was saved, and the request is still sent
				// with that header.
				String token=SpUtils.getInstance(getApplicationContext()).get("token", null);
				content = editText.getText().toString();
				Log.i("Feed_gglk", content);
				final HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addHeader("Authorization", token);
				
				// The body is serialized by Gson as {"content": text}, sent as UTF-8.
				Map<String, String> hasMap = new HashMap<String, String>();
				try {
					hasMap.put("content", content);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				Gson gson = new Gson();
				try {
					params.addHeader("Authorization", token);
					params.setBodyEntity(new StringEntity(
							gson.toJson(hasMap), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addFeedback,
						params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								Log.i("FeedBack_fail", "连接不成功");
								// Network or HTTP failures only show a toast, and the screen stays
								// open with the text in place.
								Toast.makeText(getApplicationContext(), "连接不成功", Toast.LENGTH_SHORT).show();

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								Log.i("Modif_succes", result);
								// 解析json数据
								String errcode;
								JSONObject obj;
								try {
									// errcode is read as a string and then parsed, so the server
									// may send it as a number or as a numeric string.
									obj = new JSONObject(arg0.result);
									errcode = obj.getString("errcode");
									
									if (Integer.parseInt(errcode) == 200) {
										Toast.makeText(getApplicationContext(), "反馈成功", Toast.LENGTH_SHORT).show();
										finish();
										
									} else {
												Toast.makeText(getApplicationContext(), "请输入验证码或手机号", Toast.LENGTH_SHORT).show();
										
									}
								} catch (JSONException e) {
									// A reply that is not JSON or lacks errcode is only logged,
									// and no toast appears.
									e.printStackTrace();
								}
							}
						});
			}
		});
	
	
		initClick();

	}
	

	private void initClick() {
		layout_back.setOnClickListener(this);
	}

	/**
	 * Handles both layout1 and the back layout, which initClick registers.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_activity_layout1:
			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden using the clicked view's window token, which belongs to the
			// same window as the text field.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.feedback_activity_layout2:
			finish();
			break;
		}

	}

}
