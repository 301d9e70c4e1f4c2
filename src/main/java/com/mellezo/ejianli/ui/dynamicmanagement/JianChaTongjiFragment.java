/*
 * Shows the list of check items and their counts for one template and one project, loaded from the
 * getStPGExamined endpoint. The template id comes from the fragment's arguments, and the project
 * id arrives later through changeData from the hosting activity. getDatas sends a GET with the
 * stored token as the Authorization header plus both ids. A counter shared with the callbacks
 * makes sure only the newest request's response changes the screen. A successful response is
 * parsed as JSON whose msg field holds the GSON payload, and its list replaces examinedLists and
 * gets a new adapter.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetStPGExamined;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JianChaTongjiFragment extends BaseFragment {

    private XListView xlv_jiachatongji;
    private String template_id;
    private View view;
    private String project_id;
    private List<GetStPGExamined.Examined> examinedLists = new ArrayList<>();
    /**
     * Incremented by each getDatas call. A callback compares its own captured value with this
     * field to know whether a newer request has started since.
     */
    private int requestSeq;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.fragment_jianchatongji, R.id.ll_title, R.id.xlv_jiachatongji);
        fetchIntent();
        bindViews();
        bindListener();
        initDatas();
        // project_id is null until changeData is called, so a fresh fragment shows nothing until a
        // project is chosen. If changeData ran before the view existed, it only stored the id, and
        // the load happens here instead.
        if (project_id != null) {
            getDatas();
        }
        return view;
    }

    private void initDatas() {
        // Both pull-to-load and pull-to-refresh are turned off, so the list changes only through
        // getDatas.
        xlv_jiachatongji.setPullLoadEnable(false);
        xlv_jiachatongji.setPullRefreshEnable(false);
    }

    public void changeData(String project_id) {
        this.project_id = project_id;
        // Before initView has run the list view is null, so the id is only stored here and
        // initView later loads it.
        if (xlv_jiachatongji != null) {
            getDatas();
        }
    }

    private void bindListener() {

    }

    private void getDatas() {
        // Example: choosing two projects quickly starts requests 1 and 2. If response 1 arrives
        // after requestSeq has become 2, its check fails and it is dropped.
        final int seq = ++requestSeq;
        // The token defaults to null when none is stored.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getStPGExamined;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_id", project_id);
        params.addQueryStringParameter("template_id", template_id);
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                // The dialog is dismissed before the staleness check, so each request closes its
                // own dialog even when its result is ignored.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (seq != requestSeq) {
                    return;
                }
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws JSONException when errcode or msg is missing. That is
                    // caught below and only printed, leaving the previous screen state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as the string "200". Any other code is shown as no data
                    // rather than as a network failure.
                    if (errcode.equals("200")) {
                        GetStPGExamined getStPGExamined = JsonUtils.ToGson(msg, GetStPGExamined.class);
                        // A null or empty list also counts as no data. On success the list field
                        // is replaced and a new adapter is set, so the list shows exactly the new
                        // items.
                        if (getStPGExamined.examinedLists != null && getStPGExamined.examinedLists.size() > 0) {
                            loadSuccess();
                            examinedLists = getStPGExamined.examinedLists;
                            JianchaTongJiAdapter jianchaTongJiAdapter = new JianchaTongJiAdapter();
                            xlv_jiachatongji.setAdapter(jianchaTongJiAdapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindViews() {
        xlv_jiachatongji = (XListView) view.findViewById(R.id.xlv_jiachatongji);
    }

    private void fetchIntent() {
        // Needs arguments containing template_id, as JianChaTongJiActivity supplies.
        // getArguments() returns null when none were set, and this call would then throw.
        template_id = getArguments().getString("template_id");
    }

    /**
     * Reads examinedLists on every call, so it always reflects the most recently loaded response.
     */
    private class JianchaTongJiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return examinedLists.size();
        }

        @Override
        public Object getItem(int position) {
            return examinedLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when none is recycled. Its holder rides in the tag for
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_jiancha_tongji, null);
                holder.tv_jiancha_name = (TextView) convertView.findViewById(R.id.tv_jiancha_name);
                holder.tv_jiancha_num = (TextView) convertView.findViewById(R.id.tv_jiancha_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind overwrites both texts, so recycled rows never show stale values.
            holder.tv_jiancha_name.setText(examinedLists.get(position).examine);
            holder.tv_jiancha_num.setText(examinedLists.get(position).examine_count);
            return convertView;
        }
    }

    static class ViewHolder {
        public TextView tv_jiancha_name;
        public TextView tv_jiancha_num;
    }
}
