/*
 * Fetches the first page of up to 20 evaluations for the user whose id arrives in the
 * "otheruserid" intent extra, and shows them in a list. onCreate injects the annotated views
 * before initData sends the request, so the list view is bound when the success callback sets the
 * adapter. The request carries the stored token as the Authorization header. Failed requests,
 * non-200 errcodes and JSON errors are only logged, and the list stays empty.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.HistoryEvaluateAdapter;
import com.mellezo.ejianli.bean.HistoryEvaluateInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史评价
 * 
 */
public class HistoryEvaluate extends Activity {
	/**
	 * Filled by ViewUtils.inject in onCreate and null before that call.
	 */
	@ViewInject(R.id.lv_history_evaluate)
	private ListView lv_history_evaluate;
	private HistoryEvaluateInfo historyEvaluateInfo;
	private HistoryEvaluateAdapter historyEvaluateAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_evaluate);
		ViewUtils.inject(this,this);
		initData();
	}

	private void initData() {
		String otherUserId = getIntent().getStringExtra("otheruserid");
		String url = ConstantUtils.getHistoryEvaluate;
		String token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		params.addQueryStringParameter("user_id",otherUserId);
		// Only page 1 with a size of 20 is ever requested, so a user with 25 evaluations shows the
		// first 20.
		params.addQueryStringParameter("pageIndex","1");
		params.addQueryStringParameter("pageSize","20");
		Log.i("historyevaluate", otherUserId+"--"+url+"--");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("historyevaluate", arg0.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("historyevaluate", arg0.result.toString());
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							// Result ignored, but a missing "msg" key throws and skips the
							// adapter.
							json.getString("msg");

							
							// Any errcode other than "200" leaves the list without an adapter and
							// shows nothing to the user.
							if(errcode.equals("200")){
								historyEvaluateInfo=JsonUtils.ToGson(arg0.result, HistoryEvaluateInfo.class);
								historyEvaluateAdapter=new HistoryEvaluateAdapter(HistoryEvaluate.this, historyEvaluateInfo);
								lv_history_evaluate.setAdapter(historyEvaluateAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
