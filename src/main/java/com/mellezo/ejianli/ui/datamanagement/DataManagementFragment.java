/*
 * Shows a paged, pull-to-refresh list of documents fetched from the server for the given type,
 * project and day, and opens a tapped one in a web view, a file list or a PDF viewer by its
 * mime_type. The filters travel in the arguments bundle, and initView reads them back from there.
 * getData builds a GET request from pageIndex, pageSize, the filters and the saved group id and
 * token. Its callback merges the page into documents, which the inner adapter renders, and sets
 * the load state kept by the base class.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.annotation.SuppressLint;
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
import com.mellezo.ejianli.bean.GetDenerateDocuments;
import com.mellezo.ejianli.fragment.BaseFragment;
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

/**
 * 资料管理 page of one document type ("1" generated records, "3" history records) of a unit
 * project on one day, 20 rows a page. A row opens by its mime_type as in the search results.
 */
@SuppressLint("ValidFragment")
public class DataManagementFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView xlv_data_search;
    private DataAdapter adapter;
    /**
     * Rows from all loaded pages in server order; the adapter and the click handler both index
     * into it.
     */
    private List<GetDenerateDocuments.Document> documents = new ArrayList<GetDenerateDocuments.Document>();
    /**
     * Total count from the latest reply; onLoadMore compares it with the rows held to decide
     * whether another page exists.
     */
    private int totalRecorder;
    /**
     * 1-based page sent with each request; refresh sets it back to 1 and a failed later page rolls
     * it back.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private String type;
    private String time;
    private String project_id;

    /**
     * The values go both into fields and into the arguments, because a fragment recreated by the
     * framework through the no-argument constructor keeps only its arguments.
     */
    public DataManagementFragment(String type, String time, String project_id) {
        this.type = type;
        this.time = time;
        this.project_id = project_id;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        arguments.putString("time", time);
        arguments.putString("project_id", project_id);
        setArguments(arguments);
    }

    public DataManagementFragment() {
    }

    @Override
    public View initView() {
        // Expects arguments to be set, as the three-argument constructor does.
        type = getArguments().getString("type");
        time = getArguments().getString("time");
        project_id = getArguments().getString("project_id");
        View view = createViewLoad(R.layout.activity_data_search_list, 0, R.id.xlv_data_search);
        xlv_data_search = (XListView) view.findViewById(R.id.xlv_data_search);
        // Both pull gestures reach onRefresh and onLoadMore through the listener set below.
        xlv_data_search.setPullLoadEnable(true);
        xlv_data_search.setPullRefreshEnable(true);
        adapter = new DataAdapter();
        xlv_data_search.setAdapter(adapter);
        xlv_data_search.setXListViewListener(this);
        xlv_data_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list header takes position 0.
                if (position < 1 || position > documents.size()) {
                    return;
                }
                openDocument(documents.get(position - 1));
            }
        });
        // The first page is requested as soon as the view is built.
        getData();
        return view;
    }

    private void openDocument(GetDenerateDocuments.Document document) {
        // Any mime_type other than "7", "9" or "5" is ignored, and the tap does nothing.
        if ("7".equals(document.mime_type)) {
            Intent intent = new Intent(context, BaseShowWebViewActivity.class);
            intent.putExtra("url", document.mime);
            intent.putExtra("title", document.name);
            startActivity(intent);
        } else if ("9".equals(document.mime_type)) {
            // The file opener takes parallel lists of urls and names, here with one entry each.
            ArrayList<String> urls = new ArrayList<String>();
            ArrayList<String> names = new ArrayList<String>();
            urls.add(document.mime);
            names.add(document.name);
            Util.openFileListActivity(context, 5, urls, names);
        } else if ("5".equals(document.mime_type)) {
            Intent intent = new Intent(context, BasePDFActivity.class);
            intent.putExtra("url_path", document.mime);
            intent.putExtra("pdf_name", document.name);
            startActivity(intent);
        }
    }

    private void getData() {
        // The group id defaults to empty and the token to null when not saved; the token goes into
        // the Authorization header as it is.
        String project_group_id = SpUtils.getInstance(context).get("project_group_id", "");
        String token = SpUtils.getInstance(context).get("token", null);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("project_id", project_id);
        // Start and end get the same value, so the query covers that single day.
        params.addQueryStringParameter("startTime", time);
        params.addQueryStringParameter("endTime", time);
        // Only a first-page request calls loadStart; loading later pages leaves the state as it
        // is.
        if (pageIndex == 1) {
            loadStart();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.GET, ConstantUtils.getDenerateDocuments, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed later page steps pageIndex back, so the next pull asks for the same
                // page again; page 1 stays 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                loadNonet();
                ToastUtils.shortgmsg(context, "没有数据,请检查网络");
                // Both indicators are stopped whichever gesture started the request.
                xlv_data_search.stopLoadMore();
                xlv_data_search.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                xlv_data_search.stopLoadMore();
                xlv_data_search.stopRefresh();
                try {
                    JSONObject json = new JSONObject(response.result);
                    // errcode must be "200"; otherwise msg holds the error text, and on success it
                    // holds the page as a JSON string, parsed again below.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (!errcode.equals("200")) {
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请求失败" + msg);
                        return;
                    }
                    GetDenerateDocuments result = JsonUtils.ToGson(msg, GetDenerateDocuments.class);
                    totalRecorder = result.totalRecorder;
                    // Page 1 replaces the rows, so a refresh does not pile onto old ones.
                    if (pageIndex == 1) {
                        documents.clear();
                    }
                    // A reply without a documents array adds nothing, so an empty first page ends
                    // in the no-data state.
                    if (result.documents != null) {
                        documents.addAll(result.documents);
                    }
                    adapter.notifyDataSetChanged();
                    // Emptiness is judged on all rows held, so an empty later page keeps the
                    // success state.
                    if (documents.size() == 0) {
                        loadNoData();
                    } else {
                        loadSuccess();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // With 45 records at 20 a page, pages 1 to 3 load and the next pull stops.
        if (documents.size() < totalRecorder) {
            pageIndex++;
            getData();
        } else {
            // Nothing left to load, so the indicators are just stopped to end the pull.
            xlv_data_search.stopLoadMore();
            xlv_data_search.stopRefresh();
        }
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Repeats the request with the current pageIndex after the base reload handling.
        getData();
    }

    /**
     * Positions here are plain indices into documents, without the header offset the click handler
     * removes.
     */
    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return documents.size();
        }

        @Override
        public Object getItem(int position) {
            return documents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each inflated row gets one holder, stored in its tag and reused when the row is
            // recycled.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_data_management_list, null);
                holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_people = (TextView) convertView.findViewById(R.id.tv_people);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GetDenerateDocuments.Document document = documents.get(position);
            // A null project name shows as empty and the location is appended, so name A with
            // location B shows AB.
            String projectName = document.project_name == null ? "" : document.project_name;
            holder.tv_location.setText(StringUtil.isNullOrEmpty(document.location)
                    ? projectName : projectName + document.location);
            // The empty-string prefix turns a null name or user into the text "null" instead of
            // throwing.
            holder.tv_name.setText("" + document.name);
            holder.tv_people.setText("" + document.user_name);
            holder.tv_time.setText(document.date);
            return convertView;
        }
    }

    /**
     * Row views of item_data_management_list; the search result list uses it too.
     */
    public static class ViewHolder {
        public TextView tv_location;
        public TextView tv_name;
        public TextView tv_people;
        public TextView tv_time;
    }
}
