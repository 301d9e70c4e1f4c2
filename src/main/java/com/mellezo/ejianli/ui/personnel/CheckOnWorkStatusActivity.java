/*
 * Shows the punch records of one attendance entry. onCreate reads an attendance id and a clicked
 * date string from the launching Intent, labels the header with that date and its weekday, then
 * fetches the entry's details over HTTP, sending the stored token as the Authorization header. A
 * response with errcode "200" and a non-empty details list is bound to the ListView through
 * MyDayAdapter. An empty list shows the no-data state, while a failed request, any other errcode
 * or malformed JSON shows the no-network state, whose reload repeats the fetch. Tapping a row's
 * clickable area opens CheckOnWorkDetailActivity with that record's fields as extras, and the back
 * icon finishes with result code 10002.
 */
package com.mellezo.ejianli.ui.personnel;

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

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤 详情
 */
public class CheckOnWorkStatusActivity extends BaseActivity{

    private ImageView iv_back;
    private String attendance_id;
    private ListView listview;
    private MyDayAdapter myDayAdapter;
    /**
     * Must be in yyyy-MM-dd form, because getWeekOfDate parses it with that pattern to build the
     * header.
     */
    String clickDays;//点击的时间
    private TextView tv_day_detail;
    /**
     * Reassigned with a fresh yyyy-MM-dd formatter on every getWeekOfDate call.
     */
    SimpleDateFormat formatter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewLoad(R.layout.activity_check_on_status, R.id.ll_personnel_title, R.id.tv_title_personnel);

        // Must run before bindViews, which formats clickDays, and before getDetail, which needs
        // attendance_id.
        fetchIntent();

        bindViews();

        bindListeners();

        //获取考勤数据
        getDetail(attendance_id);

    }

    //根据日期获取当前星期
    public String getWeekOfDate(String pTime) throws ParseException {
        // Index 0 is Sunday because Calendar.DAY_OF_WEEK numbers Sunday as 1 through Saturday as
        // 7, and one is subtracted below.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
                "星期六"};
        Calendar cal = Calendar.getInstance();
        formatter= new SimpleDateFormat("yyyy-MM-dd");
        // Throws ParseException when the text does not match yyyy-MM-dd; the caller catches it.
        cal.setTime(formatter.parse(pTime));

        // Worked example: a Wednesday gives DAY_OF_WEEK 4, minus 1 is 3, which selects "星期三".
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
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);

        //格式化展示日期
        try {
            // The header shows the raw date, two spaces, then the weekday. If parsing fails, the
            // text keeps its layout default and only a stack trace is printed.
            tv_day_detail.setText(clickDays + "  " +  getWeekOfDate(clickDays));
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }


    private void bindListeners() {
        // The activity itself is the listener; onClick below tells the views apart by id.
        iv_back.setOnClickListener(this);
    }

    /**
     * 考勤详情
     * */
    private void getDetail(String attendance_id) {
        // Each callback path below replaces this loading state with success, no-data or
        // no-network.
        loadStart();
        String token = SpUtils.getInstance(context).get("token",null);

        // The id is appended as a path segment, so id "57" requests getAttendanceDetails + "/57".
        String url = ConstantUtils.getAttendanceDetails + "/" + attendance_id ;
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);

        httpUtils.send(HttpRequest.HttpMethod.GET,url,params,new RequestCallBack<String>(){

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Called first, so the loadNoData and loadNonet calls below override it when the
                // body is empty or invalid.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // A missing errcode or msg key throws JSONException, which ends in the
                    // no-network state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")){
                        // The whole body is parsed a second time with Gson, and the rows come from
                        // msg.details.
                        AttendanceDetails attendanceDetails = JsonUtils.ToGson(responseInfo.result,AttendanceDetails.class);

                        List<AttendanceDetails.MsgBean.DetailsBean> details = attendanceDetails.getMsg().getDetails();

                        // A null list and an empty list both lead to the no-data state.
                        if (details != null && details.size() > 0){
                            myDayAdapter = new MyDayAdapter(CheckOnWorkStatusActivity.this,details) ;
                            listview.setAdapter(myDayAdapter);
                        }else {
                            loadNoData();
                        }

                    }else {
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
        // Reload reuses the attendance_id read once in onCreate.
        getDetail(attendance_id);     //获取考勤数据

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){

            case R.id.iv_back:
                Intent intent = new Intent();
                // An empty Intent with result code 10002 is returned to the caller only when the
                // back icon is used.
                setResult(10002,intent);
                finish();
                break;


        }
    }


    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    public static class ViewHolders {
        //考勤状态
        public TextView tv_status;
        //打卡时间
        public TextView tv_work_time;
        //打卡地点
        public TextView tv_work_location;
        /**
         * Holds the layout's original text colours, so a recycled row that was turned bg_blue can
         * switch back for status 0.
         */
        public ColorStateList locationColors;

        //出勤点击
        public RelativeLayout rl_start_work;

    }

    private class MyDayAdapter extends BaseAdapter {

        private Activity activity;
        private List<AttendanceDetails.MsgBean.DetailsBean> items;

        /**
         * Keeps a reference to the caller's list, not a copy; the activity is used only to inflate
         * rows.
         */
        public MyDayAdapter(Activity activity, List<AttendanceDetails.MsgBean.DetailsBean> items){
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder = null;
            // A null convertView means a new row must be inflated; otherwise the holder stored in
            // its tag is reused.
            if (convertView == null) {

                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_check_on_note,null);

                holder.tv_status = (TextView)convertView.findViewById(R.id.tv_status);
                holder.tv_work_time = (TextView)convertView.findViewById(R.id.tv_work_time);
                holder.tv_work_location = (TextView)convertView.findViewById(R.id.tv_work_location);
                holder.locationColors = holder.tv_work_location.getTextColors();
                holder.rl_start_work = (RelativeLayout)convertView.findViewById(R.id.rl_start_work);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolders) convertView.getTag();
            }

            //考勤状态转换
            String type = String.valueOf(items.get(position).getType());
            // The type is compared as text via String.valueOf. 1, 2 and 3 map to clock-in,
            // clock-out and going-out labels; any other value, including a null rendered as
            // "null", clears the label so text from a recycled row does not linger.
            if (type.equals("1")){
                holder.tv_status.setText("上班打卡");
            }else if (type.equals("2")){
                holder.tv_status.setText("下班打卡");
            }else if (type.equals("3")){
                holder.tv_status.setText("外出打卡");
            }else {
                holder.tv_status.setText("");
            }

            //考勤时间
            //时间转换
            if (items.get(position).getClock_time() != null) {
                // A null clock time blanks the field for the same recycling reason.
                holder.tv_work_time.setText(TimeTools.parseTimeS(items.get(position).getClock_time()));
            } else {
                holder.tv_work_time.setText("");
            }


            //考勤地点异常状态
            String status = String.valueOf(items.get(position).getStatus());

            // Status 0 shows the location name in the original colours; statuses 1 to 4 replace it
            // with an exception message in bg_blue.
            if (status.equals("0")){
                holder.tv_work_location.setText(items.get(position).getClock_location_name() );
                holder.tv_work_location.setTextColor(holder.locationColors);
            }else if (status.equals("1")){
                holder.tv_work_location.setText("打卡时间异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if (status.equals("2")){
                holder.tv_work_location.setText("打卡地点异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if (status.equals("3")){
                holder.tv_work_location.setText("打卡时间地点均异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if (status.equals("4")){
                holder.tv_work_location.setText("未打卡");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }

            //考勤详细点击
            holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new listener is set on every bind, replacing the old one, so a recycled
                    // row always reads the record at its current position. The clock_time extra is
                    // added only when the value's string form is not "null", and "from" is fixed
                    // to "status" to mark this screen as the source.
                    Intent intent = new Intent(CheckOnWorkStatusActivity.this,CheckOnWorkDetailActivity.class);

                    //打卡时间
                    if (!String.valueOf(items.get(position).getClock_time()).equals("null")){
                        intent.putExtra("clock_time",TimeTools.parseTimeS(items.get(position).getClock_time()));
                    }
                    //来源
                    intent.putExtra("from","status");
                    //打卡地点名称
                    intent.putExtra("clock_location_name",items.get(position).getClock_location_name());

                    //打卡地点地址
                    intent.putExtra("clock_location_address",items.get(position).getClock_location_address());

                    //打卡位置
                    intent.putExtra("clock_location",items.get(position).getClock_location());

                    //打卡备注
                    intent.putExtra("comment",items.get(position).getComment());

                    //图片
                    intent.putExtra("imgs", (Serializable) items.get(position).getImgs());

                    //打卡类型
                    intent.putExtra("tag",String.valueOf(items.get(position).getType()));

                    // Type and status are sent as strings, matching the text comparisons used in
                    // getView.
                    intent.putExtra("status",String.valueOf(items.get(position).getStatus()));

                    //打卡id
                    intent.putExtra("attendance_detail_id",String.valueOf(items.get(position).getAttendance_detail_id()));

                    // Started without a request code, so no result comes back to onActivityResult.
                    startActivity(intent);
                }
            });


            return convertView;
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

    }
}
