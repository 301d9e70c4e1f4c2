/*
 * Shows the signed-in user's profile: on creation it binds the layout and its text views, reads a
 * stored token, then sends an authorized GET and fills the views from the reply. The token and the
 * parsed profile are the shared state. initDatas must run before getData so the header carries the
 * token, and initView must run before any reply can reach initPage. A network failure, a non-200
 * errcode or an unparsable body each show the same toast and the no-network state, and
 * onReloadClick repeats the request from there.
 */
package com.mellezo.ejianli.base.details.mypager;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.mellezo.ejianli.bean.GetMeInfoNew;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfo extends BaseActivity implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_phone_number;
    private TextView tv_company_name;
    private TextView tv_level;
    private TextView tv_pro_name;
    private TextView tv_pro_postname;//职位
    /**
     * Filled once in initDatas and sent as the Authorization header on every request, reloads
     * included.
     */
    private String token;
    /**
     * Set only after a reply whose errcode is 200, and read right after by initPage.
     */
    private GetMeInfoNew info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.my_personal_information);
        initView();
        initDatas();
        // Runs last so the views and the token it relies on already exist.
        getData();
    }

    private void initDatas() {
        token = SpUtils.getInstance(context).getString("token", null);
        setBaseTitle("个人信息");
    }

    private void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone_number = (TextView) findViewById(R.id.tv_phone_number);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tv_pro_name = (TextView) findViewById(R.id.tv_pro_name);
        tv_pro_postname = (TextView) findViewById(R.id.tv_pro_postname);
    }


    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyInfo, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(context, "网络访问失败，请检查网络连接", Toast.LENGTH_LONG).show();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("MyPager_succ", "连接成功" + responseInfo.result.toString());
                // Enters the content state as soon as any reply arrives; the branches below switch
                // to the no-network state if the reply proves unusable.
                loadSuccess();
                JSONObject jsonObject = null;
                // A body that is not valid JSON prints the stack trace, shows a toast and moves to
                // the no-network state.
                try {
                    jsonObject = new JSONObject(responseInfo.result);

                    String errcode = jsonObject.getString("errcode");

                    String msg = jsonObject.getString("msg");
                    Log.e("TAG", "getMyInfo=" + responseInfo.result.toString());
                    // The errcode is read as text and compared as a number, so a numeric 200 and
                    // the string "200" both pass; msg is then handed to Gson as JSON text
                    // describing a GetMeInfoNew.
                    if (Integer.parseInt(errcode) == 200) {
                        loadSuccess();
                        Gson gson = new Gson();
                        info = gson.fromJson(msg, GetMeInfoNew.class);
                        initPage();
                    } else {
                        Toast.makeText(context, "网络访问失败，请检查网络连接", Toast.LENGTH_LONG).show();
                        loadNonet();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "网络访问失败，请检查网络连接", Toast.LENGTH_LONG).show();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Repeats the whole request with the token read at creation; the token is not read again.
        getData();
    }

    private void initPage() {

        GetMeInfoNew.UserBean user = info.getUser();
        // Concatenation turns each field into text, so a null field shows as the word null rather
        // than throwing.
        tv_name.setText("" + user.name);
        tv_company_name.setText("" + user.unit_name);
        tv_level.setText("" + user.user_type_name);
        tv_phone_number.setText("" + user.phone);


    }

}
