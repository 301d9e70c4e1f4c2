/*
 * Lets a user tick members of one group and remove them on the server in a single request.
 * fetchIntent loads the member list, group id and saved token from the launching Intent and
 * preferences. bindViews then shows that list through DeleteAdapter, whose row taps flip each
 * user's ischecked flag in place. The title bar's right button calls deleteFriend, which gathers
 * the ticked ids and closes the screen once the server answers errcode "200".
 */
package com.mellezo.ejianli.addresslist;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetGroup;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFriendActivity extends BaseActivity {
	/**
	 * Shared by the adapter and deleteFriend. The ischecked flags written by row taps are the only
	 * record of the selection. fetchIntent replaces this list with the one passed in.
	 */
	private List<GetGroup.Group.User> users = new ArrayList<GetGroup.Group.User>();
	private ListView lv_delete;
	private DeleteAdapter deleteAdapter;
	/**
	 * Kept as text built from the int extra, so groupid 12 becomes "12", and a missing extra
	 * becomes "0".
	 */
	private String group_id;
	private String token;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setViewTitleAndLoad(R.layout.activity_delete_friend);
		setBaseTitle("删除人员");
		setRight1Text("删除");
		// fetchIntent has to run first, because setAdapter in bindViews makes the adapter read the
		// users field right away.
		fetchIntent();
		bindViews();
	}

	
	@Override
	public void onRight1Click() {
		super.onRight1Click();
		deleteFriend();
	}
	
	
	/**
	 * 删除群成员
	 */
	private void deleteFriend() {
		String url = ConstantUtils.kitoutgroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("group_id", group_id);
		List<Integer> list = new ArrayList<Integer>();
		// Only ticked users are sent, and their ids are parsed to Integer so the JSON carries
		// numbers. If users "7" and "9" are ticked, the list is [7, 9]. If nothing is ticked, an
		// empty array is still sent.
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).ischecked) {
				list.add(Integer.parseInt(users.get(i).user_id));
			}
		}
		map.put("users", list);
		ObjectMapper mapper = new ObjectMapper(); 
		try {
			// Jackson turns the map into an object with group_id as a string and users as a number
			// array, for example "12" and [7,9].
			String jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each callback below dismisses this dialog before it handles the result.
		final Dialog dialog = Util.createProgressDialog(context, "正在删除....");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT,url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.imgmsg(context, "删除失败!请检查网络", false);
				Log.i("Faddgroup", error.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				Log.i("addgroup", responseInfo.result);
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					String msg = json.optString("msg");
					// Success requires errcode to read "200". getString coerces a numeric 200 to
					// that string. A missing errcode key throws, and the failure toast is shown.
					if (errcode.equals("200")) {
						ToastUtils.imgmsg(context, "删除成功!", true);
						// Closing returns to GroupDetail, whose onResume fetches the group again
						// and shows the new member list.
						DeleteFriendActivity.this.finish();
					}else {
						ToastUtils.imgmsg(context, "删除失败!", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.imgmsg(context, "删除失败!", false);
				}
			}
		});
	}


	private void bindViews() {
		lv_delete = (ListView) findViewById(R.id.lv_delete);
		deleteAdapter = new DeleteAdapter();
		lv_delete.setAdapter(deleteAdapter);
	}
	
	
	private class DeleteAdapter extends BaseAdapter {
    	/**
    	 * A single loader is created for each adapter and shared by every row it binds.
    	 */
    	BitmapUtils bitmapUtils = new BitmapUtils(context);
		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used; every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_delete_friend, null);
				holder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Found again on each bind so the click listener below acts on the image of the row
			// being bound now.
			final ImageView iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
			// The image is reset from the model on every bind, because a recycled row still shows
			// the last state it had.
			if (users.get(position).ischecked) {
				iv_checked.setSelected(true);
			}else {
				iv_checked.setSelected(false);
			}
			bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
			bitmapUtils.display(holder.civ_head, users.get(position).user_pic);
			holder.tv_name.setText(users.get(position).name);
			// A new listener is attached on each bind and captures the current position. A
			// recycled row therefore toggles the user it now shows, not the one it showed before.
			holder.ll_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (users.get(position).ischecked) {
						users.get(position).ischecked = false;
						iv_checked.setSelected(false);
					}else {
						users.get(position).ischecked = true;
						iv_checked.setSelected(true);
					}
				}
			});
			return convertView;
		}
	}
	
	 /**
	  * Holds the child views of one inflated row in its tag, so recycled rows skip the
	  * findViewById lookups.
	  */
	 static class ViewHolder {
    	 public CircleImageView civ_head;
    	 public ImageView iv_checked;
    	 public TextView tv_name;
    	 public LinearLayout ll_content;
    }
	
	private void fetchIntent() {
		Intent intent = getIntent();
		// Unchecked cast of the serialized list that GroupDetail puts under "users". The token is
		// read from preferences and is null if it was never saved.
		users = (List<GetGroup.Group.User>) intent.getSerializableExtra("users");
		group_id = intent.getIntExtra("groupid", 0) + "";
		SpUtils spUtils = SpUtils.getInstance(context);
		token = (String) spUtils.get("token", null);
	}

}
