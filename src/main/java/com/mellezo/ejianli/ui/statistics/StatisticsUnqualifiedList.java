/*
 * Shows a paged, pull-to-refresh list of unqualified inspection records, filtered by project, time
 * range, unit name, sequence and project group, and opens StatisticsDetail for a tapped record.
 * onCreate reads the filters from the launching Intent and reads the token and project_group_id
 * from SpUtils. It then binds the list, requests page 1 and attaches the refresh, load-more and
 * click listeners. getData is the single request path, and pageIndex is shared with the listeners
 * and onReloadClick. pageIndex decides whether a response replaces the list and adapter or is
 * appended to them. The nested getStDisLists classes are the shape that JsonUtils.ToGson fills
 * from the msg string of a response.
 */
package com.mellezo.ejianli.ui.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计不合格列表
 */
public class StatisticsUnqualifiedList extends BaseActivity {
    private XListView xlv_base;
    private String token;
    private String project_id;
    private String start_time;
    private String end_time;
    private String project_group_id;
    private String sequence;
    private String title;
    private String unit_name;
    /**
     * Last parsed page; its curPage and totalPage decide whether load-more stays enabled.
     */
    private getStDisLists getStDisLists;
    /**
     * Rows shown by the adapter; a page-1 response swaps this reference for the freshly parsed
     * list, and later pages are appended to it.
     */
    private List<getStDisLists.disList> disLists = new ArrayList<getStDisLists.disList>();
    /**
     * 1-based page asked for by the next getData call; refresh and reload reset it to 1, and
     * load-more advances it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Created anew on each page-1 response and reused when later pages are appended.
     */
    private MyAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_statistics_unqualified_list);
        // fetchIntent must run first: bindView picks the title from title or sequence, and getData
        // sends the filters it reads.
        fetchIntent();
        bindView();
        getData();
        bindListener();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Reload starts over from page 1, so the response replaces the list rather than appending
        // to it.
        pageIndex=1;
        getData();
    }

    private void bindListener() {
        xlv_base.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so getData asks for the next
                // page and the response takes the append branch.
                pageIndex += 1;
                getData();
            }
        });
        xlv_base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row comes from the list's own item lookup, cast to the row type; its
                // scene_task_info_id is the only value passed to the detail screen.
                getStDisLists.disList disList= (getStDisLists.disList) parent.getItemAtPosition(position);
                Intent intent = new Intent(context,StatisticsDetail.class);
                intent.putExtra("scene_task_info_id",disList.scene_task_info_id);
                StatisticsUnqualifiedList.this.startActivity(intent);
            }
        });
    }

    /**
     * Sends one GET for page pageIndex with the current filters and updates the list in the
     * callback; both callbacks stop the refresh and load-more indicators, and a transport failure
     * shows the no-network state.
     */
    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getStDisLists;
        RequestParams params = new RequestParams();
        params.addHeader("authorization", token);
        // Optional filters are added only when non-empty, so an absent extra leaves that parameter
        // out of the query.
        if (!TextUtils.isEmpty(project_id)) {
            params.addQueryStringParameter("project_id", project_id);
            UtilLog.e("tag", "project_id:"+project_id);
        }
        if (!StringUtil.isNullOrEmpty(start_time)) {
            params.addQueryStringParameter("start_time", start_time);
        }
        if (!StringUtil.isNullOrEmpty(end_time)) {
            params.addQueryStringParameter("end_time", end_time);
        }
        if (!StringUtil.isNullOrEmpty(unit_name)) {
            params.addQueryStringParameter("unit_name", unit_name);
        }
        // sequence, the paging values and project_group_id are added without a check, whatever
        // their value.
        params.addQueryStringParameter("sequence", sequence);
        params.addQueryStringParameter("pageIndex", String.valueOf(pageIndex));
        params.addQueryStringParameter("pageSize", String.valueOf(pageSize));
        params.addQueryStringParameter("project_group_id", project_group_id);
        UtilLog.e("tag", "project_id:"+project_id+"--sequence:"+sequence+"--project_grouo_id:"+project_group_id);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                xlv_base.stopLoadMore();
                xlv_base.stopRefresh();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // Only errcode "200" with a non-empty msg is treated as data; any other code,
                    // an empty msg or a JSON error shows the no-data state.
                    if (errcode.equals("200")) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            getStDisLists = JsonUtils.ToGson(msg, getStDisLists.class);
                            // Page 1 replaces both the list and the adapter; any other page
                            // appends to the existing list, which needs an earlier page-1 response
                            // to have created the adapter.
                            if (pageIndex == 1) {
                                disLists = getStDisLists.disLists;
                                adapter = new MyAdapter(context, disLists);
                                xlv_base.setAdapter(adapter);
                            } else {
                                disLists.addAll(getStDisLists.disLists);
                                adapter.notifyDataSetChanged();
                            }

                            // Load-more is switched off once the returned page equals the last
                            // page: curPage 3 with totalPage 3 disables it, while curPage 2 of 3
                            // keeps it on.
                            if (getStDisLists.curPage == getStDisLists.totalPage) {
                                xlv_base.setPullLoadEnable(false);
                            } else {
                                xlv_base.setPullLoadEnable(true);
                            }
                        } else {
                            loadNoData();
                        }

                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                xlv_base.stopLoadMore();
                xlv_base.stopRefresh();
            }
        });

    }

    private void bindView() {
        xlv_base = (XListView) findViewById(R.id.xlv_base);
        // A null title extra falls back to the sequence extra as the screen title.
        if (title!=null){
            setBaseTitle(title);
        }else{
            setBaseTitle(sequence);
        }
    }

    private void fetchIntent() {
        unit_name = getIntent().getStringExtra("unit_name");
        project_id = getIntent().getStringExtra("project_id");
        start_time = getIntent().getStringExtra("start_time");
        end_time = getIntent().getStringExtra("end_time");
        sequence = getIntent().getStringExtra("sequence");
        title = getIntent().getStringExtra("title");
        // Both values come from shared preferences with a null default, so a missing entry leaves
        // the field null.
        token = SpUtils.getInstance(context).getString("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
    }
    class MyAdapter extends BaseListAdapter<getStDisLists.disList>{
        ViewHolder viewHolder;
        public MyAdapter(Context context, List<getStDisLists.disList> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated and its ViewHolder stored as the tag only when no recycled
            // view is supplied; the holder is then always read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_statistics_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_item = (TextView) convertView.findViewById(R.id.tv_item);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
                viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            getStDisLists.disList disList=(getStDisLists.disList) getItem(position);
            viewHolder.tv_name.setText(disList.create_user_name);
            String date=String.valueOf(disList.date);
            // date holds a yyyyMMdd number that is split by position into year, month and day: an
            // eight-digit value such as 12345678 becomes 1234年56月78日, and a value with fewer than
            // eight digits throws StringIndexOutOfBoundsException.
            viewHolder.tv_time.setText(date.substring(0,4)+"年"+date.substring(4,6)+"月"+date.substring(6,8)+"日");
            viewHolder.tv_item.setText(disList.template_name);
            // The position field shows the project name and the result joined by a plus sign.
            viewHolder.tv_position.setText(disList.project_name+"+"+disList.result);
            return convertView;
        }
    }
    class ViewHolder{
        TextView  tv_item;//item
        TextView  tv_name;//名字
        TextView  tv_position;//位置
        TextView  tv_time;//时间
    }

    /**
     * Filled from the msg string by JsonUtils.ToGson; totalPage and curPage drive the load-more
     * switch, and disLists holds the rows of one page.
     */
    class getStDisLists {
        int totalRecorder;
        int totalPage;
        int curPage;
        List<disList> disLists;

        class disList {
            String create_user_name;
            String project_name;
            String result;
            String template_name;
            long date;//yyyyMMdd 格式的日期数字
            String scene_task_info_id;
            String scene_task_id;
            int scene_template_info_id;
            long insert_time;
            int scene_task_list_id;
        }
    }
}
