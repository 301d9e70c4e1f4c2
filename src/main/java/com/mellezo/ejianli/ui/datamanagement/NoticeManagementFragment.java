/*
 * Shows documents page by page from an authorized GET filtered by type, project_id, a time used as
 * both start and end, and the project_group_id saved in SpUtils. pageIndex, documents and dataInfo
 * are shared between the request callbacks and the list listeners: pull-to-refresh resets to page
 * 1, load-more advances pageIndex until documents reaches the server's totalRecorder, and failures
 * step the index back. Tapping a row opens the document by its mime_type in a web view, a file
 * list or a PDF viewer. Constructor values travel through the arguments Bundle so they survive
 * system recreation.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.listener.OnFragmentRefreshListener;
import com.mellezo.ejianli.ui.BasePDFActivity;
import com.mellezo.ejianli.ui.BaseShowWebViewActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料管理二级页面
 */
@SuppressLint("ValidFragment")
public class NoticeManagementFragment extends BaseFragment implements com.mellezo.ejianli.view.XListView.IXListViewListener,OnFragmentRefreshListener {

    /**
     * Last parsed response; load-more reads its totalRecorder and treats null as no response
     * received yet.
     */
    private DataInfo dataInfo;
    private String project_group_id;
    private String token;
    private MyAdapter myAdapter;
    private XListView xlv_data_search;
    private int totalPage = 0;//判断刷新
    /**
     * 1-based page number sent to the server; load-more increments it before a request and a
     * failed request decrements it again.
     */
    private int pageIndex = 1;//当前刷新页
    private int pageSize = 20;//每页数据容量
    /**
     * Rows behind the list: page 1 replaces this list, later pages append to it, and item clicks
     * index into it.
     */
    private List<DataInfo.DocumentsBean> documents = new ArrayList<>();
    private View view;
    private String type;
    private String time;
    private String project_id;


    /**
     * Values go both to fields and to the arguments Bundle, because the system recreates fragments
     * with the no-argument constructor and restores only the arguments.
     */
    public NoticeManagementFragment(String type, String time, String project_id) {
        this.type = type;
        this.time = time;
        this.project_id = project_id;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        arguments.putString("time", time);
        arguments.putString("project_id", project_id);
        setArguments(arguments);
    }

    public NoticeManagementFragment() {
    }

    @Override
    public View initView() {
        // Reads the values back from the arguments rather than the fields, which are left empty
        // after a recreation.
        type = getArguments().getString("type");
        time = getArguments().getString("time");
        project_id = getArguments().getString("project_id");
        view = createViewLoad(R.layout.activity_data_search_list,
                0, R.id.xlv_data_search);
        xlv_data_search = (XListView) view.findViewById(R.id.xlv_data_search);
        // The adapter is attached over the empty list before the first request, so the list view
        // has an adapter while page 1 loads.
        myAdapter = new MyAdapter(context, documents);
        xlv_data_search.setAdapter(myAdapter);



        initData();
        getData();
        bindListener();
        return view;
    }


    @Override
    public void initData() {
        // Both pull gestures start enabled; an empty later page turns them off in onSuccess.
        xlv_data_search.setPullLoadEnable(true);
        xlv_data_search.setPullRefreshEnable(true);
        xlv_data_search.setPullLoadFinish();
    }


    /**
     * 通过网络获取数据
     */
    private void getData() {
        project_group_id = SpUtils.getInstance(context).get("project_group_id",
                "");
        // A missing token falls back to null, while project_group_id above falls back to an empty
        // string.
        String token = SpUtils.getInstance(getActivity()).get("token", null);
        String url = ConstantUtils.getDenerateDocuments;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("type",type);
        params.addQueryStringParameter("project_id",project_id);
        // The same value is sent as startTime and endTime, so the server is asked for a range that
        // begins and ends at time.
        params.addQueryStringParameter("startTime", time);
        params.addQueryStringParameter("endTime", time);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        // The first page uses the full-screen loading state; later pages keep the rows visible and
        // show a progress dialog instead, which is created on every call but only shown here.
        if (pageIndex == 1) {
            loadStart();
        } else {
            dialog.show();
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the increment from load-more so the next attempt asks for the same page:
                // a failure while fetching page 3 leaves pageIndex at 2, and the next load-more
                // requests 3 again.
                if (pageIndex > 1) {
                    pageIndex--;
                } else {
                    loadNonet();
                }
                dialog.dismiss();
                Log.e("tag", "" + msg);
                ToastUtils.shortgmsg(context, "" + "没有数据,请检查网络");
                xlv_data_search.stopLoadMore();
                xlv_data_search.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.e("tag", "" + response.result.toString());
                // The loading state and dialog are cleared before parsing, so even a malformed
                // body leaves the list view visible.
                loadSuccess();
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        dataInfo = JsonUtils.ToGson(msg, DataInfo.class);
                        if (dataInfo.documents != null) {
                            // An empty page 1 means there is no data at all; an empty later page
                            // means the end was reached, so both pull gestures are turned off.
                            if (dataInfo.documents.size() == 0) {
                                if (pageIndex == 1) {
                                    loadNoData();
                                } else {
                                    xlv_data_search.setPullLoadEnable(false);
                                    xlv_data_search
                                            .setPullRefreshEnable(false);
                                    xlv_data_search.setPullLoadFinish();
                                }
                            } else {
                                // Page 1 swaps in the parsed list and a fresh adapter over it,
                                // dropping rows from any earlier load; later pages append to
                                // documents and notify the current adapter.
                                if (pageIndex == 1) {
                                    documents = dataInfo.documents;
                                    myAdapter = new MyAdapter(context, documents);
                                    xlv_data_search.setAdapter(myAdapter);
                                } else {
                                    documents.addAll(dataInfo.documents);
                                    myAdapter.notifyDataSetChanged();
                                }

                            }
                        } else {
                            // A missing documents array is shown as no data with a toast, unlike
                            // an empty one.
                            loadNoData();
                            ToastUtils.shortgmsg(context, "无数据");
                        }
                    } else {
                        // A non-200 errcode shows the server message; on page 1 it also shows
                        // the no-network state, on later pages the page index is stepped back.
                        if (pageIndex > 1) {
                            pageIndex--;
                        } else {
                            loadNonet();
                        }
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                    }

                    // The pull indicators are stopped after a response that parses, and also
                    // when parsing fails.
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, "请求失败");
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (pageIndex == 1) {
            this.documents.clear();
        }
        getData();
    }

    @Override
    public void onRefreshFragment(List<Object> list) {
    }

    class MyAdapter extends BaseListAdapter<DataInfo.DocumentsBean> {

        public MyAdapter(Context context, List<DataInfo.DocumentsBean> list) {
            super(context, list);
        }


        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_daiban_xianchangguanli, null);
                viewHolder = new ViewHolder();

                viewHolder.tv_task_name = (TextView) convertView
                        .findViewById(R.id.tv_task_name);
                viewHolder.tv_name_people = (TextView) convertView
                        .findViewById(R.id.tv_name_people);
                viewHolder.tv_status = (TextView) convertView
                        .findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            DataInfo.DocumentsBean document = list.get(position);

            // The status column is hidden but keeps its space, since INVISIBLE views still take
            // part in layout.
            viewHolder.tv_status.setVisibility(View.INVISIBLE);
            // Concatenation with an empty string shows a missing name or user as the text null.
            viewHolder.tv_task_name.setText(""+document.name);
            viewHolder.tv_name_people.setText(""+document.user_name);
            return convertView;
        }
    }

    /**
     * Cached in each row's tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {
        TextView tv_task_name;//标题
        TextView tv_name_people;//执行人
        TextView tv_status;//状态

    }


    private void bindListener() {
        xlv_data_search.setXListViewListener(this);
        xlv_data_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of documents indices, so position 1 is documents
                // index 0. Comparing from the literal side tolerates a null mime_type, and types
                // other than 7, 9 and 5 do nothing on tap.
                if("7".equals(documents.get(position-1).mime_type)){
                    Intent intent = new Intent(context, BaseShowWebViewActivity.class);
                    intent.putExtra("url", documents.get(position-1).mime);
                    intent.putExtra("title",documents.get(position-1).name);
                    startActivity(intent);

                } else if("9".equals(documents.get(position-1).mime_type)){
                    ArrayList<String> urls = new ArrayList<String>();
                    ArrayList<String> names = new ArrayList<String>();
                    urls.add(documents.get(position-1).mime);
                    names.add(documents.get(position-1).name);
                    // Passes one-element lists holding the document's mime and name, with the
                    // fixed code 5, to Util.openFileListActivity.
                    Util.openFileListActivity(context, 5, urls, names);
                } else if("5".equals(documents.get(position-1).mime_type)){
                    Intent intent = new Intent(context, BasePDFActivity.class);
                    // The PDF viewer takes the url under url_path and the title under pdf_name,
                    // keys that differ from the web view's url and title.
                    intent.putExtra("url_path", documents.get(position-1).mime);
                    intent.putExtra("pdf_name",documents.get(position-1).name);
                    startActivity(intent);
                }


            }
        });
        // This anonymous listener is set after the fragment itself; its refresh and load-more
        // drive paging through pageIndex.
        xlv_data_search.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Reset to page 1 so the success path replaces documents instead of appending to
                // it.
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Stops when nothing has loaded yet or every record is already on screen: with
                // totalRecorder 45 and pageSize 20, pages 1 and 2 give 40 rows so page 3 is
                // requested, and at 45 rows the gesture just stops.
                if (dataInfo == null || documents.size() >= dataInfo.totalRecorder) {
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();
                } else {
                    pageIndex++;
                    getData();
                    // getData returns before the response arrives, so the indicators are stopped
                    // right away; the callbacks stop them again when the reply comes.
                    xlv_data_search.stopLoadMore();
                    xlv_data_search.stopRefresh();

                }
            }
        });

    }
}
