/*
 * Lists the members handed over by the caller and makes the tapped member the attendance manager
 * of the project group. fetchIntent takes the project group id and the member list from the intent
 * and binds DoorAdapter to the list view. Tapping a row sends a PUT request naming that member. On
 * any server response the screen shows a toast and closes, whether or not the change was accepted,
 * and this makes DoorListActivity fetch its members again.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.KaoQinMembersBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorManagerActivity extends BaseActivity {
	private ImageView iv_back;
	private ListView listview;
	private DoorAdapter doorAdapter;
	private String search,project_group_id;

	List<KaoQinMembersBean.MsgBean.MembersBean> data;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewLoad(R.layout.activity_door_employees,
				R.id.ll_personnel_title, R.id.tv_title_personnel);
		bindViews();
		// fetchIntent sets the adapter on listview, so it must follow bindViews; before that,
		// listview is still null.
		fetchIntent();
		bindListener();
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		listview = (ListView) findViewById(R.id.listview);
	}


	private void fetchIntent() {
		project_group_id = getIntent().getStringExtra("project_group_id");
		// The cast is unchecked. DoorListActivity sends a list in every case, an empty one before
		// its first fetch, and getCount calls size() on it.
		data = (List<KaoQinMembersBean.MsgBean.MembersBean>) getIntent().getSerializableExtra("listobj");
		doorAdapter = new DoorAdapter(this, data);
		listview.setAdapter(doorAdapter);
	}
	private void bindListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * 修改考勤管理员
	 */
	private void updateKaoQinManager(String user_id) {
		Util.createProgressDialog(context, null);
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateKaoQinManager;
		com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();// 新建对象
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// Gson turns the map into a JSON object with project_group_id and user_id, sent as a UTF-8
		// body. If the encoding fails, the trace is printed and the request is still sent without
		// that body.
		Map<String, String> bodyMap = new HashMap<String, String>();
		bodyMap.put("project_group_id", project_group_id);
		bodyMap.put("user_id", user_id);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(bodyMap),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport failure only switches to the no-network state; the screen
						// stays open, so another row can be tapped.
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						Log.i("assigntask", info.result.toString());
						try {
							JSONObject json = new JSONObject(info.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							Log.d("123456789", msg);
							// Success and a non-200 errcode differ only in the toast text. Both
							// close the screen, as does a body that is not valid JSON.
							if (errcode.equals("200")) {
								ToastUtils.shortgmsg(context, "设置成功");
								finish();
							} else {
								ToastUtils.shortgmsg(context, "设置失败");
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "设置失败");
							finish();
						}
					}
				});
	}

	private class DoorAdapter extends BaseAdapter {
		private Activity activity;
		private List<KaoQinMembersBean.MsgBean.MembersBean> items;

		public DoorAdapter(Activity ctx, List<KaoQinMembersBean.MsgBean.MembersBean> items) {
			this.activity = ctx;
			this.items = items;
		}
		@Override
		public int getCount() {
			// items is the list taken from the intent, so an empty list gives an empty view.
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolders holder = null;

			if (convertView == null) {
				holder = new ViewHolders();
				convertView = View.inflate(activity,
						R.layout.item_door_manager, null);
				holder.tv_name_friends_addresslist = (TextView) convertView
						.findViewById(R.id.tv_name_friends_addresslist);
				holder.tv_type_friends_addresslist = (TextView) convertView
						.findViewById(R.id.tv_type_friends_addresslist);
				holder.civ_icon_friends_addresslist = (CircleImageView) convertView
						.findViewById(R.id.civ_icon_friends_addresslist);
				holder.personnel_main = (RelativeLayout) convertView
						.findViewById(R.id.personnel_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolders) convertView.getTag();
			}
			holder.tv_name_friends_addresslist.setText(items.get(position).getName());
			holder.tv_type_friends_addresslist.setText(items.get(position).getUnit_name());
			// 显示头像
			BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
			// Loading and failure both show headicon; ARGB_4444 uses two bytes per pixel, half of
			// ARGB_8888.
			bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
			bitmapUtils.display(holder.civ_icon_friends_addresslist,items.get(position).getUser_pic());

			/********************************************* 点击条目设为管理员 *******************************************/
			holder.personnel_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is set again on every bind, so a recycled row targets the
					// member at its current position. Appending "" turns the user id into the
					// String that the body map holds.
					updateKaoQinManager(items.get(position).getUser_id()+"");
				}
			});
			return convertView;
		}
	}
	/**
	 * 
	 * <条目控件>
	 */
	public static class ViewHolders {
		public TextView tv_name_friends_addresslist;
		public TextView tv_type_friends_addresslist;
		public CircleImageView civ_icon_friends_addresslist;
		public RelativeLayout personnel_main;
	}
}
