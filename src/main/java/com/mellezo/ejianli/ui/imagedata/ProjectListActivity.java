/*
 * Lets the user pick one or more unit projects from the saved project group and returns them to
 * the caller. getData fetches the list with the token, choosing getMyProjects for user type 103,
 * and installs a fresh ProjectAdapter over it. Taps flip each ProjectInfo's ischecked flag in
 * single- or multi-select mode, as set by the is_danxuan extra. The confirm button then collects
 * the flagged items into the result intent. The projects field is the state shared by the click
 * handler, the adapter and the confirm step.
 */
package com.mellezo.ejianli.ui.imagedata;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetProjects;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProjectListActivity extends BaseActivity {
    private String project_group_id;

    /**
     * 所有标段
     */
    private List<GetProjects.ProjectInfo> projects = new ArrayList<>();
    /**
     * Starts empty, so getCount and the confirm step work before data arrives. It is replaced, not
     * filled, when a response succeeds.
     */
    private ListView lv_project;
    private ProjectAdapter projectAdapter;

    /**
     * 判断是否单选
     */
    private boolean is_danxuan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_list);
        // fetchIntent must run before getData, which sends project_group_id. bindViews must run
        // before bindListener attaches to lv_project.
        fetchIntent();

        bindViews();

        initData();

        bindListener();

        getData();
    }

    /**
     * 绑定监听器
     */
    private void bindListener() {
        lv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Single mode clears every flag and then sets the tapped one, so at most one item
                // stays checked. Multi mode toggles only the tapped item. Example: with A checked,
                // tapping B leaves only B checked in single mode, but A and B in multi mode.
                if (is_danxuan) {
                    for (int i = 0; i < projects.size(); i++) {
                        projects.get(i).ischecked = false;
                    }
                    projects.get(position).ischecked = true;
                } else {
                    projects.get(position).ischecked = !projects.get(position).ischecked;
                }
                // Guards against a tap before onSuccess has created the adapter.
                if (projectAdapter != null) {
                    projectAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        //点击OK之后的操作
        List<GetProjects.ProjectInfo> returnList = new ArrayList<GetProjects.ProjectInfo>();
        // The result is returned in the launching intent itself, under the projects key, together
        // with its original extras.
        Intent intent = getIntent();
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).ischecked) {
                returnList.add(projects.get(i));
            }
        }
        UtilLog.e(JsonUtils.toJSonStr(returnList));
        // An empty selection shows a toast and keeps the screen open instead of returning.
        if (returnList.size() > 0) {
            // ArrayList is Serializable, and each ProjectInfo must be too for the extra to be
            // delivered.
            intent.putExtra("projects", (Serializable) returnList);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            ToastUtils.shortgmsg(context, "选中数据不能为空");
        }
    }

    private void getData() {
        RequestParams params = new RequestParams();

        String token = SpUtils.getInstance(context).get("token", null);
        String user_type_id = "" + SpUtils.getInstance(context).getInt("project_user_type_id", 0);

        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getProjects;
        // Only user type 103 switches to getMyProjects. The stored int is compared as text, so an
        // unset value, "0", keeps getProjects.
        if ("103".equals(user_type_id)) {
            url = ConstantUtils.getMyProjects;//我的项目空间
        }
        // project_group_id is read from preferences in fetchIntent and is null here if it was
        // never saved.
        params.addQueryStringParameter("project_group_id", project_group_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, "网络连接异常，请检查网络连接");
                Log.e("tag", "" + arg1.toString());
                loadNonet();
            }


            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // loadSuccess runs before parsing. Each failure below, whether a wrong errcode, an
                // empty list or a thrown exception, then switches to loadNoData.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.e("tag", "" + arg0.result.toString());
                    if (errcode.equals("200")) {
                        GetProjects getProjects = JsonUtils.ToGson(msg, GetProjects.class);
                        if (getProjects.projects != null && getProjects.projects.size() > 0) {

                            // The parsed list replaces projects and gets a new adapter. Each
                            // item's ischecked starts as parsed from the response.
                            projects = getProjects.projects;
                            projectAdapter = new ProjectAdapter();
                            lv_project.setAdapter(projectAdapter);

                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }
        });
    }

    private void initData() {
        // This button label marks the confirm action handled by onRight1Click.
        setRight1Text("确定");
        setBaseTitle("选择单位工程");

    }

    private void bindViews() {
        lv_project = (ListView) findViewById(R.id.lv_project);
    }

    private void fetchIntent() {
        // The group id comes from preferences, not the intent. Only is_danxuan comes from the
        // launch intent, and it defaults to multi-select.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        is_danxuan = this.getIntent().getBooleanExtra("is_danxuan", false);
    }

    private class ProjectAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads the outer projects field on every call, so it reflects the latest list
            // assigned in onSuccess.
            return projects.size();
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
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_projects, null);
                holder.tv_project_name = ((TextView) convertView.findViewById(R.id.tv_project_name));
                holder.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_project_name.setText(projects.get(position).name);
            // The selected state is set both ways on every bind, because a recycled row would
            // otherwise keep the previous item's state.
            if (projects.get(position).ischecked) {
                holder.iv_checked.setSelected(true);
            } else {
                holder.iv_checked.setSelected(false);
            }


            return convertView;
        }


    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_project_name;
        public ImageView iv_checked;
    }
}
