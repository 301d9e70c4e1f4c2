/*
 * Shows the members of the current user's own unit within a project group and lets one of them be
 * picked. getData fetches the group's users with the saved token, copies those whose unit matches
 * the saved unit_id into users, and hands that list to AddressListAdapter through friends. What a
 * row tap does depends on the "from" extra. "limit" and "setmanager" return the user's id and name
 * with result code 10001, while "manager" calls changeManager, which sends a PUT and returns 10001
 * once the server answers errcode 200. onReloadClick repeats the fetch.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.mellezo.ejianli.bean.AddressListInfo;
import com.mellezo.ejianli.bean.DepartmentListInfo;
import com.mellezo.ejianli.bean.UserOfProject;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.PinYinUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartmentActivity extends BaseActivity {


    private ListView lv_addresslist;
    private AddressListAdapter addressListAdapter;
    /**
     * Units from the last successful response; only the entry whose id matches the saved unit_id
     * contributes rows.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity> units;
    /**
     * Holds copies of the matching unit's users; getData only appends to this list.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<>();
    /**
     * Becomes the same list object as users once a response is handled; the adapter reads rows
     * only from here, so it must be assigned before the adapter is created.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> friends;
    private UserOfProject userOfProject;
    String token;
    private AddressListInfo addresslistinfo;
    /**
     * department_id is used only by changeManager; from decides what a row tap does.
     */
    private String department_id,from;
    DepartmentListInfo.MsgEntity.DepartmentEntity department;
    /**
     * Appended as the last path segment of the users request URL.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.department_list);
        setBaseTitle("管理员设置");
        setTitleColor(R.color.white);
        // Looked up before getData runs because the response callback sets the adapter on this
        // view.
        lv_addresslist = (ListView) findViewById(R.id.lv_addresslist);
        bindListeners();
        // Extras are read before getData, since the request URL ends with project_group_id.
        Intent intent=getIntent();
        department_id = intent.getStringExtra("department_id");
        project_group_id = intent.getStringExtra("project_group_id");
        from=intent.getStringExtra("from");
        getData();
    }

    private void bindListeners() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    //获取通讯录数据
    private void getData() {
        // Puts the page in its loading state; onSuccess calls loadSuccess before it parses
        // anything.
        loadStart();

        String token = SpUtils.getInstance(context).get("token", null);
        // The URL is the endpoint constant plus "/" and the group id, so a group id of 42 gives
        // the constant followed by "/42".
        String url = ConstantUtils.getUsersOfProjectGroup+"/"+project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token goes into the Authorization header as it is, with no prefix.
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                ToastUtils.shortgmsg(context, "没有数据");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("manager", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as text; org.json's getString also turns a numeric 200
                    // into "200", so either form passes the check below.
                    String str = json.getString("errcode");
                    // The value is discarded, but the call still throws JSONException when msg is
                    // absent, which sends the response to the catch block with nothing shown.
                    json.getString("msg");
                    if (str.equals("200")) {
                        userOfProject = JsonUtils.ToGson(responseInfo.result, UserOfProject.class);
                        units = userOfProject.getMsg().getUnits();
                        // The saved unit_id chooses which unit's users are listed; the check below
                        // compares it with the unit id turned into text, so a saved "12" matches a
                        // unit id of 12.
                        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
                        if (units != null && units.size() > 0) {
                            //循环遍历外层集合
                            for (int i = 0; i < units.size(); i++) {
                                //取得一层的实体类
                                UserOfProject.MsgEntity.UnitsEntity unit = units.get(i);
                                Log.i("", unit_id + "--" + unit.getUnit_id());

                                //判断当前用户所在的单位和外部循环的的公司id是不是一样的，如果一样就循环获取这个单位的user
                                if (unit_id.equals(unit.getUnit_id() + "")) {
                                    for (int j = 0; j < unit.getUsers().size(); j++) {
                                        // Each user is copied into a new entity with only name,
                                        // title, user_id and user_pic set and isChecked reset to
                                        // false, so list rows never share objects with
                                        // userOfProject.
                                        UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
                                        user.setName(unit.getUsers().get(j).getName());
                                        user.setTitle(unit.getUsers().get(j).getTitle());
                                        user.setUser_id(unit.getUsers().get(j).getUser_id());
                                        user.setUser_pic(unit.getUsers().get(j).getUser_pic());
                                        user.setIsChecked(false);
                                        users.add(user);
                                    }
                                }


                            }
                            // Shows a toast when users is still empty after the loop, because no
                            // unit matched or the matching unit has no users; the adapter is still
                            // attached below.
                            if (users.size() == 0)
                                ToastUtils.shortgmsg(context, "本公司没有其他人员");

                        } else {
                            // With no units the no-data state is shown, yet execution still
                            // reaches the adapter setup, which then displays whatever users
                            // already holds.
                            loadNoData();
                        }
                        // friends and users become one list, and a new adapter is created on every
                        // successful fetch.
                        friends = users;
                        addressListAdapter = new AddressListAdapter();
                        lv_addresslist.setAdapter(addressListAdapter);
                    } else {
                        // Any errcode other than 200 only switches to the no-data state and leaves
                        // the list as it was.
                        loadNoData();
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
        getData();
    }

    /**
     * Adapter over friends that gives each row an initial-letter header, shown only on rows that
     * begin a new letter.
     */
    class AddressListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHldor holder;
            // Child views are looked up once per inflated row and kept in its tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHldor();
                convertView = View.inflate(getApplicationContext(), R.layout.item_friends_addresslist, null);

                holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.civ_icon_friends_addresslist);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
                holder.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
                holder.personnel_main = (RelativeLayout) convertView.findViewById(R.id.personnel_main);

                convertView.setTag(holder);
            } else {
                holder = (ViewHldor) convertView.getTag();
            }

            // The first letter of the name is used both as the header text and for the comparison
            // with the previous row.
            final String fristword = PinYinUtils.getFirstLetter(friends.get(position).getName());

            // A new BitmapUtils is built on each call; headicon is shown while loading and when
            // loading fails, and ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888.
            BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
            bitmapUtils.display(holder.iv_icon, friends.get(position).getUser_pic());
            holder.tv_name.setText(friends.get(position).getName());
            // A null title shows a fixed fallback label instead of the text "null".
            if (friends.get(position).getTitle() != null) {
                holder.tv_type.setText(friends.get(position).getTitle() + "");
            } else {
                holder.tv_type.setText("公司ID");
            }
            holder.tv_item_first_word.setText(fristword);


            // The listener is set again on each call so that a recycled row acts on its current
            // position.
            holder.personnel_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values of from other than the three handled below make the tap do nothing.
                    if (from.equals("limit")){
                        // The user id is sent back as a string under "id" with the name under
                        // "name"; result code 10001 is shared with the "setmanager" branch and
                        // with changeManager.
                        String result=String.valueOf(friends.get(position).getUser_id());
                        Intent intent=new Intent();
                        intent.putExtra("id",result);
                        intent.putExtra("name",friends.get(position).getName());
                        setResult(10001,intent);
                        finish();
                    }else if (from.equals("manager")){
                        // The screen stays open here and closes only after the PUT succeeds.
                        changeManager(String.valueOf(friends.get(position).getUser_id()));

                    }else if (from.equals("setmanager")) {
                        String result=String.valueOf(friends.get(position).getUser_id());
                        Intent intent=new Intent();
                        intent.putExtra("id",result);
                        intent.putExtra("name",friends.get(position).getName());
                        setResult(10001,intent);
                        finish();

                    }

                }
            });

            //根据position获取首字母作为目录catalog
            if (position == 0) {
                holder.tv_item_first_word.setVisibility(View.VISIBLE);
            } else {
                // The header shows only when this row's letter differs from the previous row's:
                // the letters A, A, B give visible, gone, visible. Both branches set visibility
                // explicitly because a recycled row keeps its last state.
                UserOfProject.MsgEntity.UnitsEntity.UsersEntity friend = friends.get(position - 1);
                //上一个首字母
                String curword = PinYinUtils.getFirstLetter(friend.getName());
                if (curword.equals(fristword)) {
                    holder.tv_item_first_word.setVisibility(View.GONE);
                } else {
                    holder.tv_item_first_word.setVisibility(View.VISIBLE);

                }
            }
            return convertView;
        }
    }

    /**
     * Makes the chosen user the manager of department_id. The body is the map serialized by Gson
     * with both values as strings, for example {"department_id":"5","department_manager":"9"}.
     */
    private void changeManager(String manager) {
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.changeDepartmentManager;
        HttpUtils httpUtils = new HttpUtils();
        final RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("department_id", department_id + "");
       hasMap.put("department_manager", manager);
        Gson gson = new Gson();
        try {
            // UTF-8 is always supported by the platform, so the catch is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before parsing, whatever the errcode turns out to be.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    json.getString("msg");
                    // Only errcode 200 has a visible effect: an empty result intent with code
                    // 10001, a toast and finish. Other codes leave the screen open with no
                    // message.
                    if (str.equals("200")) {
                        Intent in = new Intent();
                        setResult(10001, in);
                        ToastUtils.shortgmsg(context, "更换管理员成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Cache of a row's child views, stored in that row's tag.
     */
    static class ViewHldor {
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_item_first_word;
        public RelativeLayout personnel_main;

    }



}
