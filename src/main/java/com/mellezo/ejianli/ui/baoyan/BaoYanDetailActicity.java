/*
 * Shows one inspection record and lets some user types change its validity time. fetchIntent reads
 * the token, the user type and the record id from the Intent. getData then fetches the record with
 * a GET request and parses it into inspectionUserInfo, and initPage fills the text views from it.
 * Tapping the validity row opens a bottom popup picker. Confirming the picker sets the shared date
 * field and calls submit, which sends the record back with a PUT request. submit reads
 * inspectionUserInfo, so it relies on getData having loaded it first.
 */
package com.mellezo.ejianli.ui.baoyan;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.TimePickerView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BaoYanDetailActicity extends BaseActivity {


    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_gzname)
    TextView tvGzname;
    @BindView(R.id.tv_zhenghao)
    TextView tvZhenghao;
    @BindView(R.id.iv_rili)
    ImageView ivRili;
    @BindView(R.id.tv_yxtime)
    TextView tvYxtime;
    @BindView(R.id.ll_youxiaotime)
    LinearLayout llYouxiaotime;
    private String token;
    private String user_type_id;
    private String inspection_id;
    private InspectionUserInfo inspectionUserInfo;
    private String newTime;
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_baoyan_detail);
        ButterKnife.bind(this);
        setBaseTitle("详情");

        fetchIntent();
        getData();

    }

    @OnClick(R.id.ll_youxiaotime)
    public void onViewClicked() {
        // When the saved flag is true, the tap does nothing and shows no message.
        boolean is_project_finish = SpUtils.getInstance(context).getBoolean("PROJECT_IS_FINISH", false);
        if (!is_project_finish) {// 项目完结，不能修改

            // user_type_id is an int turned into a string in fetchIntent. The default 0 becomes
            // "0", which fails this check and shows the no-permission toast.
            if ("102".equals(user_type_id) || "103".equals(user_type_id)) {
                showTimePicker();
            } else {
                ToastUtils.longmsg(context, "您没有权限");
            }
        }
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The empty-string concatenation turns the stored int into text, so the string comparisons
        // in onViewClicked work.
        user_type_id = SpUtils.getInstance(getApplicationContext()).getInt("project_user_type_id",0) + "";
        inspection_id = getIntent().getStringExtra("inspection_id");
        Log.e("tag", inspection_id + "!!!!");
    }

    private void getData() {
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getInspection;
        // Every path through the callback ends the loading state: a failure or bad reply calls
        // loadNonet, and a "200" reply calls loadSuccess.
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("inspection_id",inspection_id+"");
        httpUtils.send(HttpRequest.HttpMethod.GET, url,params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message){
                Log.e("tag", message.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response){
                Log.e("tag",response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    // getString throws when errcode or msg is missing, which leads to the
                    // no-network state. Any errcode other than "200" also leads to loadNonet.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")){
                        loadSuccess();

                        // msg holds the record as a JSON string nested inside the reply. If
                        // parsing yields null, the page stays blank after loadSuccess.
                        inspectionUserInfo = JsonUtils.ToGson(msg, InspectionUserInfo.class);
                        if (inspectionUserInfo != null){
                            initPage();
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

    /**
     * Holds the loaded record, and its fields are named after the reply keys. validity_time keeps
     * the raw server value that initPage formats, and submit overwrites it only after a successful
     * update.
     */
    class InspectionUserInfo{//	"construction_unit":"施工单位",
        /// "identity_code":"身份证号",
        // "insert_time":"插入时间",
        // "insert_user":"插入人",
        // "inspection_id":1,
        // "update_time":"更新时间",
        // "validity_time":"有效时间",
        // "work_type":"工种",
        // "worker_name":"工人姓名"
        public String construction_unit;
        public String identity_code;
        public String insert_time;
        public String insert_user;
        public String inspection_id;
        public String update_time;
        public String validity_time;
        public String work_type;
        public String worker_name;
    }

    private void submit() {
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.updateInspection;
        loadStart();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        // The PUT body has six fields. Five are copied from the loaded record, and validity_time
        // comes from date, which the picker's confirm handler sets just before calling submit.
        Map<String, Object> map = new HashMap<>();
        map.put("inspection_id",inspectionUserInfo.inspection_id+"");
        map.put("construction_unit",inspectionUserInfo.construction_unit+"");
        map.put("work_type",inspectionUserInfo.work_type+"");
        map.put("worker_name",inspectionUserInfo.worker_name+"");
        map.put("identity_code",inspectionUserInfo.identity_code+"");
        map.put("validity_time",date+"");
        Gson gson = new Gson();
        try {
            StringEntity entity = new StringEntity(gson.toJson(map),"UTF-8"); //解决中文乱码问题
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("tag",date+"!!"+inspectionUserInfo.inspection_id+"!"+inspectionUserInfo.construction_unit+"@"
        +inspectionUserInfo.work_type+"@"+inspectionUserInfo.worker_name+"@"+inspectionUserInfo.identity_code+"@");
        // The reply is checked the same way as in getData. Only a parse error or transport failure
        // shows the no-network state.
        httpUtils.send(HttpRequest.HttpMethod.PUT, url,params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message){
                Log.e("tag", message.toString());
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response){
                Log.e("tag",response.result);
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    // A non-200 code ends the loading state, restores the saved time and shows a message.
                    if (errcode.equals("200")){
                        loadSuccess();
                        // This keeps the local record in step with the server. A later failed
                        // update redraws through initPage, so it then shows this saved value and
                        // not the one typed into the view.
                        inspectionUserInfo.validity_time = date;
                        ToastUtils.shortgmsg(getApplicationContext(),"修改成功");
                    } else {
                        loadSuccess();
                        initPage();
                        ToastUtils.shortgmsg(getApplicationContext(),"修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }


    private void initPage() {
        tvName.setText(inspectionUserInfo.worker_name+"");
        tvGzname.setText(inspectionUserInfo.work_type+"");
        tvZhenghao.setText(inspectionUserInfo.identity_code+"");
        // Only the validity time goes through TimeTools formatting with the ZI_YMD pattern. The
        // other fields are shown as stored.
        tvYxtime.setText(TimeTools.parseTime(inspectionUserInfo.validity_time,TimeTools.ZI_YMD)+"");
    }

    /**
     * 选择时间
     */
    private void showTimePicker() {
        // A new popup is built on each tap. Its wheel writes into the newTime field, and
        // confirming copies that into date.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // newTime is a field, so it keeps the last value the wheel reported, even across
                // later popups. It stays null only if the wheel never reported a change.
                newTime = TimeTools.createTime(time);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the wheel was never moved, the else branch submits the current time,
                // converted with createTime in the same way as picked values.
                if (newTime != null) {
                    tvYxtime.setText(TimeTools.parseTime(newTime).substring(0, 12));
                    date = newTime;
                } else {
                    date = TimeTools.createTime(TimeTools.getCurTime());
                    tvYxtime.setText(TimeTools.parseTime(date).substring(0, 12));
                }
                // The popup is dismissed before the request starts, so the screen dim is lifted
                // while submit shows its loading state.
                pw_timepicker.dismiss();
                Log.e("tag",date+"!!"+TimeTools.parseTime(date));
                submit();
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open. Every way of closing it (confirm, cancel
        // or an outside touch) goes through dismiss, and the listener below restores full alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it, which setOutsideTouchable depends on here.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);// 设置动画
        pw_timepicker.showAtLocation(llYouxiaotime, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // Setting the listener after showAtLocation still works, because dismissal only happens
        // later through a user action.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(BaoYanDetailActicity.this, 1f);
            }
        });
    }
}
