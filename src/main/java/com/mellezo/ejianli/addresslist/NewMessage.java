/*
 * Shows the invitation and application messages stored locally through InviteMessgeDao, and makes
 * sure each sender has a local user record. onCreate sets up the base layout and title, injects
 * the views, then initData fills messages before the adapter is built on that same list. For each
 * message whose sender is not found by UserDao, a GET request fetches that user's profile. The
 * reply stores the id, picture and name, then notifies the adapter so rows can redraw. An empty
 * message list shows the no-data state.
 */
package com.mellezo.ejianli.addresslist;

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
import com.mellezo.ejianli.adapter.InviteMessageAdapter;
import com.mellezo.ejianli.bean.InviteMessage;
import com.mellezo.ejianli.bean.OtherUserInfo;
import com.mellezo.ejianli.db.InviteMessgeDao;
import com.mellezo.ejianli.db.UserDao;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请与通知
 * 
 */
public class NewMessage extends BaseActivity {

	@ViewInject(R.id.lv_new_message)
	private ListView lv_new_message;

	private InviteMessageAdapter inviteMessageAdapter;
	/**
	 * inviteMessages holds what the DAO returned, and messages is the list the adapter is built on
	 * and keeps.
	 */
	private List<InviteMessage> inviteMessages = new ArrayList<InviteMessage>();
	private List<InviteMessage> messages = new ArrayList<InviteMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_new_message);
		setBaseTitle("申请与通知");
		ViewUtils.inject(this, this);
		initData();
		// The adapter is built after initData, so it starts with the loaded messages. The lookup
		// replies arrive later through callbacks, after this field has been assigned, and call
		// notifyDataSetChanged on it.
		inviteMessageAdapter = new InviteMessageAdapter(NewMessage.this,
				messages);
		lv_new_message.setAdapter(inviteMessageAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		InviteMessgeDao dao = new InviteMessgeDao(
				getApplicationContext());
		inviteMessages = dao.getMessagesList(); 
		for(int i=0;i<inviteMessages.size();i++){
			UserDao u = new UserDao(this);
			// The lookup runs per message, not per sender. A missing sender with two messages
			// triggers two requests, and each successful reply calls addUser.
			if (u.getUser(inviteMessages.get(i).getFrom()) == null) {
				getOtherUserInfo(inviteMessages.get(i).getFrom());
			}
		}

		// All loaded messages are copied into the adapter's list, whether or not their sender
		// lookups are still pending.
		messages.addAll(inviteMessages);
		UtilLog.e("tag", messages.size() + "--" + inviteMessages.size());

		// Zero messages shows the no-data state; one or more shows the list.
		if (messages.size() == 0) {
			loadNoData();
		} else {
			loadSuccess();
		}

		inviteMessages = dao.getMessagesList();

		Log.i("inviteMessages3", inviteMessages.toString());

	}

	/**
	 * 获取陌生人用户信息
	 * 
	 * @param username
	 */
	private void getOtherUserInfo(String username) {

		String token = SpUtils.getInstance(NewMessage.this)
				.get("token", null);
		// The sender's username is added as a path segment, for example ".../alice" for username
		// "alice".
		String url = ConstantUtils.getOtherUser + "/" + username;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,

		new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				UtilLog.e("tag", "获取陌生人" + arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				UtilLog.e("tag", arg0.result.toString());

				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String errcode = json.getString("errcode");

					if (errcode.equals("200")) {
						OtherUserInfo otherUserInfo = JsonUtils.ToGson(
								arg0.result, OtherUserInfo.class);
						UserDao userdDao = new UserDao(NewMessage.this);
						// The numeric user_id is stored as a String by appending "", together with
						// the picture and name.
						userdDao.addUser(otherUserInfo.getMsg().getUser()
								.getUser_id()
								+ "", otherUserInfo.getMsg().getUser()
								.getUser_pic(), otherUserInfo.getMsg()
								.getUser().getName());
						inviteMessageAdapter.notifyDataSetChanged();
					} else {
						// On a non-200 errcode no record is added, so that sender stays unknown
						// until the next time this screen loads.
						Log.i("获取陌生人失败", arg0.result.toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}
}
