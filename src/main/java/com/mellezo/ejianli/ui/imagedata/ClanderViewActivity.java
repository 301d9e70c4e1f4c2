/*
 * Shows a month calendar for one project, marks the days the server reports as having records, and
 * opens a record screen for a tapped day. onCreate reads project_id, project_name and type from
 * the launching intent and wires the MonthDateView. It then copies the view's selected year and
 * month into year and month and calls getData. Each month change (left, right, today) clears the
 * marks, re-reads year and month from the view and calls getData again. getData sends an
 * authorized GET for that month and applies the returned days only if year and month still match.
 * type picks both the endpoint and the screen a date tap opens: "1" for document days, "2" for
 * image data days.
 */
package com.mellezo.ejianli.ui.imagedata;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.mellezo.ejianli.datapicker.MonthDateView;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.datamanagement.DataManagementMainActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.UtilLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClanderViewActivity extends BaseActivity {

    private MonthDateView monthDateView;
    private TextView tv_date, tv_week, tv_today;
    private RelativeLayout rl_left, rl_right;
    private String project_id;
    private String project_name;
    /**
     * Timestamp of the tapped day as returned by TimeTools.date2TimeStamp; it is passed on as a
     * string extra.
     */
    private Long time;
    /**
     * Intent value that picks the endpoint in getData and the target screen on a date tap; any
     * value other than "1" or "2" leaves the url empty and opens nothing.
     */
    private String type;

    /**
     * Year and 1-based month of the calendar page on screen; getData sends them, and its callback
     * compares against them to drop replies for a month no longer shown.
     */
    private int year;
    private int month;

    /**
     * Last parsed reply; only its days list is read.
     */
    private DayListBean dayListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_date);
        fetchIntent();
        if (!StringUtil.isNullOrEmpty(project_name))
            setBaseTitle(project_name);

        rl_left = (RelativeLayout) findViewById(R.id.rl_left);
        rl_right = (RelativeLayout) findViewById(R.id.rl_right);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        tv_date = (TextView) findViewById(R.id.date_text);
        tv_week = (TextView) findViewById(R.id.week_text);
        tv_today = (TextView) findViewById(R.id.tv_today);
        monthDateView.setTextView(tv_date, tv_week);
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            //选中的时间，要传到别的页面
            @Override
            public void onClickOnDate() {
                // getmSelMonth is zero-based, hence the +1. Month and day are padded to two digits
                // so the string matches yyyy年MM月dd日, e.g. month index 2 and day 5 give 03 and 05.
                String month = "" + (monthDateView.getmSelMonth() + 1);
                String day = "" + (monthDateView.getmSelDay());
                if (day.length() == 1) {
                    day = "0" + monthDateView.getmSelDay();
                }
                if (month.length() == 1) {
                    month = "0" + (monthDateView.getmSelMonth() + 1);
                }
                String date = monthDateView.getmSelYear() + "年" + month + "月" + day + "日";
                time = TimeTools.date2TimeStamp(date, "yyyy年MM月dd日");

                // Both screens get the same time, project_id and date extras; only the target
                // class depends on type.
                if ("1".equals(type)) {
                    Intent intent = new Intent(context, DataManagementMainActivity.class);
                    intent.putExtra("time", "" + String.valueOf(time));
                    intent.putExtra("project_id", "" + project_id);
                    intent.putExtra("date", "" + date);
                    startActivity(intent);
                } else if ("2".equals(type)) {
                    Intent intent = new Intent(context, ImageDataCheckItemActivity.class);
                    intent.putExtra("time", "" + String.valueOf(time));
                    intent.putExtra("project_id", "" + project_id);
                    intent.putExtra("date", "" + date);
                    startActivity(intent);
                }
            }
        });


        // Seeds year and month from the view's initial selection before the first getData.
        year = monthDateView.getmSelYear();
        month = monthDateView.getmSelMonth() + 1;

        //监听
        setOnlistener();
        getData();
    }

    /**
     * 獲取具有標記的 天
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // The token goes in the Authorization header, and project_group_id is added to the query
        // only for type "1".
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        params.addHeader("Authorization", token);
        HttpUtils httpUtils = new HttpUtils();
        String url = "";
        if ("1".equals(type)) {
            params.addQueryStringParameter("project_group_id", project_group_id);
            url = ConstantUtils.getDocumentDays;
        } else if ("2".equals(type)) {
            url = ConstantUtils.getImageDataDays;
        }
        params.addQueryStringParameter("project_id", project_id);
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("month", "" + month);

        UtilLog.e("TAG", "month" + year + "month" + month);
        // Captured so the callback can tell whether the user moved to another month while the
        // request was in flight.
        final int reqYear = year;
        final int reqMonth = month;
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络连接异常，请检查网络连接", Toast.LENGTH_SHORT).show();
                UtilLog.e("tag", "" + arg1.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    UtilLog.e("tag", "" + responseInfo.result.toString());
                    // Days are applied only on errcode 200 and while the requested month is still
                    // shown. An empty or missing days list leaves the marks as they were, which
                    // the month-change handlers have already cleared.
                    if (errcode.equals("200") && reqYear == year && reqMonth == month) {
                        dayListBean = JsonUtils.ToGson(msg, DayListBean.class);
                        if (dayListBean.days != null && dayListBean.days.size() > 0) {
                            List<Integer> days = new ArrayList<Integer>();
                            for (int i = 0; i < dayListBean.days.size(); i++) {
                                // The characters at index 6 and 7 of each date are taken as the
                                // day of month, e.g. a value whose seventh and eighth characters
                                // are "09" marks day 9. A shorter string throws and is caught
                                // below.
                                String day = dayListBean.days.get(i).date.substring(6, 8);
                                days.add((Integer.parseInt(day)));
                            }
                            monthDateView.setDaysHasThingList(days);
                            monthDateView.updateView();
                        }
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, so that month keeps no marks.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gson target for the msg field; only the date of each day entry is read.
     */
    class DayListBean implements Serializable {
        public List<DayBean> days;

        public class DayBean implements Serializable {
            public String date;
        }

    }

    private void fetchIntent() {
        Intent intent = getIntent();
        project_id = intent.getStringExtra("project_id");
        project_name = intent.getStringExtra("project_name");
        type = intent.getStringExtra("type");
    }

    private void setOnlistener() {
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks are cleared before the page changes so the previous month's days don't
                // appear on the new page while the request is pending.
                List<Integer> days = new ArrayList<Integer>();
                monthDateView.setDaysHasThingList(days);
                monthDateView.onLeftClick();
                /**
                 * 左箭頭，獲取該時間下的日期數組
                 */
                year = monthDateView.getmSelYear();
                month = monthDateView.getmSelMonth() + 1;
                // Requests marks for the newly shown month; if another press changes the month
                // first, the callback drops this reply.
                getData();
            }

        });
        rl_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> days = new ArrayList<Integer>();
                monthDateView.setDaysHasThingList(days);
                monthDateView.onRightClick();

                year = monthDateView.getmSelYear();
                month = monthDateView.getmSelMonth() + 1;

                /**
                 * 右箭頭，獲取該時間下的日期數組
                 *
                 */
                getData();
            }
        });
        tv_today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 当前日期
                 */
                List<Integer> days = new ArrayList<Integer>();
                monthDateView.setDaysHasThingList(days);
                // Jumps the view to the current date; year and month are then read back from the
                // view rather than computed here.
                monthDateView.setTodayToView();
                year = monthDateView.getmSelYear();
                month = monthDateView.getmSelMonth() + 1;
                getData();
            }
        });
    }

}
