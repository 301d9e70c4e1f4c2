/*
 * Shows the user's attendance for one project group as a month calendar, with a list of clock
 * entries for the chosen day. On creation it reads project_group_id from the intent, labels today
 * with its weekday and asks the server for the current month. The month response fills data, marks
 * days on the CalendarView and, if the labelled day has a record, asks for that record's clock
 * details. Those details go into MyDayAdapter. Tapping a day or paging the calendar repeats the
 * detail or month request, and returning from the detail screen reloads the month held in tyears
 * and tmonth.
 */
package com.mellezo.ejianli.ui.personnel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AttendanceDetails;
import com.mellezo.ejianli.bean.MonthAttendancesInfo;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOnWorkNoteActivity extends BaseActivity {
    /**
     * Month view that gets its day marks from getData and reports day taps and month paging to the
     * listeners set in bindListeners.
     */
    private CalendarView calendar;
    private ImageView iv_back;
    /**
     * Its text, "yyyy-MM-dd" plus two spaces plus the weekday, is read back by getData to decide
     * which day's details to load, so the date must stay the first space-separated token.
     */
    private TextView tv_day_detail;
    /**
     * Sent as a query parameter with every month request; it stays null when the launching intent
     * has no such extra.
     */
    private String project_group_id;
    private ListView listview;
    private MyDayAdapter myDayAdapter;
    private RelativeLayout no_data;
    /**
     * Attendance records of the month last loaded; each successful month response replaces it with
     * a new list, and paging clears it, so a day tap made before the new response arrives matches
     * nothing.
     */
    private ArrayList<MonthAttendancesInfo.MsgBean.AttendancesBean> data;
    private String date = null;
    /**
     * Created in onCreate before the first getWeekOfDate call, which parses with it.
     */
    SimpleDateFormat formatter;
    private List<String> list = new ArrayList<>();//状态为0的日期
    private List<String> list2 = new ArrayList<>();//状态为1的日期
    /**
     * Made visible when a detail request starts and hidden again on success or failure.
     */
    private ProgressBar pb;
    private String date1 = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_note, R.id.ll_personnel_title, R.id.main_content);
        // Order matters: project_group_id must be read before getData sends it, and views must be
        // bound before bindListeners attaches listeners to them.
        fetchIntent();
        bindViews();
        bindListeners();
         formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        date=formatter.format(curDate);
        //初始化获取年和月
        if(date!=null){
            // The year is the text before the first hyphen and the month the text between the
            // first and last hyphen, so a padded month such as "07" parses to 7.
            tyears = Integer.parseInt(date.substring(0, date.indexOf("-")));
            tmonth = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            try {
                tv_day_detail.setText(date+"  "+getWeekOfDate(date));
                // These two fields hold the month shown; paging updates them, and onActivityResult
                // reloads that month.
                getData(String.valueOf(tyears), String.valueOf(tmonth));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * 根据日期获得是星期几
     */
    public String getWeekOfDate(String pTime) throws ParseException {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes this
        // Sunday-first array; a Wednesday gives 4 - 1 = 3. A string not in yyyy-MM-dd form makes
        // the parse throw ParseException to the caller.
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(formatter.parse(pTime));
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // This retries the detail request with attendance_id, which is set when the shown day's
        // details are loaded or a calendar day is tapped.
        getDetail(attendance_id);
    }
    private void fetchIntent() {
         // Called before any request is made, since getData reads project_group_id from here.
         project_group_id = getIntent().getStringExtra("project_group_id");
    }

    private void bindViews() {
        listview = (ListView) findViewById(R.id.listview);
        calendar = (CalendarView) findViewById(R.id.calendar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        pb = (ProgressBar) findViewById(R.id.pb);
    }
    /**
     * Shared by getData, the day-tap listener and onReloadClick; it holds the id of the record
     * whose details were requested last.
     */
    String attendance_id=null;
    private void bindListeners() {
        // Clicks on the back icon are routed to onClick in this class.
        iv_back.setOnClickListener(this);
        //选择日期时调用
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {
            }
            @Override
            public void onDateSelected(Date date) {
                // Only the day of the month is compared with each record's getDay string, so day 5
                // matches "5" but not "05". The label is updated first so it always shows the
                // tapped date, even when no record exists.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance ();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH)+1;
                int clickDay = c.get(Calendar.DATE);
                try {
                    tv_day_detail.setText(sdf.format(date)+"  "+getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Both the list and the empty view are hidden up front, so the previous day's
                // entries are not shown while the new request runs; if no record matches, both
                // stay hidden.
                listview.setVisibility(View.GONE);
                no_data.setVisibility(View.GONE);
                // data is null until the first successful month response, and the loop then does
                // nothing.
                for (int i = 0; data != null && i <data.size(); i++) {
                    if(String.valueOf(clickDay).equals(data.get(i).getDay())){
                        attendance_id = data.get(i).getAttendance_id();
                        getDetail(attendance_id);
                    }else{
                        listview.setVisibility(View.GONE);
                        no_data.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 监听月份改变
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                // Clearing data before reloading stops taps made during the request from matching
                // the old month's records; tyears and tmonth follow the page so onActivityResult
                // reloads the visible month.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance ();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH)+1;
                int day = c.get(Calendar.DATE);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                if (data != null) {
                    data.clear();
                }
                tyears = year;
                tmonth = month;
                getData(String.valueOf(year), String.valueOf(month));
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                // Same steps as paging back: clear the old month's records, remember the new year
                // and month, then request that month.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance ();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH)+1;
                int day = c.get(Calendar.DATE);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                if (data != null) {
                    data.clear();
                }
                tyears = year;
                tmonth = month;
                getData(String.valueOf(year), String.valueOf(month));
            }
        });
        // Runs the task once for the current month when the listeners are bound.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
    }

    //按年月生成随机日期集合
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {

        List<List<Calendar>> data = new ArrayList<>();
        int yearI = Integer.parseInt(year);
        // Calendar months are zero-based, so the 1-based month string is reduced by one before
        // setting dates.
        int monthI = Integer.parseInt(month) - 1;

        List<Calendar> calendars = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        calendars = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }
     class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }
        @Override
        protected String doInBackground(Object... params) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR),
                    "" + (cal.get(Calendar.MONTH) + 1));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (calsList == null || calsList.size() <= 1)
                return;

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
        }
    }
    /**
     * 获取某条考勤的打卡明细
     * @param attendance_id*/
    private void getDetail(String attendance_id){
        // The attendance id is appended as a path segment to the details URL, and the saved token
        // is sent as the Authorization header.
        pb.setVisibility(View.VISIBLE);
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getAttendanceDetails+"/"+attendance_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException exception, String message) {
                // On failure only the spinner is hidden; the list and empty view keep whatever
                // state the caller left them in.
                UtilLog.e("tag", "返回错误" + message);
                pb.setVisibility(View.GONE);
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.result);
                    // getString throws JSONException when errcode or msg is missing, which skips
                    // the view updates; the spinner is already hidden at that point.
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errCode.equals("200")){
                        AttendanceDetails attendanceDetails = JsonUtils.ToGson(response.result, AttendanceDetails.class);
                        List<AttendanceDetails.MsgBean.DetailsBean>  details = attendanceDetails.getMsg().getDetails();
                        // A non-empty detail list gets a new adapter each time; an empty list or
                        // any errcode other than "200" shows the empty view instead.
                        if(details!=null&&details.size()>0){
                            no_data.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            myDayAdapter = new MyDayAdapter(CheckOnWorkNoteActivity.this,details);
                            listview.setAdapter(myDayAdapter);
                        }else{
                            no_data.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                    }else{
                        no_data.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //获取该月的所有考勤
    private void getData(String year, String month) {
        // year and month are plain decimal strings with a 1-based month, as built by onCreate and
        // the paging listeners; a failed request changes nothing on screen.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getMyAttendanceRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",token);
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("year",year);
        params.addQueryStringParameter("month",month);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException exception, String message) {
            }
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errCode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if(errCode.equals("200")){
                        // data is replaced only when errcode is "200"; other codes leave it as it
                        // was, which after paging is the cleared list.
                        data = new ArrayList<>();
                        MonthAttendancesInfo monthAttendancesInfo = JsonUtils.ToGson(response.result, MonthAttendancesInfo.class);
                        List<MonthAttendancesInfo.MsgBean.AttendancesBean> attendancesBeen = monthAttendancesInfo.getMsg().getAttendances();
                        if(attendancesBeen!=null&&attendancesBeen.size()>0){
                            data.addAll(attendancesBeen);
                            //加载当前显示日期的打卡明细
                            String timeStr = tv_day_detail.getText().toString().trim();
                            String[] split = timeStr.split(" ");
                            String[] date = split[0].split("-");
                            int clickDay = Integer.parseInt(date[2]);
                            UtilLog.e("tag","当前的天数"+clickDay);
                            List<Calendar> normalCalendars = new ArrayList<Calendar>();
                            List<Calendar> abnormalCalendars = new ArrayList<Calendar>();
                            for (int i = 0; i < data.size(); i++) {
                                // The label's year and month must also equal the month being
                                // loaded, so paging to another month does not load details for the
                                // same day number there.
                                if(String.valueOf(clickDay).equals(data.get(i).getDay())
                                        && Integer.parseInt(date[0]) == Integer.parseInt(year)
                                        && Integer.parseInt(date[1]) == Integer.parseInt(month)){
                                    attendance_id = data.get(i).getAttendance_id();
                                    getDetail(attendance_id);
                                }
                                String dateStr;
                                //格式化的时候给数据加0
                                if (Integer.valueOf(month)<10){
                                    if(Integer.valueOf(data.get(i).getDay())<10){
                                        dateStr=year + "-" +"0"+month + "-"+"0"+data.get(i).getDay();
                                    }else{
                                        dateStr=year + "-"+"0"+month + "-" +data.get(i).getDay();
                                    }
                                }else{
                                    dateStr=year + "-" +month + "-" +data.get(i).getDay();
                                }
                                // Status "0" and "1" records are added to separate lists, and
                                // markDatesOfMonth is called again with the whole list after each
                                // addition. Month is passed zero-based, and the two kinds use
                                // opposite pairs of boolean flags. Records with a null or other
                                // status are not marked.
                                if (data.get(i).getStatus() != null) {
                                    if (data.get(i).getStatus().equals("0")) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                        normalCalendars.add(cal);
                                        list.add(dateStr);
                                        calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, false, true, normalCalendars);
                                    } else if (data.get(i).getStatus().equals("1")) {
                                        list2.add(dateStr);
                                        int attendance_id = Integer.valueOf(data.get(i).getAttendance_id());
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                        abnormalCalendars.add(cal);
                                        calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, true, false, abnormalCalendars);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back icon is handled here; other ids are left to the base class.
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns code 10002 with an empty intent to the caller before closing.
                setResult(10002, intent);
                finish();
                break;
        }
    }

    /**
     * Binds one row per clock entry of the selected day; it keeps the list it is given, and
     * getItemId returns 0 for every row.
     */
    private class MyDayAdapter extends BaseAdapter {
        private Activity activity;
        private List<AttendanceDetails.MsgBean.DetailsBean> items;

        public MyDayAdapter(Activity activity,List<AttendanceDetails.MsgBean.DetailsBean> items) {
            this.activity=activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_check_on_note,null);
                holder.tv_status = (TextView)convertView.findViewById( R.id.tv_status);
                holder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
                holder.tv_work_location = (TextView) convertView.findViewById(R.id.tv_work_location);
                // The location text's original colours are saved when the row is inflated, so a
                // recycled row switched back to status "0" can undo the blue tint set for warning
                // rows.
                holder.defaultLocationColors = holder.tv_work_location.getTextColors();
                holder.rl_start_work = (RelativeLayout) convertView.findViewById(R.id.rl_start_work);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            // The type is compared as text: "1", "2" and "3" get on-duty, off-duty and outing
            // labels, and any other value leaves the text the row already had.
            String type = String.valueOf(items.get(position).getType());
            if (type.equals("1")){
                holder.tv_status.setText("上班打卡");
            }else if(type.equals("2")){
                holder.tv_status.setText("下班打卡");
            }else if(type.equals("3")){
                holder.tv_status.setText("外出打卡");
            }
            // A null clock time clears the text so a recycled row does not keep an earlier time.
            if (items.get(position).getClock_time()!=null){
                holder.tv_work_time.setText(TimeTools.parseTimeS(items.get(position).getClock_time()));
            }else{
                holder.tv_work_time.setText("");
            }
            // Status "0" shows the location name in the default colour; "1" to "4" show fixed
            // warning texts in bg_blue instead of the location.
            String status = String.valueOf(items.get(position).getStatus());
            if(status.equals("0")){
                holder.tv_work_location.setText(items.get(position).getClock_location_name());
                holder.tv_work_location.setTextColor(holder.defaultLocationColors);
            }else if(status.equals("1")){
                holder.tv_work_location.setText("打卡时间异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if(status.equals("2")){
                holder.tv_work_location.setText("打卡地点异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if(status.equals("3")){
                holder.tv_work_location.setText("打卡时间地点均异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }else if(status.equals("4")){
                holder.tv_work_location.setText("未打卡");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.bg_blue));
            }
            // The listener is set again on every bind so it captures this row's position, not the
            // one the recycled view was first built for.
            holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckOnWorkNoteActivity.this,CheckOnWorkDetailActivity.class);
                    // String.valueOf turns a null clock time into "null", so the extra is left out
                    // when there is no time.
                    if(!String.valueOf(items.get(position).getClock_time()).equals("null")){
                        intent.putExtra("clock_time", TimeTools.parseTimeS(items.get(position).getClock_time()));
                    }
                    // Tells the detail screen the entry was opened from this attendance view.
                    intent.putExtra("from", "note");//表示从考勤查看进入的
                    intent.putExtra("clock_location_name", items.get(position).getClock_location_name());
                    intent.putExtra("clock_location_address", items.get(position).getClock_location_address());
                    intent.putExtra("clock_location", items.get(position).getClock_location());
                    intent.putExtra("comment", items.get(position).getComment());
                    intent.putExtra("imgs", (Serializable) items.get(position).getImgs());
                    intent.putExtra("tag", String.valueOf(items.get(position).getType()));
                    intent.putExtra("status", String.valueOf(items.get(position).getStatus()));
                    intent.putExtra("attendance_detail_id", String.valueOf(items.get(position).getAttendance_detail_id()));
                    // Started for a result with request code 1; when it returns, onActivityResult
                    // reloads the month.
                    startActivityForResult(intent,1);

                }
            });
            return convertView;
        }
    }
    /**
     * Holds the row views found at inflation, so getView does not look them up again for recycled
     * rows.
     */
    static public class ViewHolders{
        public TextView tv_status;
        public TextView tv_work_time;
        public TextView tv_work_location;
        public ColorStateList defaultLocationColors;
        public RelativeLayout rl_start_work;

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are not checked, so any activity returning here reloads the
        // month in tyears and tmonth; the data parameter hides the field of the same name in this
        // method.
        getData(String.valueOf(tyears), String.valueOf(tmonth));
    }
    /**
     * Both are 0 until onCreate sets them from today's date.
     */
    int tyears;
    int tmonth;
    @Override
    protected void onResume() {
        super.onResume();
    }
}
