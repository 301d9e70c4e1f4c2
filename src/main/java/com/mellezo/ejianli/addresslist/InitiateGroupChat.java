/*
 * Lets the user pick friends from a checkable list, name a group and create it on the server. At
 * start it reads the token and requests the friend list. The parsed friends list is shared with
 * the adapter, and onClick later reads the adapter-set checked flags to collect the chosen user
 * ids. The add button POSTs a JSON body with the group name and those ids; a "200" reply shows a
 * toast and closes the screen, and any other errcode shows the server's msg. The cancel button
 * just closes the screen.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.AddgroupfriendcheckAdapter;
import com.mellezo.ejianli.bean.AddressListInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InitiateGroupChat extends Activity implements View.OnClickListener{

	@ViewInject(R.id.lv_addpeople_group_chat)
	private ListView lv_addpeople_group_chat;
	@ViewInject(R.id.tv_add_group_chat)
	private TextView tv_add_group_chat;
	@ViewInject(R.id.tv_cancle_group_chat)
	private TextView tv_cancle_group_chat;
	@ViewInject(R.id.et_group_name)
	private EditText et_group_name;
	private String token;
	HttpUtils httpUtils;
	private String result;
	private AddressListInfo addresslistinfo;
	/**
	 * Null until the friend list reply succeeds. The adapter and onClick work on this same list,
	 * so the checked state set by the adapter is what onClick reads.
	 */
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private AddgroupfriendcheckAdapter addressListAdapter;
	private String addOrdelete;
	String name;
	/**
	 * Holds the user ids in the same order as friends. For example, friends with ids 5, 8 and 9
	 * give {5, 8, 9}.
	 */
	private int[] friendids;
	private int groupid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initiate_group_chat);
		ViewUtils.inject(this, this);
		initData();
		initClick();
		
	}
	private void initData() {
		token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
		// At this point the name field usually holds only what the layout put there. initgroupchat
		// reads it again, so the name sent is the one typed when add is tapped.
		if(et_group_name.getText() !=null){
			name = et_group_name.getText().toString().trim();
		}
		getfriendlist();
	}
	
	private void getfriendlist() {
		String url = ConstantUtils.getfriends_url;
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i("addresslist", arg1.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.i("addresslist", arg0.result.toString());
						result = arg0.result;
						JSONObject json;
						try {
							json = new JSONObject(arg0.result);
							String errcode = json.getString("errcode");
							json.getString("msg");

							if(errcode.equals("200")){
								// The Gson parse runs only after the errcode check. Any
								// JSONException leaves friends null, so the add button does
								// nothing.
								addresslistinfo=JsonUtils.ToGson(result, AddressListInfo.class);
								
								friends = addresslistinfo.getMsg().getFriends();
								friendids = new int[friends.size()];
								for(int i=0;i<friends.size();i++){
									friendids[i] = friends.get(i).getUser_id();
								}
								addressListAdapter = new AddgroupfriendcheckAdapter(friendids,InitiateGroupChat.this,friends);
								lv_addpeople_group_chat.setAdapter(addressListAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				});
		
	}
	
	private void initClick() {
		tv_add_group_chat.setOnClickListener(this);
		tv_cancle_group_chat.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_group_chat:
			// 发起群聊
			if(et_group_name.getText() !=null && friends != null){
				JSONObject jsonobject = new JSONObject();
				JSONArray groupids = new JSONArray();
				List<Integer> list = new ArrayList<Integer>();
				// Collects checked ids in list order. For example, friends 5, 8 and 9 with only 8
				// checked give [8]. With no rows checked, an empty list is still sent.
				for(int i=0;i<friends.size();i++){
					if(friends.get(i).getisChecked()){
						list.add(friends.get(i).getUser_id());
					}
				}
				try {
					jsonobject.put("group_id", groupid);
					jsonobject.put("users", list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("checked", jsonobject.toString());
				// The ids are passed directly. The group name is read inside initgroupchat.
				initgroupchat(list);
			}
			break;
		case R.id.tv_cancle_group_chat:
			finish();
			break;
		default:
			break;
		}
		
	}
	private void initgroupchat(List<Integer> users) {
		String url = ConstantUtils.initgroupchat;
		if(et_group_name.getText()!=null){
			name = et_group_name.getText().toString().trim();
		}
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
	
		// Jackson serializes the map into a body like {"group_name":"x","users":[8]}. Key order
		// follows the HashMap and is not fixed.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("group_name", name);
		map.put("users",users);
		Gson gson = new Gson();
		ObjectMapper mapper = new ObjectMapper();
		String jsonText = null;
		try{
			jsonText = mapper.writeValueAsString(map);
			// The body is encoded as UTF-8 so non-ASCII group names are sent intact. The JSON
			// headers tell the server how to read it.
			params.setBodyEntity(new StringEntity(jsonText.toString(),"UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type", "application/json");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {

			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("initgroupchat", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("initgroupchat", arg0.result);
				JSONObject json;
				try {
					json = new JSONObject(arg0.result);
					String errcode = json.getString("errcode");
					String msg = json.getString("msg");

					// On success the screen closes. On any other errcode it stays open with the
					// server's msg, so the user can change the selection and tap again.
					if(errcode.equals("200")){
						Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}
	
}
