/*
 * Lists the image records of one project for one day in two views that share dataList: a
 * pull-to-refresh grid and an XListView, swapped by the title bar's right button. onCreate reads
 * time, project_id and date from the intent and binds the views. getDatas then fetches page
 * pageIndex with pageSize records. A page-1 reply replaces dataList and installs fresh adapters on
 * both views; later pages are appended and both adapters notified. Load-more stops once dataList
 * holds totalRecorder items. Tapping an item in either view opens ImageDataDetailActivity with
 * that record's scene_task_info_mime_id.
 */
package com.mellezo.ejianli.ui.imagedata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.GridAdapter;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;
import com.mellezo.ejianli.view.circleview.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDataCheckItemActivity extends BaseActivity {

    private PullToRefreshGridView gv;
    private MyAdapter myAdapter;
    private XListView xlv_list;
    private String time,project_id;
    private String date;

    /**
     * Backing list for both adapters, which read it directly; it is replaced on page 1 and
     * appended to on later pages.
     */
    private List<DataInfo.DatasBean> dataList = new ArrayList<>();

    private LvAdapter lvAdapter;
    /**
     * 1-based page to request next. Pull-down resets it to 1, load-more increments it before
     * calling getDatas, and a failed later page rolls it back.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Total count reported by the server. It starts at 0, so a load-more before the first reply
     * stops at once.
     */
    private int totalRecorder = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_image_data_check_item);
        fetchIntent();
        bindViews();
        initData();
        getDatas();
        bindListeners();
    }

    private void initData() {
        // The icon names the view that a press switches to, and onRight1Click keeps that pairing
        // on each toggle.
        setRight1ResouceId(R.drawable.viewlistview);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Both views stay bound to dataList, so switching only changes visibility and needs no
        // reload.
        if (xlv_list.getVisibility() != View.VISIBLE) {
            xlv_list.setVisibility(View.VISIBLE);
            gv.setVisibility(View.GONE);
            setRight1ResouceId(R.drawable.viewgridview);
        } else {
            xlv_list.setVisibility(View.GONE);
            gv.setVisibility(View.VISIBLE);
            setRight1ResouceId(R.drawable.viewlistview);
        }
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        time = intent.getStringExtra("time");
        project_id = intent.getStringExtra("project_id");
        date = intent.getStringExtra("date");
    }

    private void bindViews() {
        if (!StringUtil.isNullOrEmpty(date))
        setBaseTitle(date);
        xlv_list = (XListView) findViewById(R.id.xlv_list);
        gv = (PullToRefreshGridView) findViewById(R.id.gv_base_gv);

        myAdapter = new MyAdapter(context);
        gv.setAdapter(myAdapter);
    }

    private void bindListeners() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dataList directly, the same way the grid adapter's getItem
                // does.
                DataInfo.DatasBean datasBean = dataList.get(position);
                Intent intent = new Intent(context, ImageDataDetailActivity.class);
                intent.putExtra("scene_task_info_mime_id", "" + datasBean.scene_task_info_mime_id);
                startActivity(intent);
            }
        });
        gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                UtilLog.e("tag", "down");
                // Pull-down reloads from page 1, and that reply replaces the whole list.
                pageIndex = 1;
                getDatas();
                gv.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                UtilLog.e("tag", "up");
                // Stops once everything the server counted is held; otherwise it asks for the next
                // page.
                if (dataList.size() >= totalRecorder) {
                    gv.onRefreshComplete();
                } else {
                    ++pageIndex;
                    getDatas();
                }
            }
        });

        xlv_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getDatas();
                xlv_list.setPullLoadEnable(true);
                xlv_list.setPullRefreshEnable(true);
            }

            @Override
            public void onLoadMore() {
                // At the end, load-more is turned off on the list view while pull-down stays on; a
                // later refresh turns load-more back on.
                if (dataList.size() >= totalRecorder) {
                    gv.onRefreshComplete();
                    xlv_list.setPullLoadEnable(false);
                    xlv_list.setPullRefreshEnable(true);
                    xlv_list.setPullLoadFinish();
                } else {
                    ++pageIndex;
                    getDatas();
                    xlv_list.setPullLoadEnable(true);
                    xlv_list.setPullRefreshEnable(true);
                }
            }
        });
    }

    private void getDatas() {
        // loadStart here, and loadSuccess, loadNoData or loadNonet in the callbacks, are the
        // BaseActivity calls that bracket each request.
        loadStart();
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getImageDatas;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_id", project_id);
        params.addQueryStringParameter("time", time);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // Captured page number that the callbacks compare to pageIndex to drop superseded replies.
        // For example, a page-2 reply that arrives after a pull-down has reset pageIndex to 1 is
        // discarded.
        final int requestPage = pageIndex;

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
                Log.e("tag", "" + arg1.toString());
                // A failed later page undoes the increment so the next load-more retries it. Page
                // 1 is never rolled back, and a stale failure (pageIndex already moved on) leaves
                // pageIndex alone.
                if (requestPage > 1 && requestPage == pageIndex) {
                    pageIndex--;
                }
                loadNonet();
                gv.onRefreshComplete();
                xlv_list.stopLoadMore();
                xlv_list.stopRefresh();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A stale reply returns before touching the views or the list.
                if (requestPage != pageIndex) {
                    return;
                }
                gv.onRefreshComplete();
                loadSuccess();
                String result = responseInfo.result;
                Log.e("tag", "" + result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (Integer.parseInt(errcode) == 200) {
                        Gson gson = new Gson();
                        DataInfo dataInfo = gson.fromJson(msg, DataInfo.class);
                        // Refreshed on every accepted reply, so the load-more limit follows the
                        // server's latest count.
                        totalRecorder = dataInfo.totalRecorder;
                        if (dataInfo.datas != null && dataInfo.datas.size() > 0) {

                            // Page 1 swaps in the reply's list and new adapters for both views;
                            // later pages append. For example, with pageSize 20 the second page
                            // takes dataList from 20 to at most 40 items.
                            if (requestPage == 1) {
                                dataList = dataInfo.datas;
                                myAdapter = new MyAdapter(context);
                                gv.setAdapter(myAdapter);
                                lvAdapter = new LvAdapter();
                                xlv_list.setAdapter(lvAdapter);
                            } else {
                                dataList.addAll(dataInfo.datas);
                                myAdapter.notifyDataSetChanged();
                                lvAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page 1 shows the no-data state. An empty later page only
                            // shows a toast, and pageIndex stays advanced.
                            if (requestPage == 1) {
                                loadNoData();
                            } else {
                                ToastUtils.shortgmsg(context, "没有更多数据");
                            }
                        }
                    } else {
                        // A non-200 errcode is shown the same way as a network failure.
                        loadNonet();
                    }
                    xlv_list.stopLoadMore();
                    xlv_list.stopRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    xlv_list.stopLoadMore();
                    xlv_list.stopRefresh();
                }
            }
        });
    }

    /**
     * Grid adapter over the outer dataList; each cell shows the record's mime image and its
     * examine text.
     */
    private class MyAdapter extends GridAdapter {
        BitmapUtils bitmapUtils;
        private Context context;
        private LayoutInflater mInflate;

        public MyAdapter(Context context) {
            this.context = context;
            this.mInflate = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new BitmapUtils is built on each bind and given one placeholder for both loading
            // and failure, then it loads the mime value into the round image.
            bitmapUtils = new BitmapUtils(context);
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Each recycled cell is inflated once and its child views are cached in a
                // ViewHolder tag, so reused cells skip findViewById.
                convertView = mInflate.inflate(R.layout.item_chackpro, null);
                viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_name_base_item_head_icon);
                viewHolder.cir = (RoundImageView) convertView.findViewById(R.id.civ_base_item_head_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.isloading);
            bitmapUtils.configDefaultLoadingImage(R.drawable.isloading);
            bitmapUtils.display(viewHolder.cir, dataList.get(position).mime);
            viewHolder.tv.setText("" + dataList.get(position).examine);

            return convertView;
        }
    }

    static class ViewHolder {
        private RoundImageView cir;
        private TextView tv;
    }


    /**
     * Gson target for the msg string of a getImageDatas reply; this screen reads only
     * totalRecorder and datas.
     */
    public class DataInfo {

        public int curPage;
        public int totalPage;
        public int totalRecorder;
        public List<DatasBean> datas;

        public class DatasBean {
            public String scene_task_info_mime_id;
            public String check_desc;
            public String checked;
            public String mime;
            public String examine;
            public String name;
            public String loction;
        }
    }

    /**
     * List adapter over the same dataList; only a page-1 reply creates it.
     */
    private class LvAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListHolder holder = null;
            if (convertView == null) {
                holder = new ListHolder();
                convertView = View.inflate(context, R.layout.item_image_data_check, null);
                holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                convertView.setTag(holder);
            } else {
                holder = (ListHolder) convertView.getTag();
            }

            holder.tv_location.setText(dataList.get(position).loction);
            holder.tv_name.setText(dataList.get(position).examine);
            // Status text needs check_desc "4": checked "2" shows 不合格 and checked "1" shows 合格.
            // Any other pair clears the text, so a recycled row does not keep its old status.
            if ("4".equals(dataList.get(position).check_desc) && "2".equals(dataList.get(position).checked)) {
                holder.tv_status.setText("不合格");
            } else if("4".equals(dataList.get(position).check_desc) && "1".equals(dataList.get(position).checked)){
                holder.tv_status.setText("合格");
            } else {
                holder.tv_status.setText("");
            }

            // A new click listener is set on each bind so a recycled row opens the record at its
            // current position.
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DataInfo.DatasBean datasBean = dataList.get(position);
                    Intent intent = new Intent(context, ImageDataDetailActivity.class);
                    intent.putExtra("scene_task_info_mime_id", "" + datasBean.scene_task_info_mime_id);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the row's tag.
     */
    static class ListHolder {
        public TextView tv_location;
        public TextView tv_name;
        public TextView tv_status;
        public LinearLayout ll_content;
    }
}
