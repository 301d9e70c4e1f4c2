/*
 * Shows the members of the current project group as a paged, swipeable list and lets the user
 * remove members or grant and revoke admin status. getData fetches one page of 20 users for the
 * stored project_group_id and token. Page 1 rebuilds the adapter, later pages are appended to
 * mUsersList, and loading more is turned off once mCurPage reaches totalPage. mCurPage is shared
 * by onResume, onRefresh, onReloadClick and onLoadMore, and is stepped back when a later page
 * fails. Row buttons call requestDeletePerson, which reloads page 1 on success, or
 * requestChangeAD, whose failure paths call revertAdmin to undo the row's local admin change.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.bean.PersonInfoBean;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.MySwipeListView;
import com.mellezo.ejianli.view.SwipeItemLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonHitchActivity extends BaseActivity implements MySwipeListView.IXListViewListener {

    private PersonListAdapter mPersonListAdapter;
    /**
     * Rows shown by the adapter, which reads this outer field by position. Replaced by a non-empty
     * page 1 and appended to by later pages; stays null until such a page arrives.
     */
    private List<PersonInfoBean.MsgBean.UsersBean> mUsersList;

    /**
     * User ids of rows whose isSelect is set, appended by getUsersId each time the right title
     * button is pressed.
     */
    private ArrayList requestUserList = new ArrayList();
    /**
     * Rows whose ad_change flag is set and whose admin level is 1, appended by getUsersId.
     */
    private List<PersonInfoBean.MsgBean.UsersBean> addAdminList = new ArrayList<>();
    private List<PersonInfoBean.MsgBean.UsersBean> deleteAdminList = new ArrayList<>();

    /**
     * Cleared at the start of requestChangeAD and set only when the server answers errcode 200.
     */
    private boolean ADChangeCode = false;
    /**
     * 1-based page index for the user list request.
     */
    private int mCurPage = 1;
    /**
     * Cleared at the start of requestDeletePerson and set only when the server answers errcode
     * 200.
     */
    private boolean PSChangeCode;

    @BindView(R.id.bt_confirm_base_listview)
    Button btConfirmBaseListview;
    @BindView(R.id.slv_base_swipelistview)
    MySwipeListView slv;
    @BindView(R.id.pb_base_listview)
    ProgressBar pbBaseListview;
    @BindView(R.id.tv_no_data_base_listview)
    TextView tvNoDataBaseListview;
    @BindView(R.id.rl_content)
    RelativeLayout rlContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife.bind has to follow the layout call so the @BindView ids can be found in the
        // inflated views.
        setViewTitleAndLoad(R.layout.activity_person_hitch);
        ButterKnife.bind(this);
        setBaseTitle(getString(R.string.pro_person));
        setRight1Text(getString(R.string.ok));
        initData();
    }

    private void initData() {
        // Pull-to-refresh is off, so list refresh comes from onResume and onReloadClick; load-more
        // stays on until the last page is reached.
        slv.setXListViewListener(this);
        slv.setPullRefreshEnable(false);
        slv.setPullLoadEnable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TAG", "onononon===onResume");
        // Every return to the foreground reloads from page 1, so the list reflects changes made
        // elsewhere.
        mCurPage = 1;
        getData(mCurPage);
    }

    private void getData(int currentPage) {
        Log.e("TAG", "PersonHitchActivity-getData");
        Log.e("TAG", "PPPPP===" + currentPage);

        // Only the first page shows the full loading state; later pages use the list footer, which
        // stopLoadMore ends.
        if (currentPage == 1) {
            Log.e("TAG", "PPPP===loadStart");
            loadStart();
        }
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The stored project group id selects whose members are listed; pageSize is fixed at 20,
        // matching the paging below.
        params.addQueryStringParameter("project_group_id", SpUtils.getInstance(this).getString("project_group_id", null));//项目组id
        params.addQueryStringParameter("pageIndex", String.valueOf(currentPage));
        params.addQueryStringParameter("pageSize", String.valueOf(20));

        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);

                    String errocode = jsonObject.getString("errcode");

                    // errcode arrives as a string. Only the value 200 is treated as success; any
                    // other value goes to the error branch.
                    if (Integer.parseInt(errocode) == 200) {

                        String result = responseInfo.result;
                        Gson gson = new Gson();
                        PersonInfoBean personInfoBean = gson.fromJson(result, PersonInfoBean.class);
                        int totalPage = personInfoBean.getMsg().getTotalPage();

                        Log.e("TAG", "PersonHitch==mCurPage==" + mCurPage);
                        Log.e("TAG", "PersonHitch==totalPage==" + totalPage);

                        if (personInfoBean != null && personInfoBean.getMsg().getUsers().size() > 0) {

                            // Page 1 creates a new adapter over the fresh list. Later pages add to
                            // the same list instance so the existing adapter only needs
                            // notifyDataSetChanged.
                            if (currentPage == 1) {
                                loadSuccess();
                                mUsersList = personInfoBean.getMsg().getUsers();
                                mPersonListAdapter = new PersonListAdapter(PersonHitchActivity.this, mUsersList);
                                slv.setAdapter(mPersonListAdapter);
                            } else {
                                mUsersList.addAll(personInfoBean.getMsg().getUsers());
                                mPersonListAdapter.notifyDataSetChanged();
                            }
                            slv.stopLoadMore();

                            Log.e("TAG", "");
                            // Example: with totalPage 3, loading page 3 leaves mCurPage at 3, so 3
                            // >= 3 disables load-more; on page 2 it stays enabled.
                            if (mCurPage >= totalPage) {
                                slv.setPullLoadEnable(false);
                            } else {
                                slv.setPullLoadEnable(true);
                            }

                        } else {
                            // An empty page leaves mUsersList unchanged and only ends the loading
                            // indicators.
                            if (currentPage == 1) {
                                loadSuccess();
                            }
                            slv.stopLoadMore();
                        }
                        Log.e("PersonHitchActivity", result);

                    } else {
                        if (currentPage==1){
                            loadNonet();
                            ToastUtils.shortgmsg(PersonHitchActivity.this, getString(R.string.error_refresh));
                        }else {
                            // Steps the page back so the next load-more asks for the same page
                            // again. Example: onLoadMore raised 2 to 3, the error drops it to 2,
                            // and the next pull requests 3 once more.
                            mCurPage--;
                            ToastUtils.shortgmsg(PersonHitchActivity.this, getString(R.string.error_load));
                            slv.stopLoadMore();
                        }

                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    // Unparseable JSON is handled like a server error: page 1 shows the no-network
                    // state, and later pages roll mCurPage back.
                    if (currentPage == 1) {
                        loadNonet();
                    } else {
                        mCurPage--;
                        slv.stopLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

                // Both list indicators are stopped first, whichever request failed.
                slv.stopLoadMore();
                slv.stopRefresh();
                if (mCurPage==1){
                    loadNonet();
                }else {
                    mCurPage--;
                    ToastUtils.shortgmsg(PersonHitchActivity.this, getString(R.string.error_load));
                    slv.stopLoadMore();
                }

            }
        });
    }

    /**
     * Clicks on rl_content are wired here by the binding class; the case takes no action.
     */
    @OnClick({R.id.rl_content})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_content:

                break;
        }
    }

    @Override
    public void onRight1Click() {
        // Selections are gathered before finishing so requestUserList and addAdminList reflect the
        // rows as they stand.
        getUsersId();
        super.onRight1Click();
        finish();
    }

    /**
     * Two passes over the loaded rows feed requestUserList and addAdminList. Neither list is
     * cleared first, so each call appends.
     */
    private void getUsersId() {
        // Nothing loaded yet
        if (mUsersList == null) {
            return;
        }
        for (int i = 0; i < mUsersList.size(); i++) {
            if (mUsersList.get(i).isSelect) {
                requestUserList.add(mUsersList.get(i).getUser_id());
            }
        }
        //普通用户添加管理员
        for (int i = 0; i < mUsersList.size(); i++) {
            if (mUsersList.get(i).ad_change && mUsersList.get(i).getAdmin() == 1) {
                addAdminList.add(mUsersList.get(i));
            }
        }

    }

    @Override
    public void onRefresh() {
        // The list listener's refresh always restarts from page 1; getData then rebuilds the
        // adapter.
        mCurPage = 1;
        getData(mCurPage);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; the failure paths in getData lower it again.
        mCurPage++;
        getData(mCurPage);
    }

    /**
     * Sends a PUT to delProjectUser with the row's user_project_id appended to the path. On
     * errcode 200 it shows the server message and reloads page 1 so the removed member leaves the
     * list; otherwise it only shows the message.
     */
    private boolean requestDeletePerson(int userids) {
        Log.e("TAG", "requestDeletePerson=" + userids);
        PSChangeCode = false;
        // Shows the full loading state, which onSuccess ends with loadSuccess before parsing and
        // onFailure replaces with the no-network state.
        loadStart();

        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        Log.e("TAG", "PersonHitch--deletePs-");

        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.delProjectUser + "/" + userids, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());

                loadSuccess();

                JSONObject jo;
                try {
                    jo = new JSONObject(responseInfo.result);
                    String errocode = jo.getString("errcode");
                    String error = jo.getString("msg");

                    if (Integer.parseInt(errocode) == 200) {
                        ToastUtils.shortgmsg(PersonHitchActivity.this, error);
                        PSChangeCode = true;
                        // Reloading from page 1 goes through getData's page 1 branch, which
                        // rebuilds the adapter without the removed member.
                        mCurPage = 1;
                        getData(mCurPage);

                    } else {
                        ToastUtils.shortgmsg(PersonHitchActivity.this, error);
                    }

                } catch (JSONException e) {
                    Log.e("TAG","PersonHitch-------------------");
                    e.printStackTrace();
                    Log.e("TAG","PersonHitch-------------------");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG","PersonHitch==Failure");
                e.printStackTrace();
                loadNonet();

            }
        });

        return PSChangeCode;

    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        mCurPage = 1;
        getData(mCurPage);
    }

    private void addAdmin(int userIds) {
    }

    private void deleteAdmin(PersonInfoBean.MsgBean.UsersBean usersBean) {
    }

    /**
     * Undoes the optimistic change made by a row's admin button. add_admin rows are matched by
     * user_id and set back to 0; any other type is matched by user_project_id and set back to 1.
     * Example: a failed cancel for user_project_id 7 restores admin 1 on that row.
     */
    private void revertAdmin(String type, int id) {
        if (mUsersList == null) {
            return;
        }
        for (PersonInfoBean.MsgBean.UsersBean bean : mUsersList) {
            if ("add_admin".equals(type) && bean.getUser_id() == id) {
                bean.setAdmin(0);
            } else if (!"add_admin".equals(type) && bean.getUser_project_id() == id) {
                bean.setAdmin(1);
            }
        }
        if (mPersonListAdapter != null) {
            mPersonListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends a PUT to url with a Gson JSON body: {project_group_id, userIds} for add_admin, or
     * {user_project_id} for any other type. Errcode 200 shows the change message; any other
     * errcode, a JSON error or a network failure calls revertAdmin with the same type and id.
     */
    private boolean requestChangeAD(String type, String url, int id) {

        ADChangeCode = false;
        loadStart();

        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        Log.e("TAG", "PersonHitch--requestAD-");
        Gson gson = new Gson();
        params.addHeader("Authorization", token);

        Map<String, Object> map = new HashMap<>();
        if ("add_admin".equals(type)) {
            map.put("project_group_id", SpUtils.getInstance(this).getString("project_group_id", null));//项目组id
            map.put("userIds", id);//	指定的用户id
        } else {
            map.put("user_project_id", id);
        }

        try {
            // The map is serialised to JSON and sent as a UTF-8 body. UTF-8 is a charset every JVM
            // supports, so the catch does not fire in practice.
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("tag", "连接成功" + responseInfo.result.toString());

                loadSuccess();

                JSONObject jo;
                try {
                    jo = new JSONObject(responseInfo.result);
                    String errocode = jo.getString("errcode");
                    String error = jo.getString("msg");


                    if (Integer.parseInt(errocode) == 200) {
                        ADChangeCode = true;
                        ToastUtils.shortgmsg(PersonHitchActivity.this, getString(R.string.change) + error);

                    } else {
                        ADChangeCode = false;
                        ToastUtils.shortgmsg(PersonHitchActivity.this, error);
                        revertAdmin(type, id);
                    }

                } catch (JSONException e) {
                    Log.e("TAG","PersonHitch-------------------");
                    e.printStackTrace();
                    Log.e("TAG","PersonHitch-------------------");
                    revertAdmin(type, id);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.e("TAG","PersonHitch==Failure");
                loadNonet();
                revertAdmin(type, id);

            }
        });

        return ADChangeCode;

    }


    /**
     * Each row is a SwipeItemLayout whose left view shows name, post and admin icon, and whose
     * right view holds the delete, set-admin and cancel-admin actions.
     */
    public class PersonListAdapter extends BaseListAdapter<PersonInfoBean.MsgBean.UsersBean> {

        public PersonListAdapter(Context context, List<PersonInfoBean.MsgBean.UsersBean> mlist) {
            super(context, mlist);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // New rows build the swipe layout once and cache its child views in a ViewHolder tag;
            // recycled rows reuse the cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                View leftView = inflater.inflate(R.layout.item_personlist_left, null);
                View rightView = inflater.inflate(R.layout.item_personlist_right, null);
                convertView = new SwipeItemLayout(leftView, rightView, null, null);
                holder.pro_name = (TextView) convertView.findViewById(R.id.tv_admin_name);
                holder.pro_post_name = (TextView) convertView.findViewById(R.id.tv_admin_postname);
                holder.select_admin = (ImageView) convertView.findViewById(R.id.iv_is_admin);
                holder.ll_delete_person = (LinearLayout) convertView.findViewById(R.id.ll_delete_person);
                holder.set_admin = (LinearLayout) convertView.findViewById(R.id.ll_set_admin);
                holder.cancel_admin = (LinearLayout) convertView.findViewById(R.id.ll_cancel_admin);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PersonInfoBean.MsgBean.UsersBean usersBean = mUsersList.get(position);

            Log.e("TAG", "PersonHitch====" + usersBean.getUser_name() + "===" + usersBean.getUser_type_name() + "===" + usersBean.getAdmin() + "===" + usersBean.ad_change);

            holder.pro_name.setText(mUsersList.get(position).getUser_name());
            holder.pro_post_name.setText(mUsersList.get(position).getUser_type_name());
            // Admin level 0 hides the icon, 1 shows the admin icon, and any other value shows the
            // super admin icon.
            if (usersBean.getAdmin() == 0) {
                holder.select_admin.setVisibility(View.GONE);
            } else if (usersBean.getAdmin() == 1) {
                holder.select_admin.setImageResource(R.drawable.admin);
                holder.select_admin.setVisibility(View.VISIBLE);
            } else {
                holder.select_admin.setImageResource(R.drawable.super_admin);
                holder.select_admin.setVisibility(View.VISIBLE);
            }

            String admin = SpUtils.getInstance(PersonHitchActivity.this).getString("admin", null);

            // Action buttons are reconfigured only when the stored admin preference is "2". For
            // such a viewer, a level-0 row offers delete and set-admin, a level-1 row offers
            // delete and cancel-admin, and higher levels offer nothing.
            if (admin.equals(String.valueOf(2))) {

                if (usersBean.getAdmin() == 0) {
                    holder.ll_delete_person.setVisibility(View.VISIBLE);
                    holder.set_admin.setVisibility(View.VISIBLE);
                    holder.cancel_admin.setVisibility(View.GONE);
                } else if (usersBean.getAdmin() == 1) {
                    holder.ll_delete_person.setVisibility(View.VISIBLE);
                    holder.set_admin.setVisibility(View.GONE);
                    holder.cancel_admin.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_delete_person.setVisibility(View.GONE);
                    holder.set_admin.setVisibility(View.GONE);
                    holder.cancel_admin.setVisibility(View.GONE);
                }

            }

            // Listeners are reassigned on every bind so each captures the usersBean of the row now
            // shown in this recycled view.
            holder.ll_delete_person.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Deletion is keyed by user_project_id, the same id cancel-admin uses;
                    // set-admin uses user_id instead.
                    boolean deleteSuccess = requestDeletePerson(usersBean.getUser_project_id());

                    Log.e("TAG", "PSchangecode=" + deleteSuccess);

                }
            });

            holder.set_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean codeCode = requestChangeAD("add_admin", ConstantUtils.setProjectAdmin, usersBean.getUser_id());
                    Log.e("TAG", "ADChangeCode=SET=" + ADChangeCode);
                    Log.e("TAG", "codeCode=SET=" + codeCode);

                    // The row switches to admin at once, and is switched back if the server does
                    // not confirm the change.
                    usersBean.setAdmin(1);

                    notifyDataSetChanged();
                }
            });
            holder.cancel_admin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean codeCode = requestChangeAD("delete_admin", ConstantUtils.cancelProjectAdmin, usersBean.getUser_project_id());
                    Log.e("TAG", "ADChangeCode=CANCEL=" + ADChangeCode);
                    Log.e("TAG", "codeCode=CANCEL=" + codeCode);

                    // The row drops to level 0 at once, and is restored if the server does not
                    // confirm the change.
                    usersBean.setAdmin(0);

                    notifyDataSetChanged();
                }
            });

            // The list's item click listener is reset on every row bind, and it takes no action.
            slv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });
            return convertView;
        }

        /**
         * Cached child views of one swipe row, stored as the row's tag.
         */
        class ViewHolder {
            TextView pro_name;
            ImageView select_admin;
            TextView pro_post_name;
            LinearLayout ll_delete_person;
            LinearLayout set_admin;
            LinearLayout cancel_admin;
        }

    }
}
