/*
 * Shows one project group's attendance records for a single day and lets the user change the day,
 * the unit, the department and a status filter. Settings come from SpUtils and the launching
 * intent. Each change stores the current choice in shared fields: the picked date parts, the
 * department id in content, the unit id and the filter in type. It then calls getData, whose
 * callback builds a new MyDayAdapter for the list. One PopupWindow is reused for the unit list,
 * the department list and the department list inside pwView, so each picker replaces the popup's
 * content before showing it. Tapping a record row opens the detail screen with that record's id
 * and the picked date.
 */
package com.mellezo.ejianli.ui.personnel;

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
import android.widget.PopupWindow;
import android.widget.RadioButton;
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
    private ImageView iv_back;
    private TextView tv_choose_department, show_calendar, hide_calendar, tv_day_detail, tv_unit_name;
    private MyListView listview;
    private Button btn_add;
    private ImageView iv_find;
    private RelativeLayout btn_choose_task, rl_choose_unit;
    private MyTaskAdapter extraTaskAdapter;
    private MyDayAdapter myDayAdapter;
    private View pwView;
    private ListView lv_extra_task;
    private EditText edt_extra_name;
    private PopupWindow pw_choose_task;
    private CalendarView calendar;
    private RadioButton rb_all, rb_normal, rb_unormal;
    /**
     * Department list from the last non-empty getTaskList response; lv_extra_task item clicks
     * index into it by position.
     */
    private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;
    /**
     * Department id chosen from a department popup and sent by later queries; while it is null,
     * those queries send "0" as the department id.
     */
    private String content;
    private String token;
    /**
     * Department id from the launching intent; it is used only for the first query in initData and
     * never changes after that.
     */
    private String department_id;
    private String project_group_id;
    private String unit_type;
    /**
     * Unit whose departments the department button lists; the button does nothing while this is
     * null.
     */
    private String unit_id;
    private String date = null;
    /**
     * Shared "yyyy-MM-dd" formatter, also used by getWeekOfDate, so that method can only work once
     * onCreate has created it.
     */
    SimpleDateFormat formatter;
    /**
     * Year, month (1-based) and day of the date currently picked; every query sends them as
     * decimal strings.
     */
    int clickDay;
    int clickMonth;
    int clickYear;
    /**
     * Picked date as "yyyy-MM-dd" text, passed to the detail screen when a row is tapped.
     */
    String clickDays;
    /**
     * Status filter remembered across date picks: 0 keeps every record, 1 keeps status "0.0" rows,
     * 2 keeps status "1.0" rows.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setViewLoad(R.layout.activity_check_on_work_query, R.id.ll_personnel_title, R.id.tv_title_personnel);
        // fetchIntent has to run first, because initData reads unit_type and department_id. The
        // views also have to be bound before listeners attach or today's text is set.
        fetchIntent();
        bindViews();
        bindListeners();
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        date = formatter.format(curDate);
        if (date != null) {
            // Splits today's text at its first and last dash; Integer.parseInt drops the leading
            // zeros, so a month written "08" gives 8, which is the 1-based form the query expects.
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            int day = Integer.parseInt(date.substring(date.lastIndexOf("-") + 1, date.length()));
            try {
                tv_day_detail.setText(date+"  "+getWeekOfDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            clickDay = day;
            clickMonth = month;
            clickYear = years;
            clickDays = date;
        }

        // Runs last, so the click fields already hold today's date when the first query reads
        // them.
        initData();

    }
    private void initData() {
        // For unit types 1, 7 and 8, unit_id stays null until a unit is picked from the unit
        // popup. Any other type reads the stored unit_id, so the department button can work at
        // once.
        if (unit_type.equals("1") || unit_type.equals("7") || unit_type.equals("8")) {
            rl_choose_unit.setVisibility(View.VISIBLE);
            btn_choose_task.setVisibility(View.VISIBLE);
        } else {
            rl_choose_unit.setVisibility(View.VISIBLE);
            btn_choose_task.setVisibility(View.VISIBLE);
            unit_id = SpUtils.getInstance(context).get("unit_id", null);
        }
        // The first load happens only when the intent carried a department id. It uses that id
        // with no status filter, and leaves content null.
        if (department_id != null) {
            getData(department_id, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
        }
    }

    /**
     * Parses a "yyyy-MM-dd" string with the shared formatter and returns the Chinese weekday name;
     * a string that does not match throws ParseException, which callers catch and log.
     */
    public String getWeekOfDate(String pTime) throws ParseException {
        String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(formatter.parse(pTime));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays directly, e.g. a Wednesday gives 4, then 3, which is 星期三.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }
    /**
     * Reads the project group, token and unit type from stored preferences; only the department id
     * comes from the intent.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        department_id = intent.getStringExtra("department_id");
        token = SpUtils.getInstance(context).get("token", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
    }

    private void bindViews() {
        calendar = (CalendarView) findViewById(R.id.calendar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        btn_choose_task = (RelativeLayout) findViewById(R.id.btn_choose_task);
        // The popup layout is inflated once and kept; its list, edit text and add button are
        // looked up here so their listeners can be attached in bindListeners.
        pwView = View.inflate(getApplicationContext(), R.layout.extra_list_head, null);//获取自定义popwindow布局文件
        // This single popup serves as the unit picker, the department picker and the department
        // list in pwView; each show method calls setContentView first.
        pw_choose_task = new PopupWindow(getApplicationContext());
        lv_extra_task = (ListView) pwView.findViewById(R.id.lv_extra_task);
        edt_extra_name = (EditText) pwView.findViewById(R.id.edt_extra_name);
        btn_add = (Button) pwView.findViewById(R.id.btn_add);
        tv_choose_department = (TextView) findViewById(R.id.tv_choose_department);
        show_calendar = (TextView) findViewById(R.id.show_calendar);
        hide_calendar = (TextView) findViewById(R.id.hide_calendar);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        listview = (MyListView) findViewById(R.id.listview);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_normal = (RadioButton) findViewById(R.id.rb_normal);
        rb_unormal = (RadioButton) findViewById(R.id.rb_unormal);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        rl_choose_unit = (RelativeLayout) findViewById(R.id.rl_choose_unit);
    }

    private void bindListeners() {
        iv_back.setOnClickListener(this);
        show_calendar.setOnClickListener(this);
        hide_calendar.setOnClickListener(this);
        rl_choose_unit.setOnClickListener(this);

        // Opens the department attendance query screen without extras.
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DepartKaoqinQueryActivity.class);
                startActivity(intent);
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
                int year = c.get(Calendar.YEAR); // 获取所选年份
                // Calendar.MONTH is 0-based, so adding one gives the month number the server query
                // and the header use, e.g. 0 becomes 1.
                int month = c.get(Calendar.MONTH) + 1;// 获取所选月份
                int day = c.get(Calendar.DAY_OF_MONTH);

                try {
                    tv_day_detail.setText(sdf.format(date)+"  "+getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                clickDays = sdf.format(date);
                clickYear = year;
                clickMonth = month;
                clickDay = day;
                if (content != null) {
                    getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                } else {
                    getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);

                }
            }
        });
        // Paging the calendar starts a GetCalendarsOfMonthTask for the new month and toasts its
        // 1-based number; the picked date and the list do not change.
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {

            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR); // 获取所在年份
                int month = c.get(Calendar.MONTH) + 1;// 获取所在月份
                int day = c.get(Calendar.DAY_OF_MONTH);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR); // 获取所在年份
                int month = c.get(Calendar.MONTH) + 1;// 获取所在月份
                int day = c.get(Calendar.DAY_OF_MONTH);
                Toast.makeText(getApplicationContext(), "当前月份" + month, Toast.LENGTH_LONG).show();

            }
        });
        // Starts the task for the current month once, when listeners are bound.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();

        btn_choose_task.setOnClickListener(this);
        lv_extra_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Fills the edit text with the department name and stores its id in content;
                // btn_add later confirms the choice.
                edt_extra_name.setText(items.get(position).getDepartment_name());
                content = String.valueOf(items.get(position).getDepartment_id());
            }
        });
        // The add button and the three filter buttons go through onClick below, like the views
        // bound above.
        btn_add.setOnClickListener(this);
        rb_unormal.setOnClickListener(this);
        rb_normal.setOnClickListener(this);
        rb_all.setOnClickListener(this);
    }

    /**
     * 构造日历的考勤数据
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();
        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month) - 1;//Calendar 的月份从0开始

        List<Calendar> feeds = new ArrayList<Calendar>();
        for (int i = 0; i < 15; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        data.add(feeds);
        List<Calendar> calendars = new ArrayList<Calendar>();
        for (int i = 0; i < 21; i++) {
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Returns result code 10002 with an empty intent before closing.
                this.setResult(10002, intent);
                finish();
                break;
            case R.id.show_calendar:
                calendar.setVisibility(View.VISIBLE);
                show_calendar.setVisibility(View.GONE);
                hide_calendar.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_calendar:
                calendar.setVisibility(View.GONE);
                show_calendar.setVisibility(View.VISIBLE);
                hide_calendar.setVisibility(View.GONE);
                break;
            case R.id.rl_choose_unit:
                // Fetches the unit list from the server on every tap; the popup opens only after a
                // non-empty response.
                getAttendanceProjectGroupUnits();
                break;
            case R.id.btn_choose_task:
                // Departments are fetched per unit, so the department picker opens only after a
                // unit id is known.
                if (unit_id != null) {
                    getAttendaceUnitDepartment();
                }
                break;
            case R.id.rb_all:
                // These buttons store the filter in type so later date picks reuse it. Their own
                // queries keep the picked department, as date picks do.
                type = 0;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_normal:
                type = 1;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_unormal:
                type = 2;
                getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.btn_add:
                // Accepts the typed or picked department only if the edit text is not empty. It
                // copies the name to the department label, closes the popup and reloads.
                if (!edt_extra_name.getText().toString().isEmpty()) {
                    tv_choose_department.setText(edt_extra_name.getText().toString());
                    pw_choose_task.dismiss();
                    if (content != null) {
                        // Passes 0 as the filter and leaves the type field unchanged, so this
                        // reload shows all statuses whatever radio button is checked.
                        getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    } else {
                        getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void showTaskPw() {
        getTaskList();
        if (!pw_choose_task.isShowing()) {//弹出popWindow
            pw_choose_task.setWidth(btn_choose_task.getWidth());
            pw_choose_task.setHeight(600);
            pw_choose_task.setContentView(pwView);
            pw_choose_task.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_normal));
            pw_choose_task.setFocusable(true);
            pw_choose_task.setOutsideTouchable(true);
            pw_choose_task.showAsDropDown(btn_choose_task, 0, 0);
        }
    }

    /**
     * Fetches one day's attendance for the project group and the given department with a GET
     * request. The parameter department_id shadows the field of the same name. Filtering by t
     * happens on the client after the response, so the server always receives the same query for
     * every filter.
     */
    private void getData(String department_id, String year, String month, String day, final int t) {
        Log.i("department_id", department_id);
        Util.createProgressDialog(context, null);
        // Reads the token from preferences on each call instead of using the token field.
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getAttendanceDayRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // The date goes as three separate query parameters, not as the formatted string.
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("department_id", department_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        params.addQueryStringParameter("day", day);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                // Network failure is passed to BaseActivity's loadNonet; the list keeps its
                // previous adapter.
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // errcode is compared as a string; any value other than "200" only shows the
                    // server's msg as a toast and leaves the list as it was.
                    if (errcode.equals("200")) {
                        // Parses the whole response body, unlike the unit and department requests,
                        // which parse only the msg member.
                        AttendanceDayRecord attendanceDayRecord = JsonUtils.ToGson(responseInfo.result, AttendanceDayRecord.class);
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> list = attendanceDayRecord.getMsg().getAttendances();
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> newList = new ArrayList<AttendanceDayRecord.MsgBean.AttendancesBean>();
                        // A null or empty attendance list gets an adapter over the empty list, so
                        // the rows of the previous query are cleared.
                        if (list != null && list.size() > 0) {
                            // With no filter, newList ends up pointing at the server's own list,
                            // so the adapter shows it unfiltered.
                            if (t == 0) {
                                newList.clear();
                                newList.addAll(list);
                                newList = list;
                            } else if (t == 1) {
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    // The match is on the text form of the status, so a double 0
                                    // prints as "0.0" and matches; any other text, for example
                                    // "2.0", matches neither filter.
                                    if (String.valueOf(list.get(i).getStatus()).equals("0.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            } else if (t == 2) {
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    if (String.valueOf(list.get(i).getStatus()).equals("1.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            }
                        }
                        // Each response builds a new adapter instead of changing the old one, so
                        // the rows of the earlier query disappear at once.
                        myDayAdapter = new MyDayAdapter(CheckOnWorkQueryActivity.this, newList);
                        listview.setAdapter(myDayAdapter);
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads every department of the project group into lv_extra_task, showing a progress dialog
     * until the response arrives or fails.
     */
    private void getTaskList() {
        final Dialog dialog = Util.createProgressDialog(context, "正在请求...");
        dialog.show();//显示对话框
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The project group id is a path segment here, not a query parameter.
        String url = ConstantUtils.getDepartments + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                Log.i("assigntask", arg0.result.toString());
                dialog.dismiss();
                JSONObject json = null;
                try {
                    json = new JSONObject(arg0.result);
                    String errcode = json.getString("errcode");
                    if (errcode.equals("200")) {
                        DepartmentInfo departmentInfo = JsonUtils.ToGson(arg0.result, DepartmentInfo.class);
                        List<DepartmentInfo.MsgEntity.DepartmentEntity> departmentList = departmentInfo.getMsg().getDepartments();
                        if (departmentList != null && departmentList.size() > 0) {
                            // A fresh copy replaces items, so item clicks index the list the
                            // adapter shows. An empty or failed response leaves the previous items
                            // and adapter as they were.
                            items = new ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity>();
                            items.addAll(departmentList);
                            extraTaskAdapter = new MyTaskAdapter(CheckOnWorkQueryActivity.this, items);
                            lv_extra_task.setAdapter(extraTaskAdapter);
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击重新加载按钮
     */
    @Override
    public void onReloadClick() {
        // Repeats the day query with the stored department and no status filter, then reloads the
        // department list; the type field keeps its value.
        super.onReloadClick();
        getData(content != null ? content : "0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
        getTaskList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lists department names in the popup's lv_extra_task; item ids are the department ids.
     */
    public class MyTaskAdapter extends BaseAdapter {
        private Activity activity;
        private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;

        public MyTaskAdapter(Activity activity, ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items) {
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
            // Returns the department id, not the position, as the row id.
            return items.get(position).getDepartment_id();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is offered; recycled rows reuse the
            // TextView kept in their tag.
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

    public static class ViewHolder {
        public TextView tv_task_name;
    }

    public static class ViewHolders {
        public TextView tv_day_status, tv_day_time, tv_day_name;
        public LinearLayout to_detail;
    }

    /**
     * Renders one attendance record per row: status label and colour, hours worked and name. It
     * opens the detail screen when the row's to_detail area is tapped.
     */
    private class MyDayAdapter extends BaseAdapter {
        private Activity activity;
        private List<AttendanceDayRecord.MsgBean.AttendancesBean> items;

        public MyDayAdapter(Activity activity, List<AttendanceDayRecord.MsgBean.AttendancesBean> items) {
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder = null;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_attendance_day, null);
                holder.tv_day_status = (TextView) convertView.findViewById(R.id.tv_day_status);
                holder.tv_day_time = (TextView) convertView.findViewById(R.id.tv_day_time);
                holder.tv_day_name = (TextView) convertView.findViewById(R.id.tv_day_name);
                // Keeps each TextView's original colours in its own tag when the row is first
                // inflated. A recycled row that turned blue for an abnormal record can then get
                // its colours back for a normal one.
                holder.tv_day_name.setTag(holder.tv_day_name.getTextColors());
                holder.tv_day_time.setTag(holder.tv_day_time.getTextColors());
                holder.to_detail = (LinearLayout) convertView.findViewById(R.id.to_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            String status = String.valueOf(items.get(position).getStatus());
            // Status text "1.0" is shown as 异常 in blue and "0.0" as 正常 in green with the original
            // name and time colours; any other value shows 无数据.
            if (status.equals("1.0")) {
                holder.tv_day_status.setText("异常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_blue));
                holder.tv_day_name.setTextColor(getResources().getColor(R.color.bg_blue));
                holder.tv_day_time.setTextColor(getResources().getColor(R.color.bg_blue));
            } else if (status.equals("0.0")) {
                holder.tv_day_status.setText("正常");
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_green));
                // Restores the colours saved at inflation instead of a fixed colour, undoing any
                // blue from an earlier use of this recycled row.
                holder.tv_day_name.setTextColor((ColorStateList) holder.tv_day_name.getTag());
                holder.tv_day_time.setTextColor((ColorStateList) holder.tv_day_time.getTag());
            } else {
                holder.tv_day_status.setText("无数据");
            }
            int work_time = items.get(position).getWorking_time();
            // Integer division drops the remainder, e.g. 5400 gives 1, and anything under 3600
            // shows 0.
            holder.tv_day_time.setText(work_time / 3600 + "小时");
            holder.tv_day_name.setText(items.get(position).getName());
            // A new listener is bound on every getView, so a recycled row always opens the record
            // at its current position.
            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CheckOnWorkQueryActivity.this, CheckOnWorkStatusActivity.class);
                    // The attendance id goes as a string, with the picked date text alongside it.
                    intent.putExtra("attendance_id", String.valueOf(items.get(position).getAttendance_id()));
                    intent.putExtra("clickDays", clickDays);
                    // Request code 10001; onActivityResult only delegates to the superclass, so
                    // the list does not reload on return.
                    startActivityForResult(intent, 10001);
                }
            });

            return convertView;
        }
    }

    /**
     * Fetches the project group's units and shows them in the shared popup under the unit
     * selector; an empty list opens nothing.
     */
    private void getAttendanceProjectGroupUnits() {
        String url = ConstantUtils.getAttendanceProjectGroupUnits + "/" + project_group_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("getAttendance", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // Only the msg member is parsed into the bean here, because the units are
                        // nested inside it.
                        GetAttendanceProjectGroupUnits getAttendanceProjectGroupUnits = JsonUtils.ToGson(msg, GetAttendanceProjectGroupUnits.class);
                        // Replaces the units field that LvAdpter reads on every call, so the
                        // adapter needs no reference of its own.
                        units = getAttendanceProjectGroupUnits.units;
                        if (units != null && units.size() > 0) {
                            showUnitsPw();
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new ListView for each showing and puts it into the shared popup, sized to the
     * selector's width and 600 pixels high.
     */
    private void showUnitsPw() {
        ListView unitlist = new ListView(context);
        LvAdpter lvAdpter = new LvAdpter();
        unitlist.setAdapter(lvAdpter);

        pw_choose_task.setWidth(rl_choose_unit.getWidth());
        pw_choose_task.setHeight(600);
        pw_choose_task.setContentView(unitlist);
        pw_choose_task.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_normal));
        pw_choose_task.setFocusable(true);
        pw_choose_task.setOutsideTouchable(true);
        pw_choose_task.showAsDropDown(rl_choose_unit, 0, 0);
    }

    /**
     * Lists the units held in the units field; picking one sets unit_id, and the apply text can
     * send an access request for one unit.
     */
    private class LvAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitHolder holder;
            if (convertView == null) {
                holder = new UnitHolder();
                convertView = View.inflate(context, R.layout.item_apply_unit, null);
                holder.tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name);
                holder.tv_is_apply = (TextView) convertView.findViewById(R.id.tv_is_apply);
                convertView.setTag(holder);
            } else {
                holder = (UnitHolder) convertView.getTag();
            }
            // The apply text is shown only for unit types 1, 7 and 8; other types get INVISIBLE,
            // which keeps the row layout the same size.
            if (unit_type.equals("1") || unit_type.equals("7") || unit_type.equals("8")) {
                holder.tv_is_apply.setVisibility(View.VISIBLE);
            } else {
                holder.tv_is_apply.setVisibility(View.INVISIBLE);
            }
            holder.tv_unit_name.setText(units.get(position).name);
            holder.tv_unit_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the picked unit and clears the department label, because departments
                    // are listed per unit; content keeps the previous department id.
                    tv_unit_name.setText(units.get(position).name);
                    unit_id = units.get(position).unit_id;
                    tv_choose_department.setText("");
                    if (pw_choose_task != null && pw_choose_task.isShowing()) {
                        pw_choose_task.dismiss();
                    }
                }
            });
            holder.tv_is_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An application is sent only when the unit's is_apply flag is "0"; for other
                    // values the tap does nothing.
                    if (units.get(position).is_apply.equals("0")) {
                        addAttendanceApply(units.get(position).unit_id);
                    }
                }
            });
            return convertView;

        }
    }

    /**
     * Loads the departments of the chosen unit that belong to the stored user, and shows them
     * under the department button. If there are none, it shows a toast instead.
     */
    private void getAttendaceUnitDepartment() {
        String user_id = SpUtils.getInstance(context).get("user_id", null);
        // Project group, unit and user ids are all path segments, in that order.
        String url = ConstantUtils.getAttendaceUnitDepartment + "/" + project_group_id + "/" + unit_id + "/" + user_id;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("getAttendance", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        GetAttendaceUnitDepartment getAttendaceUnitDepartment = JsonUtils.ToGson(msg, GetAttendaceUnitDepartment.class);
                        // Only a non-empty list replaces the departments field; an empty one
                        // leaves the previous list and shows 没有相关部门.
                        if (getAttendaceUnitDepartment.departments != null && getAttendaceUnitDepartment.departments.size() > 0) {
                            departments = getAttendaceUnitDepartment.departments;
                            showDepartmentPw();
                        } else {
                            ToastUtils.shortgmsg(context, "没有相关部门");
                        }
                    } else {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Both lists start empty and each successful response replaces them as a whole. The adapters
     * read these fields directly.
     */
    private List<GetAttendanceProjectGroupUnits.Unit> units = new ArrayList<>();
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();

    /**
     * Lists the departments field. Tapping a name makes it the current department, clears the list
     * and starts a new query for it.
     */
    private class DepartmentAdpter extends BaseAdapter {

        @Override
        public int getCount() {
            return departments.size();
        }

        @Override
        public Object getItem(int position) {
            return departments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            UnitHolder holder;
            if (convertView == null) {
                holder = new UnitHolder();
                convertView = View.inflate(context, R.layout.item_apply_unit, null);
                holder.tv_unit_name = (TextView) convertView.findViewById(R.id.tv_unit_name);
                holder.tv_is_apply = (TextView) convertView.findViewById(R.id.tv_is_apply);
                convertView.setTag(holder);
            } else {
                holder = (UnitHolder) convertView.getTag();
            }
            holder.tv_unit_name.setText(departments.get(position).department_name);
            // This adapter shares the unit row layout, so it hides the apply text completely.
            holder.tv_is_apply.setVisibility(View.GONE);
            holder.tv_unit_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv_choose_department.setText(departments.get(position).department_name);
                    content = departments.get(position).department_id;
                    // Clears the list before the new query, so the previous department's records
                    // do not stay visible while it loads.
                    List<AttendanceDayRecord.MsgBean.AttendancesBean> newList = new ArrayList<AttendanceDayRecord.MsgBean.AttendancesBean>();
                    myDayAdapter = new MyDayAdapter(CheckOnWorkQueryActivity.this, newList);
                    listview.setAdapter(myDayAdapter);
                    // Queries with filter 0 and leaves the type field as it was, so the next date
                    // pick applies the stored filter again.
                    getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    if (pw_choose_task != null && pw_choose_task.isShowing()) {
                        pw_choose_task.dismiss();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Fills the shared popup with a new department ListView under the department button, using the
     * same width and height rules as the unit popup.
     */
    private void showDepartmentPw() {
        ListView unitlist = new ListView(context);
        DepartmentAdpter departmentAdpter = new DepartmentAdpter();
        unitlist.setAdapter(departmentAdpter);

        pw_choose_task.setWidth(btn_choose_task.getWidth());
        pw_choose_task.setHeight(600);
        pw_choose_task.setContentView(unitlist);
        pw_choose_task.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_edittext_normal));
        pw_choose_task.setFocusable(true);
        pw_choose_task.setOutsideTouchable(true);
        pw_choose_task.showAsDropDown(btn_choose_task);
    }

    /**
     * Row holder shared by the unit and department adapters, since both inflate item_apply_unit.
     */
    static class UnitHolder {
        public TextView tv_unit_name, tv_is_apply;
    }

    /**
     * Posts an access request for one unit of the project group in the request body; success and a
     * server error each end in a toast.
     */
    private void addAttendanceApply(String unit_id) {
        String url = ConstantUtils.addAttendanceApply;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addBodyParameter("project_group_id", project_group_id);
        params.addBodyParameter("unit_id", unit_id);
        HttpUtils httpUtils = new HttpUtils();
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                Log.i("getAttendance", responseInfo.result.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, "申请已发送");
                    } else {
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network failure shows a fixed message rather than the server text, then closes
                // the dialog.
                ToastUtils.shortgmsg(context, "网络连接异常");
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the month's calendar lists on a background thread for the month that contains
     * dateOfMonth, storing them in calsList.
     */
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {

        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            super();
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            // 构造日历的考勤数据
            calsList = getCalendarsOfMonth("" + cal.get(Calendar.YEAR), ""
                    + (cal.get(Calendar.MONTH) + 1));

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }

        }
    }
}
