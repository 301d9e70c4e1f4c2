package com.mellezo.ejianli.fragment.daiban;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.bean.daiban.NoticeBean;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.listener.OnFragmentRefreshListener;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DaibanNoticeFragment extends BaseFragment implements OnFragmentRefreshListener, XListView.IXListViewListener {


    private XListView xlv;
    private TextView tv_no_data;
    /**
     * One-based page number sent as pageIndex. It moves forward in onLoadMore and is set back to 1
     * on resume and on refresh.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int totalPage = 0;
    /**
     * Server total of all notices. onLoadMore compares the loaded count against it.
     */
    private int totalRecorder;
    /**
     * Page 1 assigns the server's list here and passes it to the adapter. Later pages call addAll
     * on this same object.
     */
    private List<NoticeBean.MsgBean.NoticesBean> list = new ArrayList<>();
    private int status;
    private int type;
    private String projectGroupId;
    private String user_type_id;
    private MyAdapter adapter;
    private View view;

    @Override
    public View initView() {
        view = createViewLoad(R.layout.base_xlistview, 0, R.id.xlv_base);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        pageIndex = 1;
        // Load-more is enabled again here because an earlier setPullLoadFinish may have closed it.
        xlv.setPullLoadEnable(true);
        getDatas();
    }

    private void bindViews() {
        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data_base_xlistview);
        xlv = (XListView) view.findViewById(R.id.xlv_base);
    }

    private void bindListeners() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one above the data index, so row position 1 reads list
                // item 0.
                NoticeBean.MsgBean.NoticesBean manageRecordsBean = list.get(position - 1);
                Intent intent = new Intent(activity, NoticeDetailsViewActivity.class);
                // The ids are passed as strings built with "" +.
                intent.putExtra("scene_generate_id", "" + manageRecordsBean.scene_generate_id);
                intent.putExtra("type", "" + manageRecordsBean.type);
                intent.putExtra("subtype", "" + manageRecordsBean.subtype);
                intent.putExtra("url", list.get(position - 1).mime);
                intent.putExtra("title", list.get(position - 1).name);
                startActivity(intent);
            }
        });
        xlv.setXListViewListener(this);
    }

    private void initDatas() {
        xlv.setPullRefreshEnable(false);
        xlv.setPullLoadEnable(true);
    }

    private void fetchIntent() {
        // The group id defaults to an empty string. The user type is read as an int with default 0
        // and kept as its text.
        projectGroupId = SpUtils.getInstance(context).get("project_group_id", "");
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";

        getArguments();
    }


    class MyAdapter extends BaseListAdapter<NoticeBean.MsgBean.NoticesBean> {

        public MyAdapter(Context context, List<NoticeBean.MsgBean.NoticesBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_daiban_xianchangguanli, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
                viewHolder.tv_name_people = (TextView) convertView.findViewById(R.id.tv_name_people);
                viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            NoticeBean.MsgBean.NoticesBean task = list.get(position);
            if (task.status == 0) {//status 0待处理 1已发送 2关闭 3不关闭
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("【待处理】");
            } else if (task.status == 1) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("【已发送】");
            } else if (task.status == 2) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("【关闭】");
            } else if (task.status == 3) {
                viewHolder.tv_status.setVisibility(View.VISIBLE);
                viewHolder.tv_status.setText("【不关闭】");
            } else {
                viewHolder.tv_status.setVisibility(View.GONE);
            }
            // The code and the name are joined with no separator.
            viewHolder.tv_task_name.setText(task.code + task.name);

            viewHolder.tv_name_people.setText("" + task.user_name);
            return convertView;
        }

        class ViewHolder {
            TextView tv_task_name;
            TextView tv_name_people;
            TextView tv_status;

        }
    }

    @Override
    public void onRefreshFragment(List<Object> list) {
        // The list argument is ignored; the notices are refetched from page 1.
        pageIndex = 1;
        getDatas();
    }

    private void getDatas() {
        // Only the first page shows the full loading state. Later pages rely on the list's
        // load-more footer.
        if (pageIndex == 1)
            loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(context.getApplicationContext()).get("token", null);
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("pageIndex", pageIndex + "");
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("project_group_id", projectGroupId);
        params.addQueryStringParameter("type", "1");//type	类型	1:通知
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.notices, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Log.e("TAG", "Notice==onFailure" + arg1);
                if (pageIndex == 1) {//如果失败时，判断当前页码是不是第一页，是第一页显示“加载失败”页面
                    loadNonet();
                    Toast.makeText(context, "请检查网络是否连接，然后重试", Toast.LENGTH_SHORT).show();
                } else {
                    // Steps back so that the next load-more asks for the failed page again. For
                    // example, if page 3 fails, pageIndex returns to 2 and the next onLoadMore
                    // requests 3 once more.
                    pageIndex--;
                    Toast.makeText(context, "加载更多失败", Toast.LENGTH_SHORT).show();
                    xlv.stopLoadMore();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // If the fragment is no longer attached, the reply is dropped before any view or
                // activity is touched.
                if (getActivity() == null) {
                    return;
                }
                try {
                    loadSuccess();
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    String str = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("TAG", "Notice==onSuccess" + arg0.result);
                    // errcode is parsed as an integer here, unlike the text comparison in
                    // ReferenceDataFragment.
                    if (Integer.parseInt(str) == 200) {//请求成功
                        Gson gson = new Gson();
                        // The whole reply is parsed again by Gson, with msg read as an object
                        // holding notices, totalPage and totalRecorder.
                        NoticeBean noticeBean = gson.fromJson(arg0.result, NoticeBean.class);
                        // An empty first page shows the no-data state.
                        if (noticeBean.msg.notices != null) {
                            // The totals are refreshed on every page, so onLoadMore always
                            // compares against the latest count.
                            totalPage = noticeBean.msg.totalPage;
                            totalRecorder = noticeBean.msg.totalRecorder;
                            if (pageIndex == 1) {
                                list = noticeBean.msg.notices;
                                if (list != null && list.size() > 0) {
                                    adapter = new MyAdapter(context, list);
                                    xlv.setAdapter(adapter);
                                    // The activity is sent the number of notices loaded so far,
                                    // not totalRecorder.
                                    UtilLog.e("tag", "通知总数" + noticeBean.msg.totalRecorder);
                                    ((ToDoListActivity) getActivity()).refresh(list.size() + "", 2);
                                } else {
                                    loadNoData();
                                }
                            } else {
                                // Appends the page, then tells the adapter. The activity is then
                                // sent the larger loaded count.
                                list.addAll(noticeBean.msg.notices);
                                adapter.notifyDataSetChanged();
                                ((ToDoListActivity) getActivity()).refresh(list.size() + "", 2);
                            }
                            // Ends the footer's loading state after either a first page or an
                            // appended page.
                            xlv.stopLoadMore();

                        }
                    } else {
                        //如果请求不成功时，判断是否第一页，是第一页，则显示加载失败页面，不是则toast显示。
                        if (pageIndex == 1) {
                            loadNonet();
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            xlv.stopLoadMore();

                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the list stays as it was.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 加载失败，点击重试时的监听事件
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts again from page 1, although initDatas turns pull-to-refresh off.
        pageIndex = 1;
        getDatas();
    }

    @Override
    public void onLoadMore() {
        // Loads another page only while fewer notices are held than totalRecorder. With 45 notices
        // and 20 per page, the sizes go 20, then 40, then 45; at 45 the footer is closed for good.
        if (list.size() < totalRecorder) {
            pageIndex++;
            getDatas();
        } else {
            xlv.stopLoadMore();
            xlv.setPullLoadFinish();
        }
    }
}
