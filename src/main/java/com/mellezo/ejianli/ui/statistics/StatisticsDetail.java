/*
 * Shows one inspection record fetched by its scene_task_info_id: who created it, when, where, the
 * checked item, a pass or fail result, and a list of photos with text. onCreate calls fetchIntent
 * to get the id and the stored token, then bindView, then getData. getData's success callback
 * parses the response into the nested bean and calls initData to fill the views and attach
 * DetailAdapter. The adapter reads the shared mines field, so initData sets that field before
 * creating the adapter.
 */
package com.mellezo.ejianli.ui.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：不合格详情
 **/
public class StatisticsDetail extends BaseActivity {

    private TextView tv_time;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_item;
    private TextView tv_checked;
    private LinearLayout ll_content;
    /**
     * Both are read in fetchIntent. The id goes into the query string and token into the
     * authorization header; token is null when SpUtils holds no "token" entry.
     */
    private String scene_task_info_id;
    private String token;
    private TextView tv_describe;
    private ImageView iv_photo;
    private getStTaskInfoDetails getStTaskInfoDetails;//bean
    /**
     * Starts empty and is replaced with the parsed list in initData. DetailAdapter reads it for
     * the row count, row contents and click targets.
     */
    private List<getStTaskInfoDetails.details.mine> mines = new ArrayList<>();
    private MyListView mlv_pic_content;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_statistics_detail);
        fetchIntent();
        bindView();
        getData();
    }

    /**
     * Sends a GET to ConstantUtils.getStTaskInfoDetails and reports the outcome through the load
     * state calls. A transport failure shows loadNonet, and so does a body that is not valid JSON.
     */
    private void getData() {
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        String url = ConstantUtils.getStTaskInfoDetails;
        RequestParams params = new RequestParams();
        params.addHeader("authorization", token);
        UtilLog.e("TAG", "scene_task_info_id=" + scene_task_info_id);
        params.addQueryStringParameter("scene_task_info_id", scene_task_info_id);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // loadSuccess runs before the body is parsed, so a JSONException below is followed
                // by loadNonet after it.
                loadSuccess();
                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    // org.json getString throws JSONException when errcode or msg is missing, so
                    // such a body ends in the catch block.
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // msg has two roles. With errcode "200" it is the payload, itself JSON text
                    // parsed into the bean, and an empty payload shows loadNoData. With any other
                    // errcode it is the error text shown in a toast.
                    if (errcode.equals("200")) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            getStTaskInfoDetails = JsonUtils.ToGson(msg, getStTaskInfoDetails.class);
                            initData();
                        } else {
                            loadNoData();
                        }
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
        });
    }


    /**
     * Called only from the success callback, after getStTaskInfoDetails has been assigned.
     */
    private void initData() {
        setBaseTitle("详情");
        tv_name.setText(getStTaskInfoDetails.details.create_user_name);
        // insert_time is a long, so it is turned into a string before TimeUtil.parseTime formats
        // it with ZI_YMD.
        tv_time.setText(TimeUtil.parseTime(String.valueOf(getStTaskInfoDetails.details.insert_time), TimeUtil.ZI_YMD));
        tv_position.setText(getStTaskInfoDetails.details.address);
        tv_item.setText(getStTaskInfoDetails.details.examine);
        // checked "1" maps to the pass label and "2" to the fail label; any other value leaves
        // tv_checked unchanged.
        if ("1".equals(getStTaskInfoDetails.details.checked)) {
            tv_checked.setText("合格");
        } else if ("2".equals(getStTaskInfoDetails.details.checked)) {
            tv_checked.setText("不合格");
        }
        // This must be assigned before the adapter is created, because the adapter reads this
        // field rather than holding its own list.
        mines = getStTaskInfoDetails.details.mimes;
        DetailAdapter detailAdapter = new DetailAdapter();
        mlv_pic_content.setAdapter(detailAdapter);

    }

    /**
     * Binds one row per entry in mines, each with a photo and its text. One BitmapUtils instance
     * serves every row of this adapter.
     */
    private class DetailAdapter extends BaseAdapter {
        BitmapUtils bitmapUtils=new BitmapUtils(context);
        @Override
        public int getCount() {
            return mines.size();
        }

        @Override
        public Object getItem(int position) {
            return mines.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row already carries its ViewHolder in the tag, so the child lookups run
            // only when a new row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_describe_and_photo, null);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_describe);
                holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            bitmapUtils.configDefaultLoadingImage(R.drawable.default_iv);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_iv);
            // Image and text are set on every call because a recycled row still shows the data of
            // the position it held before.
            bitmapUtils.display(holder.iv_pic, mines.get(position).mime);
            holder.tv_content.setText(mines.get(position).content);

            // The listener is set again on every bind so that a recycled row opens its current
            // position's image, not the one it showed earlier.
            holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PicFullScreenShowActivity.class);
                    ArrayList<String> imgPath = new ArrayList<>();
                    imgPath.add(mines.get(position).mime);
                    // The full-screen activity gets a one-element list under "imgPath" holding
                    // this row's mime value.
                    intent.putExtra("imgPath", imgPath);
                    startActivity(intent);
                }
            });

            return convertView;
        }


    }

    /**
     * Holds the two child views of item_describe_and_photo for one row so they are looked up only
     * once.
     */
    static class ViewHolder {
        public TextView tv_content;
        public ImageView iv_pic;

    }

    private void addDescribeAndPhoto(final getStTaskInfoDetails.details.mine mine) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_describe_and_photo, null);
        tv_describe = (TextView) view.findViewById(R.id.tv_describe);
        iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Util.dip2px(context, 10);
        tv_describe.setText(mine.content);
        BitmapUtils bitmapUtils = new BitmapUtils(context);
        bitmapUtils.display(iv_photo, mine.mime);
        ll_content.addView(view, layoutParams);

    }

    /**
     * Runs in onCreate before getData, so the views exist when the response callback reaches
     * initData and writes to them.
     */
    private void bindView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_item = (TextView) findViewById(R.id.tv_item);
        tv_checked = (TextView) findViewById(R.id.tv_checked);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        mlv_pic_content = (MyListView) findViewById(R.id.mlv_pic_content);

    }

    private void fetchIntent() {
        scene_task_info_id = getIntent().getStringExtra("scene_task_info_id");
        token = SpUtils.getInstance(context).getString("token", null);
    }

    /**
     * The shape of the msg payload that JsonUtils.ToGson fills. initData reads checked,
     * create_user_name, address, examine, insert_time and mimes from details.
     */
    class getStTaskInfoDetails {
        details details;

        class details {//整个object
            String checked;
            String create_user_name;
            long date;
            String examine;
            String result;
            String address;
            long insert_time;
            List<mine> mimes;

            /**
             * One photo entry: mime is passed to BitmapUtils.display and to the full-screen view
             * as the image location, and content is shown as the row text.
             */
            class mine {
                String mime;
                String content;
                String name;
                int type;

            }
        }
    }
}
