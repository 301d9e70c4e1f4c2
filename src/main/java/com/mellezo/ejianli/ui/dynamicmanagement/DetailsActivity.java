/*
 * Lists either unit projects or construction units of the current project group, and can act as a
 * picker. The intent's "position" extra chooses the data: 2 loads the group's projects with their
 * administrators, and 3 loads construction units. Under 3, a title loads the units of one project;
 * without a title it loads the group's constructors. getData picks the endpoint and query, parses
 * the response's "msg" into one of three bean classes and binds the matching adapter. When a title
 * is given, tapping a row returns its name and index with result code 300. A check icon marks the
 * row whose index arrived as selector_position.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen built on BaseActivity's loading states and an XListView with pull-to-refresh.
 */
public class DetailsActivity extends BaseActivity {
    private XListView xlv_base;
    private TextView tv_no_data_base_listview;
    private String title;
    /**
     * Result code for every pick sent back to the caller.
     */
    private int ResultCode = 300;
    /**
     * Index of the previously chosen row, as a string. Each adapter compares it with its own
     * zero-based position to show the check icon.
     */
    private String selector_position;
    private MyAdapter myAdapter;
    private String token;
    private String project_group_id;
    /**
     * 2 单位工程  3 施工单位
     */
    private int show_Pager;
    private getProjectAdmins getProjectAdmins;
    private getProjectConstructors getProjectConstructors;
    private MyAdapter2 myAdapter2;
    private MyAdapter3 myAdapter3;
    private getStUnitOfProject getStUnitOfProject;
    private static final int ProjectAdmins = 2;
    private static final int ProjectConstructors = 3;
    private String project_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindView();
        initData();
        getData();
        bindListener();
    }

    private void bindListener() {
        // Rows are only pickable when a title was passed; without one the list is display-only.
        if (!StringUtil.isNullOrEmpty(title)) {// 不等于详情
            xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UtilLog.e("TAG", "position=" + position);
                    Intent intent = new Intent();
                    if (2 == show_Pager) {//单位工程
                        final getProjectAdmins.project project = (getProjectAdmins.project) parent.getItemAtPosition(position);
                        intent.putExtra("project_id", String.valueOf(project.project_id));
                        // The list click position minus one is returned as selector_position, and
                        // the adapters compare that with their own index. A click at list position
                        // 3 sends "2", so adapter row 2 gets the check mark the next time the
                        // screen opens with it.
                        intent.putExtra("selector_position", String.valueOf(position - 1));
                        intent.putExtra("name", project.name);
                        setResult(ResultCode, intent);
                        finish();

                    } else if (3 == show_Pager) {
                        // In mode 3, only the title "选择施工单位" turns taps into a pick. That pick
                        // returns only the unit name and index, with no id.
                        if (title.equals("选择施工单位")) {
                            final getStUnitOfProject.unit unit = (getStUnitOfProject.unit) parent.getItemAtPosition(position);
                            intent.putExtra("name", unit.name);
                            intent.putExtra("selector_position", String.valueOf(position - 1));
                            setResult(ResultCode, intent);
                            finish();
                        }
                    }
                }
            });
        }
        xlv_base.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {
                // All rows arrive in one response, so load-more just ends its indicator.
                xlv_base.setPullLoadFinish();
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void initData() {
        // The empty view is attached before any adapter, so an empty result shows
        // tv_no_data_base_listview.
        xlv_base.setEmptyView(tv_no_data_base_listview);
        if (!StringUtil.isNullOrEmpty(title)) {
            setBaseTitle(title);
        } else {
            setBaseTitle("详情");
        }

    }

    /**
     * 获取单位工程或施工单位列表
     */
    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Header names are case-insensitive in HTTP, so the lowercase "authorization" matches the
        // other screens' Authorization header.
        params.addHeader("authorization", token);
        String url = "";
        if (ProjectAdmins == show_Pager) {
            url = ConstantUtils.getProjectAdmins;
            params.addQueryStringParameter("project_group_id", project_group_id);
        } else if (ProjectConstructors == show_Pager) {
            // In mode 3 the title also selects the endpoint. With a title, the query fetches one
            // project's construction units and needs project_id from the intent. Without one, it
            // fetches the group's constructors by project_group_id alone.
            if (!StringUtil.isNullOrEmpty(title)) {
                url = ConstantUtils.getStUnitOfProject;
                params.addQueryStringParameter("project_id", project_id);
                params.addQueryStringParameter("project_group_id", project_group_id);
            } else {
                url = ConstantUtils.getProjectConstructors;
                params.addQueryStringParameter("project_group_id", project_group_id);
            }
        } else {
            return;
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        // Ends the pull-to-refresh animation whether or not the data parses.
                        xlv_base.stopRefresh();
                        UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            if (errcode.equals("200")) {
                                // On success, msg holds the payload JSON, which is parsed again
                                // into a bean. On an error code, the same field is the text shown
                                // as a toast. An empty msg shows the no-data state.
                                if (!StringUtil.isNullOrEmpty(msg)) {
                                    if (ProjectAdmins == show_Pager) {
                                        // The nested class is named by its full path because the
                                        // field getProjectAdmins has the same simple name. Java
                                        // reads an ambiguous name as the field, which would hide
                                        // the class.
                                        getProjectAdmins = JsonUtils.ToGson(msg, com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity.getProjectAdmins.class);
                                        myAdapter = new MyAdapter(context, getProjectAdmins.projects);
                                        xlv_base.setAdapter(myAdapter);

                                    } else if (ProjectConstructors == show_Pager) {
                                        if (!StringUtil.isNullOrEmpty(title)) {
                                            getStUnitOfProject = JsonUtils.ToGson(msg, com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity.getStUnitOfProject.class);
                                            myAdapter3 = new MyAdapter3(context, getStUnitOfProject.units);
                                            xlv_base.setAdapter(myAdapter3);
                                        } else {
                                            getProjectConstructors = JsonUtils.ToGson(msg, com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity.getProjectConstructors.class);
                                            myAdapter2 = new MyAdapter2(context, getProjectConstructors.projects);
                                            xlv_base.setAdapter(myAdapter2);
                                        }
                                    } else {
                                        loadNoData();
                                    }
                                    // The whole list is bound at once, so both list footers are
                                    // closed straight after binding.
                                    xlv_base.stopLoadMore();
                                    xlv_base.setPullLoadFinish();
                                } else {
                                    loadNoData();
                                }
                            } else {
                                ToastUtils.shortgmsg(context, msg.toString());
                                loadNoData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loadNonet();
                    }
                }

        );
    }


    private void bindView() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);
        tv_no_data_base_listview = (TextView) findViewById(R.id.tv_no_data_base_listview);

    }

    private void fetchIntent() {
        title = getIntent().getStringExtra("title");
        selector_position = getIntent().getStringExtra("selector_position");
        // Token and group id come from shared preferences, not from the intent. The default is
        // null when a key is absent.
        token = SpUtils.getInstance(context).getString("token", null);
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
        show_Pager = getIntent().getIntExtra("position", 0);
        project_id = getIntent().getStringExtra("project_id");
    }


    /**
     * Adapter for mode 2; its rows use the shared item_details layout.
     */
    class MyAdapter extends BaseListAdapter<getProjectAdmins.project> {
        ViewHolder viewHolder = null;

        public MyAdapter(Context context, List<getProjectAdmins.project> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_details, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.iv_duihao = (ImageView) convertView.findViewById(R.id.iv_duihao);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            getProjectAdmins.project items = (getProjectAdmins.project) getItem(position);
            viewHolder.tv_position.setText(items.name);
            // With the title "选择单位工程", only the project name is shown and the administrator column
            // is blanked.
            if ("选择单位工程".equals(title)) {
                viewHolder.tv_name.setText("");

            } else {
                viewHolder.tv_name.setText(items.project_admin_name);
            }
            // The check icon is hidden first because row views are recycled. Only the row matching
            // selector_position makes it visible again.
            viewHolder.iv_duihao.setVisibility(View.GONE);

            if (!StringUtil.isNullOrEmpty(selector_position)) {
                // Integer.valueOf is unboxed before comparing with the int position. A
                // selector_position that is not a number throws NumberFormatException here.
                if (Integer.valueOf(selector_position) == position) {
                    viewHolder.iv_duihao.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter for mode 3 without a title: project name plus constructor name.
     */
    class MyAdapter2 extends BaseListAdapter<getProjectConstructors.project> {
        ViewHolder viewHolder = null;

        MyAdapter2(Context context, List<getProjectConstructors.project> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_details, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.iv_duihao = (ImageView) convertView.findViewById(R.id.iv_duihao);
                convertView.setTag(viewHolder);
            }
            getProjectConstructors.project items = (getProjectConstructors.project) getItem(position);
            // The holder is taken from the tag for both new and recycled rows; the tag was set
            // just above when the row was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tv_position.setText(items.name);
            viewHolder.tv_name.setText(items.constructor);
            viewHolder.iv_duihao.setVisibility(View.GONE);

            if (!StringUtil.isNullOrEmpty(selector_position)) {
                if (Integer.valueOf(selector_position) == position) {
                    viewHolder.iv_duihao.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Adapter for construction units. Only the name column is filled, so tv_name is never looked
     * up.
     */
    class MyAdapter3 extends BaseListAdapter<getStUnitOfProject.unit> {
        ViewHolder viewHolder = null;

        MyAdapter3(Context context, List<getStUnitOfProject.unit> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_details, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.iv_duihao = (ImageView) convertView.findViewById(R.id.iv_duihao);
                convertView.setTag(viewHolder);
            }
            getStUnitOfProject.unit items = (getStUnitOfProject.unit) getItem(position);
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.tv_position.setText(items.name);
            viewHolder.iv_duihao.setVisibility(View.GONE);
            if (!StringUtil.isNullOrEmpty(selector_position)) {
                if (Integer.valueOf(selector_position) == position) {
                    viewHolder.iv_duihao.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Bean for the mode 2 payload, filled by JsonUtils.ToGson from the msg string; projects holds
     * one entry per row.
     */
    class getProjectAdmins {
        List<getProjectAdmins.project> projects;

        class project {
            int project_id;
            int project_admin;
            String name;
            String project_admin_name;
        }
    }

    /**
     * Bean for the constructors payload: the project name and its constructor for each row.
     */
    class getProjectConstructors {
        List<getProjectConstructors.project> projects;

        class project {
            int project_id;
            String name;
            String constructor;
        }
    }

    /**
     * Bean for one project's construction units, which carry only a name.
     */
    class getStUnitOfProject {
        List<getStUnitOfProject.unit> units;

        class unit {
            String name;
        }
    }

    /**
     * Shared by all three adapters. MyAdapter3 leaves tv_name unset, since it shows only the unit
     * name.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_position;
        ImageView iv_duihao;
    }
}
