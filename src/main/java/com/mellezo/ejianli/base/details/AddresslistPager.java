/*
 * Shows the signed-in user's friend list as a fragment, with a header row that opens search, group
 * chats, new-friend requests and a fixed assistant chat. initView inflates the layout, adds the
 * header, binds an adapter to the shared friends list, wires the click handlers and then loads
 * data. initDatas first updates the invite dot from the local invite store, then fetches friends
 * with an authenticated GET. On errcode "200" it swaps in a new list and adapter. The raw response
 * body is kept in result so the search screen can reuse it without a second request.
 */
package com.mellezo.ejianli.base.details;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.easeui.EaseConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.AddressListAdapter;
import com.mellezo.ejianli.addresslist.AddFriend;
import com.mellezo.ejianli.addresslist.ChatActivity2;
import com.mellezo.ejianli.addresslist.GroupList;
import com.mellezo.ejianli.addresslist.NewMessage;
import com.mellezo.ejianli.addresslist.PersonDetail;
import com.mellezo.ejianli.addresslist.SearchFriends;
import com.mellezo.ejianli.bean.AddressListInfo;
import com.mellezo.ejianli.bean.InviteMessage;
import com.mellezo.ejianli.db.InviteMessgeDao;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddresslistPager extends BaseFragment implements View.OnClickListener {

	private ImageView iv_add_friends_project;
	private ListView lv_addresslist;
	private LinearLayout ll_search;
	private TextView tv_title_addresslist;
	private TextView tv_group_fraendslist_head;
	private RelativeLayout rl_new_message;
	private RelativeLayout rl_assistant;
	/**
	 * Raw JSON body of the most recent successful friends response; it stays null until one
	 * arrives, and it is set even when errcode is not "200".
	 */
	private String result;
	private TextView tv_new_message_point;
	private CircleImageView civ_new_message_point;
	String token;
	private AddressListAdapter addressListAdapter;
	/**
	 * List shared by the adapter and the item click listener; each successful load replaces it
	 * with a new list object and never sets it to null.
	 */
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends = new ArrayList<AddressListInfo.MsgEntity.FriendsEntity>();
	private AddressListInfo addresslistinfo;
	private EMConnectionListener connectionListener;
	private PopupWindow pw;
	private final String ACTION_NAME = "add";
	private final String DET_FRIEND = "delete";
	
	@Override
	public View initView() {
		View view = View.inflate(activity, R.layout.address_list, null);
		ViewUtils.inject(this,view);
		tv_title_addresslist = (TextView)view.findViewById(R.id.tv_title_addresslist);
		lv_addresslist = (ListView)view.findViewById(R.id.lv_addresslist);
		iv_add_friends_project = (ImageView)view.findViewById(R.id.iv_add_friends_project);
		// The header has to exist before initClick runs, because its views are what initClick
		// wires; on older Android versions addHeaderView also has to come before setAdapter.
		addHeadView();
		addressListAdapter = new AddressListAdapter(activity, friends);
		lv_addresslist.setAdapter(addressListAdapter);
		initClick();
		bindListener();
		// Runs last because showPoint and the response handler use header views and the list view
		// set up above.
		initDatas();
		return view;
	}

	private void bindListener() {
		// 点击好友条目进入个人详情（第 0 项是列表头）
		lv_addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
		public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
			// Header rows shift adapter positions by one, so list position 3 maps to
			// friends.get(2).
			if(position >=1){
				Intent intent = new Intent(activity, PersonDetail.class);
				intent.putExtra("otherUserId", ""+friends.get(position-1).getUser_id());
				// Every friend opened from this list passes the same card_id of "1".
				intent.putExtra("card_id", Integer.toString(1));
				startActivity(intent);
			}

		}
		});
	
	}
	public AddresslistPager(){
		
	}

	private void addHeadView() {
		View view = View.inflate(activity, R.layout.address_head, null);
		 ll_search = (LinearLayout)view.findViewById(R.id.ll_search);	
		 tv_group_fraendslist_head = (TextView)view.findViewById(R.id.tv_group_fraendslist_head);
		 rl_new_message = (RelativeLayout)view.findViewById(R.id.rl_new_message);
		 rl_assistant = (RelativeLayout)view.findViewById(R.id.rl_assistant);
		 tv_new_message_point = (TextView)view.findViewById(R.id.tv_new_message_point);
		 civ_new_message_point = (CircleImageView)view.findViewById(R.id.civ_new_message_point);
		lv_addresslist.addHeaderView(view);
	}
	private void initClick() {
		ll_search.setOnClickListener(this);
		iv_add_friends_project.setOnClickListener(this);
		tv_group_fraendslist_head.setOnClickListener(this);
		rl_new_message.setOnClickListener(this);
		rl_assistant.setOnClickListener(this);
	}
	
	public void initDatas() {
		showPoint();
		// 请求好友列表
		// 获取保存在sp里面的token
		token = SpUtils.getInstance(activity).get("token",null);
		String url = ConstantUtils.getfriends_url;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configDefaultHttpCacheExpiry(5 );//设置 ResponseInfo 中的result 可以存储数据数据的android 中缓存数据的过期时间
		httpUtils.configCurrentHttpCacheExpiry(5);//在本次运行中 重复使用的时间 在该时间内再次点击后，直接拿到result
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the error is only logged, and the list keeps whatever it showed
				// before.
				Log.i("addresslist", arg1.toString());
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				UtilLog.e("tag", responseInfo.result.toString());
				// result is stored before errcode is checked, so search receives the body even
				// when the server reports an error.
				result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					// The value is not used, but getString throws JSONException when "msg" is
					// missing, which sends control to the catch and leaves the list unchanged.
					json.getString("msg");
					if (errcode.equals("200")) {
						addresslistinfo = JsonUtils.ToGson(responseInfo.result, AddressListInfo.class);
						// A missing or empty friends array becomes a fresh empty list, so later
						// friends.get calls never run on null.
						if(addresslistinfo.getMsg().getFriends() != null && addresslistinfo.getMsg().getFriends().size() >0){
							friends = addresslistinfo.getMsg().getFriends();	
						}else{
							friends = new ArrayList<AddressListInfo.MsgEntity.FriendsEntity>();
						}
						// A new adapter is needed because the old one still holds the previous
						// list object, and friends now points to a different one.
						addressListAdapter = new AddressListAdapter(activity, friends);
						lv_addresslist.setAdapter(addressListAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Counts stored invites with status BEINVITEED and shows the red dot when at least one exists;
	 * INVISIBLE hides the dot but keeps its layout space.
	 */
	public void showPoint() {
		InviteMessgeDao dao =  new InviteMessgeDao(activity);
		// 统计收到的好友邀请数量
		int count = 0;
		for(int i=0;i<dao.getMessagesList().size();i++){
			if(dao.getMessagesList().get(i).getStatus()==InviteMessage.InviteMesageStatus.BEINVITEED){
					count++;
			}
		}
		if (count!=0){
			civ_new_message_point.setVisibility(View.VISIBLE);
		}else{
			civ_new_message_point.setVisibility(View.INVISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_new_message: //进入新的朋友页面
			Intent intentNewMessage = new Intent(getActivity(), NewMessage.class);
			startActivity(intentNewMessage);
			break;
		case R.id.tv_group_fraendslist_head://进入群聊页面
			Intent grouplistintent = new Intent(activity, GroupList.class);
			startActivity(grouplistintent);
			break;
		case R.id.rl_assistant:
			Intent chat = new Intent(activity, ChatActivity2.class);
			// The assistant row always opens a one-to-one chat with this fixed user id.
			chat.putExtra("userId", "dhytkefu");
			chat.putExtra("chatType",EaseConstant.CHATTYPE_SINGLE);
			startActivity(chat);
			break;
		case R.id.iv_add_friends_project:
			Intent addFriendIntent = new Intent(activity,AddFriend.class);
			startActivity(addFriendIntent);
			break;
		case R.id.ll_search:
			Intent search = new Intent(activity, SearchFriends.class);
			// Passes the last raw response, or null if no load has succeeded yet.
			search.putExtra("result", result);
			startActivity(search);
			break;
		default:
			break;
		}
	}
}
