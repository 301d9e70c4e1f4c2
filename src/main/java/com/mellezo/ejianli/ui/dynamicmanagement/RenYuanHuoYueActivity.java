/*
 * Shows a paged, sortable list of people's activity counts for one chosen day and project group,
 * loaded from a server. onCreate binds views and listeners, sets today's date and the first sort
 * column, then calls getData. getData builds a GET request from the shared fields paramsdate,
 * order_type, order_sequence, pageIndex and pageSize, and its reply either replaces activeLists or
 * appends to it. Sort-header clicks, pull-to-refresh, load-more and calendar date picks each
 * change some of those fields before calling getData again. The calendar panel is expanded or
 * collapsed by animating its layout height, and isAnimating blocks the toggle until an animation
 * ends.
 */
package com.mellezo.ejianli.ui.dynamicmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.bean.GetStUserActiveLists;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * description：人员活跃度Activity 获取人员的活跃度信息
 */
public class RenYuanHuoYueActivity extends BaseActivity {
    /**
     * The four header TextViews also act as sort buttons, and onClick ties each of them to one
     * order_type value.
     */
    private TextView tv_active_count;// 近期活跃
    private TextView tv_this_month_active;// 本月活跃
    private TextView tv_all_active_count;// 累计活跃
    private TextView tv_all_reject_count;// 累计驳回

    private ScrollView sv_content;// 内容部分的ScrollView
    private XListView xlv_renyuanhuoyue;// 展示人员活跃度信息的列表
    /**
     * pageIndex is 1-based. It is set to 1 before any request that should replace the list, and
     * the reply handler in getData chooses between replacing and appending by checking whether it
     * equals 1.
     */
    private int pageIndex = 1;// 默认第一页
    private int pageSize = 20;// 分页加载的数量
    /**
     * Server-reported total row count, overwritten on every successful reply. onLoadMore compares
     * it with activeLists.size() to decide whether another page exists.
     */
    private int totalRecorder;// 总共的行数
    private RenyuanHuoYueAdapter renyuanHuoYueAdapter;// 人员活跃度Adapter
    /**
     * Backing list read by the adapter. On a first page it is replaced by the list object from the
     * parsed reply, so getData creates a new adapter each time that happens.
     */
    private List<GetStUserActiveLists.Active> activeLists = new ArrayList<>();

    /**
     * Only "1" to "4" are ever assigned in this class, one per header view.
     */
    private String order_type = "1";// 排序字段(1:近期活跃;2:本月活跃;3:累计活跃;4:累计驳回;默认为1)
    /**
     * onClick flips this between "0" and "1" on repeat clicks of the active column, and
     * selectedView resets it to "0" whenever the column changes.
     */
    private String order_sequence = "0";// 排序顺序(1和0切换,默认为0)

    /**
     * Eight-digit yyyyMMdd value sent as the date parameter. It is cut from a formatted time
     * string at characters 0-3, 5-6 and 8-9, so the string must start with a four-digit year, a
     * separator, a two-digit month, a separator and a two-digit day.
     */
    private String paramsdate;//选择的日期
    private LinearLayout ll_riqi;
    private TextView tv_selected_day;//显示选中的日期
    private TextView tv_show_calendar;//点击展开和关闭日历
    private CalendarView cv_huoyue;//日历

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: bindViews must run before bindListener and initData, since both use
        // the view fields, and initData must set paramsdate and order_type before getData sends
        // them.
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_renyuan_huoyue);
        fetchIntent();
        bindViews();
        bindListener();
        initData();
        getData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        setBaseTitle("人员活跃度");
        xlv_renyuanhuoyue.setPullLoadEnable(true);
        xlv_renyuanhuoyue.setPullRefreshEnable(true);
        //设置现在的时间显示
        String curtime = TimeTools.getCurTime();
        // The request gets the compact yyyyMMdd form, while the label shows the first eleven
        // characters of the same string, which hold the date part and the character after it.
        paramsdate = curtime.substring(0, 4) + curtime.substring(5, 7) + curtime.substring(8, 10);
        tv_selected_day.setText(curtime.substring(0, 11));
        // selectedView highlights the first column and resets order_sequence to "0", so the first
        // request asks for column 1 in sequence 0.
        selectedView(tv_active_count);
        order_type = "1";
    }

    @Override
    public void onClick(View v) {
        // The base class gets the click first. pageIndex is then reset for every id except the
        // calendar toggle, including ids this switch does not handle.
        super.onClick(v);
        // A new sort loads from page 1; load-more works its page out from the rows it holds.
        if (v.getId() != R.id.tv_show_calendar) pageIndex = 1;
        switch (v.getId()) {
            case R.id.tv_show_calendar:
                // Visibility is the open/closed state. Clicks while an open or close animation
                // is running are ignored.
                if (isAnimating) break;
                if (cv_huoyue.getVisibility() != View.VISIBLE) {
                    animateOpen(cv_huoyue);
                    // The label changes at once, while the height animation is still running, and
                    // names the action the next click will take.
                    tv_show_calendar.setText("点击收起日历");
                } else {
                    animateClose(cv_huoyue);
                    tv_show_calendar.setText("点击展开日历");
                }
                break;
            case R.id.tv_active_count:
                // A click on the column that is already active only flips order_sequence and swaps
                // its arrow icon. A click on another column makes that column active through
                // selectedView, which resets the sequence to "0". For example, two clicks on the
                // active column send sequence "1" and then "0".
                if ("1".equals(order_type)) {
                    Drawable img;
                    if ("0".equals(order_sequence)) {
                        order_sequence = "1";
                        // Sequence "1" pairs with the gaodi icon and "0" with the digao icon.
                        // selectedView also uses digao, which matches its reset to "0".
                        img = getResources().getDrawable(R.drawable.huoyue_selected_gaodi);
                    } else {
                        order_sequence = "0";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_digao);
                    }
                    // 这一步必须要做,否则不会显示.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    // Only the right drawable slot of this header changes. The other three headers
                    // keep the icons set by the last selectedView call.
                    tv_active_count.setCompoundDrawables(null, null, img, null);
                } else {
                    order_type = "1";
                    selectedView(tv_active_count);
                }
                // Every header click refetches. pageIndex was already set to 1 above, so the reply
                // replaces the whole list under the new sort.
                getData();
                break;
            case R.id.tv_this_month_active:
                // Same toggle as the first column, for order_type "2".
                if ("2".equals(order_type)) {
                    Drawable img;
                    if ("0".equals(order_sequence)) {
                        order_sequence = "1";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_gaodi);
                    } else {
                        order_sequence = "0";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_digao);
                    }
                    // 这一步必须要做,否则不会显示.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_this_month_active.setCompoundDrawables(null, null, img, null);
                } else {
                    order_type = "2";
                    selectedView(tv_this_month_active);
                }
                getData();
                break;
            case R.id.tv_all_active_count:
                // Same toggle as the first column, for order_type "3".
                if ("3".equals(order_type)) {
                    Drawable img;
                    if ("0".equals(order_sequence)) {
                        order_sequence = "1";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_gaodi);
                    } else {
                        order_sequence = "0";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_digao);
                    }
                    // 这一步必须要做,否则不会显示.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_all_active_count.setCompoundDrawables(null, null, img, null);
                } else {
                    order_type = "3";
                    selectedView(tv_all_active_count);
                }
                getData();
                break;
            case R.id.tv_all_reject_count:
                // Same toggle as the first column, for order_type "4".
                if ("4".equals(order_type)) {
                    Drawable img;
                    if ("0".equals(order_sequence)) {
                        order_sequence = "1";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_gaodi);
                    } else {
                        order_sequence = "0";
                        img = getResources().getDrawable(R.drawable.huoyue_selected_digao);
                    }
                    // 这一步必须要做,否则不会显示.
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    tv_all_reject_count.setCompoundDrawables(null, null, img, null);
                } else {
                    order_type = "4";
                    selectedView(tv_all_reject_count);
                }
                getData();
                break;
        }
    }

    // 被选中的文字的样式设置
    private void selectedView(TextView selectedview) {
        // A change of sort column always starts from sequence "0", which matches the digao icon
        // given to the selected header below.
        order_sequence = "0";
        // One drawable instance is shared by all four headers, so setting its bounds once covers
        // each of them.
        Drawable img_off = getResources().getDrawable(R.drawable.huoyue_selected_no);
        // 这一步必须要做,否则不会显示.
        img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
        tv_active_count.setCompoundDrawables(null, null, img_off, null);
        tv_this_month_active.setCompoundDrawables(null, null, img_off, null);
        tv_all_active_count.setCompoundDrawables(null, null, img_off, null);
        tv_all_reject_count.setCompoundDrawables(null, null, img_off, null);

        // All four headers are first reset to black with the neutral icon. In every call the
        // argument is one of the four, so exactly one header ends up red with the digao icon.
        tv_active_count.setTextColor(getResources().getColor(R.color.font_black));
        tv_this_month_active.setTextColor(getResources().getColor(R.color.font_black));
        tv_all_active_count.setTextColor(getResources().getColor(R.color.font_black));
        tv_all_reject_count.setTextColor(getResources().getColor(R.color.font_black));

        Drawable img = getResources().getDrawable(R.drawable.huoyue_selected_digao);
        // 这一步必须要做,否则不会显示.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        selectedview.setCompoundDrawables(null, null, img, null);
        selectedview.setTextColor(getResources().getColor(R.color.font_red));
    }

    /**
     * 设置监听
     */
    private void bindListener() {
        tv_active_count.setOnClickListener(this);
        tv_this_month_active.setOnClickListener(this);
        tv_all_active_count.setOnClickListener(this);
        tv_all_reject_count.setOnClickListener(this);

        // Pull-to-refresh reloads from page 1 and replaces the list. Load-more asks for the page
        // after the rows already held and appends it.
        xlv_renyuanhuoyue.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // When every row is already held, no request is sent. The footer is closed and
                // load-more is turned off, while pull-to-refresh stays on.
                if (activeLists.size() < totalRecorder) {
                    // The next page is derived from the rows already held and pageSize. With 40
                    // rows loaded this requests page 3.
                    pageIndex = activeLists.size() / pageSize + 1;
                    xlv_renyuanhuoyue.setPullLoadEnable(true);
                    xlv_renyuanhuoyue.setPullRefreshEnable(true);
                    getData();
                } else {
                    xlv_renyuanhuoyue.setPullLoadFinish();
                    xlv_renyuanhuoyue.setPullLoadEnable(false);
                    xlv_renyuanhuoyue.setPullRefreshEnable(true);
                }
            }
        });
        tv_show_calendar.setOnClickListener(this);
        // Picking a day rebuilds paramsdate and the shown date from the chosen Date, then reloads
        // page 1 with the current sort kept.
        cv_huoyue.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateUnselected(Date d) {
            }

            @Override
            public void onDateSelected(Date date) {
                UtilLog.e("" + date.getTime());
                // Date.getTime() is in milliseconds, so dividing by 1000 hands parseTime whole
                // seconds as a decimal string.
                String time = TimeTools.parseTime("" + date.getTime() / 1000);
                paramsdate = time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10);
                tv_selected_day.setText(TimeTools.parseTime("" + date.getTime() / 1000).substring(0, 11));
                pageIndex = 1;
                getData();
            }
        });
        // Each month change starts a GetCalendarsOfMonthTask for the month now shown.
        cv_huoyue.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
            }

            @Override
            public void onChangedToNextMonth(Date dateOfMonth) {
                new GetCalendarsOfMonthTask(dateOfMonth).execute();
            }
        });

        // Runs once during setup for the month that contains the current time.
        new GetCalendarsOfMonthTask(Calendar.getInstance().getTime())
                .execute();
    }

    /**
     * 获取人员活跃度信息
     */
    private void getData() {
        // 获取标识
        String token = SpUtils.getInstance(context).get("token", null);
        //项目分组ID
        String project_group_id = SpUtils.getInstance(context).get(
                "project_group_id", null);
        // Both stored values above are read on every call, so a changed token or group takes
        // effect on the next request.
        String url = ConstantUtils.getStUserActiveLists;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token goes into the Authorization header exactly as saved, and the group id
        // goes into the query string.
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        //格式为yyyyMMdd
        params.addQueryStringParameter("date", paramsdate);
        params.addQueryStringParameter("order_type", order_type);
        params.addQueryStringParameter("order_sequence", order_sequence);
        params.addQueryStringParameter("pageIndex", "" + pageIndex);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        UtilLog.e(project_group_id+"--"+paramsdate+"--"+order_type+"--"+order_sequence);
        // Each request creates its own progress dialog, and both callbacks dismiss that same
        // dialog instance.
        final Dialog dialog = Util.createProgressDialog(context, "正在请求");
        Util.showDialog(dialog, context);
        // The reply handlers read pageIndex, activeLists and the adapter at the time the reply
        // arrives, not the values current when this request was sent.
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the list keeps its current rows. Both pull indicators are stopped
                // before loadNonet is called.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                xlv_renyuanhuoyue.stopRefresh();
                xlv_renyuanhuoyue.stopLoadMore();
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Dismissing and stopping the indicators before parsing means a JSONException
                // still leaves the screen usable. In that case page 1 is cleared and a toast shown.
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
                xlv_renyuanhuoyue.stopRefresh();
                xlv_renyuanhuoyue.stopLoadMore();
                try {
                    // The reply is a JSON object whose errcode and msg are both read as strings.
                    // When errcode is "200", msg holds the payload JSON. getString throws if
                    // either key is absent, and that case goes to the catch below.
                    JSONObject json = new JSONObject(responseInfo.result);
                    String str = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (str.equals("200")) {
                        GetStUserActiveLists getStUserActiveLists = JsonUtils.ToGson(msg, GetStUserActiveLists.class);
                        // totalRecorder is updated before the rows are checked, so even an empty
                        // page refreshes the total that onLoadMore compares against.
                        totalRecorder = getStUserActiveLists.totalRecorder;
                        if (getStUserActiveLists.activeLists != null && getStUserActiveLists.activeLists.size() > 0) {
                            // Page 1 swaps in the reply's own list and sets a fresh adapter. Later
                            // pages append and notify the existing adapter, whose getCount reads
                            // the grown list.
                            if (pageIndex == 1) {
                                activeLists = getStUserActiveLists.activeLists;
                                renyuanHuoYueAdapter = new RenyuanHuoYueAdapter();
                                xlv_renyuanhuoyue.setAdapter(renyuanHuoYueAdapter);
                            } else {
                                // Example: with 20 rows held, a page 2 reply of 20 rows makes
                                // activeLists hold 40, and the next load-more asks for page 3.
                                activeLists.addAll(getStUserActiveLists.activeLists);
                                renyuanHuoYueAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty first page clears the list so old rows from a previous date
                            // or sort disappear. An empty later page only shows a toast.
                            if (pageIndex == 1) {
                                activeLists.clear();
                                renyuanHuoYueAdapter = new RenyuanHuoYueAdapter();
                                xlv_renyuanhuoyue.setAdapter(renyuanHuoYueAdapter);
                            } else {
                                ToastUtils.shortgmsg(context, "没有更多数据了");
                            }
                        }
                    } else {
                        // Non-200 codes follow the same split: page 1 is emptied, while later
                        // pages keep their rows and toast the server's msg text.
                        if (pageIndex == 1) {
                            activeLists.clear();
                            renyuanHuoYueAdapter = new RenyuanHuoYueAdapter();
                            xlv_renyuanhuoyue.setAdapter(renyuanHuoYueAdapter);
                        } else {
                            ToastUtils.shortgmsg(context, msg);
                        }
                    }
                } catch (JSONException e) {
                    // After a parse failure on page 1 the list is emptied. On later pages the rows
                    // already shown stay, and the toast appears in both cases.
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        activeLists.clear();
                        renyuanHuoYueAdapter = new RenyuanHuoYueAdapter();
                        xlv_renyuanhuoyue.setAdapter(renyuanHuoYueAdapter);
                    }
                    ToastUtils.shortgmsg(context, "数据解析失败");
                }
            }
        });
    }

    /**
     * 人员活跃度Adapter
     */
    private class RenyuanHuoYueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's activeLists field on each call instead of keeping a copy, so an
            // adapter created after a page-1 swap sees the new list.
            return activeLists.size();
        }

        @Override
        public Object getItem(int position) {
            return activeLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and nothing in this class reads item ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_renyuan_huoyue, null);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_active_count = (TextView) convertView
                        .findViewById(R.id.tv_active_count);
                holder.tv_this_month_active = (TextView) convertView
                        .findViewById(R.id.tv_this_month_active);
                holder.tv_all_active_count = (TextView) convertView
                        .findViewById(R.id.tv_all_active_count);
                holder.tv_all_reject_count = (TextView) convertView
                        .findViewById(R.id.tv_all_reject_count);
                holder.ll_content = (LinearLayout) convertView
                        .findViewById(R.id.ll_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_name.setText(activeLists.get(position).name);
            holder.tv_active_count.setText(activeLists.get(position).active_count);
            holder.tv_this_month_active.setText(activeLists.get(position).this_month_active);
            holder.tv_all_active_count.setText(activeLists.get(position).all_active_count);
            holder.tv_all_reject_count.setText(activeLists.get(position).all_reject_count);
            // Even positions get white and odd positions get gray. Both branches set a colour, so
            // a recycled row never keeps the previous row's background.
            if (position % 2 == 0) {
                holder.ll_content.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.ll_content.setBackgroundColor((getResources()
                        .getColor(R.color.bg_gray_week)));
            }
            return convertView;
        }
    }

    /**
     * Caches the six views of one inflated item row. It is stored as the row's tag and read back
     * in getView.
     */
    static class ViewHolder {
        public TextView tv_name;
        public TextView tv_active_count;
        public TextView tv_this_month_active;
        public TextView tv_all_active_count;
        public TextView tv_all_reject_count;
        public LinearLayout ll_content;
    }

    /**
     * 绑定控件
     */
    private void bindViews() {
        tv_active_count = (TextView) findViewById(R.id.tv_active_count);
        tv_this_month_active = (TextView) findViewById(R.id.tv_this_month_active);
        tv_all_active_count = (TextView) findViewById(R.id.tv_all_active_count);
        tv_all_reject_count = (TextView) findViewById(R.id.tv_all_reject_count);

        sv_content = (ScrollView) findViewById(R.id.sv_content);
        xlv_renyuanhuoyue = (XListView) findViewById(R.id.xlv_renyuanhuoyue);
        ll_riqi = (LinearLayout) findViewById(R.id.ll_riqi);
        tv_selected_day = (TextView) findViewById(R.id.tv_selected_day);
        tv_show_calendar = (TextView) findViewById(R.id.tv_show_calendar);
        cv_huoyue = (CalendarView) findViewById(R.id.cv_huoyue);
        cv_huoyue.setScrollView(sv_content);
    }

    private void fetchIntent() {

    }


    /**
     * Builds two lists of Calendar values in the given month, with 15 and 21 entries. Each entry
     * is set to midnight on a day drawn from 1 to 30.
     */
    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();

        int yearI = Integer.parseInt(year);
        // The month arrives 1-based, since doInBackground adds 1, while Calendar months are
        // 0-based, so 1 is subtracted back.
        int monthI = Integer.parseInt(month) - 1;
        List<Calendar> feeds = new ArrayList<Calendar>();
        // 生成若干随机日期
        for (int i = 0; i < 15; i++) {
            // nextInt(30) + 1 yields a day from 1 to 30, and separate draws can repeat the same
            // day.
            int day = new Random().nextInt(30) + 1;
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        data.add(feeds);

        List<Calendar> calendars = new ArrayList<Calendar>();
        // 生成若干随机日期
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
     * AsyncTask that computes the lists for the month containing dateOfMonth. doInBackground runs
     * off the main thread, and onPostExecute then runs on the main thread.
     */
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
            // Year and month are turned into strings here and parsed back to ints in
            // getCalendarsOfMonth.
            calsList = getCalendarsOfMonth(cal.get(Calendar.YEAR)
                    + "", (cal.get(Calendar.MONTH) + 1) + "");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // calsList is read only after doInBackground has returned, because AsyncTask calls
            // onPostExecute after it.
            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }
    }

    /**
     * 产生一个从自身上方移动到原位置的平移动画
     */
    public static TranslateAnimation moveToViewLocation() {
        // X stays fixed while Y goes from one full view height above to 0 over 500 ms, so the view
        // slides down into its own place.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(500);
        return mHiddenAction;
    }

    //动画进行中的标志位
    boolean isAnimating = false;
    //日历收起前的高度
    private int oldheight = 0;

    /**
     * 从上往下展开 Expand an animation when you open.
     */
    private void animateOpen(LinearLayout view) {
        // The view is made visible before the animation starts, so the growing height is drawn
        // from the first frame.
        view.setVisibility(View.VISIBLE);
        isAnimating = true;
        // Example: if the panel was 600 px tall when last closed, opening animates its layout
        // height from 0 to 600.
        ValueAnimator animator = createDropAnimator(view, 0, oldheight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * 从下往上合上 Expand the animation on closing.
     */
    private void animateClose(LinearLayout view) {
        isAnimating = true;
        // The on-screen height is read before anything changes and stored for the next open.
        int origHeight = view.getHeight();
        oldheight = origHeight;
        ValueAnimator animator = createDropAnimator(view, origHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only once the height has reached 0, so the whole collapse stays
                // visible. The layout height then stays 0 until the next open animates it.
                view.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Set the animation with different ending point.
     *
     * @param view  The view will perform as animation.
     * @param start The beginning point of this animation.
     * @param end   The end point of this animation.
     * @return The animator generate from this method.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {

        // ofInt steps through whole pixel heights from start to end over the default duration,
        // since none is set. Each frame writes the value into the view's layout params and
        // reassigns them, so a new layout pass runs.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

}
