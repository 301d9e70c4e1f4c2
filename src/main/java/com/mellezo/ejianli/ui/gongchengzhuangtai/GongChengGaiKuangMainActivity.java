/*
 * Lists the unit projects of the current project group as expandable rows and lets permitted users
 * open the add-project screen. onCreate reads the stored user type and builds the list and its
 * adapter. getData then fetches projects by GET and fills the shared list on errcode 200, moving
 * the base screen through its loading, no-data and no-network states. Only user type 102 may open
 * AddGongChengActivity, and onActivityResult fetches again when that screen returns RESULT_OK.
 * addMember posts organiser and member ids as a JSON body and closes this screen when the server
 * accepts them.
 */
package com.mellezo.ejianli.ui.gongchengzhuangtai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 工程概况
 */
public class GongChengGaiKuangMainActivity extends BaseActivity {
    private ListView lv;
    private ProgressBar pb;
    private MyAdapter myAdapter;

    /**
     * Holds the stored user type as text, so onRight1Click can compare it with "102".
     */
    private String user_type_id;
    private void initData() {

    }

    private void fetchIntent() {
        // The int is turned into text by string concatenation. With nothing stored it becomes "0",
        // which denies add permission.
        user_type_id = "" + SpUtils.getInstance(context).getInt("project_user_type_id", 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        // fetchIntent runs first so user_type_id is set before any toolbar tap. bindViews must
        // come before getData because the success callback notifies myAdapter.
        fetchIntent();
        bindViews();
        initData();
        getData();
    }


    private void bindViews() {
        setBaseTitle("工程状态");
        setRight1ResouceId(R.drawable.add_change_task);
        lv = (ListView) findViewById(R.id.lv_base_listview);
        pb = (ProgressBar) findViewById(R.id.pb_base_listview);
        // The adapter is built around gongchengList itself, so later changes to that list only
        // show after notifyDataSetChanged.
        myAdapter = new MyAdapter(context, gongchengList);
        lv.setAdapter(myAdapter);

    }
    private  GongCheng gongCheng;
    /**
     * getData refills this list in place with clear and addAll, so the instance handed to the
     * adapter remains the one that holds the rows.
     */
    private  List<GongCheng.ProjectsBean> gongchengList=new ArrayList<>();
    private void getData() {
        // loadStart puts the base screen in its loading state, and each callback then moves it on
        // with loadSuccess or loadNonet.
        loadStart();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        //创建HttpUtils对象
        HttpUtils httpUtils = new HttpUtils();
        String projectId = SpUtils.getInstance(getApplicationContext()).getString("project_group_id", "");
        UtilLog.e("tag", "projectId" + projectId);
        // The group id is sent as a query parameter, and is empty if none has been stored.
        params.addQueryStringParameter("project_group_id", projectId + "");
        //发送网络请求
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjects, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "网络请求失败" + error + "--" + msg);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag", responseInfo.result);

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // On this endpoint msg carries the payload rather than a message: its text
                        // is converted into a GongCheng holding the project list.
                        gongCheng=JsonUtils.ToGson(msg,GongCheng.class);
                        // Only a non-empty list replaces the rows. A null or empty list switches
                        // to the no-data state and leaves the earlier entries in gongchengList as
                        // they were.
                        if (gongCheng.projects!=null&&gongCheng.projects.size()>0){
                            gongchengList.clear();
                            gongchengList.addAll(gongCheng.projects);
                            myAdapter.notifyDataSetChanged();
                        }else
                            loadNoData();
                    } else {
                        loadNonet();
                    }
                } catch (Exception e) {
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
     * Request code that ties the add screen's result back to onActivityResult.
     */
    private int ADD_GONGCHENG=1;

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // For example, a stored 102 becomes "102" and opens the form, while the default 0 becomes
        // "0" and shows the no-permission toast.
        if ("102".equals(user_type_id)){
          Intent intent=new Intent(this,AddGongChengActivity.class);
            startActivityForResult(intent,ADD_GONGCHENG);
        }else {
            ToastUtils.longmsg(context,"您没有权限");
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is fetched again only on RESULT_OK, which AddGongChengActivity sets after the
        // server accepts a new project.
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_GONGCHENG) {
               getData();
            }
        }
    }

    /**
     * Binds each ProjectsBean to a collapsible row: a header with the name and an arrow, and a
     * detail block with five values.
     */
    private class MyAdapter extends BaseListAdapter<GongCheng.ProjectsBean> {

        public MyAdapter(Context context, List<GongCheng.ProjectsBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // View-holder recycling: the child lookups run once per inflated row, and the holder
            // is kept in the view's tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gongcheng_list, null);
                viewHolder = new ViewHolder();

                viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                viewHolder.ll_line_name = (LinearLayout) convertView.findViewById(R.id.ll_line_name);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_Zhongya = (TextView) convertView.findViewById(R.id.tv_zhongya);
                viewHolder.tv_Fajing = (TextView) convertView.findViewById(R.id.tv_fajing);
                viewHolder.tv_Chuanyue = (TextView) convertView.findViewById(R.id.tv_chuanyue);
                viewHolder.tv_Guabiao = (TextView) convertView.findViewById(R.id.tv_guabiao);
                viewHolder.tv_Shebei = (TextView) convertView.findViewById(R.id.tv_shebei);
                viewHolder.iv_switch_open = (ImageView) convertView.findViewById(R.id.iv_switch_open);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GongCheng.ProjectsBean project = list.get(position);
            // A null or empty value hides its text with INVISIBLE rather than GONE, so the row
            // layout keeps its space. Because views are recycled, each branch sets visibility
            // explicitly; otherwise a blank field would show an earlier row's text.
            if (!StringUtil.isNullOrEmpty(project.name)) {
                viewHolder.tv_name.setText("" + project.name);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_name.setVisibility(View.INVISIBLE);
            if (!StringUtil.isNullOrEmpty(project.medium_pressure)) {
                viewHolder.tv_Zhongya.setText("" + project.medium_pressure);
                viewHolder.tv_Zhongya.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_Zhongya.setVisibility(View.INVISIBLE);
            if (!StringUtil.isNullOrEmpty(project.valve_well)) {
                viewHolder.tv_Fajing.setText("" + project.valve_well);
                viewHolder.tv_Fajing.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_Fajing.setVisibility(View.INVISIBLE);
            if (!StringUtil.isNullOrEmpty(project.crossing)) {
                viewHolder.tv_Chuanyue.setText("" + project.crossing);
                viewHolder.tv_Chuanyue.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_Chuanyue.setVisibility(View.INVISIBLE);
            if (!StringUtil.isNullOrEmpty(project.pocket_watch)) {
                viewHolder.tv_Guabiao.setText("" + project.pocket_watch);
                viewHolder.tv_Guabiao.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_Guabiao.setVisibility(View.INVISIBLE);
            if (!StringUtil.isNullOrEmpty(project.pressure_regulating)) {
                viewHolder.tv_Shebei.setText("" + project.pressure_regulating);
                viewHolder.tv_Shebei.setVisibility(View.VISIBLE);
            } else
                viewHolder.tv_Shebei.setVisibility(View.INVISIBLE);
            // The expanded state lives on the bean, not the view, so it stays with the item
            // through recycling. A reload brings newly parsed beans in its place.
            if (project.isOpen) {
                viewHolder.ll_content.setVisibility(View.VISIBLE);
                viewHolder.iv_switch_open.setImageResource(R.drawable.arrow_up_red);
            } else {
                viewHolder.ll_content.setVisibility(View.GONE);
                viewHolder.iv_switch_open.setImageResource(R.drawable.arrow_down_red);
            }
            // The listener is set again on every bind so that it captures this position's project.
            // A tap flips isOpen, and notifyDataSetChanged redraws the row with the other arrow
            // and detail visibility.
            viewHolder.ll_line_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    project.isOpen = !project.isOpen;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {

            LinearLayout ll_content;
            LinearLayout ll_line_name;
            TextView tv_name;
            TextView tv_Zhongya;
            TextView tv_Fajing;
            TextView tv_Chuanyue;
            TextView tv_Guabiao;
            TextView tv_Shebei;
            ImageView iv_switch_open;
        }

    }

    /**
     * 构造json：
     * {
     * "project_group_id": 项目组id
     * "organisers":[3,5,6,8] 管理人员id
     * "members":[3,5,6,8] 施工人员id
     * }
     */
    private void addMember(List<Integer> organisers, List<Integer> members) {
        // The progress bar stays visible for the request, and both callbacks hide it.
        pb.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        //创建HttpUtils对象
        HttpUtils httpUtils = new HttpUtils();
        // project_group_id goes into the JSON as the stored string, while the two id lists are
        // serialized by Gson as number arrays.
        String projectId = SpUtils.getInstance(context).getString("project_group_id", "");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("project_group_id", projectId);
        map.put("organisers", organisers);
        map.put("members", members);
        Gson gson = new Gson();
        // If building the entity throws, the error is only printed and the POST is still sent
        // without this body.
        try {
            StringEntity entity = new StringEntity(gson.toJson(map), "UTF-8");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //发送网络请求
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addActualMeasureMembers, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                UtilLog.e("tag", "网络请求失败" + error + "--" + msg);
                pb.setVisibility(View.GONE);
                Toast.makeText(context, "请求失败，请检查网络是否连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result);
                pb.setVisibility(View.GONE);

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On errcode 200 the screen returns RESULT_OK to its caller and closes;
                    // otherwise it shows the server's msg.
                    if (errcode.equals("200")) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * This is the model that the msg payload of getProjects is converted into. projects can be
     * null, and getData checks for that.
     */
    public class GongCheng {
	    public List<ProjectsBean> projects;

        public class ProjectsBean {
            public String project_id;
            public String medium_pressure;
            public String valve_well;
            public String pocket_watch;
            public String pressure_regulating;
            public String name;

            public String crossing;

            /**
             * UI-only flag read and flipped by the adapter; each project starts collapsed.
             */
            public boolean isOpen = false;
        }

    }
}
