/*
 * Shows a one-to-one or group chat by hosting a ChatFragment and handling its message events.
 * onCreate runs three steps in a fixed order: fetchIntent fills the peer, chat type, group and
 * own-profile fields from the Intent and SpUtils; initChatFragment passes those fields to a new
 * ChatFragment as arguments; bindChatListener then attaches a listener to that fragment. The
 * listener adds extra attributes to outgoing messages and opens a dialog for some clicked messages
 * that carry a "car_rtf" attribute. The static activityInstance points at the live screen between
 * onCreate and onDestroy.
 */
package com.mellezo.ejianli.addresslist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.mellezo.R;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.bean.ShareMessage;
import com.mellezo.ejianli.bean.UserInfo;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity2 extends EaseBaseActivity {
    /**
     * Set in onCreate and reset to null in onDestroy, so it is non-null only while an instance
     * exists.
     */
    public static ChatActivity2 activityInstance;
	    private String toChatUsername;//对方id
        private String group_name;
        private String group_id;
	    private String from_name;//自己的名字
	    private String user_pic;//自己的图像
        /**
         * Read from the Intent "chatType" extra, which defaults to -3 when absent; only
         * CHATTYPE_GROUP changes which arguments the fragment gets.
         */
        private int chatType;//单聊，群聊
        private String token;//身份验证
        private UserInfo userinfo;
        /**
         * sharemessage and car_type are overwritten on every bubble click whose message has a
         * "car_rtf" attribute.
         */
        private ShareMessage  sharemessage;
        private int  car_type;
	
	
	    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat1);
            activityInstance = this;
            // fetchIntent must run first because initChatFragment copies its fields into the
            // fragment arguments.
            fetchIntent();
            initChatFragment();
            // Runs after initChatFragment because the listener is attached to the mychatFragment
            // instance created there.
            bindChatListener();
	    }
	
	    private void bindChatListener() {
	        mychatFragment.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentListener() {

	            @Override
	            public void onSetMessageAttributes(EMMessage message) {
                    //判断是否为客服消息
                    if(toChatUsername.equals("dhytkefu")){
                        //设置扩展属性
                        String userinfo = SpUtils.getInstance(ChatActivity2.this.getApplicationContext()).get("userinfo",null);
                        UserInfo user = JsonUtils.ToGson(userinfo, UserInfo.class);

                        JSONObject weichat = new JSONObject();
                        JSONObject visitor = new JSONObject();

                        try {
                            // trueName and userNickname both take the user's name, and phone takes
                            // the login id.
                            visitor.put("trueName",user.getMsg().getUser().getName());
                            visitor.put("companyName",user.getMsg().getUser().getUnit_name());
                            visitor.put("userNickname",user.getMsg().getUser().getName());
                            visitor.put("phone",user.getMsg().getUser().getLoginid());
                            visitor.put("description","客户当前使用为android端，版本号为1.0.0");
                            weichat.put("visitor",visitor);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        message.setAttribute("weichat",weichat);
                    Log.i("weichat",weichat.toString());
                    }else {
                    // Other peers receive the sender name and picture loaded in fetchIntent.
                    message.setAttribute("from_name", from_name);
                    message.setAttribute("user_pic", user_pic);
                    }
	            }
	
	            @Override
	            public void onEnterToChatDetails() {
	            }
	
	            @Override
	            public void onAvatarClick(String username) {
	            }
	
	            @Override
	            public void onMessageBubbleLongClick(EMMessage message) {
	            }
	
	            @Override
                @SuppressLint("NewApi")
                public boolean onMessageBubbleClick(EMMessage message) {

                    try {
                        // A message without "car_rtf" falls through to return false, and so does
                        // an EaseMobException from reading the attribute.
                        if(message.getJSONObjectAttribute("car_rtf") != null)
                        {
                                String rtfstr = message.getJSONObjectAttribute("car_rtf").toString();
                                // The attribute JSON is parsed into ShareMessage only to read
                                // car_type.
                                sharemessage = JsonUtils.ToGson(rtfstr, ShareMessage.class);
                            car_type = sharemessage.getCar_type();

                            // Every message that has "car_rtf" returns true whatever its car_type,
                            // but only type 99 can open a dialog.
                            switch (car_type) {
                                case 99:
                                    JSONObject jsonObject = message.getJSONObjectAttribute("car_rtf");
                                    UtilLog.e("tag", "聊天返回的字符串" + jsonObject);
                                    try {
                                        String car_title = jsonObject.getString("car_title");
                                        String car_navBarTitle = jsonObject.getString("car_navBarTitle");
                                        UtilLog.e("tag", "car_navBarTitle" + car_navBarTitle);
                                        String car_content = jsonObject.getString("car_content");
                                        // The dialog opens only when the title contains that
                                        // marker. The title is split on "-" and its second part
                                        // becomes the node name, so "A-B" shows "B".
                                        if (car_title.contains("未分配")) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(ChatActivity2.this).create();
                                            // The dialog is shown before its window is resized and
                                            // given its content view. Its width becomes the screen
                                            // width minus Util.dip2px(this, 30).
                                            alertDialog.show();
                                            WindowManager wm = (WindowManager) ChatActivity2.this.getSystemService(Context.WINDOW_SERVICE);
                                            int width = wm.getDefaultDisplay().getWidth();
                                            WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                                            params.width = width - Util.dip2px(ChatActivity2.this, 30);
                                            alertDialog.getWindow().setAttributes(params);
                                            Window window = alertDialog.getWindow();
                                            //设置内容
                                            window.setContentView(R.layout.dialog_un_assign);
                                            TextView tvTitle = (TextView) window.findViewById(R.id.tv_un_assign_title);
                                            TextView tvMessage = (TextView) window.findViewById(R.id.tv_un_assign_content);
                                            TextView tvNodeName = (TextView) window.findViewById(R.id.tv_un_assign_node_name);
                                            tvTitle.setText(car_navBarTitle);
                                            tvNodeName.setText(car_title.split("-")[1]);
                                            tvMessage.setText(car_content);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                default:
                                    return true;
                            }

                        }

                        return false;

                    } catch (EaseMobException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
	
	            @Override
	            public boolean onExtendMenuItemClick(int itemId, View view) {
	                return false;
	            }
	
	            @Override
	            public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
	                return null;
	            }
	        });
	    }
	
	    private ChatFragment  mychatFragment;
	
	    private void initChatFragment() {
	    	mychatFragment = new ChatFragment();
	        Bundle args = new Bundle();
	        args.putInt("chatType", chatType);
	        // The peer id goes in under both "userId" and "user_id"; ChatFragment reads "user_id".
	        args.putString("userId", toChatUsername);
            args.putString("token",token);
            args.putString("user_id",toChatUsername);
            // Group name and id are passed only for group chats, so the fragment reads null for
            // them in single chats.
            if(chatType == EaseConstant.CHATTYPE_GROUP){
                args.putString("group_name",group_name);
                args.putString("group_id",group_id);
            }
	        mychatFragment.setArguments(args);
	        getSupportFragmentManager().beginTransaction().add(R.id.chatcontant, mychatFragment).commit();
	    }

	
	    private void fetchIntent() {
	        Intent intent = getIntent();
	        toChatUsername = intent.getExtras().getString("userId");
            chatType = intent.getIntExtra("chatType", -3);
            group_name = intent.getStringExtra("group_name");
            group_id = intent.getStringExtra("group_id");
            // Own name and picture come from the profile JSON stored under "userinfo" and are
            // attached to outgoing messages.
            String user= SpUtils.getInstance(getApplicationContext()).getString("userinfo",null);
            userinfo=JsonUtils.ToGson(user,UserInfo.class);
            from_name=userinfo.getMsg().getUser().getName();
            user_pic=userinfo.getMsg().getUser().getUser_pic();
            token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        }

	
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        activityInstance = null;
            // When a MainActivity instance exists, it is asked to refresh after this chat closes.
            if(MainActivity.class!=null&&MainActivity.instance!=null){
                MainActivity.instance.refreshUIWithMessage();
            }
	    }
	
	    @Override
	    protected void onNewIntent(Intent intent) {
	        String username = intent.getStringExtra("userId");
            // The same peer keeps this screen and uses the default handling. A different or
            // missing userId finishes this screen and starts a new one with the incoming Intent.
            if (toChatUsername.equals(username))
                super.onNewIntent(intent);
            else {
                finish();
                startActivity(intent);
            }
	    }
	    
	    @Override
	    public void onBackPressed() {
	    	// Back handling goes entirely to the fragment; super.onBackPressed is not called here.
	    	mychatFragment.onBackPressed();
	    }
	
	    public String getToChatUsername(){
	        return toChatUsername;
	    }

}
