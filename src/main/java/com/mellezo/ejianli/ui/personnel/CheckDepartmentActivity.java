/*
 * Lets the user pick people for one department, either to add them or to remove them, and sends
 * the choice to the server when the title bar's right button is pressed. The intent's "from" extra
 * picks the mode: "add" fetches the project group's users and keeps those of the signed-in user's
 * unit, marking current members, while any other value lists the current members passed in
 * "listobj". Both paths end by pointing friends at users, creating personList and setting
 * AddressListAdapter, whose checkbox listeners edit personList. onRight1Click then copies
 * personList into userIds and calls the POST or DELETE request, which finishes the screen when
 * errcode is "200".
 */
package com.mellezo.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class CheckDepartmentActivity extends BaseActivity {

    private UserOfProject userOfProject;

    /**
     * Units from the last successful getData response; only the unit whose id matches the stored
     * "unit_id" preference contributes rows.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity> units;

    private ListView lv_addresslist;
    private AddressListAdapter addressListAdapter;
    /**
     * Rows built for the list; friends is set to this same list object, so clearing users in
     * onReloadClick also empties what the adapter shows.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<>();

    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> friends;
    private String department_id;
    private String project_group_id;

    DepartmentListInfo.MsgEntity.DepartmentEntity department;
    private String from;
    private AddressListInfo addresslistinfo;

    /**
     * Current department personnel passed in by the caller; in delete mode they become the rows,
     * in add mode they only decide which fetched users start ticked and locked.
     */
    List<DepartmentListInfo.MsgEntity.DepartmentEntity.PersonnelsEntity> data;
    /**
     * User ids stored as strings ("" + id), so contains and indexOf only match ids written the
     * same way. It holds ids to add in add mode and ids to remove in delete mode, and stays null
     * until the list has been built.
     */
    ArrayList personList;
    /**
     * Array copy of personList made in onRight1Click; addDepartmentPersonnels reads this field, so
     * it has to be filled before that call.
     */
    String[] userIds;
    String token;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.department_list);
        setBaseTitle("部门人员管理");
        setRight1Text("保存");
        setTitleColor(R.color.white);
        lv_addresslist = (ListView) findViewById(R.id.lv_addresslist);
        bindListeners();
        Intent intent = getIntent();
        department_id = intent.getStringExtra("department_id");
        project_group_id = intent.getStringExtra("project_group_id");
        from = intent.getStringExtra("from");
        data = (List<DepartmentListInfo.MsgEntity.DepartmentEntity.PersonnelsEntity>) getIntent().getSerializableExtra("listobj");
        // from.equals throws if the extra is absent, so callers must always pass "from"; any value
        // other than "add" uses the intent's member list and makes no network request.
        if (from.equals("add")) {
            getData();
        } else {
            // Each current member is copied with an empty title and the flag false; in delete mode
            // the checkbox is drawn from personList instead, so every row shows ticked until the
            // user unticks it.
            for (int j = 0; j < data.size(); j++) {
                UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
                user.setName(data.get(j).getName());
                user.setTitle("");
                user.setUser_id(data.get(j).getUser_id());
                user.setUser_pic(data.get(j).getUser_pic());
                user.setIsChecked(false);
                users.add(user);
            }
            friends = users;
            addressListAdapter = new AddressListAdapter();
            // Empty means nothing is marked for removal yet; pressing save now sends an empty id
            // list.
            personList = new ArrayList();
            lv_addresslist.setAdapter(addressListAdapter);
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        //将集合转换成数组
        if (personList == null) {
            return;
        }
        // userIds is filled before either request, but only addDepartmentPersonnels reads the
        // array; the delete request sends personList itself.
        userIds = new String[personList.size()];
        personList.toArray(userIds);
        if (from.equals("add")) {
            addDepartmentPersonnels();
        } else {
            deleteDepartmentPersonnels();
        }

    }

    private void bindListeners() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    private void deleteDepartmentPersonnels() {
        loadStart();
        //取值
        String token = SpUtils.getInstance(context).get("token", null);

        String url = ConstantUtils.deleteDepartmentPersonnels;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The token saved in preferences goes in the Authorization header, the same way in all
        // three requests here.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("department_id", "" + department_id);
        // ArrayList.toString puts the ids in brackets separated by comma and space, so ids 5 and 9
        // are sent as "[5, 9]".
        params.addQueryStringParameter("userIds", personList.toString());
        httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state ends before parsing; a non-200 errcode then switches to the
                // no-network state and logs the server's msg.
                loadSuccess();
                //解析获取到的json数据
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // getString also returns a JSON number as text, so errcode 200 matches whether
                    // the server sends it quoted or not.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "操作成功");
                        personList.clear();
                        finish();
                    } else {
                        loadNonet();
                        Log.i("msg", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addDepartmentPersonnels() {
        loadStart();
        //取值
        String token = SpUtils.getInstance(context).get("token", null);

        String url = ConstantUtils.addDepartmentPersonnels;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Gson turns this map into the JSON body, e.g. {"department_id":"3","userIds":["5","9"]};
        // a HashMap fixes no key order. Members that were already ticked and locked are never in
        // userIds, so only new picks are sent.
        Map<String,Object> hasMap = new HashMap<>();
        hasMap.put("department_id",department_id);
        hasMap.put("userIds",userIds);
        Gson gson = new Gson();
        try {
            // If UTF-8 were refused, the catch only prints and the request still goes out with no
            // body.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                //解析获取到的json数据
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success closes the screen; any other errcode shows the no-network state
                    // without showing msg.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "操作成功");
                        personList.clear();
                        finish();
                    } else {
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void getData() {
        loadStart();
        //取值
        String token = SpUtils.getInstance(context).get("token", null);

        // The project group id is appended as the last path segment of the users endpoint.
        String url = ConstantUtils.getUsersOfProjectGroup + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                //解析获取到的json数据
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        userOfProject = JsonUtils.ToGson(responseInfo.result, UserOfProject.class);
                        units = userOfProject.getMsg().getUnits();
                        // The unit of the signed-in user is read from preferences and compared as
                        // a string against "" + unit id, so only that unit's users become rows.
                        String unit_id = SpUtils.getInstance(context).get("unit_id", null);
                        if (units != null && units.size() > 0) {
                            for (int i = 0; i < units.size(); i++) {
                                UserOfProject.MsgEntity.UnitsEntity unit = units.get(i);
                                if (unit_id.equals("" + unit.getUnit_id())) {
                                    for (int j = 0; j < unit.getUsers().size(); j++) {
                                        UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
                                        user.setName(unit.getUsers().get(j).getName());
                                        user.setTitle(unit.getUsers().get(j).getTitle());
                                        user.setUser_id(unit.getUsers().get(j).getUser_id());
                                        user.setUser_pic(unit.getUsers().get(j).getUser_pic());
                                        // The flag ends true if any entry in data has the same
                                        // user_id, since once true it is left alone. Example: data
                                        // ids [5, 9] and user 9 give false at k=0, then true at
                                        // k=1; user 7 stays false.
                                        for (int k = 0; k < data.size(); k++) {
                                            if (user.getIsChecked()) {
                                            } else {
                                                if (data.get(k).getUser_id() == unit.getUsers().get(j).getUser_id()) {
                                                    user.setIsChecked(true);
                                                } else {
                                                    user.setIsChecked(false);
                                                }
                                            }

                                        }

                                        // Each row is a fresh entity, so the flags set here do not
                                        // change the parsed response.
                                        users.add(user);
                                    }

                                }
                            }

                        } else {
                            // An empty unit list shows the no-data state but still runs on below,
                            // setting an empty adapter and a new personList.
                            loadNoData();
                        }

                        // Each successful load replaces the adapter and personList, so ticks made
                        // before a reload are dropped.
                        friends = users;
                        addressListAdapter = new AddressListAdapter();
                        personList = new ArrayList<>();
                        lv_addresslist.setAdapter(addressListAdapter);
                    } else {
                        loadNonet();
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
        // In add mode the old rows are cleared and shown as empty before the fetch, because
        // getData appends to users; delete mode has only local data, so it just leaves the error
        // state.
        if (from.equals("add")) {
            users.clear();
            if (addressListAdapter != null) {
                addressListAdapter.notifyDataSetChanged();
            }
            getData();
        } else {
            loadSuccess();
        }
    }

    //定义内部适配器AddressListAdapter
    class AddressListAdapter extends BaseAdapter {
        /**
         * Adapter over friends; the row position is also used inside each checkbox listener to
         * find the user, so friends must not be reordered while rows are on screen.
         */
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
            // Every row reports id 0; BaseAdapter leaves hasStableIds false, so the list does not
            // rely on these ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHldor holder;
            // A new row is inflated and its views looked up once, then the holder is kept as the
            // view's tag so recycled rows skip findViewById.
            if (convertView == null) {
                //创建对象
                holder = new ViewHldor();
                //加载布局
                convertView = View.inflate(getApplicationContext(), R.layout.item_friends_addresslist, null);
                //findViewById之前加上convertView
                holder.iv_icon = (CircleImageView) convertView.findViewById(R.id.civ_icon_friends_addresslist);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_friends_addresslist);
                holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type_friends_addresslist);
                holder.tv_item_first_word = (TextView) convertView.findViewById(R.id.tv_item_first_word);
                holder.personnel_main = (RelativeLayout) convertView.findViewById(R.id.personnel_main);
                holder.check = (CheckBox) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHldor) convertView.getTag();
            }
            String fristword;
            // The section letter is the first character of the name's pinyin; a name whose
            // pinyin is empty gives an empty letter.
            fristword = PinYinUtils.getFirstLetter(friends.get(position).getName());
            // A new BitmapUtils is built for every row drawn; the head icon shows while loading
            // and on failure, and ARGB_4444 uses two bytes per pixel instead of the four of
            // ARGB_8888.
            BitmapUtils bitmapUtils = new BitmapUtils(getApplicationContext());
            bitmapUtils.configDefaultLoadingImage(R.drawable.headicon);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.headicon);
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
            bitmapUtils.display(holder.iv_icon, friends.get(position).getUser_pic());
            holder.tv_name.setText(friends.get(position).getName());
            holder.check.setVisibility(View.VISIBLE);
            // The tick shown comes from personList, and the recycled view's old listener is
            // dropped first, so drawing a row never changes personList.
            holder.check.setOnCheckedChangeListener(null);
            // Add mode: existing members are ticked and made unclickable so they cannot be
            // unticked, while other rows show ticked only when their id is in personList.
            if (from.equals("add")) {
                holder.check.setChecked(friends.get(position).getIsChecked() || personList.contains("" + friends.get(position).getUser_id()));
                if (friends.get(position).getIsChecked()) {
                    holder.check.setClickable(false);
                } else {
                    holder.check.setClickable(true);
                }
            } else {
                // Delete mode: ticked means the member stays, and an id in personList is one to
                // remove, so its box shows unticked.
                holder.check.setChecked(!personList.contains("" + friends.get(position).getUser_id()));
                holder.check.setClickable(true);
            }

            // The listener is attached after setChecked, so the state set above does not go
            // through it.
            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Delete mode reverses add mode. Unticking user 7 adds "7" to personList,
                    // ticking it again removes "7"; in add mode ticking adds and unticking
                    // removes.
                    if (from.equals("delete")) {
                        if (buttonView.isChecked()) {
                            int x = personList.indexOf("" + friends.get(position).getUser_id());
                            if (x != -1) {
                                personList.remove(x);
                            }
                        } else {
                            personList.add("" + friends.get(position).getUser_id());
                        }
                    } else {

                        if (buttonView.isChecked()) {
                            personList.add("" + friends.get(position).getUser_id());
                        } else {
                            int x = personList.indexOf("" + friends.get(position).getUser_id());
                            if (x != -1) {
                                personList.remove(x);
                            }
                        }

                    }
                }
            });
            // Only add-mode rows can have a null title, from a server user without one;
            // delete-mode rows get an empty title.
            if (friends.get(position).getTitle() != null) {
                holder.tv_type.setText(friends.get(position).getTitle());
            } else {
                holder.tv_type.setText("公司ID");
            }
            holder.tv_item_first_word.setText(fristword);
            // Only the row just above is compared. Names whose letters are L, L, W show a header
            // on rows 0 and 2, so a letter gets a single header only if the list is ordered by
            // letter.
            if (position == 0) {//如果是第一条数据
                holder.tv_item_first_word.setVisibility(View.VISIBLE);

            } else {
                UserOfProject.MsgEntity.UnitsEntity.UsersEntity friend = friends.get(position - 1);
                String curword = PinYinUtils.getFirstLetter(friend.getName());
                if (curword.equals(fristword)) {//当前item首字母和上一条首字母一样
                    holder.tv_item_first_word.setVisibility(View.GONE);
                } else {
                    holder.tv_item_first_word.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

    }

    //定义辅助类
    static class ViewHldor {
        public RelativeLayout personnel_main;
        public TextView tv_item_first_word;
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_type;
        CheckBox check;
    }

}
