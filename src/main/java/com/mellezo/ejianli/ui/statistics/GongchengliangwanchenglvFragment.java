/*
 * Shows one of three project statistics views, chosen by the "currentIndex" argument. Mode "0"
 * lists each item's quantities as a pair of bars, mode "1" draws a bar chart of disqualification
 * counts whose bars open a detail list, and mode "2" draws a completed/uncompleted pie for the
 * project group. initView binds the views, and initData sets up the layout and listeners for the
 * mode. getData sends a GET request whose "msg" payload parse turns into chart data. The time
 * range, unit project and construction unit filters live in times, project_id and tv_shigong; they
 * are set through a date popup and selector screens handled in onActivityResult, and read by
 * getData and the bar-click handler.
 */
package com.mellezo.ejianli.ui.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.adapter.BaseListAdapter;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.StringUtil;
import com.mellezo.ejianli.utils.TimeUtil;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.MyListView;
import com.mellezo.ejianli.view.TimePickerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GongchengliangwanchenglvFragment extends BaseFragment {


    /**
     * Values of currentIndex. Each one decides the request URL, which query filters are sent, how
     * parse reads the reply and which views initData hides.
     */
    private static final String GONGCHENG = "0";
    private static final String BUHEGE = "1";
    private static final String DANWEIGONGCHENG = "2";

    private LinearLayout ll_fragment_title, ll_fu, ll_shigongdanwei, ll_danwei;
    private MyListView lv_hv;
    private LiangHistogramView hv;
    private Button btn_confirm;
    private TextView tv_start, tv_end, tv_danwei, tv_shigong;
    private PieCharView pcv;
    private ImageView iv_danwei, iv_shigongdanwei, iv_delete_time;
    /**
     * Rows of the mode "0" list, handed to MyAdapter.
     */
    private List<StatisticsFragment.getStPerOfProject.percentageList> percentageLists = new ArrayList<>();
    /**
     * token is sent as the authorization header; currentIndex holds one of the three mode
     * constants.
     */
    private String token, currentIndex;
    /**
     * Request codes for the unit-project selector (100) and the construction-unit selector (200);
     * a result is applied only when the selector returns ResultCode 300.
     */
    private int RequestCode_D = 100, RequestCode_S = 200;
    private int ResultCode = 300;
    private String selector_position_danwei;//选择过的位置,用于单位工程
    private String selector_position_shigong;//施工单位
    /**
     * Selected unit project; when it is empty or null, getData sends no project_id, so all
     * projects are counted.
     */
    private String project_id;
    private StatisticsFragment.getStPerOfProject getStPerOfProject;
    private StatisticsFragment.getStDisOfProject getStDisOfProject;
    private MyAdapter myAdapter;
    private String project_group_id;
    /**
     * Date last reported by the picker; null means the picker was not moved, so setTime falls back
     * to today.
     */
    private String newTime;
    /**
     * Time bounds as strings: index 0 is the start, index 1 the end, and "0" marks an unset bound
     * that is left out of requests.
     */
    private ArrayList<String> times = new ArrayList<>();
    private View view2;
    View view = null;

    @Override
    public View initView() {
        // fetchIntent runs before anything else so that currentIndex, token and project_group_id
        // are ready when initData and getData read them.
        fetchIntent();
        view = createViewLoad(R.layout.fragment_gongchengliang_wanchenglv, R.id.ll_fragment_title, R.id.sv_content);
        view2=view.findViewById(R.id.view2);
        ll_fragment_title = (LinearLayout) view.findViewById(R.id.ll_fragment_title);
        ll_shigongdanwei = (LinearLayout) view.findViewById(R.id.ll_shigongdanwei);
        ll_danwei = (LinearLayout) view.findViewById(R.id.ll_danwei);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        hv = (LiangHistogramView) view.findViewById(R.id.hv);
        lv_hv = (MyListView) view.findViewById(R.id.lv_hv);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        tv_danwei = (TextView) view.findViewById(R.id.tv_danwei);
        tv_shigong = (TextView) view.findViewById(R.id.tv_shigong);
        pcv = (PieCharView) view.findViewById(R.id.pcv);
        iv_danwei = (ImageView) view.findViewById(R.id.iv_danwei);
        iv_shigongdanwei = (ImageView) view.findViewById(R.id.iv_shigongdanwei);
        iv_delete_time = (ImageView) view.findViewById(R.id.iv_delete_time);
        return view;
    }

    @Override
    public void onReloadClick() {
        // Retrying from an error state repeats the request with the current filters.
        super.onReloadClick();
        getData();
    }

    @Override
    public void initData() {
        // Shows the content area at once; modes "0" and "1" fetch only when confirm is pressed.
        loadSuccess();
        // initData also runs after every selector result, so an existing adapter is replaced by
        // one over an empty list to drop rows from the old filter.
        if (myAdapter!=null){
            percentageLists.clear();
            myAdapter=new MyAdapter(context,percentageLists);
            lv_hv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
        switch (currentIndex) {
            case GONGCHENG:
                ll_shigongdanwei.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                break;
            case BUHEGE:
                // Mode "1" empties its histogram the same way.
                List<HistogramData> item = new ArrayList<>();
                hv.upData(item);
                break;
            case DANWEIGONGCHENG:
                // Mode "2" has no filters: confirm and the filter title are hidden and the data is
                // fetched right away.
                btn_confirm.setVisibility(View.GONE);
                ll_fragment_title.setVisibility(View.GONE);
                getData();
                break;
        }
        // Appends unset "0" markers; only indexes 0 and 1 are ever read, as start and end.
        times.add("0");
        times.add("0");
        times.add("0");
        bindListener();

        // The mode is passed to the histogram view as a number, so currentIndex must hold one of
        // the numeric constants.
        hv.setType(Integer.parseInt(currentIndex));
    }

    private void getData() {
        final HttpUtils httpUtils = new HttpUtils();
        String url = null;
        RequestParams params = new RequestParams();
        params.addHeader("authorization", token);
        // Mode "2" covers the whole group, so project_id is never sent for it; an empty project_id
        // (after the filter is cleared) means all projects.
        if (!currentIndex.equals(DANWEIGONGCHENG) && !StringUtil.isNullOrEmpty(project_id))
            params.addQueryStringParameter("project_id", project_id);
        switch (currentIndex) {
            case GONGCHENG:
                url = ConstantUtils.getStPerOfProject;
                // Unset bounds are left out, so picking only a start time gives an open-ended
                // range.
                if (!times.get(0).equals("0")) {
                    params.addQueryStringParameter("start_time", times.get(0));
                }
                if (!times.get(1).equals("0")) {
                    params.addQueryStringParameter("end_time", times.get(1));
                }
                break;
            case BUHEGE:
                url = ConstantUtils.getStDisOfProject;
                if (!times.get(0).equals("0")) {
                    params.addQueryStringParameter("start_time", times.get(0));
                }
                if (!times.get(1).equals("0")) {
                    params.addQueryStringParameter("end_time", times.get(1));
                }
                // The construction-unit filter is sent by its displayed name; empty text means no
                // filter.
                if (!StringUtil.isNullOrEmpty(tv_shigong.getText().toString())) {
                    params.addQueryStringParameter("unit_name", tv_shigong.getText().toString());
                }
                break;
            case DANWEIGONGCHENG:
                url = ConstantUtils.getStPerOfProjectGroup;
                break;
            default:
                // An unknown mode sends no request and shows no loading state.
                return;
        }
        // Every mode carries the group id read in fetchIntent.
        params.addQueryStringParameter("project_group_id", project_group_id);
        // The loading state stays until the callback replaces it with success, no data or no
        // network.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();

                UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // The reply wraps the payload as JSON text in "msg". Only errcode "200" with a
                    // non-empty msg reaches parse; every other reply, including malformed JSON or
                    // a missing field, shows the no-data state.
                    if (errcode.equals("200")) {
                        if (!StringUtil.isNullOrEmpty(msg)) {
                            parse(msg);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNoData();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure shows the no-network state, from which onReloadClick
                // retries.
                loadNonet();
            }
        });
    }

    /**
     * Converts the msg payload with the bean class of the current mode. It is called only from a
     * successful getData reply, so currentIndex matches the request that was sent.
     */
    private void parse(String msg) {
        PieCharData pieCharData;
        switch (currentIndex) {
            case GONGCHENG:
                getStPerOfProject = JsonUtils.ToGson(msg, StatisticsFragment.getStPerOfProject.class);
                if (getStPerOfProject.percentageLists != null && getStPerOfProject.percentageLists.size() > 0) {
                    lv_hv.setVisibility(View.VISIBLE);
                    // The list is replaced by reference and a fresh adapter is built, so rows from
                    // an earlier reply do not linger.
                    percentageLists = getStPerOfProject.percentageLists;
                    myAdapter = new MyAdapter(context, percentageLists);
                    lv_hv.setAdapter(myAdapter);
                } else {
                    loadNoData();
                }
                break;
            case BUHEGE:
                final List<HistogramData> items = new ArrayList<>();
                getStDisOfProject = JsonUtils.ToGson(msg, StatisticsFragment.getStDisOfProject.class);
                UtilLog.e("TAG", "getStDisOfProject" + getStDisOfProject.toString());
                if (getStDisOfProject.disqualifications != null && getStDisOfProject.disqualifications.size() > 0) {
                    hv.setVisibility(View.VISIBLE);
                    for (StatisticsFragment.getStDisOfProject.disqualification data : getStDisOfProject.disqualifications) {
                        // One bar per disqualification: the value and label are the count, yValue
                        // holds the alias and content holds the sequence, both read back on click.
                        // Example: count 4 gives a bar of height 4 labelled "4".
                        items.add(new HistogramData(data.count, data.count + "", "", data.alias + "", true, data.sequence));
                    }
                    UtilLog.e("TAG", "items=" + items.toString());
                    hv.setRectColor(getResources().getColor(R.color.bg_red));
                    hv.upData(items);
                    // A click opens the unqualified list with the same time and construction-unit
                    // filters as the request, plus the clicked bar's sequence and its alias as the
                    // title; items is final so the listener reads the list built in this call.
                    hv.setOnItemClickListener(new LiangHistogramView.OnItemClickListener() {
                        @Override
                        public void onItem(int index) {
                            Intent intent = new Intent(context, StatisticsUnqualifiedList.class);
                            intent.putExtra("project_id", project_id);
                            if (!(times.get(0).equals("0"))) {
                                intent.putExtra("start_time", times.get(0));
                            }
                            if (!(times.get(1).equals("0"))) {
                                intent.putExtra("end_time", times.get(1));
                            }
                            if (!StringUtil.isNullOrEmpty(tv_shigong.getText().toString()))
                                intent.putExtra("unit_name", tv_shigong.getText().toString());
                            intent.putExtra("sequence", items.get(index).content);
                            intent.putExtra("title", items.get(index).yValue);
                            startActivity(intent);
                        }
                    });
                } else {
                    // With no disqualifications the chart is hidden instead of showing the no-data
                    // state.
                    hv.setVisibility(View.GONE);
                }

                break;
            case DANWEIGONGCHENG:
                List<PieCharData> pieCharDatas = new ArrayList<>();
                StatisticsFragment.getStPerOfProjectGroup getStPerOfProjectGroup = JsonUtils.ToGson(msg, StatisticsFragment.getStPerOfProjectGroup.class);
                // A null bean leaves the pie unchanged.
                if (getStPerOfProjectGroup != null) {
                    pcv.setVisibility(View.VISIBLE);
                    // Two slices that sum to 100, so percentage is taken on a 0–100 scale: for
                    // example, 37.5 gives 37.5 completed and 62.5 uncompleted.
                    pieCharData = new PieCharData(0xffffb239, getStPerOfProjectGroup.percentage, "已完成");
                    pieCharDatas.add(pieCharData);
                    pieCharData = new PieCharData(0xff326765, (100 - getStPerOfProjectGroup.percentage), "未完成");
                    pieCharDatas.add(pieCharData);
                    pcv.upData(pieCharDatas);
                }

                break;
        }
    }

    private void bindListener() {
        // The fragment itself is the listener for every control; onClick routes by view id.
        btn_confirm.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        ll_danwei.setOnClickListener(this);
        ll_shigongdanwei.setOnClickListener(this);
        iv_danwei.setOnClickListener(this);
        iv_shigongdanwei.setOnClickListener(this);
        iv_delete_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The DetailsActivity intent is built up front but used only by the two selector branches,
        // with position 2 for unit projects and 3 for construction units.
        Intent intent = new Intent(context, DetailsActivity.class);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                getData();
                break;

            case R.id.tv_start:
                showTimePicker((TextView) v, 0);
                break;
            case R.id.tv_end:
                showTimePicker((TextView) v, 1);
                break;
            case R.id.iv_delete_time:
                // Resets both bounds and their labels; no request is sent until confirm is
                // pressed.
                times.set(0, "0");
                times.set(1, "0");
                tv_start.setText("选择开始时间");
                tv_end.setText("选择结束时间");
                break;
            case R.id.ll_danwei:
                UtilLog.e("TAG", "ll_damwei");
                intent.putExtra("position", 2);
                // The previous selection is passed back to the selector along with its title.
                intent.putExtra("selector_position", selector_position_danwei);
                intent.putExtra("title", "选择单位工程");
                startActivityForResult(intent, RequestCode_D);
                break;
            case R.id.iv_danwei:
                // Clearing the unit project also clears the construction unit, whose selector is
                // filtered by project_id; project_id becomes empty so getData sends none.
                project_id = "";
                selector_position_danwei = "";
                tv_danwei.setText("全部");
                iv_danwei.setVisibility(View.GONE);
                selector_position_shigong = null;
                tv_shigong.setText("");
                iv_shigongdanwei.setVisibility(View.GONE);

                break;

            case R.id.ll_shigongdanwei:
                UtilLog.e("TAG", "ll_shigongdanwei");
                intent.putExtra("position", 3);
                intent.putExtra("selector_position", selector_position_shigong);
                // Construction units are limited to the selected project only when one is set.
                if (!TextUtils.isEmpty(project_id)) {
                    intent.putExtra("project_id", project_id);
                }
                intent.putExtra("title", "选择施工单位");
                startActivityForResult(intent, RequestCode_S);
                break;

            case R.id.iv_shigongdanwei:
                // Clears only the construction-unit filter; the unit project stays.
                selector_position_shigong = "";
                tv_shigong.setText("");
                iv_shigongdanwei.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are applied only with ResultCode 300, and data is then read directly, so a
        // selector must return an Intent along with that code.
        if (resultCode == ResultCode && requestCode == RequestCode_D) {//单位
            selector_position_danwei = data.getStringExtra("selector_position");
            project_id = data.getStringExtra("project_id");
            tv_danwei.setText(data.getStringExtra("name"));
            // A new unit project drops the construction unit chosen for the old one.
            selector_position_shigong = null;
            tv_shigong.setText("");
            iv_danwei.setVisibility(View.VISIBLE);
            iv_shigongdanwei.setVisibility(View.GONE);
            // initData clears the old chart; mode "2" refetches at once, while the other modes
            // wait for confirm.
            initData();
        } else if (resultCode == ResultCode && requestCode == RequestCode_S) {//施工
            selector_position_shigong = data.getStringExtra("selector_position");
            tv_shigong.setText(data.getStringExtra("name"));
            iv_shigongdanwei.setVisibility(View.VISIBLE);
            initData();
        }
    }

    private void fetchIntent() {
        // Token and group id come from shared preferences, null if never stored; currentIndex
        // comes from the fragment arguments, which must be set.
        token = SpUtils.getInstance(context).getString("token", null);
        currentIndex = getArguments().getString("currentIndex");
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
    }


    /**
     * Stores the picked date in times[setTime] (0 start, 1 end) and shows it in textView as
     * BAR_YMD. If the other bound is unset, the date is taken as it is. Otherwise it is kept only
     * if start < end, with both parsed as long. Example: with the start stored as 200, picking an
     * end of 100 writes 100, the check fails, the old end is restored and a toast is shown. Equal
     * dates are rejected too.
     */
    private void setTime(TextView textView, int setTime) {
        //如果获得的newTime为空,初始化时间
        if (newTime != null) {
            //另一端时间未选择时直接生效
            if (setTime == 0 && times.get(1).equals("0") || setTime == 1 && times.get(0).equals("0")) {
                // Filling a one-element subList writes newTime into slot setTime only.
                List<String> subList = times.subList(setTime, setTime + 1);
                Collections.fill(subList, newTime);
                textView.setText(TimeUtil.parseTime(times.get(setTime), TimeUtil.BAR_YMD));
            } else {
                List<String> subList = times.subList(setTime, setTime + 1);
                // The old value is kept so it can be restored when the range check fails.
                String oldTime = times.get(setTime);
                Collections.fill(subList, newTime);
                //开始时间必须小于结束时间
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(times.get(setTime), TimeUtil.BAR_YMD));
                } else {
                    times.set(setTime, oldTime);
                    ToastUtils.shortgmsg(context, "开始时间必须小于结束时间");
                }
            }
        } else {
            //newTime==空,初始化当前时间
            newTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD), TimeUtil.ZI_YMD);
            //另一端时间未选择时直接生效
            if (setTime == 0 && times.get(1).equals("0") || setTime == 1 && times.get(0).equals("0")) {
                List<String> subList = times.subList(setTime, setTime + 1);
                Collections.fill(subList, newTime);
                textView.setText(TimeUtil.parseTime(times.get(setTime), TimeUtil.BAR_YMD));
            } else {
                List<String> subList = times.subList(setTime, setTime + 1);
                String oldTime = times.get(setTime);
                Collections.fill(subList, newTime);
                //开始时间必须小于结束时间
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(times.get(setTime), TimeUtil.BAR_YMD));
                } else {
                    times.set(setTime, oldTime);
                    ToastUtils.shortgmsg(context, "开始时间必须小于结束时间");
                }
            }
        }
        // Reset so that the next submit without scrolling defaults to today again.
        newTime = null;
    }

    /**
     * Bottom popup for one bound: every picker change updates newTime, submit applies it through
     * setTime, cancel closes without applying, and clear unsets the bound.
     */
    private void showTimePicker(final TextView textView, final int setTime) {
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker_add_schedule, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        tpv_base.setPickerType(2);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Each scroll stores the parsed date, so the last position before submit wins.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(textView, setTime);
                pw_timepicker.dismiss();
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_timepicker.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unsets only this bound, marking it "0" again.
                textView.setText("请选择时间");
                times.set(setTime, "0");
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open and restored in onDismiss, which runs
        // however the popup closes.
        Util.setScreenAlpha(activity, 0.7f);
        pw_timepicker.setContentView(view);
        // A background drawable together with outside-touchable lets a tap outside dismiss the
        // popup.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(textView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(activity, 1.0f);
            }
        });
    }

    class getStPerOfProject {
        class percentageList {
            float percentage;
            String examine;
            float gross;

            String result;
        }

        List<StatisticsFragment.getStPerOfProject.percentageList> percentageLists;
    }


    class getStDisOfProject {
        class disqualification {
            String sequence;
            String examine;
            String alias;
            int count;
            int rowno;
            int scene_template_info_id;

        }

        List<StatisticsFragment.getStDisOfProject.disqualification> disqualifications;
    }

    class getStPerOfProjectGroup {
        float percentage;
    }

    /**
     * Cached views of one item_gongchengliang row.
     */
    class ViewHolder {
        TextView tv_name;
        LiangHistogramView hv;
    }

    /**
     * One row per percentageList entry: the examine name above a two-bar histogram.
     */
    class MyAdapter extends BaseListAdapter<StatisticsFragment.getStPerOfProject.percentageList> {

        ViewHolder viewHolder = null;

        public MyAdapter(Context context, List<StatisticsFragment.getStPerOfProject.percentageList> list) {
            super(context, list);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            List<HistogramData> items = new ArrayList<>();
            // Inflates only for a new row; a recycled row reuses the holder stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_gongchengliang, null);
                viewHolder.hv = (LiangHistogramView) convertView.findViewById(R.id.hv);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            StatisticsFragment.getStPerOfProject.percentageList percentageList = (StatisticsFragment.getStPerOfProject.percentageList) getItem(position);
            final float per = percentageList.gross * percentageList.percentage / 100;
            viewHolder.tv_name.setText(percentageList.examine);
            // The first bar is the gross total and the second the completed result, both labelled
            // with the percentage. Example: gross 200, result "150", percentage 75 gives bars of
            // 200 and 150, each labelled "75.0".
            items.add(new HistogramData(percentageList.gross, "" + percentageList.gross, percentageList.percentage + "", "", false));
            // A null result draws a zero bar labelled "0".
            if (percentageList.result!=null)
            items.add(new HistogramData(Float.parseFloat(percentageList.result + ""), percentageList.result, percentageList.percentage + "", "", false));
            else items.add(new HistogramData(Float.parseFloat("0" + ""), "0", percentageList.percentage + "", "", false));

            viewHolder.hv.setRectColor(getResources().getColor(R.color.bg_red));
            viewHolder.hv.upData(items);
            return convertView;
        }
    }
}
