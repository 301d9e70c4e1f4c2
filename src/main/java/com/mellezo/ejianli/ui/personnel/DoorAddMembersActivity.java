/*
 * Lets the user pick people for one project group's attendance-member list, then adds them on the
 * server or removes them, depending on the "from" extra. In "add" mode, getData loads every user
 * of the group and flattens them across units into users. Users already in the passed-in member
 * list are marked as checked. In any other mode, the passed-in members themselves fill users.
 * friends points at that same list and AddressListAdapter draws it, while checkbox changes collect
 * user ids as strings in personList. The right title button turns personList into userIds and
 * calls addKaoQinMembers or deleteKaoQinMembers, and either one finishes the screen after an
 * errcode of "200".
 */
package com.mellezo.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.mellezo.ejianli.bean.KaoQinMembersBean;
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

public class DoorAddMembersActivity extends BaseActivity {
    private ListView lv_addresslist;
    private AddressListAdapter addressListAdapter;
    /**
     * Rows the adapter draws. After loading it is the same list object as users, not a copy, so
     * clearing users also empties it.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> friends;
    private List<UserOfProject.MsgEntity.UnitsEntity> units;
    private UserOfProject userOfProject;
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<>();
    private AddressListInfo addresslistinfo;
    DepartmentListInfo.MsgEntity.DepartmentEntity department;
    private String project_group_id;
    /**
     * Current attendance members handed in under "listobj". Delete mode uses them as the rows, and
     * add mode uses them to pre-tick existing members. Both paths call data.size(), so the extra
     * must be present in either mode.
     */
    List<KaoQinMembersBean.MsgBean.MembersBean> data;
    /**
     * User ids, as strings, whose checkbox the user changed: ids to add in add mode, ids to remove
     * in delete mode. It stays null until the adapter is built, and the null check in
     * onRight1Click relies on that.
     */
    ArrayList personList;
    /**
     * Array copy of personList, filled by onRight1Click just before the add request serialises it.
     */
    String[] userIds;
    String token;
    /**
     * Mode string from the intent. It must be present, because onCreate, onRight1Click,
     * onReloadClick and the adapter all call equals on it.
     */
    private String from;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.department_list);
        setBaseTitle("部员管理");
        setRight1Text("确定");
        setTitleColor(R.color.white);

        lv_addresslist = (ListView) findViewById(R.id.lv_addresslist);
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        data = (List<KaoQinMembersBean.MsgBean.MembersBean>) getIntent().getSerializableExtra("listobj");
        from = intent.getStringExtra("from");
        // Add mode waits for the network list; the adapter is attached only in getData's success
        // callback.
        if (from.equals("add")) {
            getData();
        } else {
            // Delete mode: each existing member becomes a row with an empty title and isChecked
            // false, so the adapter renders it ticked (kept) until the user unticks it.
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
            // personList is created here together with the adapter, so a tap on the right button
            // before this point is ignored.
            personList = new ArrayList();
            lv_addresslist.setAdapter(addressListAdapter);
        }


    }

    //添加考勤成员
    private void addKaoQinMembers() {
        // Sends a POST to ConstantUtils.addKaoQinMembers, with the saved token as the
        // Authorization header and a JSON body built from userIds, so onRight1Click must fill
        // userIds first.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.addKaoQinMembers;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        Map<String, Object> hasMap = new HashMap<>();
        hasMap.put("project_group_id", project_group_id);
        // Gson writes the String[] as a JSON array. For example, group "12" with ids 3 and 7 gives
        // {"project_group_id":"12","user_ids":["3","7"]}, with key order following the HashMap.
        hasMap.put("user_ids", userIds);
        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        // A network failure switches the base screen to its no-network state, from
                        // which onReloadClick can be triggered.
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("errcode");
                            String msg = json.getString("msg");
                            // Only errcode "200" counts as success: the selection is emptied and
                            // the activity closes. Any other code shows the no-network state.
                            if (code.equals("200")) {
                                ToastUtils.shortgmsg(context, "操作成功");
                                personList.clear();
                                finish();
                            } else {
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            // A response that is not the expected JSON is treated like a network
                            // failure.
                            e.printStackTrace();
                            loadNonet();
                        }
                    }
                });
    }

    //删除考勤成员
    private void deleteKaoQinMembers() {
        // Sends a DELETE to ConstantUtils.deleteKaoQinMembers with the group id and the chosen ids
        // as query parameters. It reads personList directly, not userIds.
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.deleteKaoQinMembers;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        // The ids go in the list's toString form, so ids 3 and 7 are sent as "[3, 7]", brackets
        // and space included.
        params.addQueryStringParameter("user_ids", personList.toString());

        httpUtils.send(HttpRequest.HttpMethod.DELETE,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (code.equals("200")) {
                                ToastUtils.shortgmsg(context, "操作成功");
                                personList.clear();
                                finish();
                            } else {
                                loadNonet();
                            }
                        } catch (JSONException e) {
                            // Unlike the add path, a parse error here only prints the trace, so
                            // the screen stays in the success state set above.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // personList is null until the adapter has been set up, for example while add mode is
        // still loading, so the tap does nothing then.
        if (personList == null) {
            return;
        }
        // Copies the ids into a String[]. An empty selection still sends a request, with an empty
        // array in add mode or "[]" in delete mode.
        userIds = new String[personList.size()];
        personList.toArray(userIds);
        if (from.equals("add")) {
            addKaoQinMembers();
        } else {
            deleteKaoQinMembers();
        }

    }

    /**
     * Loads every user of the project group by GET to getUsersOfProjectGroup/<project_group_id>
     * and rebuilds the rows and the adapter from the response.
     */
    private void getData() {
        loadStart();
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getUsersOfProjectGroup + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException exception, String errorMsg) {
                        loadNonet();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String code = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (code.equals("200")) {
                                users.clear();
                                userOfProject = JsonUtils.ToGson(responseInfo.result, UserOfProject.class);
                                units = userOfProject.getMsg().getUnits();
                                // With no units the no-data state is shown, but the code below
                                // still attaches the adapter to the empty list.
                                if (units != null && units.size() > 0) {
                                    for (int i = 0; i < units.size(); i++) {
                                        UserOfProject.MsgEntity.UnitsEntity unit = units.get(i);
                                        for (int j = 0; j < unit.getUsers().size(); j++) {
                                            // A fresh row object is copied from each unit user, so
                                            // rows from all units end up in one flat list in unit
                                            // order.
                                            UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
                                            user.setName(unit.getUsers().get(j).getName());
                                            user.setTitle(unit.getUsers().get(j).getTitle());
                                            user.setUser_id(unit.getUsers().get(j).getUser_id());
                                            user.setUser_pic(unit.getUsers().get(j).getUser_pic());

                                            // Marks the row checked once any passed-in member has
                                            // the same user id, and the outer test keeps it
                                            // checked for later k. Example: members 5 and 9, user
                                            // 9: k=0 sets false, k=1 sets true. For user 5, k=0
                                            // sets true and k=1 is skipped.
                                            for (int k = 0; k < data.size(); k++) {
                                                if (!user.getIsChecked()) {
                                                    if (data.get(k).getUser_id() == unit.getUsers().get(j).getUser_id()) {
                                                        user.setIsChecked(true);
                                                    } else {
                                                        user.setIsChecked(false);
                                                    }
                                                }

                                            }


                                            // users is cleared before each load, so a second
                                            // successful load replaces the first set.
                                            users.add(user);


                                        }

                                    }
                                } else {
                                    loadNoData();
                                }
                                // friends and users now share one list. The adapter and an empty
                                // personList are recreated on every successful load, which drops
                                // any earlier selection.
                                friends = users;

                                addressListAdapter = new AddressListAdapter();
                                personList = new ArrayList();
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
        // Reload fetches the project users in add mode and retries the deletion otherwise.
        if (from.equals("add")) {
            getData();
        } else {
            deleteKaoQinMembers();
        }
    }

    /**
     * Row views cached in the row's tag, so recycled rows skip the findViewById calls.
     */
    static class ViewHldor {
        public RelativeLayout personnel_main;
        public CircleImageView iv_icon;
        public TextView tv_name;
        public TextView tv_type;
        public TextView tv_item_first_word;
        CheckBox check;

    }

    /**
     * Adapter over friends. Each row shows avatar, name, title, a letter header and a checkbox
     * whose meaning depends on the mode.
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
            // Every row reports id 0, so item ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHldor holder;
            if (convertView == null) {
                holder = new ViewHldor();
                convertView = View.inflate(getApplicationContext(), R.layout.item_friends_addresslist, null);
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
            // First letter of the name, compared below with the previous row's letter to decide
            // whether the header shows.
            String fristword = PinYinUtils.getFirstLetter(friends.get(position).getName());
            // A new BitmapUtils is made for each drawn row. headicon is shown while the avatar
            // loads and when it fails, and ARGB_4444 decodes at two bytes per pixel.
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
            if (from.equals("add")) {
                // Add mode: a row is ticked if the user is already a member or was picked on this
                // screen. Existing members are made unclickable, so they cannot be sent again.
                holder.check.setChecked(friends.get(position).getIsChecked() || personList.contains(String.valueOf(friends.get(position).getUser_id())));
                if (friends.get(position).getIsChecked()) {
                    holder.check.setClickable(false);
                } else {
                    holder.check.setClickable(true);
                }
            } else {
                // Delete mode: ticked means kept, so a row shows unticked only when its id is
                // queued in personList for removal.
                holder.check.setChecked(!personList.contains(String.valueOf(friends.get(position).getUser_id())));
                holder.check.setClickable(true);
            }

            holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Keeps personList in step with the tick. In delete mode, unticking queues the
                    // id and ticking removes it; for any other value the reverse applies. The -1
                    // check skips ids that are not in the list.
                    if (from.equals("delete")) {
                        if (compoundButton.isChecked()) {
                            int x = personList.indexOf(String.valueOf(friends.get(position).getUser_id()));
                            if (x != -1) {
                                personList.remove(x);
                            }
                        } else {
                            personList.add(String.valueOf(friends.get(position).getUser_id()));

                        }
                    } else {
                        if (compoundButton.isChecked()) {
                            personList.add(String.valueOf(friends.get(position).getUser_id()));

                        } else {
                            int x = personList.indexOf(String.valueOf(friends.get(position).getUser_id()));
                            if (x != -1) {
                                personList.remove(x);
                            }
                        }
                    }
                }
            });


            // A null title, as server rows may have, shows "公司ID" instead. Delete-mode rows carry
            // an empty title and show blank.
            if (friends.get(position).getTitle() != null) {
                holder.tv_type.setText(friends.get(position).getTitle());
            } else {
                holder.tv_type.setText("公司ID");

            }
            //当前首字符和上一个首字符相同时不再显示字母
            holder.tv_item_first_word.setText(fristword);
            if (position == 0) {
                //第一个索引肯定显示字母的
                holder.tv_item_first_word.setVisibility(View.VISIBLE);
            } else {
                // Compares only with the previous row, so a header marks each run of equal
                // letters: names A, A, B show headers on rows 0 and 2. The list is not sorted
                // here, so one letter can head several runs.
                UserOfProject.MsgEntity.UnitsEntity.UsersEntity friend = friends.get(position - 1);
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
}
