/*
 * Lists the unit projects of the project group saved in preferences and lets the user pick one to
 * open its template list. On creation it reads the token and group id from preferences, plus the
 * optional scene_task_id and bao_id extras, then configures the list and fetches the projects with
 * status 1. Tapping a row launches TemplateListActivity for a result with that project's id and
 * name and whichever extras are set. A returned scene_task_id is kept for later taps and also set
 * as this activity's own result. The projects list is shared by the fetch callback, the click
 * listener and the adapter.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.MyProjects;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageProjectListActivity extends BaseActivity {
    private RelativeLayout rl_content; //内容
    private XListView xlv_project;  //单位工程列表

    private String token;  //令牌
    private String project_group_id; //工程组id
    private List<MyProjects.MyProject> projects = new ArrayList<MyProjects.MyProject>();   //单位工程集合
    private VillageAdapter villageAdapter;  //单位工程集合的适配器
    /**
     * Request code that ties the template list's answer back to onActivityResult.
     */
    private static final int ADDTEM = 1; //跳转模板列表的请求码
    /**
     * Starts as the incoming extra and is replaced by whatever the template list returns, so later
     * taps forward the newest value.
     */
    private String scene_task_id; //现场详情id
    private String bao_id;  //报验id

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of the template list, leave
        // scene_task_id and this activity's result untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADDTEM:
                    scene_task_id = data.getStringExtra("scene_task_id");
                    // The result is only recorded here, not delivered; the caller receives it when
                    // this activity later finishes. Because the launching intent is reused, its
                    // original extras go back along with the new id.
                    if (scene_task_id != null) {
                        Intent intent = getIntent();
                        intent.putExtra("scene_task_id", scene_task_id);
                        setResult(RESULT_OK, intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取单位工程列表
     */
    private void getData() {
        String url = ConstantUtils.getMyProjects;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // token and project_group_id are filled in by fetchIntent, which onCreate runs before this
        // method. A missing preference is null here.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("status", "1");
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.i("tag", responseInfo.result.toString());
                try {
                    JSONObject object = new JSONObject(responseInfo.result.toString());
                    String errcode = object.getString("errcode");
                    String msg = object.getString("msg");
                    if (errcode.equals("200")) {
                        // On errcode "200", msg holds the JSON text of the project list, which
                        // JsonUtils parses into MyProjects.
                        MyProjects myProjects = JsonUtils.ToGson(msg, MyProjects.class);
                        projects = myProjects.projects;
                        // An absent or empty list shows the no-data state, but the adapter is
                        // still created. getCount reports 0 for a null list, so the list simply
                        // stays empty.
                        if (projects == null || projects.size() == 0) {
                            loadNoData();
                        }
                        villageAdapter = new VillageAdapter();
                        xlv_project.setAdapter(villageAdapter);
                    } else {
                        // For any other errcode, msg is toasted as-is before the no-data state is
                        // shown.
                        ToastUtils.shortgmsg(context, msg);
                        loadNoData();
                    }
                } catch (JSONException e) {
                    // A malformed response prints the trace and shows the no-data state; no adapter
                    // is set.
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.imgmsg(context, "请检查网络", false);
            }
        });

    }

    private void initData() {
        setBaseTitle("单位工程列表");
        // The list is filled once per screen, with no dividers and with both pull-to-load and
        // pull-to-refresh turned off.
        xlv_project.setDivider(null);
        xlv_project.setPullLoadEnable(false);
        xlv_project.setPullRefreshEnable(false);
    }

    private void bindListener() {
        xlv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, TemplateListActivity.class);
                // One is subtracted from the clicked position before indexing projects, so list
                // position 1 maps to projects index 0.
                intent.putExtra("project_id", projects.get(position - 1).project_id);
                intent.putExtra("project_name", projects.get(position - 1).name);
                // Extras are forwarded only when present; for absent ones the template list reads
                // null from getStringExtra.
                if (scene_task_id != null) {
                    intent.putExtra("scene_task_id", scene_task_id);
                }
                if (bao_id != null) {
                    intent.putExtra("bao_id", bao_id);
                }
                // Started for a result under ADDTEM so that onActivityResult can pick up the
                // scene_task_id the template list sends back.
                startActivityForResult(intent, ADDTEM);

            }
        });
    }

    private void bindViews() {
        rl_content = (RelativeLayout) findViewById(R.id.rl_content);
        xlv_project = (XListView) findViewById(R.id.xlv_base);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        scene_task_id = getIntent().getStringExtra("scene_task_id");
        bao_id = getIntent().getStringExtra("bao_id");
    }


    private class VillageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Covers a successful response whose msg carries no project list, which leaves
            // projects null.
            return projects == null ? 0 : projects.size();
        }

        @Override
        public Object getItem(int position) {
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled through the ViewHolder kept in the view's tag, so findViewById
            // runs only for newly inflated rows.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_villages, null);
                vh.tv_village_name = (TextView) convertView.findViewById(R.id.tv_village_name);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_village_name.setText(projects.get(position).name);
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView tv_village_name;
    }
}
