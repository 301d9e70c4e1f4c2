/*
 * Shows one day's attendance records for a project group, filtered by department and by status.
 * onCreate reads the project group and token from preferences, makes today the selected day and
 * asks the server for that day's records. Calendar picks, the filter radio buttons, the add button
 * and the retry button all send the same request through getData, using the picked department or
 * "0", the selected day and a state of 0, 1 or 2. getData stores its arguments in the current*
 * fields so the retry button can replay them. On a "200" reply it filters the records by status
 * and shows them through a fresh MyDayAdapter.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.AttendanceDayRecord;
import com.mellezo.ejianli.bean.DepartmentInfo;
import com.mellezo.ejianli.bean.GetAttendaceUnitDepartment;
import com.mellezo.ejianli.bean.GetAttendanceProjectGroupUnits;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.view.MyListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOnWorkQueryActivity extends BaseActivity {
   private Button btn_add;
    private ListView lv_extra_task;
    private EditText edt_extra_name;
    private View pwView;
    private MyTaskAdapter extraTaskAdapter;
    /**
     * Department list filled by getTaskList; the picker's item clicks index into it by position,
     * so it must stay the same list the picker adapter shows.
     */
    private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;
    /**
     * Department id picked in the picker, kept as text; while it is null, most requests send "0"
     * in its place.
     */
    private String content;
    private String token;
    private MyListView listview;
    private ImageView iv_back, iv_find;
    private CalendarView calendar;
    private TextView show_calendar;
    private TextView hide_calendar;
    private TextView tv_day_detail;
    private ProgressBar pb;
    private Button bt_restart;
    private RadioButton rb_all,rb_normal,rb_unormal;
    private MyDayAdapter myDayAdapter;
    /**
     * Department id passed in the starting intent; only initData reads it.
     */
    private String department_id;
    private String unit_id;
    private String project_group_id;
    /**
     * Today's date as yyyy-MM-dd text, set once in onCreate.
     */
    private String date=null;
    /**
     * Shared yyyy-MM-dd format; getWeekOfDate parses with it, so it must be assigned before the
     * first call, as onCreate does.
     */
    SimpleDateFormat formatter;
    /**
     * Selected day, month and year as plain numbers, with the month running 1–12 rather than
     * Calendar's 0–11; every request after the first is built from them.
     */
    int clickDay,clickMonth,clickYear;
    String clickDays;
    /**
     * Status filter passed to getData as state: 0 keeps every record, 1 keeps status "0.0" rows, 2
     * keeps status "1.0" rows.
     */
    int type=0;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // The layout and title views must be set before bindViews, because the findViewById
        // lookups there need the inflated layout.
        setViewLoad(R.layout.activity_check_on_work_query_new,R.id.ll_personnel_title,R.id.tv_title_personnel);
        // Preferences and intent are read first so that project_group_id is set before the first
        // getData call below builds its query.
        fetchIntent();
        bindViews();
        bindListeners();
        //取当前的日期
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        if(date!=null) {
            // Splits the formatted text at the first and last hyphen; Integer.parseInt drops
            // leading zeros, so month text "07" becomes 7.
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            int day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
            try {
                tv_day_detail.setText(date + "  " + getWeekOfDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            clickDay = day;
            clickMonth = month;
            clickYear = years;
            clickDays = date;
            // First request uses department "0" and the current filter type 0, so every record for
            // today is shown.
            getData("0", String.valueOf(years), String.valueOf(month), String.valueOf(day),type);
        }
        // When the intent carried a department, a second request follows at once; whichever reply
        // arrives later sets the list.
        initData();
    }

    private void initData() {
        if(department_id!=null)
            getData(department_id,String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
    }
    /**
     * Maps a yyyy-MM-dd string to a weekday name; throws ParseException if the text does not match
     * formatter's pattern.
     */
    public   String getWeekOfDate(String pTime) throws ParseException {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance(); // 获得一个日历
        cal.setTime(formatter.parse(pTime)); // 把传入的日期赋给日历
        // A Sunday gives DAY_OF_WEEK 1, so w is 0 and the result is 星期日; a Saturday gives 7, so w
        // is 6 and the result is 星期六.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1; // DAY_OF_WEEK 从星期日=1 开始，所以这里减1
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    private void  fetchIntent() {
        Intent intent = getIntent();
        // project_group_id and token come from shared preferences and may be null if never stored;
        // department_id is null when the intent has no such extra.
        project_group_id = SpUtils.getInstance(context).get("project_group_id",null);
        department_id = intent.getStringExtra("department_id");

        token= SpUtils.getInstance(context).get("token", null);
    }
    private void bindViews() {
        calendar = (CalendarView) findViewById(R.id.calendar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The picker views are found inside the separately inflated pwView, not in the activity
        // layout, so findViewById on the activity would not return them.
        pwView = View.inflate(getApplicationContext(), R.layout.extra_list_head, null);
        lv_extra_task= (ListView) pwView.findViewById(R.id.lv_extra_task);
        edt_extra_name = (EditText) pwView.findViewById(R.id.edt_extra_name);
        btn_add = (Button) pwView.findViewById(R.id.btn_add);
        show_calendar= (TextView) findViewById(R.id.show_calendar);
        hide_calendar= (TextView) findViewById(R.id.hide_calendar);
        tv_day_detail= (TextView) findViewById(R.id.tv_day_detail);
        listview= (MyListView) findViewById(R.id.listview);
        rb_all= (RadioButton) findViewById(R.id.rb_all);
        rb_normal= (RadioButton) findViewById(R.id.rb_normal);
        rb_unormal= (RadioButton) findViewById(R.id.rb_unormal);
        iv_find= (ImageView) findViewById(R.id.iv_find);
        pb= (ProgressBar) findViewById(R.id.pb);
        bt_restart= (Button) findViewById(R.id.bt_restart);

    }

    /**
     * Arguments of the most recent getData call, overwritten at its start, so bt_restart resends
     * exactly the last request even if it failed.
     */
    private String  currentMonth,currentYear,currentDay,currentDepartmentId;
    private int currentState;
    private List<GetAttendanceProjectGroupUnits.Unit> units = new ArrayList<>();//全部单位
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();//全部部门
    private void bindListeners() {
        bt_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the stored arguments, including the stored state, rather than reading
                // the current click* fields and type.
                getData(currentDepartmentId,currentYear,currentMonth,currentDay,currentState);
            }
        });
        // These views share the activity's onClick below, which dispatches on the view id.
        iv_back.setOnClickListener(this);
        show_calendar.setOnClickListener(this);
        hide_calendar.setOnClickListener(this);
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date date) {

            }

            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added to keep clickMonth in the 1–12
                // range that getData sends.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                try {
                    tv_day_detail.setText(sdf.format(date)+"  "+getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The selected day is saved before the request so that filter changes and retries
                // later reuse it.
                clickDays=sdf.format(date);
                clickYear = year;
                clickMonth = month;
                clickDay = day;
                // Sends the picked department if one exists, otherwise "0", with the current
                // filter type kept.
                if(content!=null){
                    getData(content, String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
                }else {
                    getData("0", String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
                }
            }
        });
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                // Each month change starts a background task for the shown month and then toasts
                // its 1-based month number.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                Toast.makeText(getApplicationContext(), "当前月份" + month,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                Toast.makeText(getApplicationContext(), "当前月份" + month,
                        Toast.LENGTH_LONG).show();
            }
        });
        // Runs the month task once at startup for the current month, before any month change
        // happens.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
        lv_extra_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The picked row's name goes to the text box and its id to content; nothing is
                // requested until btn_add is pressed.
                edt_extra_name.setText(items.get(position).getDepartment_name());
                content= String.valueOf(items.get(position).getDepartment_id());
            }
        });
        btn_add.setOnClickListener(this);
        rb_unormal.setOnClickListener(this);
        rb_normal.setOnClickListener(this);
        rb_all.setOnClickListener(this);
    }

    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();
         int yearI = Integer
                .parseInt(year);
        int monthI = Integer.parseInt(month) - 1;
        {// calendars for feeds

            List<Calendar> feeds = new ArrayList<Calendar>();
            for (int i = 0; i < 15; i++) {
                int day = new Random().nextInt(30) + 1;
                Calendar cal = Calendar.getInstance();
                cal.set(yearI, monthI, day, 0, 0, 0);

                feeds.add(cal);
            }
            data.add(feeds);
        }

        {// calendars for targets
            List<Calendar> calendars = new ArrayList<Calendar>();
            for (int i = 0; i < 21; i++) {
                int day = new Random().nextInt(30) + 1;
                Calendar cal = Calendar.getInstance();
                cal.set(yearI, monthI, day, 0, 0, 0);

                calendars.add(cal);
            }
            data.add(calendars);
        }
        return data;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.iv_back:
                Intent intent=new Intent();
                // Returns result code 10002 with an empty intent to the caller before closing.
                setResult(10002, intent);
                finish();
                break;
            case R.id.show_calendar:
                // Showing the calendar also swaps which of the two toggle labels is visible, so
                // only the opposite action is offered.
                calendar.setVisibility(View.VISIBLE);
                show_calendar.setVisibility(View.GONE);
                hide_calendar.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_calendar:
                calendar.setVisibility(View.GONE);
                show_calendar.setVisibility(View.VISIBLE);
                hide_calendar.setVisibility(View.GONE);
                break;
            case R.id.rb_all:
                // Changing the filter keeps the picked department, as date picks do.
                type=0;
                getData(content!=null ? content : "0", String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
                break;
            case R.id.rb_normal:
                // Sets the filter to rows with status "0.0" and re-requests the selected day.
                type=1;
                getData(content!=null ? content : "0", String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
                break;
            case R.id.rb_unormal:
                // Sets the filter to rows with status "1.0" and re-requests the selected day.
                type=2;
                getData(content!=null ? content : "0", String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),type);
                break;
            case R.id.btn_add:
                // Requests only when the picker text box is not empty; it passes state 0, so every
                // record is shown, while the type field keeps its old value for later date picks.
                if(!edt_extra_name.getText().toString().isEmpty()){
                    if(content!=null){
                        getData(content, String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),0);
                    }else {
                        getData("0", String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),0);
                    }
                }
                break;
        }
    }
    /**
     * 获取当日考勤记录
     */
    private void getData(String department_id, String year, String month, String day, int state) {
        // The arguments are stored before sending, so a retry after a failure sends the same
        // department, day and state.
        currentDepartmentId=department_id;
        currentMonth=month;
        currentYear = year;
        currentDay = day;
        currentState = state;
        pb.setVisibility(View.VISIBLE);
        Util.createProgressDialog(context, null);
        // Reads the token from preferences again on each call; this local value, not the field,
        // goes into the Authorization header as is.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getAttendanceDayRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // year, month and day go as unpadded numbers, for example "7" rather than "07".
        params.addQueryStringParameter("project_group_id",project_group_id);
        params.addQueryStringParameter("department_id", department_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        params.addQueryStringParameter("day", day);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request only hides the progress bar; the current list stays on screen.
                pb.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                pb.setVisibility(View.GONE);
                Log.i("assigntask", responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both getString calls throw JSONException when the key is missing, which
                    // skips the list update; Android's org.json turns a numeric errcode 200 into
                    // the text "200".
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        AttendanceDayRecord attendanceDayRecord = JsonUtils.ToGson(responseInfo.result, AttendanceDayRecord.class);
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> list = attendanceDayRecord.getMsg().getAttendances();
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> newList =new ArrayList<>();

                        // An empty or null record list falls to the else branch, which still sets
                        // an empty adapter so the previous day's rows disappear.
                        if(list!=null&&list.size()>0){
                            if(state==0) {
                                newList.clear();
                                newList.addAll(list);
                                newList=list;
                            }
                            else if(state==1){
                                newList.clear();
                                for(int i=0;i<list.size();i++){
                                    // Status is compared through its text form, so a status read
                                    // as zero must print as "0.0" to count as normal here.
                                    if(String.valueOf(list.get(i).getStatus()).equals("0.0")){
                                        newList.add(list.get(i));
                                    }
                                }
                            }else if(state==2){
                                newList.clear();
                                for(int i=0;i<list.size();i++){
                                    if(String.valueOf(list.get(i).getStatus()).equals("1.0")){
                                        newList.add(list.get(i));
                                    }
                                }
                            }
                            // A new adapter is built for every reply instead of updating the old
                            // one, so the list always reflects only the latest response.
                            myDayAdapter=new MyDayAdapter(CheckOnWorkQueryActivity.this,newList);
                            listview.setAdapter(myDayAdapter);
                        }else {
                            myDayAdapter=new MyDayAdapter(CheckOnWorkQueryActivity.this,newList);
                            listview.setAdapter(myDayAdapter);
                        }
                    } else {
                        // Non-200 replies show the server's msg text and leave the current list
                        // unchanged.
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }
    /**
     * Loads the project group's departments into the picker, with a progress dialog shown until
     * the reply or failure arrives.
     */
    private void getTaskList() {
        Dialog dialog= Util.createProgressDialog(context, "...");
        dialog.show();
        token= SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The project group id is appended as a path segment rather than sent as a query
        // parameter.
        String url= ConstantUtils.getDepartments+"/"+project_group_id;
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addHeader("Authorization",token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");

                    if (errcode.equals("200")) {
                        DepartmentInfo departmentInfo = JsonUtils.ToGson(responseInfo.result, DepartmentInfo.class);
                        List<DepartmentInfo.MsgEntity.DepartmentEntity> departmentList = departmentInfo.getMsg().getDepartments();
                        // Only a non-empty list replaces items and the picker adapter; an empty
                        // one leaves the previous picker contents.
                        if (departmentList!=null&&departmentList.size()>0){
                            items=new ArrayList<>();
                            items.addAll(departmentList);
                           extraTaskAdapter=new MyTaskAdapter(CheckOnWorkQueryActivity.this,items);
                            lv_extra_task.setAdapter(extraTaskAdapter);
                        }else{
                            dialog.dismiss();
                        }
                    }
                    else {
                       // Non-200 replies show the errcode itself, not the message text.
                       ToastUtils.shortgmsg(context,errcode);
                        dialog.dismiss();
                    }} catch(JSONException e){
                        e.printStackTrace();
                    }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Unlike the other request paths, content is passed as is, without the "0" fallback, and
        // the state is always 0.
        getData(content, String.valueOf(clickYear),String.valueOf(clickMonth),String.valueOf(clickDay),0);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
    /**
     * Lists department names for the picker; it holds the same list object that the activity's
     * items field refers to.
     */
    public class MyTaskAdapter extends BaseAdapter{
        private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;
        private Activity activity;
        public MyTaskAdapter(Activity activity, ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items) {
            this.activity=activity;
            this.items=items;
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
            // Returns the department id, so AdapterView item callbacks receive it as their id
            // argument.
            return  items.get(position).getDepartment_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: the holder is built only on inflate and stored as the row's
            // tag so reused rows skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_extra_task, null);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_extra_task);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_task_name.setText(items.get(position).getDepartment_name());
            return convertView;
        }
    }
    /**
     * Shows one attendance record per row: name, hours and a status label coloured by status.
     */
    private class MyDayAdapter extends BaseAdapter{
        private List<AttendanceDayRecord.MsgBean.AttendancesBean> items;
        private Activity activity;
        public MyDayAdapter(Activity activity, List<AttendanceDayRecord.MsgBean.AttendancesBean> items) {
            this.activity=activity;
            this.items=items;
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
            return  0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_attendance_day, null);
                holder.tv_day_status = (TextView) convertView.findViewById(R.id.tv_day_status);
                holder.tv_day_time = (TextView) convertView.findViewById(R.id.tv_day_time);
                holder.tv_day_name = (TextView) convertView.findViewById(R.id.tv_day_name);
                // Each text view keeps its original ColorStateList in its own tag, so a recycled
                // row coloured orange can get its default colours back.
                holder.tv_day_name.setTag(holder.tv_day_name.getTextColors());
                holder.tv_day_time.setTag(holder.tv_day_time.getTextColors());
                holder.to_detail= (LinearLayout) convertView.findViewById(R.id.to_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            String status = String.valueOf(items.get(position).getStatus());
            // Status "1.0" marks the row 异常 and turns the status, name and time orange.
            if(status.equals("1.0")){
                holder.tv_day_status.setText("异常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.orange));
                holder.tv_day_name.setTextColor(getResources().getColor(R.color.orange));
                holder.tv_day_time.setTextColor(getResources().getColor(R.color.orange));
            }else if(status.equals("0.0")){
                holder.tv_day_status.setText("正常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_green));
                // Status "0.0" marks the row 正常 in green and restores the saved default colours of
                // name and time.
                holder.tv_day_name.setTextColor((ColorStateList) holder.tv_day_name.getTag());
                holder.tv_day_time.setTextColor((ColorStateList) holder.tv_day_time.getTag());
            }
            else {
                holder.tv_day_status.setText("无数据");
            }

            int work_time = items.get(position).getWorking_time();
            // Integer division by 3600 truncates, so 5400 shows as "1小时" and anything under 3600
            // as "0小时".
            holder.tv_day_time.setText(work_time/3600+"小时");
            holder.tv_day_name.setText(items.get(position).getName());

            return convertView;
        }
    }
    /**
     * Holds the name view of one picker row between recycles.
     */
    public static class ViewHolder {
        public TextView tv_task_name;
    }
    /**
     * Holds the views of one attendance row, found once when the row is inflated.
     */
    public static class ViewHolders {
        public TextView tv_day_name;
        public TextView tv_day_time;
        public TextView tv_day_status;
        public LinearLayout to_detail;
    }
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

        List<List<Calendar>> calsList;
        Date dateOfMonth;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);

            // Calendar.MONTH is zero-based, so one is added here and getCalendarsOfMonth subtracts
            // it again.
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR),
                    "" + (cal.get(Calendar.MONTH) + 1));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the main thread after doInBackground and only acts when both month lists
            // exist.
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }

    }

}
