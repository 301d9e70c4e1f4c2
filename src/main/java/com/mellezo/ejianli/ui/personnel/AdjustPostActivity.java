/*
 * Lets the user give a post to each person passed in under "select_bean" and then submits them to
 * the project group. Each row shows a name and a post. Tapping a row's icon opens
 * BaseSelectTitleActivity for a result, and onActivityResult writes the chosen post into the row
 * saved in curPosition. The confirm button sits in a list footer and refuses to submit while
 * anyone lacks a post name. After that check, getMembersList turns the people into id pairs and
 * getDatas POSTs them with the saved project_group_id. Errcode 200 ends the screen with RESULT_OK;
 * any other code shows the server's msg.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.easemob.applib.utils.Constant;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.GetUserTypes;
import com.mellezo.ejianli.bean.PersonInfoBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.BaseSelectTitleActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.EmptyUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AdjustPostActivity extends BaseActivity {

    @BindView(R.id.lv_base_listview) ListView lvBaseListview;
    @BindView(R.id.tv_no_data_base_xlistview) TextView tvNoDataBaseXlistview;
    @BindView(R.id.rl_content) RelativeLayout rlContent;
    /**
     * Shared by the adapter, the post check, the request builder and onActivityResult; post
     * choices are written in place on these objects.
     */
    private List<PersonInfoBean.MsgBean.UsersBean> selectUserList;
    /**
     * Lives in the footer view rather than the bound layout, so initView looks it up instead of
     * ButterKnife.
     */
    Button btAffirmApply;
    private AdjustPostAdapter adjustPostAdapter;
    /**
     * Rebuilt by getMembersList before each submission.
     */
    private List<Map<String, Integer>> memberList = new ArrayList<>();
    /**
     * Row whose post is being picked; set just before BaseSelectTitleActivity starts and read when
     * its result comes back.
     */
    private int curPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_adjust_post);
        // Binding comes first because initView uses lvBaseListview. initView must run before
        // bindListener, which needs btAffirmApply, and fetchIntent before setAdapter, which needs
        // selectUserList.
        ButterKnife.bind(this);
        setTitle(getString(R.string.select_post));
        initView();
        fetchIntent();
        bindListener();
        setAdapter();
    }
    private void bindListener() {
        btAffirmApply.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button's id is acted on.
                switch (v.getId()) {
                    case R.id.bt_affirm_apply:
                        if(judgePostIsNull()){
                            ToastUtils.shortgmsg(AdjustPostActivity.this, getString(R.string.alert_select_post));
                            return;
                        }
                        getDatas();
                        break;
                }
            }
        });
    }
    private boolean judgePostIsNull(){
        // Returns true at the first person whose post name EmptyUtils treats as empty; an empty
        // list returns false, so submission then goes ahead with no users.
        for(int i = 0;i<selectUserList.size();i++){
            if(EmptyUtils.isEmpty(selectUserList.get(i).getUser_type_name())){
                return true;
            }
        }
        return false;
    }
    private void getDatas() {

        // memberList is rebuilt first because the map below holds a reference to it and Gson
        // serializes its current contents.
        getMembersList();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance (getApplicationContext()).get ("token", null);
        params.addHeader ("Authorization",token);
        Map<String,Object> map = new HashMap<>();
        // The body has the form {"project_group_id":..., "users":[...]}, with the group id read
        // from preferences.
        map.put ("project_group_id", SpUtils.getInstance (this).getString ("project_group_id", null));
        map.put ("users", memberList);
        Gson gson = new Gson();
        try {
            // If building the entity fails, the error is only printed and the request is sent
            // without a body.
            params.setBodyEntity (new StringEntity (gson.toJson(map),"UTF-8"));
            Log.e ("TAG","gson=="+gson.toJson(map));
        } catch (Exception e) {
            e.printStackTrace ();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.inviteProjectUsers,params,new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                Log.e ("TAG","Adj===onFailure");
                UtilLog.e("tag", "网络请求失败" + exception + "--"+msg);
                Toast.makeText(context, "请求失败，请检查网络是否连接", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e ("TAG","Adj===onSuccess");
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String finalmsg = json.getString("msg");
                    // errcode is compared as text; on 200 the caller gets RESULT_OK with no data,
                    // otherwise the server's msg is shown and the screen stays open.
                    if (str.equals("200")){
                        Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        Toast.makeText(context, finalmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, with nothing shown to the user.
                    Log.e ("TAG","----------");
                    e.printStackTrace();
                }
            }
        });
    }

    private void getMembersList() {
        // Clearing first keeps a repeated confirm from sending the same person twice.
        memberList.clear();
        for(int i = 0;i<selectUserList.size();i++){
            // Each person becomes a map of two integers, so Gson writes, for example,
            // {"user_type_id":3,"user_id":7}; other fields such as the post name are not sent.
            Map<String,Integer> map = new HashMap<>();
            map.put ("user_type_id", selectUserList.get(i).getUser_type_id());
            map.put ("user_id", selectUserList.get(i).getUser_id());
            memberList.add(map);
        }
    }

    private void initView() {
        // The footer is added here, before setAdapter runs in onCreate; older Android releases
        // reject addFooterView once an adapter is set.
        View footView = View.inflate(this, R.layout.footview_ok, null);
        btAffirmApply = (Button) footView.findViewById(R.id.bt_affirm_apply);
        lvBaseListview.addFooterView(footView);

    }

    private void setAdapter() {
        adjustPostAdapter = new AdjustPostAdapter(this, selectUserList);
        lvBaseListview.setAdapter(adjustPostAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the post picker that came back with RESULT_OK and data are applied.
        if(requestCode==Constant.StartAct.TO_BASE_TITLE && resultCode==RESULT_OK && data!=null){
            GetUserTypes.UserType  userBean= (GetUserTypes.UserType) data.getSerializableExtra("selectTitle");
            Log.e ("TAG","AdjustPost=forResult="+userBean);
            String user_type_id = (String) data.getSerializableExtra("user_type_id");

            if(userBean!=null){
                // Both the post name shown in the row and the id sent later are replaced, and the
                // list then refreshes to show the new post.
                selectUserList.get(curPosition).setUser_type_name(userBean.name);
                selectUserList.get(curPosition).setUser_type_id(userBean.user_type_id);
                adjustPostAdapter.notifyDataSetChanged();
            }

        }
    }

    private void fetchIntent() {
        // The serialized list is cast without a check; the loop below only logs each person.
        selectUserList = (List<PersonInfoBean.MsgBean.UsersBean>) getIntent().getSerializableExtra("select_bean");
        for(int i = 0;i<selectUserList.size();i++){
            Log.e ("TAG","AdjustPost==="+selectUserList.get(i).getUser_name ()+"==="
                    +selectUserList.get(i).getUser_type_name ()+"==="+selectUserList.get(i).getUser_project_id ());
        }

    }

    private class AdjustPostAdapter extends BaseListAdapter {

        /**
         * Hands the list to BaseListAdapter, while getItemView itself reads the activity's
         * selectUserList.
         */
        public AdjustPostAdapter(Context context, List<PersonInfoBean.MsgBean.UsersBean> selectUserList) {
            super(context, selectUserList);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The icon image and its visibility are the same for every row, so they are set only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_personlist_left, null);
                holder.pro_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
                holder.pro_post_name = (TextView) convertView.findViewById(R.id.tv_admin_postname);
                holder.select_img = (ImageView) convertView.findViewById(R.id.iv_is_admin);
                holder.rl_pro_apply = (RelativeLayout) convertView.findViewById(R.id.rl_pro_apply);
                holder.select_img.setImageResource(R.drawable.change_post);
                holder.select_img.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.pro_name.setText(selectUserList.get(position).getUser_name());
            holder.pro_post_name.setText(selectUserList.get(position).getUser_type_name());
            // The icon's selected state follows the person's isSelect flag.
            holder.select_img.setSelected(selectUserList.get(position).isSelect);
            // Listeners are set again on each call so recycled rows use their current position; a
            // row tap flips isSelect and refreshes the list.
            holder.rl_pro_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectUserList.get(position).isSelect){
                        selectUserList.get(position).isSelect = false;
                    }else{
                        selectUserList.get(position).isSelect = true;
                    }
                    adjustPostAdapter.notifyDataSetChanged();
                }
            });
            holder.select_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // unit_type_seq is sent under the key "unit_type_id".
                    Intent intentToBaseSelect = new Intent (AdjustPostActivity.this,BaseSelectTitleActivity.class);
                    intentToBaseSelect.putExtra ("unit_type_id",selectUserList.get(position).getUnit_type_seq ());
                    curPosition = position;
                    startActivityForResult (intentToBaseSelect,Constant.StartAct.TO_BASE_TITLE);
                }
            });

            return convertView;
        }
        class ViewHolder {
            TextView pro_name;
            TextView pro_post_name;
            ImageView select_img;
            RelativeLayout rl_pro_apply;
        }
    }
}
