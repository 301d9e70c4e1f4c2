/*
 * Edits a door device's database connection settings for one project group. On creation it fetches
 * the stored settings with a GET and fills the five input fields. Save checks the fields in order
 * and sends a PUT whose JSON body carries the DES-encrypted password. Both requests use
 * project_group_id from the intent and send the stored token as the Authorization header. Their
 * results drive BaseActivity's load states: loadStart, loadSuccess and loadNonet.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.DoorSettingBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.util.DesUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorSettingActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_title_save;
	private EditText et_door_set_ip;
	private EditText et_door_set_port;
	private EditText et_door_set_dbname;
	private EditText et_door_set_username;
	private EditText et_door_set_password;
	/**
	 * Set by fetchIntent. It is appended to the GET URL path and put in the PUT body, and it is
	 * null when the intent lacks the extra.
	 */
	private String project_group_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_door_setting,R.id.ll_personnel_title,R.id.tv_title_personnel);
		// Views must be bound before the GET starts, because its callback writes into these
		// EditTexts.
		bindViews();
		// Must run before getKaoQinSetting, which builds its URL from project_group_id.
		fetchIntent();
		bindListener();
		
		getKaoQinSetting();
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title_save = (TextView) findViewById(R.id.tv_title_save);
		et_door_set_ip = (EditText) findViewById(R.id.et_door_set_ip);
		et_door_set_port = (EditText) findViewById(R.id.et_door_set_port);
		et_door_set_dbname = (EditText) findViewById(R.id.et_door_set_dbname);
		et_door_set_username = (EditText) findViewById(R.id.et_door_set_username);
		et_door_set_password = (EditText) findViewById(R.id.et_door_set_password);
	}
	
	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
	}
	
	private void bindListener() {
		// Passing this requires BaseActivity to implement View.OnClickListener; both clicks land
		// in onClick below.
		tv_title_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// BaseActivity's own click handling runs first, for every view.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_title_save:
			// Fields are checked in the order ip, port, dbname, username, password, and the first
			// empty one shows its toast and stops the save. For example, ip filled and port empty
			// shows "请填写端口号" and sends nothing. Only the password is trimmed, so whitespace-only
			// text passes the first four checks.
			if(et_door_set_ip.getText().toString() != null && !et_door_set_ip.getText().toString().equals("")){
				if(et_door_set_port.getText().toString() != null && !et_door_set_port.getText().toString().equals("")){
					if(et_door_set_dbname.getText().toString() != null && !et_door_set_dbname.getText().toString().equals("")){
						if(et_door_set_username.getText().toString() != null && !et_door_set_username.getText().toString().equals("")){
							if(et_door_set_password.getText().toString() != null && !et_door_set_password.getText().toString().equals("")){
								// Only the password is encrypted, and it is trimmed before
								// DesUtils.encryptDES runs. The other four values are sent as
								// typed.
								updateKaoQinSetting(et_door_set_ip.getText().toString(),et_door_set_port.getText().toString(),
										et_door_set_dbname.getText().toString(),et_door_set_username.getText().toString(),
										DesUtils.encryptDES(et_door_set_password.getText().toString().trim(), "YOUR_KEY"));
							}else{
								ToastUtils.shortgmsg(context, "请填密码");
							}
						}else{
							ToastUtils.shortgmsg(context, "请填写用户名");
						}
					}else{
						ToastUtils.shortgmsg(context, "请填写数据库名称");
					}
				}else{
					ToastUtils.shortgmsg(context, "请填写端口号");
				}
			}else{
				ToastUtils.shortgmsg(context, "请填写设备连接地址");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 考勤设置
	 */
	private void updateKaoQinSetting(String ip, String port, String dbname, String username, String password) {
		// Shows the loading state. Each callback path below replaces it with loadSuccess or
		// loadNonet.
		loadStart();
		// The token defaults to null when none has been stored.
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateKaoQinSetting;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		Map<String ,String> hasMap = new HashMap<String,String>();
		hasMap.put("project_group_id", project_group_id);
		hasMap.put("ip", ip);
		hasMap.put("port", port);
		hasMap.put("dbname", dbname);
		hasMap.put("username", username);
		// Keeps only the text before the first "=" and trims it, so "abc=\n" becomes "abc". A
		// value with no "=" is just trimmed.
		hasMap.put("password", password.split("=")[0].trim());
		Gson gson = new Gson();
		try {
			// The map is serialized to a JSON body in UTF-8. If that encoding were unsupported,
			// the exception is printed and the PUT goes out without this body.
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				// Transport failure shows the no-network state and the screen stays open.
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The loading state is cleared before parsing. A non-"200" errcode or malformed
				// JSON then switches it to loadNonet.
				loadSuccess();
				try {
								
					JSONObject json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					// The value is discarded, but a missing "msg" key throws JSONException and so
					// takes the catch path.
					json.getString("msg");
					if(errcode.equals("200")){
						
						ToastUtils.shortgmsg(context, "设置成功");
						// The screen closes only after the server confirms with errcode "200".
						finish();
					} else {
						loadNonet();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}
			}
		});
	}
	/**
	 * 获取考勤设置
	 */
	private void getKaoQinSetting() {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		// The group id is a path segment: id "12" gives getKaoQinSetting + "/12".
		String url = ConstantUtils.getKaoQinSetting + "/" + project_group_id;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				loadNonet();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				loadSuccess();
				try {
								
					JSONObject json = new JSONObject(response.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");
					if(errcode.equals("200")){
						// "msg" is itself a JSON string, parsed into DoorSettingBean. Its setting
						// object fills all five fields, and the password field shows the value
						// exactly as the server returns it.
						DoorSettingBean doorSettingBean = JsonUtils.ToGson(msg, DoorSettingBean.class);
						et_door_set_ip.setText(doorSettingBean.getSetting().getIp().toString());
						et_door_set_port.setText(doorSettingBean.getSetting().getPort());
						et_door_set_dbname.setText(doorSettingBean.getSetting().getDbname());
						et_door_set_username.setText(doorSettingBean.getSetting().getUsername());
						et_door_set_password.setText(doorSettingBean.getSetting().getPassword());
					} else {
						loadNonet();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}
			}
		});
	}
}
