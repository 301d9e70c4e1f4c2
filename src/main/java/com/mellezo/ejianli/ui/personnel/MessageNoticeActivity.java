/*
 * Shows the server's list of announcements and opens one when its row is tapped. queryNewsLines
 * sends an authorized GET with the stored token and checks that errcode is "200". On success it
 * builds a fresh NoticeAdapter over the returned news and sets it on the XListView. An empty list
 * shows the no-data state, while a network failure, any other errcode or a JSON error shows the
 * no-network state. The fetch runs from onCreate, on every onResume and from the reload button,
 * and each row's tap passes its news_id to MessageNoticeDetailActivity.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.QueryNewsLinesInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IXListViewListener for the list's pull callbacks, but onCreate switches off both pull
 * refresh and pull load on the list.
 */
public class MessageNoticeActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xlv_notice;
    /**
     * Page counter starting at 1. queryNewsLines treats 1 as the first load, and onLoadMore raises
     * it by one per call.
     */
    private int pageIndex = 1;
    /**
     * Replaced by a new instance on every successful fetch rather than updated in place.
     */
    private NoticeAdapter noticeAdapter;
    private List<QueryNewsLinesInfo.MsgBean.NewsBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_message_notice);
        xlv_notice = (XListView) findViewById(R.id.xlv_notice);
        xlv_notice.setPullLoadEnable(false);
        xlv_notice.setPullRefreshEnable(false);
        setBaseTitle("公告");
        // First fetch; onResume also calls queryNewsLines, so opening the screen runs the request
        // from both places.
        queryNewsLines();
    }

    /**
     * Left empty; pull refresh is disabled in onCreate.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Advances the page before fetching, e.g. from 1 to 2, so the first-load branch in
        // queryNewsLines is skipped.
        pageIndex++;
        queryNewsLines();
    }

    @Override
    public void onReloadClick() {
        // The base class's reload action repeats the same fetch after a failed load.
        super.onReloadClick();
        queryNewsLines();
    }

    /**
     * Fetches every announcement, then replaces the list's adapter with the result or switches the
     * page to its no-data or no-network state.
     */
    private void queryNewsLines() {
        if (pageIndex == 1) {
            loadStart();
        }
        loadStart();
        // The token is null if none is stored; it is passed to the Authorization header unchanged.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.queryNewsLines;//获取所有公告
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                // Clears the loading state before parsing, so the branches below can still switch
                // to the no-data or no-network page.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(info.result);
                    // getString throws JSONException when "errcode" or "msg" is missing; the catch
                    // below turns that into the no-network page.
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.d("123456789", msg);
                    if (str.equals("200")) {
                        // The same body is parsed a second time with Gson into the typed bean to
                        // reach msg.news.
                        QueryNewsLinesInfo queryNewsLinesInfo = JsonUtils.ToGson(info.result, QueryNewsLinesInfo.class);
                        List<QueryNewsLinesInfo.MsgBean.NewsBean> news = queryNewsLinesInfo.getMsg().getNews();
                        if (news != null && news.size() > 0) {
                            // Each response replaces the adapter rather than appending, so a reply
                            // holding 3 items shows exactly those 3.
                            noticeAdapter = new NoticeAdapter(news);
                            xlv_notice.setAdapter(noticeAdapter);
                            loadSuccess();
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        queryNewsLines();
    }

    /**
     * Adapter over one response's news list; each row shows the time, title, content and an
     * ongoing or ended status.
     */
    class NoticeAdapter extends BaseAdapter {

        private List<QueryNewsLinesInfo.MsgBean.NewsBean> news;

        public NoticeAdapter(List<QueryNewsLinesInfo.MsgBean.NewsBean> news) {
            this.news = news;
        }

        @Override
        public int getCount() {
            return news.size();
        }

        @Override
        public Object getItem(int position) {
            return news.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Always 0, so rows are told apart only by position.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with the application context and no parent; the holder is stored as the
                // tag so recycled rows skip the lookups.
                convertView = View.inflate(getApplicationContext(), R.layout.item_message_notice, null);
                holder.message_notice_time = (TextView) convertView.findViewById(R.id.message_notice_time);
                holder.message_notice_title = (TextView) convertView.findViewById(R.id.message_notice_title);
                holder.message_notice_content = (TextView) convertView.findViewById(R.id.message_notice_content);
                holder.message_notice_status = (TextView) convertView.findViewById(R.id.message_notice_status);
                holder.message_notice_over = (TextView) convertView.findViewById(R.id.message_notice_over);
                holder.message_notice_pic = (ImageView) convertView.findViewById(R.id.message_notice_pic);
                holder.content = (RelativeLayout) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Set on every bind, so a recycled row opens the news at its current position.
            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageNoticeActivity.this, MessageNoticeDetailActivity.class);
                    // Uses the position captured for this bind, so a recycled row opens the news
                    // it is showing now.
                    intent.putExtra("news_id", news.get(position).getNews_id());
                    startActivity(intent);
                }
            });
            holder.message_notice_content.setText(news.get(position).getContent());
            // The validity start time is formatted by TimeTools.parseTimeMD_HM.
            holder.message_notice_time.setText(TimeTools.parseTimeMD_HM(news.get(position).getValidate_startTime()));
            holder.message_notice_title.setText(news.get(position).getTitle());
//            0:进行中1:已结束
            if (news.get(position).getStatus() == 0) {
                holder.message_notice_over.setVisibility(View.INVISIBLE);
                holder.message_notice_status.setText("查看详情");
            } else {
                holder.message_notice_over.setVisibility(View.VISIBLE);
                holder.message_notice_status.setText("已结束");
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views between binds; it is reused through the row view's tag.
     */
    static class ViewHolder {
        public TextView message_notice_time;
        public TextView message_notice_title;

        public TextView message_notice_content;

        public TextView message_notice_status;//查看详情 或者 已结束

        public TextView message_notice_over;//图片上字

        public ImageView message_notice_pic;

        public RelativeLayout content;


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


}
