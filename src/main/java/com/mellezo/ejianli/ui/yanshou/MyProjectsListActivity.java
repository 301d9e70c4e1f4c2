/*
 * Lets the user pick a unit project from the list fetched for the stored project group; tapping a
 * row returns its project_id and project_name to the caller and closes the screen. getData loads
 * the list into gongchengList, the one list the adapter holds, and is run again on reload and
 * after a successful add. The right title action opens AddGongChengActivity, but only for the
 * stored user type 102, and waits for its result under ADD_GONGCHENG. addMember posts organiser
 * and member ids for the stored group as a JSON body and closes with RESULT_OK on success.
 */
package com.mellezo.ejianli.ui.yanshou;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.mellezo.ejianli.ui.gongchengzhuangtai.AddGongChengActivity;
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
 * 选择单位工程列表
 */
public class MyProjectsListActivity extends BaseActivity{

    /**
     * Last parsed response; its projects list is copied into gongchengList.
     */
    private GongCheng gongCheng;
    private ListView lv;
    private ProgressBar pb;
    /**
     * Request code for AddGongChengActivity, matched in onActivityResult.
     */
    private int ADD_GONGCHENG = 1;
    private MyAdapter myAdapter;
    private String user_type_id;
    /**
     * Handed to the adapter once in bindViews; responses change its contents in place so the
     * adapter keeps seeing the same list.
     */
    private List<GongCheng.ProjectsBean> gongchengList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        bindViews();
        getData();

    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }
    private void bindViews() {
        setBaseTitle("单位工程");
        lv = (ListView) findViewById(R.id.lv_base_listview);
        pb = (ProgressBar) findViewById(R.id.pb_base_listview);
        myAdapter = new MyAdapter(context, gongchengList);
        lv.setAdapter(myAdapter);
    }

    /**
     * Requests the unit projects of the stored project group and refreshes the adapter in place; a
     * failure or error code shows the no-network state.
     */
    private void getData() {
        loadStart();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        // With no stored group id, the empty-string default makes the URL end in a bare slash.
        String projetc_group_id = SpUtils.getInstance(this.getApplicationContext()).getString("project_group_id", "");
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.acceptanceProject+"/"+projetc_group_id, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                UtilLog.e("tag", "网络请求失败" + error + "--" + message);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {loadSuccess();
                UtilLog.e("tag", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("errcode");
                    String msg = json.getString("msg");
                    // A non-200 code and any exception while parsing both show the no-network
                    // state; only a null or empty projects list shows no data.
                    if (code.equals("200")) {
                        gongCheng = JsonUtils.ToGson(msg, GongCheng.class);
                        if(gongCheng.projects != null && gongCheng.projects.size() > 0){
                            // 重新加载时替换旧数据
                            gongchengList.clear();
                            gongchengList.addAll(gongCheng.projects);
                            myAdapter.notifyDataSetChanged();
                        }
                        else{
                            // A null or empty projects list leaves gongchengList as it was and
                            // shows the no-data state.
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // The stored user type is an int turned into a string; a missing entry defaults to 0,
        // giving "0", which fails the check below.
        user_type_id=SpUtils.getInstance(context).getInt("project_user_type_id",0)+"";
        // Only user type 102 may add a unit project; every other type gets a permission toast and
        // nothing is started.
        if("102".equals(user_type_id)){
            Intent intent = new Intent(this,AddGongChengActivity.class);
            startActivityForResult(intent,ADD_GONGCHENG);
        }
        else{
            ToastUtils.longmsg(context,"您没有权限");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is reloaded only when the add screen returns RESULT_OK for the ADD_GONGCHENG
        // request; a cancelled or different result changes nothing.
        if(resultCode == RESULT_OK){
            if(requestCode == ADD_GONGCHENG){
                getData();//刷新数据
            }
        }

    }

    public class GongCheng {

        public List<ProjectsBean> projects;

        public class ProjectsBean {
            /**
             * isOpen starts false, and nothing in this class changes it.
             */
            public boolean isOpen = false;
            public String crossing;
            public String medium_pressure;
            public String name;
            public String pocket_watch;
            public String pressure_regulating;
            public String project_id;
            public String valve_well;
        }
    }
    private class MyAdapter extends BaseListAdapter<GongCheng.ProjectsBean>{
        public MyAdapter(Context context, List<GongCheng.ProjectsBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mygongcheng_list, null);
                viewHolder = new ViewHolder();
                viewHolder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                viewHolder.ll_line_name = (LinearLayout) convertView.findViewById(R.id.ll_line_name);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
           // Declared final so the click listener created below captures this row's project; the
           // listener is set again on every bind, so a recycled view always returns the row it
           // currently shows.
           final GongCheng.ProjectsBean project = list.get(position);

            // An empty or null name hides the text with INVISIBLE, which keeps its space in the
            // row layout.
            if (!StringUtil.isNullOrEmpty(project.name)) {
                viewHolder.tv_name.setText(""+project.name);
                viewHolder.tv_name.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_name.setVisibility(View.INVISIBLE);
            }
            viewHolder.ll_line_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The result reuses the Intent that launched this screen, so the caller gets
                   // its own extras back plus project_id and project_name.
                   Intent intent =getIntent();
                    intent.putExtra("project_id",project.project_id);
                    intent.putExtra("project_name",project.name);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_content;
            LinearLayout ll_line_name;
            TextView tv_name;

        }
    }

    //添加成员
    private void addMember(List<Integer> organisers,List<Integer> members) {
        // Shows the progress bar, posts the group id with both id lists to
        // addActualMeasureMembers, and hides the bar again in either callback.
        pb.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        String projectId = SpUtils.getInstance(context).getString("project_group_id", "");
        // The body carries three keys, for example organisers [1, 2] and members [3] serialize as
        // "organisers":[1,2] and "members":[3] next to the group id string.
        Map<String,Object> map = new HashMap<>();
        map.put("project_group_id",projectId);
        map.put("organisers",organisers);
        map.put("members",members);
        Gson gson = new Gson();
        try {
            // If building the entity throws, the exception is only printed and the POST below is
            // still sent.
            params.setBodyEntity(new StringEntity(gson.toJson(map), "UTF-8"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.addActualMeasureMembers, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                UtilLog.e("tag", "网络请求失败" + error + "--" + message);
                pb.setVisibility(View.GONE);
                Toast.makeText(context, "请求失败，请检查网络是否连接", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", responseInfo.result);
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String code = json.getString("errcode");
                    String msg = json.getString("msg");
                    // On 200 the screen closes with RESULT_OK; any other code keeps it open and
                    // shows the server's msg text, and a parse exception is only printed, with the
                    // progress bar already hidden.
                    if (code.equals("200")) {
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
}
