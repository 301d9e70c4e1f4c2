/*
 * Shows one person's attendance for a project group on a month calendar and lists the clock-in
 * records of a chosen day. On start, and whenever the calendar moves to another month, getData
 * fetches that month's attendance entries. It keeps them in the data field and marks each day on
 * the calendar by the entry's status. When a day is tapped, or when a month loads while the header
 * already shows a day in it, getDetail fetches that day's records by attendance_id and binds them
 * to MyDayAdapter. Tapping a record opens a detail screen, and returning from it reloads the month
 * held in tyears and tmonth.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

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

/**
 * 考勤记录
 */
public class CheckOnWorkNoteActivity extends BaseActivity {

    private CalendarView calendar;

    private ListView listview;
    private MyDayAdapter myDayAdapter;

    private ImageView iv_back;
    private TextView tv_day_detail;
    /**
     * Today's date as "yyyy-MM-dd"; onCreate reads it once to take the starting year, month and
     * header text.
     */
    private String date = null;
    /**
     * The current month's attendance entries, one per day. getData replaces the whole list and the
     * date-selected listener reads it on each tap, so taps only match days of the month last
     * loaded.
     */
    private ArrayList<MonthAttendancesInfo.MsgBean.AttendancesBean> data = new ArrayList<>();

    /**
     * Both lists gather "yyyy-MM-dd" strings of marked days, status "0" entries here and status
     * "1" entries in list2; entries are only ever added.
     */
    private List<String> list = new ArrayList<>();
    private List<String> list2 = new ArrayList<>();
    /**
     * Assigned in onCreate and used by getWeekOfDate, so getWeekOfDate must not run before
     * onCreate has set it.
     */
    SimpleDateFormat formatter;

    /**
     * Year and month the calendar currently shows, with month 1-based; month changes update them
     * and onActivityResult reloads from them.
     */
    int tyears;
    int tmonth;
    private String date1 = null;

    /**
     * Sent as a query parameter on every month request, so it must be read from the intent before
     * the first getData call.
     */
    private String project_group_id;
    /**
     * Id of the day whose details were last requested; onReloadClick repeats that request with it.
     */
    String attendance_id = null;
    private RelativeLayout no_data;
    private ProgressBar pb;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_check_on_work_note, R.id.ll_personnel_title, R.id.main_content);
        // fetchIntent runs before getData below so that project_group_id is already set when the
        // first month request is built.
        fetchIntent();
        bindViews();
        bindListeners();
        // The formatter must be created before getWeekOfDate is called on the next lines, because
        // getWeekOfDate parses with it.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        if (date != null) {
            // The year is the text before the first dash and the month the text between the first
            // and last dash; parseInt drops a leading zero, so a month field "07" becomes 7.
            tyears = Integer.parseInt(date.substring(0, date.indexOf("-")));
            //获取月份
            tmonth = Integer.parseInt(date.substring(date.indexOf("-") + 1,
                    date.lastIndexOf("-")));
            try {
                // The header holds the date, two spaces and the weekday. getData later splits this
                // text on spaces and dashes to recover the shown day, so the format has to stay
                // the same.
                tv_day_detail.setText(date + "  " + getWeekOfDate(date));
                getData(String.valueOf(tyears), String.valueOf(tmonth));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a "yyyy-MM-dd" string with the shared formatter and returns the weekday name from a
     * Sunday-first table. Calendar numbers Sunday as 1 and Saturday as 7, so subtracting one gives
     * indexes 0 to 6: a Sunday gives 1 - 1 = 0, the first name. It throws ParseException for text
     * that does not match the pattern.
     */
    public String getWeekOfDate(String pTime) throws ParseException {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

        Calendar cal = Calendar.getInstance();
        cal.setTime(formatter.parse(pTime));

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (w < 0) {
            w = 0;
        }

        return weekDays[w];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void fetchIntent() {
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

    private void bindListeners() {
        // Back clicks reach this activity's onClick, which finishes with result code 10002.
        iv_back.setOnClickListener(this);

        // On a tap, the header is updated to the chosen date, and the day is looked up among the
        // loaded month's entries to fetch its details.
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            int clickDay;

            @Override
            public void onDateUnselected(Date date) {
            }

            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                clickDay = c.get(Calendar.DATE);
                try {
                    tv_day_detail.setText(sdf.format(date) + "  " + getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (data != null && data.size() > 0) {
                    for (int i1 = 0; i1 < data.size(); i1++) {
                        // The tapped day as an int is compared with the entry's day as text, so it
                        // matches only when the server sends the day without a leading zero: day 5
                        // matches "5" but not "05".
                        if (String.valueOf(clickDay).equals(data.get(i1).getDay())) {
                            attendance_id = data.get(i1).getAttendance_id();
                            getDetail(attendance_id);
                        } else {
                            // Every non-matching entry hides both the list and the empty view,
                            // including entries after the match; the detail request sent for the
                            // match then sets which view is shown when its response arrives.
                            listview.setVisibility(View.GONE);
                            no_data.setVisibility(View.GONE);
                        }
                    }
                } else {
                    listview.setVisibility(View.GONE);
                    no_data.setVisibility(View.GONE);
                }
            }

        });

        // Both directions do the same work: they start the background month task, show the new
        // month in a toast, store it in tyears and tmonth, and fetch its attendance.
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int pday = c.get(Calendar.DATE);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                tyears = year;
                tmonth = month;
                // Clearing before the new request means a tap made while it is pending finds no
                // entries and hides both views instead of matching a day from the old month.
                data.clear();
                getData(String.valueOf(year), String.valueOf(month));
            }
            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int nday = c.get(Calendar.DATE);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
                tyears = year;
                tmonth = month;
                data.clear();
                getData(String.valueOf(year), String.valueOf(month));
            }
        });
        // Starts the background month task once for the current month when listeners are bound.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
    }

    /**
     * 模拟获取自己时间表
     *
     * @param year  年
     * @param month 月
     * @return CalendarData
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        // Builds two lists of Calendar days in the given month, 15 and then 21 entries, each day
        // drawn at random from 1 to 30. Calendar.set is lenient by default, so day 30 in a 28-day
        // month rolls over to the 2nd of the next month.
        List<List<Calendar>> data = new ArrayList<>();

        int yearI = Integer.parseInt(year);
        // The month parameter is 1-based, while Calendar.set expects 0-based months, so 7 becomes
        // 6.
        int monthI = Integer.parseInt(month) - 1;

        // test feeds
        List<Calendar> feeds = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        data.add(feeds);

        // test schedules
        List<Calendar> calendars = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }

    /**
     * 获取详情列表
     *
     * @param attendance_id
     */
    private void getDetail(String attendance_id) {
        // Requests the detail records of one attendance entry with the stored token as the
        // Authorization header. The progress bar stays visible until either callback runs.
        pb.setVisibility(View.VISIBLE);
        String token = SpUtils.getInstance(context).get("token", null);
        // The id is appended as the last path segment of the details endpoint.
        String url = ConstantUtils.getAttendanceDetails + "/" + attendance_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                UtilLog.e("tag", "返回错误" + message);
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The progress bar is hidden before parsing, so it also disappears when the JSON
                // is malformed and the JSONException branch runs.
                pb.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is read as text and compared with "200"; any other value, or an
                    // empty details list, shows the no-data view instead of the list.
                    if (errcode.equals("200")) {
                        AttendanceDetails attendanceDetails = JsonUtils.ToGson(responseInfo.result, AttendanceDetails.class);
                        List<AttendanceDetails.MsgBean.DetailsBean> details = attendanceDetails.getMsg().getDetails();
                        if (details != null && details.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            // A new adapter is created for each response rather than refreshing
                            // the old one, so the list always shows only the latest day's records.
                            myDayAdapter = new MyDayAdapter(CheckOnWorkNoteActivity.this, details);
                            listview.setAdapter(myDayAdapter);
                        } else {
                            no_data.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                    } else {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // This repeats the detail request for the attendance_id of the day last shown.
        getDetail(attendance_id);
    }

    /**
     * 获取月份历史数据
     */
    private void getData(final String year, final String month) {
        // Requests one month of attendance entries for project_group_id, with year and month sent
        // as text (month 1-based, as built by the callers). On success it replaces data and marks
        // each entry's day on the calendar. It also fetches details when the header's day lies in
        // the same month.
        String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.getMyAttendanceRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException exception, String message) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // A fresh list replaces data only on an errcode of "200"; on other codes
                        // or failures data keeps whatever it held, which is empty after a month
                        // change.
                        data = new ArrayList<>();
                        MonthAttendancesInfo monthAttendancesInfo = JsonUtils.ToGson(responseInfo.result, MonthAttendancesInfo.class);
                        List<MonthAttendancesInfo.MsgBean.AttendancesBean> attendancesBeen = monthAttendancesInfo.getMsg().getAttendances();
                        if (attendancesBeen != null && attendancesBeen.size() > 0) {
                            data.addAll(attendancesBeen);

                            // The header text is "yyyy-MM-dd  weekday"; the first space-separated
                            // part is the date, so its third dash field is the day shown.
                            String timeStr = tv_day_detail.getText().toString().trim();
                            int clickDay = Integer.parseInt(timeStr.split(" ")[0].split("-")[2]);
                            String[] shownDate = timeStr.split(" ")[0].split("-");
                            // Details are fetched automatically only when the header's date is in
                            // the month just loaded. Moving to another month keeps the header on a
                            // day of the old month, so no detail request is made then.
                            boolean sameMonth = Integer.parseInt(shownDate[0]) == Integer.parseInt(year)
                                    && Integer.parseInt(shownDate[1]) == Integer.parseInt(month);
                            UtilLog.e("tag", "当前的天数" + clickDay);
                            List<Calendar> calendars = new ArrayList<>();
                            List<Calendar> calendars1 = new ArrayList<>();
                            // One loop both finds the header's day, to fetch its details, and
                            // builds the calendar marks for every entry.
                            for (int i = 0; i < data.size(); i++) {
                                if (sameMonth && String.valueOf(clickDay).equals(data.get(i).getDay())) {
                                    attendance_id = data.get(i).getAttendance_id();
                                    getDetail(attendance_id);
                                }
                                String dateStr = "";
                                // Only months below 10 get zero padding, for month and day: month
                                // "7" and day "5" give "…-07-05", while month "11" appends the day
                                // as received.
                                if (Integer.valueOf(month) < 10) {
                                    if (Integer.valueOf(data.get(i).getDay()) < 10) {
                                        dateStr = year + "-0" + month + "-0" + data.get(i).getDay();
                                    } else {
                                        dateStr = year + "-0" + month + "-" + data.get(i).getDay();
                                    }
                                } else {
                                    dateStr = year + "-" + month + "-" + data.get(i).getDay();
                                }
                                // Entries with a null status are neither listed nor marked; only
                                // statuses "0" and "1" are handled.
                                if (data.get(i).getStatus() != null) {
                                    if (data.get(i).getStatus().equals("0")) {
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                        calendars.add(cal);
                                        list.add(dateStr);
                                        // The mark call repeats after every added day with the
                                        // growing list, so the last call for each status passes
                                        // all of that status's days of the month; status "0" days
                                        // use the flags false, true.
                                        calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, false, true, calendars);
                                    } else if (data.get(i).getStatus().equals("1")) {
                                        list2.add(dateStr);
                                        int state = Integer.valueOf(data.get(i).getAttendance_id());
                                        Calendar cal = Calendar.getInstance();
                                        cal.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(data.get(i).getDay()), 0, 0, 0);
                                        calendars1.add(cal);
                                        // Status "1" days are marked the same way but with the
                                        // flags true, false and their own list.
                                        calendar.markDatesOfMonth(Integer.parseInt(year), Integer.parseInt(month) - 1, true, false, calendars1);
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
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Finishes with result code 10002 and an intent carrying no extras.
                setResult(10002, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity triggers a reload, whatever its request or result code. The
        // reload uses the year and month the calendar currently shows.
        getData(String.valueOf(tyears), String.valueOf(tmonth));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds one day's detail records to rows showing the punch type, the time and either the
     * location name or a status message. Tapping a row opens CheckOnWorkDetailActivity for that
     * record.
     */
    private class MyDayAdapter extends BaseAdapter {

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
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            // Rows are recycled through the ViewHolders stored in the view's tag, so each field
            // set below must be set on every call or it keeps a previous row's value.
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_check_on_note, null);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_work_time = (TextView) convertView.findViewById(R.id.tv_work_time);
                holder.tv_work_location = (TextView) convertView.findViewById(R.id.tv_work_location);
                // The location text's original colors are saved when the row is first inflated. A
                // recycled row that was turned orange can then be restored for a status "0"
                // record.
                holder.location_color = holder.tv_work_location.getTextColors();
                holder.rl_start_work = (RelativeLayout) convertView.findViewById(R.id.rl_start_work);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            //类型 1 上班打卡 2 下班打卡 3外出打卡
            String type = String.valueOf(items.get(position).getType());
            if (type.equals("1")) {
                holder.tv_status.setText("上班打卡");
            } else if (type.equals("2")) {
                holder.tv_status.setText("下班打卡");
            } else if (type.equals("3")) {
                holder.tv_status.setText("外出打卡");
            }
            if (items.get(position).getClock_time() != null) {
                holder.tv_work_time.setText(TimeTools.parseTimeS(items.get(position).getClock_time()));
            } else {
                holder.tv_work_time.setText("");
            }
            //状态 0 正常 1 打卡时间异常 2打卡地点异常 3打卡地点和时间异常 4未打卡
            String status = String.valueOf(items.get(position).getStatus());
            // Status is converted with String.valueOf, so a null status becomes "null" and matches
            // no branch.
            if (status.equals("0")) {
                holder.tv_work_location.setText(items.get(position).getClock_location_name());
                holder.tv_work_location.setTextColor(holder.location_color);
            } else if (status.equals("1")) {
                holder.tv_work_location.setText("打卡时间异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.orange));
            } else if (status.equals("2")) {
                holder.tv_work_location.setText("打卡地点异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.orange));
            } else if (status.equals("3")) {
                holder.tv_work_location.setText("打卡时间地点均异常");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.orange));
            } else if (status.equals("4")) {
                holder.tv_work_location.setText("未打卡");
                holder.tv_work_location.setTextColor(getResources().getColor(R.color.orange));
            }
            // The listener is replaced on every bind, so it always refers to the position just
            // bound.
            holder.rl_start_work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CheckOnWorkNoteActivity.this, CheckOnWorkDetailActivity.class);
                    // String.valueOf turns a null clock time into "null", so this check leaves out
                    // the clock_time extra when no time was recorded.
                    if (!String.valueOf(items.get(position).getClock_time()).equals("null")){
                        intent.putExtra("clock_time", TimeTools.parseTimeS(items.get(position).getClock_time()));
                    }
                    intent.putExtra("from", "note");
                    intent.putExtra("clock_location_name", items.get(position).getClock_location_name());
                    intent.putExtra("clock_location_address", items.get(position).getClock_location_address());
                    intent.putExtra("clock_location", items.get(position).getClock_location());
                    intent.putExtra("comment", items.get(position).getComment());
                    intent.putExtra("imgs", (Serializable) items.get(position).getImgs());
                    intent.putExtra("tag", String.valueOf(items.get(position).getType()));
                    intent.putExtra("status", String.valueOf(items.get(position).getStatus()));
                    intent.putExtra("attendance_detail_id", String.valueOf(items.get(position).getAttendance_detail_id()));
                    // Request code 1 is sent, but onActivityResult reloads the month whatever the
                    // codes are.
                    startActivityForResult(intent, 1);
                }
            });

            return convertView;
        }
    }

    /**
     * Runs getCalendarsOfMonth for the month of the given date on a background thread and keeps
     * the two generated lists in calsList for onPostExecute.
     */
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date date) {
            this.dateOfMonth = date;
        }

        @Override
        protected String doInBackground(Object... params) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            // The month is passed as Calendar.MONTH + 1 because getCalendarsOfMonth expects a
            // 1-based month and subtracts one again.
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR), "" + (cal.get(Calendar.MONTH) + 1));
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // At least two lists are required, the first generated list and the second, before the
            // month date is read again on the main thread.
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }
    }

    /**
     * Holds one row's views plus the location text's default colors, stored as the row view's tag
     * so recycled rows skip the lookups.
     */
    public static class ViewHolders {
        public TextView tv_status;
        public TextView tv_work_time;
        public TextView tv_work_location;
        public RelativeLayout rl_start_work;
        public ColorStateList location_color;
    }
}
