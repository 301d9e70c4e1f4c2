/*
 * Shows a paged list of documents matching search filters passed in the launching Intent, fetched
 * with xUtils GET requests, and opens a document when its row is tapped. onCreate reads the
 * filters and stored credentials, builds the view, wires the list listeners and requests the first
 * page. Each request advances the shared pageIndex, and the response callback either replaces
 * tasks with page 1 or appends later pages, which the inner adapter renders. Pull-to-refresh
 * resets pageIndex to zero so the next fetch is page 1 again, and load-more asks for the next page
 * only while the count check in onLoadMore passes.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetDenerateDocuments;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.BasePDFActivity;
import com.mellezo.ejianli.ui.BaseShowWebViewActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchDataListActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView xlv_data_search;
    /**
     * Number of the last page requested; 0 means nothing has been asked for yet, and getData
     * relies on it being 1 to know a response is the first page.
     */
    private int pageIndex = 0;
    private int pageSize = 20;
    private String user_id;
    private String token;
    private String project_group_id;
    private String endTime;
    private String startTime;
    private String project_id;
    private String template_type_id;
    private String subtype;
    private GetDenerateDocuments getDenerateDocuments;
    /**
     * Rows shown by the adapter; page 1 replaces this list with the response's own list, and later
     * pages are appended to it.
     */
    private List<GetDenerateDocuments.Document> tasks = new ArrayList<>();
    private DataSearchListAdapter dataSearchListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: fetchIntent must fill token and the filters before getData builds its
        // query, and bindViews must find the list before bindListener and initData touch it.
        super.onCreate(savedInstanceState);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    private void initData() {
        // Both pull gestures start enabled; load-more is switched off only when a later page comes
        // back empty.
        xlv_data_search.setPullLoadEnable(true);
        xlv_data_search.setPullRefreshEnable(true);
        xlv_data_search.setPullLoadFinish();
        setBaseTitle("搜索结果");

    }

    private void getData() {

        String url = ConstantUtils.getDenerateDocuments;

        // pageIndex is advanced before the request is built, so the first call asks for page 1. It
        // is stepped back if the request fails.
        pageIndex++;
        RequestParams params = new RequestParams();
        // Token and project_group_id come from SpUtils with a null default, so they may be null if
        // nothing was stored.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("user_id", user_id);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");

        // project_id and subtype are sent whenever present, even if empty, while the two time
        // bounds below are skipped when null or empty.
        if (project_id != null) {
            params.addQueryStringParameter("project_id", project_id);
        }
        if (subtype != null) {
            params.addQueryStringParameter("subtype", subtype);
        }
        if (!TextUtils.isEmpty(startTime)) {
            params.addQueryStringParameter("startTime", startTime);
        }

        if (!TextUtils.isEmpty(endTime)) {
            params.addQueryStringParameter("endTime", endTime);
        }

        HttpUtils httpUtils = new HttpUtils();

        // The full-screen loading state is used only for the first page; later pages rely on the
        // progress dialog alone.
        if (pageIndex == 1) {
            loadStart();
        }
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");

        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // Undoes the increment from the start of getData, so retrying asks for the same
                // page again.
                pageIndex--;
                loadNonet();
                dialog.dismiss();

                Log.e("tag", "" + s);
                ToastUtils.shortgmsg(SearchDataListActivity.this.context, "没有数据,请检查网络");
                xlv_data_search.stopLoadMore();
                xlv_data_search.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("tag", "" + responseInfo.result.toString());
                loadSuccess();
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both keys are read with getString, which throws JSONException when either is
                    // missing, so such a response takes the catch branch below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {

                        // msg is itself JSON text holding the page, parsed into a
                        // GetDenerateDocuments bean.
                        getDenerateDocuments = JsonUtils.ToGson(msg, GetDenerateDocuments.class);
                        if (getDenerateDocuments.documents != null) {
                            if (getDenerateDocuments.documents.size() == 0) {
                                if (pageIndex == 1) {
                                    loadNoData();
                                } else {
                                    // An empty page after the first means there is nothing more;
                                    // pageIndex stays advanced and load-more is turned off, so the
                                    // empty page is not asked for again.
                                    xlv_data_search.setPullLoadEnable(false);
                                    xlv_data_search.setPullRefreshEnable(true);
                                    xlv_data_search.setPullLoadFinish();
                                }
                            } else {
                                if (pageIndex == 1) {
                                    // First page: a new adapter is attached, so any rows from
                                    // before a refresh are dropped rather than merged.
                                    tasks = getDenerateDocuments.documents;
                                    dataSearchListAdapter = new DataSearchListAdapter();
                                    xlv_data_search.setAdapter(dataSearchListAdapter);
                                } else {
                                    // Later page: for example with pageSize 20, page 3 adds rows
                                    // 41 to 60 after the 40 already shown.
                                    tasks.addAll(getDenerateDocuments.documents);
                                    dataSearchListAdapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            loadNoData();
                            ToastUtils.shortgmsg(SearchDataListActivity.this.context, "无数据");
                        }

                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(SearchDataListActivity.this.context, "请求失败" + msg);
                    }
                    // Both pull indicators are stopped whatever errcode was, and also when the
                    // JSON cannot be read.
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(SearchDataListActivity.this.context, "请求失败");
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();
                }
            }
        });
    }

    private void bindListener() {
        xlv_data_search.setXListViewListener(this);
        //条目的点击事件
        xlv_data_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing tasks, so position 1
                // maps to tasks[0]. The mime_type string picks the viewer, and rows with any other
                // value do nothing when tapped.
                if ("9".equals(tasks.get(position - 1).mime_type)) {
                    ArrayList<String> list = new ArrayList<>();
                    ArrayList<String> names = new ArrayList<>();
                    list.add(tasks.get(position - 1).mime);
                    names.add(tasks.get(position - 1).name);
                    // The file list activity takes parallel lists of paths and names; here each
                    // holds exactly one entry.
                    Util.openFileListActivity(context, 5, list, names);

                } else if ("7".equals(tasks.get(position - 1).mime_type)) {
                    // The web view gets the document's mime value as its URL and its name as the
                    // title.
                    Intent intent = new Intent(SearchDataListActivity.this, BaseShowWebViewActivity.class);
                    intent.putExtra("url", tasks.get(position - 1).mime);
                    intent.putExtra("title", tasks.get(position - 1).name);
                    startActivity(intent);
                } else if ("5".equals(tasks.get(position - 1).mime_type)) {
                    Intent intent = new Intent(context, BasePDFActivity.class);
                    intent.putExtra("url_path", tasks.get(position - 1).mime);
                    intent.putExtra("pdf_name", tasks.get(position - 1).name);
                    startActivity(intent);
                }
            }
        });
        //上拉加载，下拉刷新
        xlv_data_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes getData request page 1, so the response replaces tasks and
                // rebuilds the adapter.
                pageIndex = 0;
                getData();
                // The pull indicators stop as soon as the request is sent, not when it finishes;
                // the progress dialog covers the wait.
                xlv_data_search.stopRefresh();
                xlv_data_search.stopLoadMore();
            }

            @Override
            public void onLoadMore() {
                // Fetches when no response has arrived yet, or when the size of the most recent
                // page is below totalRecorder. For example, with totalRecorder 45 and 20 documents
                // in the last page, 20 < 45 and page 2 is requested.
                if (getDenerateDocuments == null || getDenerateDocuments.documents == null || getDenerateDocuments.documents.size() < getDenerateDocuments.totalRecorder) {
                    // getData() advances pageIndex itself
                    getData();
                }
                xlv_data_search.stopRefresh();
                xlv_data_search.stopLoadMore();
            }
        });

    }

    private void bindViews() {
        setViewTitleAndLoad(R.layout.activity_data_search_list);
        xlv_data_search = (XListView) findViewById(R.id.xlv_data_search);

    }


    private void fetchIntent() {
        // Credentials come from stored preferences while every filter comes from Intent extras,
        // and an absent extra leaves its field null.
        token = SpUtils.getInstance(context).get("token", null);
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        project_id = intent.getStringExtra("project_id");
        subtype = intent.getStringExtra("subtype");
    }


    /**
     * Left empty; refreshing is handled by the listener set in bindListener.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Requests the next page with no count check, unlike the load-more handler in bindListener.
     */
    @Override
    public void onLoadMore() {
        getData();
    }

    static class ViewHolder {
        public TextView tv_task_name;
        public ImageView iv_yuqi_sign;
    }

    static class DataHolder {
        public TextView tv_location;
        public TextView tv_name;
        public TextView tv_people;
        public TextView tv_time;

    }

    /**
     * Reads straight from the activity's tasks field, so replacing or appending to tasks followed
     * by notifyDataSetChanged or a new adapter is what updates the rows.
     */
    private class DataSearchListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tasks.size();
        }

        @Override
        public Object getItem(int position) {
            return tasks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled through a holder stored as the view's tag, so findViewById
            // runs only when a row is first inflated.
            DataManagementFragment.ViewHolder holder;
            if (convertView == null) {
                holder = new DataManagementFragment.ViewHolder();
                convertView = View.inflate(SearchDataListActivity.this.context, R.layout.item_data_management_list, null);
                holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (DataManagementFragment.ViewHolder) convertView.getTag();
            }

            // The location line is the project name followed directly by the location, with no
            // separator, and stays blank when there is no project name.
            if (!StringUtil.isNullOrEmpty(tasks.get(position).project_name)) {
                holder.tv_location.setText(tasks.get(position).project_name + tasks.get(position).location);
            } else {
                holder.tv_location.setText("");
            }

            // Concatenating with an empty string makes a null name or user_name show as the text
            // "null".
            holder.tv_name.setText("" + tasks.get(position).name);
            holder.tv_people.setText("" + tasks.get(position).user_name);
            holder.tv_time.setText(tasks.get(position).date);
            return convertView;
        }
    }
}
