/*
 * Shows one person's attendance records for one month as a list. onCreate reads user_id, year,
 * month, department_name and user_name from the launching intent, binds the views, and sets the
 * title and department row. It then sends a GET with those values plus the stored project_group_id
 * and token. When errcode is "200", the msg field is parsed into KaoqinResult and its records are
 * bound to the list through MyAdapter; an empty result shows the no-data text instead.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 部门考勤查询详情界面
 */
public class DepartKaoqinQueryDetailsActivity extends BaseActivity{

	private String user_id;
	private String year;
	private String month;
	private String department_name;
	private TextView tv_depart_name;
	private ListView lv;
	private String user_name;
	private TextView tv_no_data;
	private LinearLayout ll_depart;
	private String project_group_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews. fetchIntent must run before initDatas, because
		// the title is built from user_name and month. initDatas must run before getDatas, because
		// it loads project_group_id from SpUtils for the query.
		setViewTitleAndLoad(R.layout.depart_kaoqin_query_details);
		fetchIntent();
		bindViews();
		initDatas();
		getDatas();
	}

	
	private void fetchIntent() {
		Intent intent = this.getIntent();
		user_id = intent.getStringExtra("user_id");
		year = intent.getStringExtra("year");
		month = intent.getStringExtra("month");
		department_name = intent.getStringExtra("department_name");
		user_name = intent.getStringExtra("user_name");
	}


	private void initDatas() {
		// With month "3", the title is user_name followed by "3月考勤记录". String concatenation turns
		// a missing extra into the text "null".
		setBaseTitle(user_name+month+"月考勤记录");
		// Without a department name, the whole department row is hidden instead of showing an
		// empty label.
		if (StringUtil.isNullOrEmpty(department_name)) {
			ll_depart.setVisibility(View.GONE);
		}else {
			tv_depart_name.setText(department_name);
		}
		project_group_id = SpUtils.getInstance(this.context).getString("project_group_id", "");
	}

	private void bindViews() {
		tv_depart_name = (TextView) findViewById(R.id.tv_depart_name);
		lv = (ListView) findViewById(R.id.lv);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		ll_depart = (LinearLayout) findViewById(R.id.ll_depart);
	}

	/**
	 * 获取考勤月记录
	 */
	private void getDatas() {
		loadStart();
		String token = SpUtils.getInstance(this.context).get("token", null);
		String url = ConstantUtils.getAttendanceMonthRecord;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Concatenating with "" turns a null field into the literal text "null", so a missing
		// value is still sent as a parameter.
		params.addQueryStringParameter("project_group_id", project_group_id+"");
		params.addQueryStringParameter("user_id", user_id+"");
		params.addQueryStringParameter("year", year+"");
		params.addQueryStringParameter("month", month+"");
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						UtilLog.e("tag", msg);
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// loadSuccess runs before parsing. If parsing throws, the catch only
						// prints the stack trace and the list stays empty.
						loadSuccess();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);// json

							String code = json.getString("errcode");
							// errcode is compared as a string. msg is read as text and, on "200",
							// parsed again as the KaoqinResult JSON.
							String msg = json.getString("msg");
							UtilLog.e("tag", msg);
							if (code.equals("200")) {
								KaoqinResult result = JsonUtils.ToGson(msg, KaoqinResult.class);
								if (result.attendances != null && result.attendances.size()>0) {
									lv.setAdapter(new MyAdapter(DepartKaoqinQueryDetailsActivity.this.context, result.attendances));
								}else {
									tv_no_data.setVisibility(View.VISIBLE);
								}
							}else {
								// Any errcode other than "200" falls back to the same no-network
								// state used for transport failures. Its reload calls getDatas
								// again.
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}
	
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}

	/**
	 * Receives the decoded msg; attendances holds that month's records, one per day entry.
	 */
	class KaoqinResult implements Serializable{

		public List<Record> attendances;
		
		class Record implements Serializable{
			public int year;
			public String clock_in;
			public String clock_out;
			public int day;
			public double working_time;
			public int month;
			public int status;
			public String attendance_id;
		}
	}
	
	/**
	 * Binds Record items to item_depart_kaoqin_details rows, reusing row views through their
	 * ViewHolder tags.
	 */
	class MyAdapter extends BaseListAdapter<KaoqinResult.Record>{

		public MyAdapter(Context context, List<KaoqinResult.Record> list) {
			super(context, list);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getApplicationContext(), R.layout.item_depart_kaoqin_details, null);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_time_kuadu = (TextView) convertView.findViewById(R.id.tv_time_kuadu);
				viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				viewHolder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final KaoqinResult.Record record = list.get(position);
			
			// Builds a zero-padded label: month 3 and day 7 give year + "-03-07", while month 12
			// and day 25 give year + "-12-25".
			String timeStr = record.year+"-";

			if (record.month <10) {
				timeStr = timeStr + "0" + record.month +"-";
			}else {
				timeStr = timeStr + record.month +"-";
			}
			if (record.day <10) {
				timeStr = timeStr + "0" + record.day ;
			}else {
				timeStr = timeStr + record.day ;
			}
			
			
			viewHolder.tv_time.setText(timeStr);
			// working_time is divided by 3600.0 and printed as a double, so 30600 shows "8.5/h"
			// and 28800 shows "8.0/h".
			viewHolder.tv_time_kuadu.setText((record.working_time/3600.0)+"/h");
			// Only status 0 is shown as normal, in black; every other value is shown as abnormal,
			// in blue.
			if (record.status == 0) {
				viewHolder.tv_state.setText("正常");
				viewHolder.tv_state.setTextColor(getResources().getColor(R.color.font_black));
			}else {
				viewHolder.tv_state.setText("异常");
				viewHolder.tv_state.setTextColor(getResources().getColor(R.color.bg_blue));
			}
			
			// A new listener is set on every bind, so a recycled row opens the record now at its
			// position rather than the one it was first built for.
			viewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CheckOnWorkStatusActivity.class);
					intent.putExtra("attendance_id", record.attendance_id);
					// Unlike the row label, clickDays is not zero-padded: month 3 and day 7 give
					// year + "-3-7".
					intent.putExtra("clickDays", record.year+"-"+record.month+"-"+record.day);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			private TextView tv_time;
			private TextView tv_time_kuadu;
			private TextView tv_state;
			private LinearLayout ll_parent;
		}
	}
	
}
