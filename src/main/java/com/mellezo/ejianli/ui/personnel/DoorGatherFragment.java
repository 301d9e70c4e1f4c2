/*
 * Shows per-kind headcounts for one project group in two modes: a single-day list driven by the
 * calendar and a date-range summary driven by a time picker. Picking a calendar day sends that
 * day's epoch-second timestamp to one endpoint and fills listview through DoorAdapter. Choosing
 * start and end times and tapping the find label queries a range endpoint and feeds both lv_multi
 * and mdhv. Both requests carry the stored token as the Authorization header and project_group_id
 * as a query parameter, accept only errcode "200", and parse the JSON string in msg into
 * DeptKindResult. bindViews must run before bindListener and getData, because both dereference the
 * bound views.
 */
package com.mellezo.ejianli.ui.personnel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.DeptKindResult;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.MultiDayHuizhongView;
import com.mellezo.ejianli.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：门禁统计
 * 类名:DoorGatherFragment
 */
@SuppressLint("ValidFragment")
public class DoorGatherFragment extends BaseFragment {
    private View view;
    private CalendarView calendar;
    private ListView listview;
    private ProgressBar pb_load;
    public TextView tv_load_no_data;
    private DoorAdapter doorAdapter;
    private TextView tv_find;
    /**
     * Sent as a query parameter by both requests; kept in the arguments bundle so initView can
     * restore it.
     */
    private String project_group_id;

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to defer the
     * scroll after a range result is shown.
     */
    Handler handler = new Handler();

    /**
     * Puts the id into the arguments Bundle as well as the field, so a copy rebuilt from those
     * arguments still knows its group.
     */
    public DoorGatherFragment(String project_group_id) {
        this.project_group_id = project_group_id;
        Bundle arguments = new Bundle();
        arguments.putString("project_group_id", project_group_id);
        setArguments(arguments);
    }

    /**
     * No-argument form the framework can use when re-creating the fragment; the id then comes only
     * from previously saved arguments.
     */
    public DoorGatherFragment() {
    }

    @Override
    public View initView() {
        // Reads the id from the arguments rather than trusting the field, because the field is
        // empty after re-creation through the no-argument constructor.
        project_group_id = getArguments().getString("project_group_id");
        view = createViewLoad(R.layout.fragment_door_gather, 0, R.id.sv);
        bindViews();
        bindListener();
        // Loads today on first display: milliseconds divided by 1000 give whole seconds, e.g.
        // 1700000000123 becomes "1700000000", the unit both endpoints use.
        getData("" + System.currentTimeMillis() / 1000);
        // Keeps nowDate in step with the day just requested, so a row tap forwards the same day to
        // the detail screen.
        nowDate = "" + System.currentTimeMillis() / 1000;
        return view;
    }

    /**
     * Binds both the single-day views and the range-mode views; every listener in bindListener
     * depends on these being non-null.
     */
    private void bindViews() {
        calendar = (CalendarView) view.findViewById(R.id.calendar);
        listview = (ListView) view.findViewById(R.id.listview);
        pb_load = (ProgressBar) view.findViewById(R.id.pb_load_door_gather);
        tv_load_no_data = (TextView) view.findViewById(R.id.tv_load_no_data_door_gather);

        tv_find = (TextView) view.findViewById(R.id.tv_find);
        ll_oneday_record = (LinearLayout) view.findViewById(R.id.ll_oneday_record);
        tv_cureent_time = (TextView) view.findViewById(R.id.tv_cureent_time);
        ll_goto_multi = (LinearLayout) view.findViewById(R.id.ll_goto_multi);

        ll_multi_record = (LinearLayout) view.findViewById(R.id.ll_multi_record);
        bt_start_time = (Button) view.findViewById(R.id.bt_start_time);
        bt_end_time = (Button) view.findViewById(R.id.bt_end_time);
        tpv_select_time = (TimePickerView) view.findViewById(R.id.tpv_select_time);
        mdhv = (MultiDayHuizhongView) view.findViewById(R.id.mdhv);
        ll_goto_one = (LinearLayout) view.findViewById(R.id.ll_goto_one);
        ll_multi_day_depart_list = (LinearLayout) view.findViewById(R.id.ll_multi_day_depart_list);
        lv_multi = (ListView) view.findViewById(R.id.lv_multi);
        ll_multi_result_goto_multi = (LinearLayout) view.findViewById(R.id.ll_multi_result_goto_multi);
        sv = (ScrollView) view.findViewById((R.id.sv));
    }


    private LinearLayout ll_multi_result_goto_multi;
    private LinearLayout ll_oneday_record;
    private TextView tv_cureent_time;
    private LinearLayout ll_goto_multi;

    private LinearLayout ll_multi_record;
    private Button bt_start_time;
    private Button bt_end_time;
    private TimePickerView tpv_select_time;
    private MultiDayHuizhongView mdhv;
    private LinearLayout ll_goto_one;
    private LinearLayout ll_multi_day_depart_list;
    private ListView lv_multi;
    private ScrollView sv;

    private void bindListener() {

        tv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMultiData();
            }
        });

        // Returns from a shown range result to the picker, hiding the summary and its list and
        // showing the switch back to single-day mode.
        ll_multi_result_goto_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_multi_record.setVisibility(View.VISIBLE);
                ll_oneday_record.setVisibility(View.GONE);
                tpv_select_time.setVisibility(View.VISIBLE);
                ll_multi_result_goto_multi.setVisibility(View.GONE);
                ll_goto_one.setVisibility(View.VISIBLE);
                mdhv.setVisibility(View.GONE);
                ll_multi_day_depart_list.setVisibility(View.GONE);

                // Restores the button highlight from currentSelectTime, so the highlighted button
                // matches the field the next picker change will write.
                if (currentSelectTime == 0) {
                    bt_start_time.setSelected(true);
                    bt_end_time.setSelected(false);
                } else {
                    bt_start_time.setSelected(false);
                    bt_end_time.setSelected(true);
                }
            }
        });


        // Enters range mode from the single-day view, always starting on the picker with any
        // previous summary hidden.
        ll_goto_multi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_multi_record.setVisibility(View.VISIBLE);
                ll_oneday_record.setVisibility(View.GONE);
                tpv_select_time.setVisibility(View.VISIBLE);
                mdhv.setVisibility(View.GONE);
                ll_multi_day_depart_list.setVisibility(View.GONE);
                if (currentSelectTime == 0) {
                    bt_start_time.setSelected(true);
                    bt_end_time.setSelected(false);
                } else {
                    bt_start_time.setSelected(false);
                    bt_end_time.setSelected(true);
                }
            }
        });
        // currentSelectTime 0 routes the next picker change to startTime; 1 routes it to endTime.
        bt_start_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectTime = 0;
                bt_start_time.setSelected(true);
                bt_end_time.setSelected(false);
            }
        });

        bt_end_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSelectTime = 1;
                bt_start_time.setSelected(false);
                bt_end_time.setSelected(true);
            }
        });

        // Each picker change writes only the field currently selected, updating both its button
        // label and its epoch-second value.
        tpv_select_time.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                if (currentSelectTime == 0) {
                    // Cuts the text at the last colon to drop the seconds, e.g. "... 08:30:15"
                    // shows as "... 08:30".
                    bt_start_time.setText(time.substring(0, time.lastIndexOf(":")));
                    try {
                        Calendar c=Calendar.getInstance();
                        // If parsing fails, the button text has already changed but startTime
                        // keeps its previous value, which is null until a parse succeeds.
                        c.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(time));
                        // Stored in seconds, matching the unit of the date parameter in getData.
                        startTime = c.getTimeInMillis() /1000+"";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // Same trimming and conversion as the start branch, applied to the end time.
                    bt_end_time.setText(time.substring(0, time.lastIndexOf(":")));
                    try {
                        Calendar c=Calendar.getInstance();
                        c.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(time));
                        endTime = c.getTimeInMillis() /1000+"";
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });


        // Only swaps the two top-level containers; the range-mode inner views keep whatever state
        // they had.
        ll_goto_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_multi_record.setVisibility(View.GONE);
                ll_oneday_record.setVisibility(View.VISIBLE);
            }
        });


        // Clears the old list and shows progress right away, so stale results are not visible
        // while the chosen day loads.
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                listview.setVisibility(View.INVISIBLE);
                pb_load.setVisibility(View.VISIBLE);
                tv_load_no_data.setVisibility(View.GONE);
                // The chosen date's milliseconds become seconds, the same conversion initView uses
                // for today.
                getData(date.getTime() / 1000 + "");
                nowDate = date.getTime() / 1000 + "";
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                // Starts a background task for the month now shown, then shows a toast with that
                // month number.
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
                int year = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added for display: January yields 0 and is
                // shown as 1.
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                Toast.makeText(getContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);
                Toast.makeText(getContext(), "当前月份" + month, Toast.LENGTH_LONG).show();
            }
        });
        // Runs the month task once for the current month when the listeners are first set up.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime()).execute();
    }

    /**
     * 随机生成一些Calendar载入日历
     * @return
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        // Builds two lists of Calendars, 15 and 21 entries long, each entry a random day of the
        // requested month.
        List<List<Calendar>> data = new ArrayList<>();
        int yearI = Integer.parseInt(year);
        // Takes a one-based month string and converts it to Calendar's zero-based field, e.g. "3"
        // becomes 2.
        int monthI = Integer.parseInt(month) - 1;
        List<Calendar> feeds0 = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            // Days range from 1 to 30 and can repeat within a list, since each draw is
            // independent.
            int dayOfMonth = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            // Sets the date and zeroes hours, minutes and seconds; the millisecond field keeps
            // whatever getInstance gave it.
            cal.set(yearI, monthI, dayOfMonth, 0, 0, 0);
            feeds0.add(cal);
        }
        data.add(feeds0);

        List<Calendar> feeds1 = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            int dayOfMonth = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, dayOfMonth, 0, 0, 0);
            feeds1.add(cal);
        }
        data.add(feeds1);
        return data;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    /**
     * Epoch-second string of the last day passed to getData, read by DoorAdapter rows when tapped.
     */
    String nowDate;

    /**
     * Requests the per-kind counts for one day, given as epoch seconds, and shows them in listview
     * or the no-data label.
     */
    private void getData(String date) {
        // Updates the header label before the request, so the label shows the requested day even
        // if the request fails.
        tv_cureent_time.setText(TimeTools.parseTimeYmd(date));
        pb_load.setVisibility(View.VISIBLE);
        //1,获取存储的token
        String token = SpUtils.getInstance(getContext()).get("token", null);
        String url = ConstantUtils.getKaoQinDeptKindCollect;
        //2,发起网络请求
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        // The token is read from storage under the key "token"; when nothing is stored, the
        // default null is what gets passed.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("date", date);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                pb_load.setVisibility(View.GONE);
                ToastUtils.shortgmsg(context, "请检查网络后重新请求");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                pb_load.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as a string, and msg holds the payload as a nested JSON
                    // string that JsonUtils converts.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.d("123456789", msg);
                    if (errcode.equals("200")) {
                        DeptKindResult deptKindResult = JsonUtils.ToGson(msg, DeptKindResult.class);
                        List<DeptKindResult.Depart> collectBeenList = deptKindResult.kindCollect;
                        // A null or empty kindCollect hides the previous day's list and shows the
                        // no-data label.
                        if (collectBeenList != null && collectBeenList.size() > 0) {
                            listview.setVisibility(View.VISIBLE);
                            pb_load.setVisibility(View.GONE);
                            tv_load_no_data.setVisibility(View.GONE);
                            // Each successful load builds a new adapter, replacing the previous
                            // day's rows entirely.
                            doorAdapter = new DoorAdapter(getActivity(), collectBeenList);
                            listview.setAdapter(doorAdapter);
                        } else {
                            listview.setVisibility(View.GONE);
                            tv_load_no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pb_load.setVisibility(View.GONE);
                        tv_load_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Which range end the picker writes: 0 for start, 1 for end, shared by both buttons, the
     * picker listener and both mode-switch handlers.
     */
    private int currentSelectTime = 0;
    /**
     * Epoch-second strings, null until the picker first parses a value into them.
     */
    private String startTime;
    private String endTime;

    /**
     * Validates the range before sending anything: start must be set, then end, then end must be
     * strictly later.
     */
    private void getMultiData() {
        if (StringUtil.isNullOrEmpty(startTime)) {
            ToastUtils.shortgmsg(context, "请先选择开始时间");
            return;
        } else if (StringUtil.isNullOrEmpty(endTime)) {
            ToastUtils.shortgmsg(context, "请先选择结束时间");
            return;
        } else if (Double.parseDouble(endTime) <= Double.parseDouble(startTime)) {
            ToastUtils.shortgmsg(context, "开始时间不能晚于结束时间");
            return;
        }
        // Paired with loadSuccess or loadNonet in the callbacks below.
        loadStart();
        //1,获取存储的token
        String token = SpUtils.getInstance(getContext()).get("token", null);
        String url = ConstantUtils.getKaoQinDeptKindCollectTimes;
        //2,发起网络请求
        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        // The range endpoint names its bounds start and end, both in epoch seconds.
        params.addQueryStringParameter("start", startTime);
        params.addQueryStringParameter("end", endTime);

        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, "请检查网络后重新请求");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("assigntask", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    Log.d("123456789", msg);
                    if (errcode.equals("200")) {
                        DeptKindResult deptKindResult = JsonUtils.ToGson(msg, DeptKindResult.class);
                        List<DeptKindResult.Depart> collectBeenList = deptKindResult.kindCollect;
                        if (collectBeenList != null && collectBeenList.size() > 0) {
                            // A local adapter for the range list, separate from the doorAdapter
                            // field used by the single-day list.
                            DoorAdapter doorAdapter = new DoorAdapter(getActivity(), collectBeenList);
                            lv_multi.setAdapter(doorAdapter);

                            // Switches from the picker to the result view and shows the link back
                            // to the picker.
                            tpv_select_time.setVisibility(View.GONE);
                            mdhv.setVisibility(View.VISIBLE);
                            ll_multi_day_depart_list.setVisibility(View.VISIBLE);
                            ll_goto_one.setVisibility(View.GONE);
                            ll_multi_result_goto_multi.setVisibility(View.VISIBLE);
                            // The same department list feeds both lv_multi and mdhv.
                            mdhv.setData(collectBeenList);
                            // Posting defers the scroll until after the current message, so the
                            // views made visible above are laid out before scrolling to the top.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    sv.fullScroll(ScrollView.FOCUS_UP);
                                }
                            });
                        }
                    } else {
                        // A non-200 errcode goes through the same path as a network failure.
                        loadNonet();
                        ToastUtils.shortgmsg(context, "请检查网络后重新请求");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Re-runs the range query with the current start and end, so the same validation is applied
     * again.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getMultiData();
    }

    /**
     * Binds Depart entries to rows showing KindName and count; tapping a row opens the detail
     * screen for that kind.
     */
    private class DoorAdapter extends BaseAdapter {
        private Activity activity;
        private List<DeptKindResult.Depart> items;

        public DoorAdapter(Activity activity, List<DeptKindResult.Depart> items) {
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
            // Every row reports id 0, so nothing here depends on item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolders holder = null;
            // Inflates and caches child views only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_door_list, null);
                holder.tv_department_name = (TextView) convertView.findViewById(R.id.tv_department_name);
                holder.tv_department_num = (TextView) convertView.findViewById(R.id.tv_department_num);
                holder.to_detail = (LinearLayout) convertView.findViewById(R.id.to_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            // Declared final so the click listener can capture the entry for this position.
            final DeptKindResult.Depart depart = items.get(position);
            holder.tv_department_name.setText(depart.KindName);
            // The count is followed by the character 人 (person).
            holder.tv_department_num.setText(depart.count + "人");
            // The listener is set again on every bind, because a recycled row would otherwise
            // still open the kind it showed before.
            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DoorDepartListActivity.class);
                    // nowDate is read when the row is tapped, not when it was bound, so it carries
                    // the last date passed to getData.
                    intent.putExtra("nowDate", nowDate);
                    intent.putExtra("kind", depart.Kind);
                    startActivityForResult(intent, 10001);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the three child views of one item_door_list row, stored in the row's tag.
     */
    public static class ViewHolders {
        public TextView tv_department_name;
        public TextView tv_department_num;
        public LinearLayout to_detail;
    }

    /**
     * Computes the month's Calendar lists off the UI thread for the given date's month.
     */
    class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
        Date dateOfMonth;
        List<List<Calendar>> calsList;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        /**
         * Converts the date to a year string and a one-based month string, which is the form
         * getCalendarsOfMonth expects.
         */
        @Override
        protected String doInBackground(Object... params) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR) + "", (cal.get(Calendar.MONTH) + 1) + "");
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground and reads the calsList it stored, requiring
         * at least two lists.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }
    }
}
