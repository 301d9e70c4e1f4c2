/*
 * Shows a screen titled 当日未提交 and, once it is created, sends a GET request to a fixed endpoint
 * with the saved token as the Authorization header. The response only changes the load state. A
 * network failure shows the no-network state and a toast. An errcode other than "200" shows the
 * no-data state. In every other case the loading state simply ends.
 */
package com.mellezo.ejianli.ui.siteManagement;

import android.os.Bundle;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当日未提交
 */
public class DangriWeitijiaoActivity extends BaseActivity {
    private XListView xlv_dangri_weitijiao; //当日未提交listview

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewTitleAndLoad(R.layout.activity_dangri_weitijiao);
        fetchIntent();
        bindViews();
        initData();
        // The request is asynchronous, so onCreate returns right away and the callbacks switch the
        // loading view when the response arrives.
        getDatas();
    }


    private void getDatas() {
        // If no token was saved, this reads the default null.
        String token=SpUtils.getInstance(context).get("token", null);
        String url= ConstantUtils.getSceneTemlateDes;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                UtilLog.e("tag",responseInfo.result.toString());
                // A body that is not JSON, or that lacks the errcode or msg key, throws inside
                // this block.
                try {
                    JSONObject object=new JSONObject(responseInfo.result.toString());
                    String errcode=object.getString("errcode");
                    String msg=object.getString("msg");
                    // Only errcode decides the outcome, and it is compared as a string. A "200"
                    // response therefore leaves the screen in the plain loaded state.
                    if (!errcode.equals("200")){
                        loadNoData();
                    }
                } catch (JSONException e) {
                    // The parse error is only printed, so the screen keeps the loaded state set
                    // above and shows no no-data view.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.imgmsg(context,"请检查网络",false);
            }
        });

    }


    private void initData() {
        setBaseTitle("当日未提交");
    }

    private void bindViews() {
    }

    private void fetchIntent() {
    }

}
