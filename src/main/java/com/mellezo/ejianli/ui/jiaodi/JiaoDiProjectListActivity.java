/*
 * Shows the projects of the stored project group as a pull-to-refresh list and opens
 * JiaoDiAddProActivity for a tapped row. onCreate sets up the list and its listeners, then calls
 * getData, which pull-to-refresh and the reload action also call. getData sends an authorized GET
 * and parses the reply. On success it replaces the projects field and installs a fresh
 * ProjectAdatper that reads that field directly. Each finished request, good or bad, stops the
 * list's refresh and load-more indicators.
 */
package com.mellezo.ejianli.ui.jiaodi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.jiaodi.DiscloseProjects;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiaoDiProjectListActivity extends BaseActivity{
    private XListView  xlv_project;
    private ProjectAdatper projectAdatper;
    /**
     * Backing list for the adapter and the click handler. Each successful load replaces it as a
     * whole and never changes it in place; a failed load or an empty reply leaves the old list.
     */
    private List<DiscloseProjects.Project> projects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews and initData come after this call and use the xlv_base view from the layout
        // passed here.
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        initData();
        binListener();
        // The first request starts only after the listeners are attached, so the refresh callback
        // is already set when the reply arrives.
        getData();
    }

    private void binListener() {
        xlv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted by one against projects: position 1 maps to
                // projects.get(0) and position projects.size() to the last item. Position 0 and
                // any row past the data are ignored.
                if (1<=position&&position<=projects.size()) {
                    // Status "0" and "1" both open the same screen with the same three extras; a
                    // row with any other status does nothing when tapped.
                    if ("0".equals(projects.get(position-1).status)){
                        Intent intent = new Intent(context, JiaoDiAddProActivity.class);
                        intent.putExtra("disclose_id", projects.get(position-1).disclose_id);
                        intent.putExtra("name",projects.get(position-1).name);
                        intent.putExtra("project_id",projects.get(position-1).project_id);
                        startActivity(intent);
                    }else if ("1".equals(projects.get(position-1).status)){
                        Intent intent = new Intent(context, JiaoDiAddProActivity.class);
                        intent.putExtra("disclose_id", projects.get(position-1).disclose_id);
                        intent.putExtra("name",projects.get(position-1).name);
                        intent.putExtra("project_id",projects.get(position-1).project_id);
                        startActivity(intent);
                    }
                }

            }
        });

        // Only onRefresh does work; load-more is switched off in initData and its callback is
        // empty.
        xlv_project.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void initData() {
        setBaseTitle("单位工程列表");
        xlv_project.setPullLoadEnable(false);
        xlv_project.setPullRefreshEnable(true);

    }

    private void bindViews() {
        xlv_project = (XListView) findViewById(R.id.xlv_base);
    }

    private void fetchIntent() {
    }

    /**
     * The reload action from the base screen reruns the same request.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void getData() {
        // The stored token goes into the Authorization header as is; the default given here when
        // none is stored is null.
        String token = SpUtils.getInstance(getApplicationContext())
                .get("token", null);
        //1、创建 XUtils的HttpUtils ：
        HttpUtils httpUtils = new HttpUtils();
        //2、创建 xUtils的请求参数对象，并添加参数 ：
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        String project_group_id =
                SpUtils.getInstance(context).getString("project_group_id", "");

        // The group id saved in preferences selects which project group is listed and is appended
        // as the last path segment.
        String url = ConstantUtils.discloseProjects+"/"+project_group_id;
        // Shows the loading state; each callback below replaces it with the success, no-data or
        // no-network state.
        loadStart();
        //3、httpUtils 调 send 请求服务器 ：
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UtilLog.e("tag", "连接成功" + responseInfo.result.toString());
                // The success state is set before parsing, so a reply with a bad code or no
                // projects then switches it to no-network or no-data.
                loadSuccess();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // A missing errcode or msg key, or a body that is not JSON, jumps to the catch,
                    // which stops the indicators too.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", "unJiaodi onSuccess"+ Integer.parseInt(errcode));
                    //请求码正确时,返回码是200
                    if (Integer.parseInt(errcode) == 200 ){
                        UtilLog.e("tag", responseInfo.result);
                        //将对象转换成JavaBean类
                        DiscloseProjects discloseProjects = JsonUtils.ToGson(msg,DiscloseProjects.class);
                        // A null or empty projects list shows the no-data state and keeps the
                        // previous projects and adapter on the list.
                        if(discloseProjects.projects == null||discloseProjects.projects.size()<=0){
                            loadNoData();
                        }else{
                            projects = discloseProjects.projects;
                            //适配器
                            projectAdatper = new ProjectAdatper();
                            xlv_project.setAdapter(projectAdatper);
                        }
                    }else {
                        // Any errcode other than 200 is shown as the no-network state, the same as
                        // a transport failure.
                        loadNonet();
                    }
                    // Stopping both indicators here and in the catch ends a pull gesture whatever
                    // the reply contained.
                    xlv_project.stopLoadMore();
                    xlv_project.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    xlv_project.stopLoadMore();
                    xlv_project.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "onFailue");
                e.printStackTrace();
                loadNonet();
                xlv_project.stopLoadMore();
                xlv_project.stopRefresh();
            }
        });

    }



    /**
     * Each call reads the outer projects field, so after getData reassigns it the adapter shows
     * the new list.
     */
    private class ProjectAdatper extends BaseAdapter{

        @Override
        public int getCount( ) {
            return projects.size();
        }

        @Override
        public Object getItem( int position ) {
            return projects.get(position);
        }

        @Override
        public long getItemId( int position ) {
            return 0;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent ) {
            ViewHolder holder;
            // Rows are recycled: the holder kept in the view's tag avoids repeating the
            // findViewById lookups when a view is reused.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(context,R.layout.item_project_jiaodi,null);
                holder.tv_project_name = (TextView) convertView.findViewById(R.id.tv_project_name);
                holder.tv_project_status = (TextView) convertView.findViewById(R.id.tv_project_status);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_project_name.setText(projects.get(position).name);
            // Status "0" and "1" each get their own label and color, and any other value clears
            // the text. A recycled row could otherwise still show the previous row's label.
            if("0".equals(projects.get(position).status)) {
                holder.tv_project_status.setText("未交底");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.weiyanshou));
            }else if ("1".equals(projects.get(position).status)){
                holder.tv_project_status.setText("已完成");
                holder.tv_project_status.setTextColor(getResources().getColor(R.color.yiwancheng));
            }else{
                holder.tv_project_status.setText("");
            }
            return convertView;
        }
    }
    static class ViewHolder{
        public  TextView tv_project_name;
        public  TextView tv_project_status;
    }
}
