/*
 * A chat fragment built on EaseChatFragment that reads the peer and group identifiers from its
 * arguments and the auth token from SpUtils before the superclass setup in onActivityCreated.
 * setUpView sets up the title bar. A group chat with no known name fetches it over HTTP and sets
 * the title when the reply arrives. The right-hand button opens a person detail screen for single
 * chats and a group detail screen otherwise. Its own listener callbacks do nothing, or return
 * false or null.
 */
package com.mellezo.ejianli.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GroupDetailInfo;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener {
	private String user_id;
	private String token;
	private String group_id;
    private String group_name;
	private String em_group_id;
    private Bundle mybundle;
   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs before super.onActivityCreated so the argument fields are filled before the
		// superclass work in that call.
		fetchIntent();
		super.onActivityCreated(savedInstanceState);
	}

	private void fetchIntent() {
		// The arguments come from ChatActivity2.initChatFragment; group_name and group_id are null
		// for single chats.
		mybundle = getArguments();
		user_id = mybundle.getString("user_id");
        group_name = mybundle.getString("group_name");
        group_id = mybundle.getString("group_id");
		// The token is read again from SpUtils instead of from the "token" argument.
		token= SpUtils.getInstance(getActivity()).get("token", null);
	}

	@Override
	protected void setUpView() {
		super.setUpView();
        // Runs after super.setUpView because it configures the superclass's titleBar.
        initData();
		// set click listener
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
		    	// Single chats open PersonDetail with card_id "0"; every other type opens
		    	// GroupDetail with group_id, which getGroupName may have replaced.
		    	if(chatType == EaseConstant.CHATTYPE_SINGLE) { // 单聊打开个人详情
                    Intent intent = new Intent(getActivity(), PersonDetail.class);
                    intent.putExtra("otherUserId", user_id);
                    intent.putExtra("card_id", "0");
                    startActivity(intent);
		    	}else{
                    Intent intent = new Intent(getActivity(), GroupDetail.class);
                    intent.putExtra("group_id", group_id);
                    startActivity(intent);
		    	}
		    }
		});
	}

	private void initData(){
        if(chatType == EaseConstant.CHATTYPE_GROUP){
            // With no name passed in, the title is set later, when the request succeeds.
            if(group_name == null) {
                getGroupName();
            }else{
                titleBar.setTitle(group_name);
            }
        }
        titleBar.setRightImageResource(R.drawable.more);
    }

    private void getGroupName(){
        // For the chat group id "123" (user_id) this requests getGroupByEmId + "/123/1".
        String url = ConstantUtils.getGroupByEmId + "/" + user_id + "/" + "1";
        RequestParams params = new RequestParams();
        // The stored token is sent as the Authorization header.
        params.addHeader("Authorization", token);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject result = new JSONObject(responseInfo.result);
                    // errcode is compared as a string, and a reply missing "errcode" or "msg"
                    // throws JSONException, which is caught below.
                    String errcode = result.getString("errcode");
                    result.getString("msg");
                    if(errcode.equals("200")) {
                        GroupDetailInfo groupdetailinfo = JsonUtils.ToGson(responseInfo.result, GroupDetailInfo.class);
                        // The title changes only when the name is non-null, but group_id is always
                        // replaced, so a numeric id 45 becomes "45".
                        if(groupdetailinfo.getMsg().getGroup().getGroup_name()!=null) {
                            titleBar.setTitle(groupdetailinfo.getMsg().getGroup().getGroup_name());
                        }
                        group_id = groupdetailinfo.getMsg().getGroup().getGroup_id() + "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

	@Override
	public void onSetMessageAttributes(EMMessage message) {
	}

	@Override
	public void onEnterToChatDetails() {

	}

	@Override
	public void onAvatarClick(String username) {
	}

	/**
	 * Returns false for every message.
	 */
	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		// 消息框点击事件
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {
		// 消息框长按
	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return null;
	}


}
