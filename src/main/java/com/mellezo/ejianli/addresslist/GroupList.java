/*
 * Shows the signed-in user's group chats in a list and opens a group conversation when a row is
 * tapped. onCreate loads the layout through the base activity, finds the list view, sets the
 * title, attaches the click listener and then sends a GET request with the stored token as the
 * Authorization header. When the reply's errcode is "200" it is parsed into mygrouplist, which
 * both the adapter and the click handler read. On a failed request a toast appears and the
 * no-network state is shown.
 */
package com.mellezo.ejianli.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.easemob.easeui.EaseConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.GroupListAdapter;
import com.mellezo.ejianli.adapter.MyGroupListAdapter;
import com.mellezo.ejianli.bean.MyGroupList;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的群聊
 * 
 */
public class GroupList extends BaseActivity {

	private ListView lv_grouplist;
	private MyGroupListAdapter mygrouplistadapter;
	/**
	 * Stays null until a successful reply. Until then the list has no adapter and no rows, so the
	 * click handler cannot run and read it.
	 */
	private MyGroupList mygrouplist;
	private GroupListAdapter grouplistadapter;
	protected List<EMGroup> grouplist = new ArrayList<EMGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_group_list);
		bindViews();
		initData();
		bindListener();
		getData();
		Log.i("", "");

	}

	private void bindListener() {
		lv_grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 进入聊天页面
				Intent intent = new Intent(GroupList.this, ChatActivity2.class);
				intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
				// The row position is used directly as the index into the parsed groups list, so
				// the adapter must show one row per group, in the same order. The chat screen gets
				// the em group id under "userId".
				intent.putExtra("userId", mygrouplist.getMsg().getGroups().get(position).getEm_group_id());
				intent.putExtra("group_name", mygrouplist.getMsg().getGroups().get(position).getGroup_name());
				// The server's group id is turned into a String by appending "" before it is put
				// in the intent.
				intent.putExtra("group_id", mygrouplist.getMsg().getGroups().get(position).getGroup_id()+"");
				startActivity(intent);

			}
		});

	}

	private void getData() {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getmygroupurl;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		// loadStart shows the loading state before the request. Exactly one of the callbacks below
		// replaces it, with either the no-network or the success state.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,

				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("grouplist", arg1.toString());
						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("grouplist", arg0.result.toString());
						// The success state is set before parsing, so a non-200 errcode or bad
						// JSON still leaves the screen in success state with an empty list.
						loadSuccess();
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							// Android's getString also turns a numeric 200 into "200". A missing
							// key throws JSONException, which is caught below, so no adapter is
							// set.
							String errcode = json.getString("errcode");
							// The value is ignored, but a reply without "msg" throws here and
							// skips the list.
							json.getString("msg");

							if (errcode.equals("200")) {
								mygrouplist = JsonUtils.ToGson(arg0.result,
										MyGroupList.class);
								mygrouplistadapter = new MyGroupListAdapter(
										GroupList.this, mygrouplist);
								lv_grouplist.setAdapter(mygrouplistadapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	private void bindViews() {
		lv_grouplist = (ListView) findViewById(R.id.lv_grouplist);

	}

	private void initData() {
		setBaseTitle("群组");
	}

}
