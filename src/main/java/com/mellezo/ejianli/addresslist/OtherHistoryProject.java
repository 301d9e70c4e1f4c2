/*
 * Shows another user's projects in a paged list with two tabs, which send status "1" and "2" to
 * the same endpoint. onCreate reads the user id from the intent and the stored token, then getData
 * fetches pages of 20 into the shared groups list that the adapter displays. Page numbers come
 * from how many groups are already held, so each tab switch or reload clears the list first to
 * restart at page 1. A footer row is the load-more trigger: scrolling it into view while idle
 * requests the next page, until the total is reached or a request fails.
 */
package com.mellezo.ejianli.addresslist;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.ProjectAdapter;
import com.mellezo.ejianli.bean.OtherHistoryProjectInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 该页面用于显示其他人的项目
 */
public class OtherHistoryProject extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.lv_history_project)
    private ListView lv_history_project;
    @ViewInject(R.id.btn_in_the_project)
    private Button btn_in_the_project;
    @ViewInject(R.id.btn_history_project)
    private Button btn_history_project;
    /**
     * Backing list shared with the adapter; its size decides the next page to fetch, so clearing
     * it resets paging.
     */
    private List<OtherHistoryProjectInfo.MsgEntity.GroupsEntity> groups = new ArrayList<>();
    private ProjectAdapter projectAdapter;
    private ProgressBar pb_foot_loading;
    private TextView tv_foot_loading;
    private String url, status, userid, token;
    private int pageIndex;
    private OtherHistoryProjectInfo otherHistoryProjectInfo;
    /**
     * True while a request is pending; the scroll listener checks it so repeated idle scroll stops
     * don't stack duplicate page requests.
     */
    private boolean loading;
    /**
     * Incremented on each request; callbacks compare their captured copy against it to drop
     * responses that a newer request has superseded.
     */
    private int requestSeq;
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_other_history_project, R.id.rl_head, R.id.lv_history_project);
        ViewUtils.inject(this, OtherHistoryProject.this);
        bindView();
        bindListener();
        initData();
        // getData runs before the adapter exists; onSuccess relies on projectAdapter being
        // assigned below by the time the response arrives.
        getData();
        projectAdapter = new ProjectAdapter(OtherHistoryProject.this, groups);
        lv_history_project.setAdapter(projectAdapter);
    }

    private void bindView() {
        View view = View.inflate(getApplicationContext(), R.layout.foot_view, null);
        pb_foot_loading = (ProgressBar) view.findViewById(R.id.pb_foot_loading);
        tv_foot_loading = (TextView) view.findViewById(R.id.tv_foot_loading);
        // The footer sits after every group row, so its list position equals groups.size(), which
        // the scroll listener tests.
        lv_history_project.addFooterView(view);
    }

    private void bindListener() {
        btn_history_project.setOnClickListener(this);
        btn_in_the_project.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        lv_history_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        lv_history_project.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {//如果停止了滚动
                    // Loads the next page only when scrolling stops, no request is pending, the
                    // footer is the last visible row and its spinner is still shown; the spinner
                    // is hidden once all records arrive or a request fails, which ends paging.
                    if (!loading && lv_history_project.getLastVisiblePosition() == groups.size() && pb_foot_loading.isShown()) {
                        Log.i("meet","加载更多");
                        getData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        userid = getIntent().getStringExtra("otherUserId");
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        url = ConstantUtils.getHistoryProjectGroupsOfUser;
        btn_in_the_project.setTextColor(getResources().getColor(R.color.font_red));
        btn_in_the_project.setSelected(true);
        btn_in_the_project.setClickable(false);
        btn_history_project.setTextColor(getResources().getColor(R.color.white));
        btn_history_project.setSelected(false);
        btn_history_project.setClickable(true);
        // Starts on the in-project tab, matching what onClick sets for that button.
        status = "1";
        groups.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_in_the_project:
                btn_in_the_project.setTextColor(getResources().getColor(R.color.font_red));
                btn_in_the_project.setSelected(true);
                // Making the active tab unclickable prevents re-requesting the tab already shown.
                btn_in_the_project.setClickable(false);
                btn_history_project.setTextColor(getResources().getColor(R.color.white));
                btn_history_project.setSelected(false);
                btn_history_project.setClickable(true);
                status = "1";
                // Clearing before getData makes pageIndex 1, so the new tab's first page replaces
                // the old list; a still-pending request for the old tab is ignored through
                // requestSeq.
                groups.clear();
                getData();
                break;
            case R.id.btn_history_project:
                btn_history_project.setTextColor(getResources().getColor(R.color.font_red));
                btn_history_project.setSelected(true);
                btn_history_project.setClickable(false);
                btn_in_the_project.setTextColor(getResources().getColor(R.color.white));
                btn_in_the_project.setSelected(false);
                btn_in_the_project.setClickable(true);
                status = "2";
                groups.clear();
                getData();
                break;
            default:
                break;
        }
    }

    private void getData() {
        loading=true;//加载数据
        final int seq = ++requestSeq;
        // Integer division gives the next page from the count already held: 0 groups gives page 1,
        // 20 gives page 2, 40 gives page 3.
        pageIndex = groups.size() / 20 + 1;
        // Only a first page shows the full-page loading state and resets the footer, which a
        // previous tab or a failure may have hidden.
        if (pageIndex==1){
            loadStart();
            pb_foot_loading.setVisibility(View.VISIBLE);
            tv_foot_loading.setText("正在加载...");
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("user_id", userid);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", "20");
        params.addQueryStringParameter("status", status);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A newer getData call has started, so this result belongs to an outdated tab or
                // reload and is discarded.
                if (seq != requestSeq) {
                    return;
                }
                loadNonet();
                Log.i("otherhistoryproject",msg.toString());
                loading=false;
                // Hiding the spinner also stops the scroll listener from retrying; the reload
                // action or a tab switch restarts from page 1.
                pb_foot_loading.setVisibility(View.GONE);
                tv_foot_loading.setText("没有更多数据了");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != requestSeq) {
                    return;
                }
                Log.i("otherhistoryproject",responseInfo.result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("errcode");
                    // errcode is compared as a string; only "200" appends data, and anything else
                    // shows the no-data state.
                    if (code.equals("200")) {
                        loadSuccess();
                        otherHistoryProjectInfo = JsonUtils.ToGson(responseInfo.result.toString(), OtherHistoryProjectInfo.class);
                        groups.addAll(otherHistoryProjectInfo.getMsg().getGroups());
                        // Once the held groups match the server's total record count, the footer
                        // switches to its end text and paging stops, e.g. a total of 45 reached
                        // after pages of 20, 20 and 5.
                        if (groups.size() == otherHistoryProjectInfo.getMsg().getTotalRecorder()) {
                            pb_foot_loading.setVisibility(View.GONE);
                            tv_foot_loading.setText("没有更多数据了");
                        }
                        Log.i("group",groups.size()+""+otherHistoryProjectInfo.getMsg().getTotalRecorder());
                        projectAdapter.notifyDataSetChanged();
                        loading=false;
                    } else {
                        loadNoData();
                        loading=false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                    loading=false;
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Clearing makes the retry fetch page 1 of the current status.
        groups.clear();
        getData();
    }
}
