/*
 * Collects the organisation choices for a new account and submits the registration, using phone,
 * code, name and password received in the launching Intent. Tapping one of three unit rows opens a
 * unit picker filtered by a type code, and the position row opens a title picker for the chosen
 * unit's type. Only one unit is held at a time, and picking a unit clears the title. The finish
 * button posts everything as JSON and, on success, closes every activity registered with
 * ActivityCollector, including this one.
 */
package com.mellezo.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.mellezo.ejianli.bean.GetUserTypes;
import com.mellezo.ejianli.bean.RegisterUnitResult;
import com.mellezo.ejianli.utils.ActivityCollector;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.MD5Utils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNextActivity extends BaseActivity {

	private LinearLayout ll_select_jt_unit;
	private TextView tv_jt_unit_name;
	private LinearLayout ll_select_cs_unit;
	private TextView tv_cs_unit_name;
	private LinearLayout ll_select_fb_unit;
	private TextView tv_xm_unit_name;
	private LinearLayout ll_select_gangwei;
	private TextView tv_gangwei_name;
	private Button bt_finish;
	/**
	 * Request codes that let onActivityResult tell a unit pick apart from a title pick.
	 */
	private final int TO_SELECT_UNIT=0;
	private final int TO_SELECT_TITLE=1;
	/**
	 * The unit chosen last, from whichever row it was picked; null until a pick returns one.
	 */
	private RegisterUnitResult.Unit selectUnit;
	/**
	 * Title for the current unit. It is reset to null whenever a new unit is picked, because the
	 * title list depends on unit_type_id.
	 */
	private GetUserTypes.UserType selectTitle;
	private String phone;
	private String phone_code;
	private String name;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_register_next);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		// Registering here lets finishAll, after a successful registration, close this screen
		// together with every other collected activity.
		ActivityCollector.addActivity(this);
	}

	private void fetchIntent() {
		Intent intent=getIntent();
		phone = intent.getStringExtra("phone");
		phone_code=intent.getStringExtra("phone_code");
		name = intent.getStringExtra("name");
		password = intent.getStringExtra("password");
		
	}

	private void bindViews() {
		ll_select_jt_unit = (LinearLayout) findViewById(R.id.ll_select_jt_unit);
		tv_jt_unit_name = (TextView) findViewById(R.id.tv_jt_unit_name);
		ll_select_cs_unit = (LinearLayout) findViewById(R.id.ll_select_cs_unit);
		tv_cs_unit_name = (TextView) findViewById(R.id.tv_cs_unit_name);
		ll_select_fb_unit = (LinearLayout) findViewById(R.id.ll_select_fb_unit);
		tv_xm_unit_name = (TextView) findViewById(R.id.tv_xm_unit_name);
		ll_select_gangwei = (LinearLayout) findViewById(R.id.ll_select_gangwei);
		tv_gangwei_name = (TextView) findViewById(R.id.tv_gangwei_name);
		bt_finish = (Button) findViewById(R.id.bt_finish);
	}
	private void initDatas() {
		setBaseTitle("注册信息");
		
	}

	private void bindListeners() {
		// Each unit row passes its own type string ("17", "18" or "3") to the picker. In every
		// case the result comes back under TO_SELECT_UNIT.
		ll_select_jt_unit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RegisterSelectUnitActivity.class);
				intent.putExtra("type", "17");
				startActivityForResult(intent, TO_SELECT_UNIT);
			}
		});
		ll_select_cs_unit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RegisterSelectUnitActivity.class);
				intent.putExtra("type", "18");
				startActivityForResult(intent, TO_SELECT_UNIT);
			}
		});
		ll_select_fb_unit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,RegisterSelectUnitActivity.class);
				intent.putExtra("type", "3");
				startActivityForResult(intent, TO_SELECT_UNIT);
			}
		});
		ll_select_gangwei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title list is keyed by the chosen unit's unit_type_id, so a unit must be
				// picked before this row does anything.
				if(selectUnit==null){
					ToastUtils.shortgmsg(context, "请先选择公司");
				}else{
					Intent intent=new Intent(context,BaseSelectTitleActivity.class);
					intent.putExtra("unit_type_id",selectUnit.unit_type_id);
					startActivityForResult(intent, TO_SELECT_TITLE);
				}
			}
		});
		bt_finish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isLegal()){
					register();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the unit's name in the row matching unit_type_id: 17 goes to the first row, 18 to
		// the second, and any other value to the third. The other unit rows and the title row are
		// reset to "选填". Picking an 18 unit after a 17 unit therefore replaces the first one.
		if(requestCode==TO_SELECT_UNIT&&resultCode==RESULT_OK){
			selectUnit=(RegisterUnitResult.Unit) data.getSerializableExtra("selectUnit");
			// Cleared before the null check, so a title picked for an earlier unit is never sent
			// with the new one.
			selectTitle=null;
			if(selectUnit!=null){
				if(selectUnit.unit_type_id==17){
					tv_jt_unit_name.setText(selectUnit.name);
					tv_cs_unit_name.setText("选填");
					tv_xm_unit_name.setText("选填");
					tv_gangwei_name.setText("选填");
				}else if(selectUnit.unit_type_id==18){
					tv_jt_unit_name.setText("选填");
					tv_cs_unit_name.setText(selectUnit.name);
					tv_xm_unit_name.setText("选填");
					tv_gangwei_name.setText("选填");
				}else{
					tv_jt_unit_name.setText("选填");
					tv_cs_unit_name.setText("选填");
					tv_xm_unit_name.setText(selectUnit.name);
					tv_gangwei_name.setText("选填");
				}
			}
		}else if(TO_SELECT_TITLE==requestCode&&resultCode==RESULT_OK){
			selectTitle=(GetUserTypes.UserType) data.getSerializableExtra("selectTitle");
			if(selectTitle!=null){
				tv_gangwei_name.setText(selectTitle.name);
			}
		}
	}
	/**
	 * Returns true for every input, so the finish button always goes on to register.
	 */
	private boolean isLegal() {
		
		return true;
	}
	/**
	 * Posts the registration to ConstantUtils.registerUser with a JSON body built by Gson. A
	 * progress dialog stays up until one of the callbacks dismisses it.
	 */
	private void register() {
		final Dialog dialog = Util.createProgressDialog(context, "正在注册...");
		dialog.show();
		HttpUtils http=new HttpUtils();
		RequestParams params = new RequestParams();
		String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
		params.addHeader("Authorization", token);
		Map<String,String> hasMap=new HashMap<String,String>();
		hasMap.put("phone", phone);
		hasMap.put("phone_code", phone_code);
		hasMap.put("name", name);
		try {
			// The password is sent MD5-encoded. If encoding throws, the password key is left out
			// of the body and the request still goes out.
			hasMap.put("password", MD5Utils.encode(password));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// unit_id and user_type_id are added only when the matching pick was made, so a
		// registration with no unit sends neither key.
		if(selectUnit!=null){
			hasMap.put("unit_id", selectUnit.unit_id+"");
		}
		if(selectTitle!=null){
			hasMap.put("user_type_id",selectTitle.user_type_id+"");
		}
		// zone is fixed to "86" for every request.
		hasMap.put("zone", "86");
		Gson gson=new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.POST, ConstantUtils.registerUser,params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			    // On a transport failure only a log line is written and the dialog closes; the
			    // user stays on this screen.
			    UtilLog.e("tag", "返回错误"+msg);
			    dialog.dismiss();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				dialog.dismiss();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String errcode = jsonObject.getString("errcode");
					String msg = jsonObject.getString("msg");
					UtilLog.e("tag", arg0.result);
					// errcode is parsed as an int. A value of 200 closes all collected activities,
					// and any other code shows the server's msg.
					if (Integer.parseInt(errcode) == 200) {
						ToastUtils.shortgmsg(context, "注册成功");
						ActivityCollector.finishAll();
					} else {
						ToastUtils.shortgmsg(context, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
}
