/*
 * Shows one announcement, identified by the "news_id" extra that the list screen puts in the
 * intent. getNewsByid sends an authorized GET with that id as the news_id query parameter. When
 * errcode is "200", it fills the title, the formatted start time and the content from msg.news. A
 * network failure, any other errcode or a JSON error shows the no-network page.
 */
package com.mellezo.ejianli.ui.personnel;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.NewsInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNoticeDetailActivity extends BaseActivity {
    /**
     * Read from the "news_id" intent extra; it is null if the activity was started without that
     * extra.
     */
    String news_id;
    TextView tv_message_notice_detail_title;
    TextView tv_message_notice_detail_date;
    TextView tv_message_notice_detail_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_message_notice_detail);
        setBaseTitle("公告详情");
        news_id = getIntent().getStringExtra("news_id");
        // The request goes out before the three text views below are looked up; they are used only
        // inside the response callback.
        getNewsByid();
        tv_message_notice_detail_title = (TextView) findViewById(R.id.tv_message_notice_detail_title);
        tv_message_notice_detail_date = (TextView) findViewById(R.id.tv_message_notice_detail_date);
        tv_message_notice_detail_content = (TextView) findViewById(R.id.tv_message_notice_detail_content);
    }

    private void getNewsByid() {
        // The stored token is sent as the Authorization header; it is null when none is saved.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getNewsByid;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("news_id", news_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the loading state first, so a later failure branch can still replace it
                // with the no-network page.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.d("result", msg);
                    if (str.equals("200")) {
                        // Unlike the list reply, msg.news here is a single object, not a list.
                        NewsInfo newsBean = JsonUtils.ToGson(responseInfo.result, NewsInfo.class);
                        String title = newsBean.getMsg().getNews().getTitle();
                        String content = newsBean.getMsg().getNews().getContent();
                        String validate_startTime = newsBean.getMsg().getNews().getValidate_startTime();
                        tv_message_notice_detail_title.setText(title);
                        // The start time is formatted the same way as on the list rows.
                        tv_message_notice_detail_date.setText(TimeTools.parseTimeMD_HM(validate_startTime));
                        tv_message_notice_detail_content.setText(content);
                    } else {
                        loadNonet();//加载没有网络的页面
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }
}
