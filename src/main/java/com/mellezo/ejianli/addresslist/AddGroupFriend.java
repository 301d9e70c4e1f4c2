/*
 * Lets the user pick friends and then either invite them into a group or remove them from it, with
 * the mode set by the addOrdelete extra. On creation it fetches the friend list using the stored
 * token. When errcode is 200, it shows the list through a checkable adapter. The add or delete
 * action collects the user ids of checked friends and sends group_id plus those ids as JSON, by
 * POST to invite or by PUT to remove. A success code shows a toast and closes the screen; any
 * other code shows the server's message.
 */
package com.mellezo.ejianli.addresslist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

/**
 * 添加群好友、删除群好友
 */

public class AddGroupFriend extends Activity implements View.OnClickListener {

    @ViewInject(R.id.lv_addpeople_group)
    private ListView lv_addpeople_group;
    @ViewInject(R.id.tv_add_group_friend)
    private TextView tv_add_group_friend;
    @ViewInject(R.id.tv_delete_group_friend)
    private TextView tv_delete_group_friend;
    private String token;
    private String result;
    private AddressListInfo addresslistinfo;
    private int[] friendids;
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
    private AddgroupfriendcheckAdapter addressListAdapter;
    private String addOrdelete;
    private int groupid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_friend);
        ViewUtils.inject(this, this);

        initData();
        initClick();
    }

    private void initClick() {
        tv_add_group_friend.setOnClickListener(this);
        tv_delete_group_friend.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing groupid extra becomes 0, and that 0 is what gets sent as group_id.
        groupid = intent.getIntExtra("groupid", 0);
        addOrdelete = intent.getStringExtra("addOrdelete");
        // addOrdelete must be supplied, since it is dereferenced directly. A value other than add
        // or delete makes neither action view visible here.
        if (addOrdelete.equals("add")) {
            tv_add_group_friend.setVisibility(View.VISIBLE);
        } else if (addOrdelete.equals("delete")) {
            tv_delete_group_friend.setVisibility(View.VISIBLE);
        }
        // The stored token is sent as the raw Authorization header on this request and on both
        // later ones.
        token = SpUtils.getInstance(getApplicationContext()).get("token",null);
        String url = ConstantUtils.getfriends_url;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String msg) {
                // A failed fetch is only logged, so friends stays null and onClick ignores both
                // actions.
                Log.i("addresslist", msg.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("addresslist", arg0.result.toString());
                result = arg0.result;
                try {
                    // A body that is not JSON, or one lacking errcode or msg, throws
                    // JSONException. The exception is printed and the list stays empty.
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        addresslistinfo = JsonUtils.ToGson(arg0.result, AddressListInfo.class);
                        friends = addresslistinfo.getMsg().getFriends();
                        // friendids runs parallel to friends: index i holds the user id of friend
                        // i, so friends with ids 7, 9 and 12 give {7, 9, 12}.
                        friendids = new int[friends.size()];
                        for (int i = 0; i < friends.size(); i++) {
                            friendids[i] = friends.get(i).getUser_id();
                        }
                        // onClick later reads getisChecked from these same friend objects handed
                        // to the adapter.
                        addressListAdapter = new AddgroupfriendcheckAdapter(friendids, AddGroupFriend.this, friends);
                        lv_addpeople_group.setAdapter(addressListAdapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Until the fetch succeeds there is nothing to select, so taps on either action are
        // ignored.
        if (friends == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_add_group_friend:
                JSONObject jsonobject = new JSONObject();
                JSONArray jsonarray = new JSONArray();
                List<Integer> list = new ArrayList<Integer>();
                // Only checked friends go into the request. With ids 7, 9 and 12 and the last two
                // checked, list is [9, 12]. With nothing checked, the request is still sent with
                // an empty users list.
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).getisChecked()) {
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
                addfriend(list);
                break;
            case R.id.tv_delete_group_friend:
                JSONObject jsonobject1 = new JSONObject();
                JSONArray jsonarray1 = new JSONArray();
                List<Integer> list1 = new ArrayList<Integer>();
                // Selection works the same way as for adding, but the ids go to deletefriend.
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).getisChecked()) {
                        list1.add(friends.get(i).getUser_id());
                    }
                }
                try {
                    jsonobject1.put("group_id", groupid);
                    jsonobject1.put("users", list1);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("checked", jsonobject1.toString());
                deletefriend(list1);
                break;
        }
    }

    /*
     * 删除群成员
     */
    private void deletefriend(List<Integer> list) {
        // Removal is sent as a PUT to ConstantUtils.kitoutgroup.
        String url = ConstantUtils.kitoutgroup;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", groupid);
        map.put("users", list);
        // Jackson writes the map as an object such as {"group_id":5,"users":[9,12]}; key order
        // from the HashMap may vary, which a JSON reader ignores. If serialising fails, the
        // exception is only printed and the request still goes out without this body or the JSON
        // headers.
        ObjectMapper mapper = new ObjectMapper();
        String jsonText;
        try {
            jsonText = mapper.writeValueAsString(map);
            params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failures are only logged; the screen stays open and the user gets no
                // message.
                Log.i("Fdeletegroup", arg0.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("deletegroup", arg0.result);
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On success the screen closes and returns to the one that opened it.
                    // Otherwise the server's msg is shown and the selection stays for another try.
                    if (errcode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 添加群成员
     */
    private void addfriend(List<Integer> list) {
        // Builds the same group_id and users body as deletefriend but posts it to
        // inviteUsersJoinGroup, so the outcome reported is an invitation.
        String url = ConstantUtils.inviteUsersJoinGroup;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams("UTF-8");
        params.addHeader("Authorization", token);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("group_id", groupid);
        map.put("users", list);
        Gson gson = new Gson();
        ObjectMapper mapper = new ObjectMapper();
        String jsonText;
        try {
            jsonText = mapper.writeValueAsString(map);
            params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
            params.setHeader("Accept", "application/json");
            params.setHeader("Content-Type", "application/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // As with removal, a network failure is only logged.
                Log.i("Faddgroup", arg0.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("addgroup", arg0.result);
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success is reported as an invitation sent, and then the screen closes. A
                    // failure toast puts 邀请失败 in front of the server's msg.
                    if (errcode.equals("200")) {
                        Toast.makeText(getApplicationContext(), "已发送邀请", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "邀请失败"+msg.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
