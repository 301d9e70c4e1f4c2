/*
 * Shows the units belonging to a project group, whose id comes from the "projectid" extra and is
 * added as a path segment to the endpoint. onCreate injects the views, sets the title and hides
 * the back icon, then initData sends a GET with the stored token. When the errcode is "200", the
 * units list from the parsed reply is used to build a new adapter. Failed requests and JSON errors
 * are only logged, and the list stays empty.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.InterestedPartyAdapter;
import com.mellezo.ejianli.bean.InterestedPartyInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关方
 * 
 */
public class InterestedParty extends Activity {

	@ViewInject(R.id.iv_back_main)
	private ImageView iv_back_main;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_interested_party)
	private ListView lv_interested_party;
	private List<InterestedPartyInfo.MsgEntity.UnitsEntity> units;
	private InterestedPartyInfo interestedPartyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_interested_party);
		ViewUtils.inject(this, this);
		tv_title.setText("相关方");
		// INVISIBLE hides the icon but still keeps its space in the layout, unlike GONE.
		iv_back_main.setVisibility(View.INVISIBLE);
		initData();
	}

	private void initData() {

		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		String project_group_id = getIntent().getStringExtra("projectid");
		// For example, id "12" gives the endpoint followed by "/12". A missing extra becomes the
		// text "null" in the path.
		String url = ConstantUtils.getUnitsOfProjectGroup + "/"+project_group_id ;// url(或者说接口)+/+projectid
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("InterestedPartyInfo", arg0.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("InterestedPartyInfo", arg0.result.toString());
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String errcode = json.getString("errcode");
					// The value is unused, but a reply without "msg" throws and no list is shown.
					json.getString("msg");

					// Any other errcode is silently ignored, so the list stays empty.
					if (errcode.equals("200")) {
						interestedPartyInfo = JsonUtils.ToGson(arg0.result,
								InterestedPartyInfo.class);
						// The units are taken out of the nested msg object and passed to the
						// adapter, which renders one row per unit.
						units = interestedPartyInfo.getMsg().getUnits();
						InterestedPartyAdapter interestedPartyAdapter = new InterestedPartyAdapter(
								InterestedParty.this, units);
						lv_interested_party.setAdapter(interestedPartyAdapter);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
}
