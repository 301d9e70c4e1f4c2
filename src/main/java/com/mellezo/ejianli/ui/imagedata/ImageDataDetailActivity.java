/*
 * Shows one image-data record and lets the user open its picture full screen. The id from the
 * launching intent is added to the getImageData URL and fetched with an authorized GET. The
 * response's msg string is then parsed by Gson into DataDetailsInfo. When errcode is 200 and data
 * is non-null, initPage fills the text views, shows or hides the pass row and loads the picture.
 * dataInfo is the state that the network callback and the image click listener share.
 */
package com.mellezo.ejianli.ui.imagedata;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.PicFullScreenShowActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//影像资料详情
public class ImageDataDetailActivity extends BaseActivity {

    private TextView tv_time;
    private TextView tv_location;
    private TextView tv_des;
    private TextView tv_check_item;
    private TextView tv_name_people;
    private TextView tv_hege;
    /**
     * Null until a successful response is parsed. Both the click listener and initPage read it.
     */
    private DataDetailsInfo dataInfo;
    private ImageView iv_pic;
    /**
     * Key of the record to show, taken from the intent extra of the same name and used as the last
     * URL path segment.
     */
    private String scene_task_info_mime_id;
    /**
     * Created in initPage, so it exists only after data has loaded.
     */
    BitmapUtils bitmapUtils = null;
    private LinearLayout ll_hege;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_imagedata_detail);
        // fetchIntent must run before getDatas, which builds the URL from the id. bindView must
        // run before bindListener and before the request callback, because both use the views.
        fetchIntent();
        bindView();
        bindListener();
        getDatas();
    }

    private void bindListener() {
        //大图展示
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the response arrives, or if it carried no data, a tap does nothing.
                if(dataInfo!=null&&dataInfo.data!=null){
                    List<String> imgList=new ArrayList<String>();
                    imgList.add(dataInfo.data.mime);
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    // A one-element list is sent because the full-screen viewer reads a list of
                    // paths under imgPath. The cast works because ArrayList is Serializable.
                    intent.putExtra("imgPath", (Serializable) imgList); // 点击获取List对象启动大图滚动层
                    startActivity(intent);
                }
            }
        });

    }

    private void fetchIntent() {
        scene_task_info_mime_id = getIntent().getStringExtra("scene_task_info_mime_id");
    }

    private void bindView() {
        tv_time = ((TextView) this.findViewById(R.id.tv_time));
        tv_location = ((TextView) this.findViewById(R.id.tv_location));
        tv_des = ((TextView) this.findViewById(R.id.tv_des));
        tv_check_item = ((TextView) this.findViewById(R.id.tv_check_item));
        tv_name_people = ((TextView) this.findViewById(R.id.tv_name_people));
        tv_hege = ((TextView) this.findViewById(R.id.tv_hege));
        iv_pic = ((ImageView) this.findViewById(R.id.iv_pic));
        ll_hege = ((LinearLayout) this.findViewById(R.id.ll_hege));

    }

    /**
     * Called only from onSuccess, after dataInfo and dataInfo.data have been checked non-null. The
     * individual fields may still be null.
     */
    private void initPage() {
        // A null or empty time leaves tv_time untouched instead of passing it to
        // TimeTools.parseTime.
        if (!StringUtil.isNullOrEmpty(dataInfo.data.insert_time)) {
            tv_time.setText(TimeTools.parseTime(dataInfo.data.insert_time, TimeTools.ZI_YMD));
        }
        setBaseTitle("详情");
        tv_name_people.setText(dataInfo.data.insert_user_name);
        tv_check_item.setText(dataInfo.data.examine);
        tv_des.setText(dataInfo.data.content);
        tv_location.setText(dataInfo.data.loction);
        // The pass/fail row is shown only when check_desc is "4". In that case checked "1" shows
        // the pass text, and any other value, including null, shows the fail text. Example:
        // check_desc "4" with checked "0" gives the fail text, while check_desc "3" hides ll_hege.
        if ("4".equals(dataInfo.data.check_desc)) {
            if ("1".equals(dataInfo.data.checked)) {
                tv_hege.setText("合格");
            } else {
                tv_hege.setText("不合格");
            }
        } else {
            ll_hege.setVisibility(View.GONE);
        }
        // The same default drawable is shown while the image loads and also if loading fails.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_iv);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_iv);
        bitmapUtils.display(iv_pic, dataInfo.data.mime);

    }

    /**
     * Gson target for the msg payload. Field names must match the JSON keys exactly or those
     * fields stay at their defaults.
     */
    class DataDetailsInfo {
        public DataBean data;

        public class DataBean {
            public String name;
            public String mime;
            public String scene_task_list_id;
            public String insert_time;
            public int scene_task_info_mime_id;
            public String insert_user_name;
            public String examine;
            public String check_desc;
            public String checked;
            public int template_id;
            public String content;
            public String loction;
        }
    }

    private void getDatas() {
        loadStart();
        RequestParams params = new RequestParams();
        // The saved token is sent as the Authorization header, with null as the fallback.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getImageData+"/"+scene_task_info_mime_id;
        HttpUtils httpUtils = new HttpUtils();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows a toast and switches the page to loadNonet.
                Toast.makeText(context, "网络访问异常，请连接网络", Toast.LENGTH_LONG).show();
                Log.e("tag", "" + s.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // loadSuccess runs before parsing. A body with another errcode, or one that fails
                // to parse, therefore leaves the page showing empty fields.
                loadSuccess();
                String result = response.result;
                Log.e("tag", "" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.result);
                    // msg holds the payload as a string and is parsed a second time by Gson. Only
                    // errcode 200 fills the page.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    if (Integer.parseInt(errcode) == 200) {
                        Gson gson = new Gson();
                         dataInfo = gson.fromJson(msg, DataDetailsInfo.class);
                        if (dataInfo != null && dataInfo.data != null) {
                            initPage();
                        }
                    }
                } catch (JSONException e) {
                    // A missing errcode or msg key lands here and is only printed.
                    e.printStackTrace();
                }
            }
        });
    }
}
