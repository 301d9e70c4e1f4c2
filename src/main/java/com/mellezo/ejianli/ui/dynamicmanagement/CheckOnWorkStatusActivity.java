/*
 * Shows the punch records of one attendance day. The intent supplies the attendance id and the
 * clicked date. The date and its weekday fill the header, and getDetail downloads that
 * attendance's detail list into a ListView through MyDayAdapter. Failures show the no-network
 * state, and the reload button repeats the same request. Tapping a row opens
 * CheckOnWorkDetailActivity with that record's fields, and the back button closes the screen with
 * result code 10002.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AttendanceDetails;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打卡具体情况
 */
public class CheckOnWorkStatusActivity extends BaseActivity {
    /**
     * Date string of the clicked day from the intent. It must match yyyy-MM-dd for getWeekOfDate
     * to parse it; otherwise the header text is not set.
     */
    String clickDays;

    private MyDayAdapter myDayAdapter;
    private String attendance_id;
    private ImageView iv_back;
    private ListView listview;
    private TextView tv_day_detail;

    @Override
    protected void onCreate(Bundle savedInstanceState)   {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_status,R.id.ll_personnel_title,R.id.tv_title_personnel);
        fetchIntent();
        bindViews();
        bindListeners();
        // Runs last, because the request needs attendance_id from fetchIntent and its callback
        // writes to the listview found in bindViews.
        getDetail(attendance_id);
    }

    SimpleDateFormat formatter ;
    /**
     * Parses pTime as yyyy-MM-dd and maps Calendar.DAY_OF_WEEK, which runs 1 for Sunday to 7 for
     * Saturday, to a zero-based index into weekDays. For example, a Wednesday gives 4, so the
     * index is 3 and the result is "星期三". A string that does not match the pattern throws
     * ParseException.
     */
    public  String getWeekOfDate(String pTime) throws ParseException {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar cal = Calendar.getInstance();
        formatter = new SimpleDateFormat("yyyy-MM-dd");

        cal.setTime(formatter.parse(pTime));

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        attendance_id = intent.getStringExtra("attendance_id");
        clickDays = intent.getStringExtra("clickDays");

    }

    private void bindViews() {
        listview = (ListView) findViewById(R.id.listview);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_day_detail = (TextView)findViewById(R.id.tv_day_detail);

        try {
            // The header reads the date, two spaces, then the weekday. A ParseException is caught
            // here, so the header keeps its layout text and the screen still loads.
            tv_day_detail.setText(clickDays+"  "+ getWeekOfDate(clickDays));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void bindListeners() {
        // The activity itself is the listener; onClick below picks the action by view id.
        iv_back.setOnClickListener(this);
    }


    /**
     *
     * 获取打卡详情
     */
    private void getDetail(String attendance_id) {
        loadStart();
        // The login token is read from shared preferences under "token" and sent as the
        // Authorization header of the GET request.
        String token = SpUtils.getInstance(context).get("token", null);
        // The attendance id is appended as a path segment, as in endpoint + "/" + id.
        String url = ConstantUtils.getAttendanceDetails+"/"+attendance_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows the no-network state; its reload button calls
                // onReloadClick, which sends the same request again.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The loading state is cleared before parsing; a JSONException below shows the
                // no-network state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is read as a string and compared with "200". Any other code shows
                    // msg as a toast and switches to the no-network state.
                    if(errcode.equals("200")) {
                        // The same response text is parsed a second time into the
                        // AttendanceDetails bean, after org.json has checked errcode above.
                        AttendanceDetails person = JsonUtils.ToGson(responseInfo.result, AttendanceDetails.class);
                        List<AttendanceDetails.MsgBean.DetailsBean> content = person.getMsg().getDetails();

                        // A null or empty details list shows the no-data state instead of binding
                        // an empty adapter.
                        if(content!=null&&content.size()>0) {
                            myDayAdapter = new MyDayAdapter(CheckOnWorkStatusActivity.this,content);
                            listview.setAdapter(myDayAdapter);
                        }
                        else {
                            loadNoData();
                        }
                    }
                    else {
                        ToastUtils.shortgmsg(context, msg);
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
    public void onReloadClick() {
        super.onReloadClick();

        // Retries with the attendance_id kept from the intent.
        getDetail(attendance_id);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns result code 10002 with an empty intent before closing.
                setResult(10002, intent);
                finish();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     *
     * 初始化日打卡情况适配器
     */
    private class MyDayAdapter extends BaseAdapter {
        /**
         * Used only as the context for inflating item_check_on_note rows; items is the downloaded
         * details list that backs every row.
         */
        private Activity activity;
        private List<AttendanceDetails.MsgBean.DetailsBean> items;

        public MyDayAdapter(Activity activity, List<AttendanceDetails.MsgBean.DetailsBean> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0. Row taps are handled by the listener set in getView, which
            // uses position rather than ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            View view;
            CheckOnWorkStatusActivity.ViewHolders holder;
            // A recycled row already carries its ViewHolders in its tag, so the findViewById
            // lookups are skipped.
            if (convertView != null){
               view = convertView;
                holder = (CheckOnWorkStatusActivity.ViewHolders) convertView.getTag();
            }
            else {
                holder = new CheckOnWorkStatusActivity.ViewHolders();
                view = View.inflate(activity, R.layout.item_check_on_note,null);
                holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
                holder.tv_work_time = (TextView)view.findViewById(R.id.tv_work_time);
                holder.tv_work_location = (TextView)view.findViewById(R.id.tv_work_location);
                // The location text's original colors are saved when the row is inflated. Status 0
                // restores them after a recycled row was tinted blue for an abnormal status.
                holder.defaultLocationColors = holder.tv_work_location.getTextColors();
                holder.rl_start_work = (RelativeLayout)view.findViewById(R.id.rl_start_work);
                view.setTag(holder);
            }

            //状态
            String type = String.valueOf(items.get(position).getType());
            // Type codes 1, 2 and 3 map to clock-in, clock-out and out-of-office labels. Any other
            // code clears the text.
            if(type.equals("1")) {
                holder. tv_status.setText("上班打卡");

            }
            else if(type.equals("2")) {
                holder. tv_status.setText("下班打卡");

            }
            else if(type.equals("3")) {
                holder. tv_status.setText("外出打卡");
            }
            else {
                holder. tv_status.setText("");
            }

            //时间
            if(items.get(position).getClock_time()!=null){
                // Clock time is shown through TimeTools.parseTimeS. A null time blanks the field,
                // so a recycled row does not keep an old value.
                holder. tv_work_time.setText(TimeTools.parseTimeS(items.get(position).getClock_time()));
            }
            else {
                holder. tv_work_time.setText("");
            }


            //打卡选项
            String status = String.valueOf(items.get(position).getStatus());
            // Status 0 is a normal punch and shows the location name in the default colors.
            // Statuses 1 to 4 replace it with a blue warning: time abnormal, place abnormal, both
            // abnormal, or not punched.
            if(status.equals("0")) {
                holder. tv_work_location.setText(items.get(position).getClock_location_name());
                holder. tv_work_location.setTextColor(holder.defaultLocationColors);
            }
            else if(status.equals("1")){
                holder. tv_work_location.setText("打卡时间异常");
                holder. tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }
            else if(status.equals("2")){
                holder. tv_work_location.setText("打卡地点异常");
                holder. tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }
            else  if(status.equals("3")){
                holder. tv_work_location.setText("打卡时间地点均异常");
                holder. tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }
            else  if(status.equals("4")){
                holder. tv_work_location.setText("未打卡");
                holder. tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }

            // The listener is set again on every bind, so it captures this call's position even
            // when the row view is recycled.
            holder. rl_start_work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent  = new Intent(CheckOnWorkStatusActivity.this,CheckOnWorkDetailActivity.class);
                    //打卡时间
                    if(!String.valueOf(items.get(position).getClock_time()).equals("null")) {
                        // String.valueOf turns a null clock_time into "null", so a missing time
                        // sends no clock_time extra at all.
                        intent.putExtra("clock_time", TimeTools.parseTimeS(items.get(position).getClock_time()));
                    }
                    //标识
                    intent.putExtra("from","note");
                    intent.putExtra("clock_location_name",items.get(position).getClock_location_name());
                    intent.putExtra("clock_location_address",items.get(position).getClock_location_address());
                    //打卡位置
                    intent.putExtra("clock_location",items.get(position).getClock_location());
                    //备注
                    intent.putExtra("comment",items.get(position).getComment());
                    //图片
                    intent.putExtra("imgs",(Serializable)items.get(position).getImgs());
                    //类型
                    intent.putExtra("tag", String.valueOf(items.get(position).getType()));
                    //状态
                    intent.putExtra("status", String.valueOf(items.get(position).getStatus()));
                    // Type and status are sent as strings, using the same codes that the label and
                    // warning branches above switch on.
                    intent.putExtra("attendance_detail_id", String.valueOf(items.get(position).getAttendance_detail_id()));
                    startActivity(intent);
                }
            });



            return view;
        }
    }
    /**
     * Holds one row's views plus the location colors captured at inflation; getView stores it as
     * the row's tag.
     */
    public static class ViewHolders{
        public TextView tv_status,tv_work_time,tv_work_location;
       public RelativeLayout rl_start_work;
       public ColorStateList defaultLocationColors;
    }
}
