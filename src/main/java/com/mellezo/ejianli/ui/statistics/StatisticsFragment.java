/*
 * Shows one of three statistics screens, picked by the "currentIndex" argument: per-inspection
 * completion bars in a list, a bar chart of failed checks, or a completion pie for the project
 * group. initView binds the widgets and reads the token, mode and project group. initData then
 * sets up the layout and listeners for that mode. The filters are the unit project, the
 * construction unit and the start and end times. They live in fields and the times list, change
 * through DetailsActivity results and a time-picker popup, and are read by getData when it builds
 * the GET request. The "msg" JSON of a successful reply goes to parse, which fills the view for
 * the current mode.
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
import android.view.WindowManager;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsFragment extends BaseFragment {

    //定义底部跟随的View
    private View view2;
    private LinearLayout ll_fragment_title;
    private LinearLayout ll_shigongdanwei;
    private LinearLayout ll_danwei;
    private TextView tv_start;
    private TextView tv_end;
    private HistogramView hv;
    private Button btn_confirm;
    private PieCharView pcv;
    //单位工程
    private static final String GONGCHENG = "0";
    //不合格点施工单位排名
    private static final String BUHEGE = "1";
    //单位工程完成情况
    private static final String DANWEIGONGCHENG = "2";
    /**
     * Mode code from the fragment arguments: "0", "1" or "2", matching the three constants above.
     * It picks the layout, the endpoint and the parser, and is parsed as an int for the histogram
     * type.
     */
    private String currentIndex;
    private TextView tv_danwei;
    private TextView tv_shigong;
    private ImageView iv_danwei;
    private ImageView iv_shigongdanwei;
    private MyListView lv_hv;
    /**
     * Rows for the list adapter. parse replaces this reference with the parsed list, and initData
     * clears whichever list it points to at that moment.
     */
    private List<getStPerOfProject.percentageList>
            percentageLists = new ArrayList<>();
    private MyAdapter myAdapter;
    private String token;
    /**
     * Request codes for the two DetailsActivity pickers. ResultCode is the result code a picker
     * must return for its data to be taken.
     */
    private int RequestCode_D = 100;
    private int RequestCode_S = 200;
    private int ResultCode = 300;
    /**
     * Sent back to DetailsActivity as "selector_position" so a picker can mark the current choice;
     * empty or null after a clear.
     */
    private String selector_position_danwei;
    private String selector_position_shigong;
    /**
     * Unit project chosen in the first picker. It is sent as a filter and passed to the
     * construction-unit picker; empty means all projects.
     */
    private String project_id;
    private String project_group_id;
    private getStPerOfProject getStPerOfProject;
    private getStDisOfProject getStDisOfProject;
    private ImageView iv_delete_time;
    /**
     * Start and end time at indexes 0 and 1, as numeric strings. "0" means no bound is set, and
     * both requests and the drill-down then skip that parameter.
     */
    private ArrayList<String> times = new ArrayList<>();
    /**
     * Time last reported by the picker wheel, consumed and reset by setTime; null means the wheel
     * was not moved.
     */
    private String newTime;

    @Override
    public View initView() {
        // Must run before the rest of setup, because initData and getData read currentIndex and
        // the token it stores.
        fetchIntent();
        //默认传入的布局
        View
                view = createViewLoad(R.layout.fragment_statistics, R.id.ll_fragment_title, R.id
                .sv_content);
        //给底部跟随的View赋值
        view2 = view.findViewById(R.id.view2);
        ll_fragment_title = (LinearLayout) view.findViewById(R.id.ll_fragment_title);
        ll_shigongdanwei = (LinearLayout) view.findViewById(R.id.ll_shigongdanwei);
        ll_danwei = (LinearLayout) view.findViewById(R.id.ll_danwei);
        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);
        hv = (HistogramView) view.findViewById(R.id.hv);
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
        super.onReloadClick();
        // Reload repeats the request for the current mode with the filters currently on screen.
        getData();
    }

    @Override
    public void initData() {
        // The screen starts in the loaded state; only getData switches it to loading.
        loadSuccess();
        // On a rerun after a picker result, empty the list and attach a fresh adapter so old rows
        // vanish before new data arrives. The first run skips this, since parse creates the first
        // adapter.
        if (myAdapter != null) {
            percentageLists.clear();
            myAdapter = new MyAdapter(context, percentageLists);
            lv_hv.setAdapter(myAdapter);
            myAdapter.notifyDataSetChanged();
        }
        // Unit-project mode hides the construction-unit filter. Pie mode needs no filters, so it
        // hides the button and filter bar and loads at once. The failed-check chart starts empty.
        // Modes "0" and "1" load only when confirm is pressed.
        switch (currentIndex) {
            case GONGCHENG:
                ll_shigongdanwei.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                break;
            case DANWEIGONGCHENG:
                btn_confirm.setVisibility(View.GONE);
                ll_fragment_title.setVisibility(View.GONE);
                getData();
                break;
            case BUHEGE:
                List<HistogramData> items = new ArrayList<>();
                hv.upData(items);
                break;
        }
        // Seeds the time slots with "0" (unset); setTime and the request code read only slots 0
        // and 1.
        times.add("0");
        times.add("0");
        times.add("0");
        bindListener();
        // Mode "0", "1" or "2" becomes 0, 1 or 2 for the chart.
        hv.setType(Integer.parseInt(currentIndex));
    }

    @Override
    public void onClick(View v) {
        // Built on every click but only sent by the two picker cases; position 2 or 3 tells
        // DetailsActivity which list to show.
        Intent intent = new Intent(context, DetailsActivity.class);
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirm:
                getData();
                break;
            case R.id.tv_start:
                showTimePicker(tv_start, 0);
                break;
            case R.id.tv_end:
                showTimePicker(tv_end, 1);
                break;
            case R.id.iv_delete_time:
                // Resets both bounds to unset, so getData and the drill-down then send no time
                // filter.
                times.set(0, "0");
                times.set(1, "0");
                tv_start.setText("选择开始时间");
                tv_end.setText("选择结束时间");
                break;
            case R.id.ll_danwei:
                UtilLog.e("TAG", "ll_damwei");
                intent.putExtra("position", 2);
                intent.putExtra("selector_position", selector_position_danwei);
                intent.putExtra("title", "选择单位工程");
                startActivityForResult(intent, RequestCode_D);
                break;
            case R.id.iv_danwei:
                // Clearing the unit project also clears the construction unit, because that choice
                // was made from a list scoped to the project.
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
                // With no project chosen, the construction-unit picker gets no project_id.
                if (!TextUtils.isEmpty(project_id)) {
                    intent.putExtra("project_id", project_id);
                }
                intent.putExtra("title", "选择施工单位");
                startActivityForResult(intent, RequestCode_S);
                break;
            case R.id.iv_shigongdanwei:
                // The unit filter is taken from the label text, so emptying tv_shigong is what
                // drops unit_name from the next request.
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
        // Results with any other result code, such as a cancel, are ignored.
        if (resultCode == ResultCode && requestCode == RequestCode_D) {
            selector_position_danwei = data.getStringExtra("selector_position");
            project_id = data.getStringExtra("project_id");
            tv_danwei.setText(data.getStringExtra("name"));
            // A new unit project drops the construction unit chosen under the old one.
            selector_position_shigong = null;
            tv_shigong.setText("");
            iv_danwei.setVisibility(View.VISIBLE);
            iv_shigongdanwei.setVisibility(View.GONE);
            // Rerun initData so the list resets and, in pie mode, data reloads; the other modes
            // still wait for confirm.
            initData();
        } else if (resultCode == ResultCode && requestCode == RequestCode_S) {
            selector_position_shigong = data.getStringExtra("selector_position");
            tv_shigong.setText(data.getStringExtra("name"));
            iv_shigongdanwei.setVisibility(View.VISIBLE);
            initData();
        }
    }

    //取出Intent的数据
    private void fetchIntent() {
        //拿到token
        token = SpUtils.getInstance(context).getString("token", null);
        //取出从fragment传过来的事件
        currentIndex = getArguments().getString("currentIndex");
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", null);
    }

    /**
     * Draws one two-bar histogram per inspection row of getStPerOfProject, with the inspection
     * name as its title.
     */
    class MyAdapter extends BaseListAdapter<getStPerOfProject.percentageList> {
        /**
         * Shared holder field; each call reloads it from the row's tag, so it matches the view
         * being bound.
         */
        ViewHolder viewHolder = null;

        public MyAdapter(Context context, List<getStPerOfProject.percentageList> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            List<HistogramData> items = new ArrayList<>();
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_histogram, null);
                viewHolder.hv = (HistogramView) convertView.findViewById(R.id.hv);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            }
            viewHolder = (ViewHolder) convertView.getTag();
            getStPerOfProject.percentageList data = (getStPerOfProject.percentageList) getItem
                    (position);

            float value = data.gross * data.percentage / 100;
            viewHolder.tv_name.setText(data.examine);
            // The first bar is gross and the second is result, both labelled with the percentage.
            // For example, gross 40, result "30" and percentage 75 give bars of 40 and 30,
            // labelled "40.0", "30" and "75.0".
            items.add(new HistogramData(data.gross, data.gross + "", data.percentage + "", "",
                    false));
            // A null result draws a zero bar; a non-numeric result makes Float.parseFloat throw
            // NumberFormatException.
            if(data.result!=null) {
                items.add(new HistogramData(Float.parseFloat(data.result + ""), data.result,
                        data.percentage + "", "", false));
            }else{
                items.add(new HistogramData(Float.parseFloat("0"), "0",
                        data.percentage + "", "", false));
            }
            viewHolder.hv.setRectColor(getResources().getColor(R.color.bg_red));
            viewHolder.hv.upData(items);
            return convertView;
        }
    }

    //根据不同的position显示不同的数据
    private void parse(String json) {
        // json is the "msg" string from getData's reply, so the mode must match the endpoint that
        // produced it.
        switch (currentIndex) {
            case GONGCHENG:
                getStPerOfProject = JsonUtils.ToGson(json, getStPerOfProject.class);
                if (getStPerOfProject.percentageLists != null && getStPerOfProject
                        .percentageLists.size() > 0) {
                    lv_hv.setVisibility(View.VISIBLE);
                    // The adapter keeps this same list, so a later initData clears the parsed rows
                    // in place.
                    percentageLists = getStPerOfProject.percentageLists;
                    myAdapter = new MyAdapter(context, percentageLists);
                    lv_hv.setAdapter(myAdapter);
                } else {
                    // An empty or missing list shows the no-data state instead of the list.
                    loadNoData();
                }
                break;
            case BUHEGE:
                List<HistogramData> items = new ArrayList<>();
                getStDisOfProject = JsonUtils.ToGson(json, getStDisOfProject.class);
                UtilLog.e("TAG", "getStDisOfProject" + getStDisOfProject.toString());
                if (getStDisOfProject.disqualifications != null && getStDisOfProject
                        .disqualifications.size() > 0) {
                    hv.setVisibility(View.VISIBLE);
                    for (getStDisOfProject.disqualification data : getStDisOfProject
                            .disqualifications) {
                        // One bar per record, sized by count and carrying its alias and sequence.
                        items.add(new HistogramData(data.count, data.count + "", "", data.alias +
                                "", true, data.sequence));
                    }
                    UtilLog.e("TAG", "items=" + items.toString());
                    hv.setRectColor(getResources().getColor(R.color.bg_red));
                    hv.upData(items);
                    // The listener reads times and tv_shigong at tap time. The drill-down
                    // therefore uses the filters on screen then, which may differ from those used
                    // to fetch the chart.
                    hv.setOnItemClickListener(new HistogramView.OnItemClickListener() {
                        @Override
                        public void onItem(int position) {
                            Intent intent = new Intent(context,
                                    StatisticsUnqualifiedList.class);
                            intent.putExtra("project_id", project_id);
                            if (!times.get(0).equals("0")) {
                                intent.putExtra("start_time", times.get(0));
                            }
                            if (!times.get(1).equals("0")) {
                                intent.putExtra("end_time", times.get(1));
                            }
                            if (!StringUtil.isNullOrEmpty(tv_shigong.getText().toString())) {
                                intent.putExtra("unit_name", tv_shigong.getText().toString());
                            }
                            // The tapped item's content and yValue go out as "sequence" and
                            // "title".
                            intent.putExtra("sequence", items.get(position).content);
                            intent.putExtra("title", items.get(position).yValue);
                            startActivity(intent);
                        }
                    });
                } else {
                    // With no records the chart is hidden; unlike mode "0", this does not show the
                    // no-data state.
                    hv.setVisibility(View.GONE);
                }
                break;
            case DANWEIGONGCHENG:
                List<PieCharData> pieCharDatas = new ArrayList<>();
                getStPerOfProjectGroup getStPerOfProjectGroup = JsonUtils.ToGson(json,
                        getStPerOfProjectGroup.class);
                // The two slices sum to 100: for example, percentage 62.5 gives 62.5 completed and
                // 37.5 not completed.
                if (getStPerOfProjectGroup != null) {
                    pcv.setVisibility(View.VISIBLE);
                    pieCharDatas.add(new PieCharData(0xffffb239, getStPerOfProjectGroup
                            .percentage, "已完成"));
                    pieCharDatas.add(new PieCharData(0xff326765, (100 -
                            getStPerOfProjectGroup.percentage), "未完成"));
                    pcv.upData(pieCharDatas);
                }
                break;
        }
    }

    //设置点击事件
    private void bindListener() {
        // The fragment itself handles all of these clicks in onClick.
        btn_confirm.setOnClickListener(this);
        tv_start.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        ll_danwei.setOnClickListener(this);
        ll_shigongdanwei.setOnClickListener(this);
        iv_danwei.setOnClickListener(this);
        iv_shigongdanwei.setOnClickListener(this);
        iv_delete_time.setOnClickListener(this);
    }

    //请求数据
    private void getData() {
        // A new client per call; the callback below runs when the reply arrives.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token is sent unchanged in every mode.
        params.addHeader("authorization", token);
        String url = null;
        // The pie request covers the whole group, so it never gets project_id; an empty project_id
        // means all projects.
        if (!currentIndex.equals(DANWEIGONGCHENG) && !StringUtil.isNullOrEmpty
                (project_id)) {
            params.addQueryStringParameter("project_id", project_id);
        }
        switch (currentIndex) {
            case GONGCHENG:
                url = ConstantUtils.getStPerOfProject;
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
                if (!StringUtil.isNullOrEmpty(tv_shigong.getText().toString())) {
                    params.addQueryStringParameter("unit_name", tv_shigong.getText()
                            .toString());
                }
                break;
            case DANWEIGONGCHENG:
                url = ConstantUtils.getStPerOfProjectGroup;
                break;
            default:
                // A currentIndex outside the three modes sends nothing and leaves the load state
                // untouched.
                return;
        }
        // Sent in every mode, even when no group id is stored.
        params.addQueryStringParameter("project_group_id", project_group_id);

        // Shows loading; every outcome below replaces it with loaded, no-data or no-network.
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        UtilLog.e("TAG", "responseInfo=" + responseInfo.result);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseInfo.result);
                            // getString throws JSONException if either key is missing. The catch
                            // logs it and shows the no-data state.
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
                            // Only errcode "200" with a non-empty msg reaches parse; the payload
                            // is read from "msg" as a string.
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
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP errors show the no-network state, whose reload goes
                        // through onReloadClick.
                        loadNonet();
                    }
                });
    }

    /**
     * Payload shape for mode "0". Field names must match the reply's JSON keys for
     * JsonUtils.ToGson to fill them.
     */
    class getStPerOfProject {
        List<percentageList> percentageLists;

        class percentageList {
            float gross;
            float percentage;
            String result;
            String examine;
        }
    }

    /**
     * Payload for mode "1": failed-check records, one per bar.
     */
    class getStDisOfProject {
        List<disqualification> disqualifications;

        class disqualification {
            String alias;
            int count;
            String examine;
            int rowno;
            int scene_template_info_id;
            String sequence;
        }
    }

    /**
     * Payload for mode "2"; it is read as a percentage, since the pie draws 100 minus it as the
     * rest.
     */
    class getStPerOfProjectGroup {
        float percentage;
    }

    class ViewHolder {
        HistogramView hv;
        TextView tv_name;
    }

    /**
     * Applies newTime to slot position (0 start, 1 end) and to its label. If the other bound is
     * unset, the value is stored as is. Otherwise it is stored and kept only if start < end as
     * longs; else the old value returns and a toast says the start must be earlier. For example,
     * with end "100" set, picking start "200" fails 200 < 100 and restores the old start.
     */
    private void setTime(TextView textView, int position) {
        if (newTime != null) {
            if ((position == 0 && times.get(1).equals("0")) || (position == 1 && times.get
                    (0).equals("0"))) {
                // A one-element subList view, so fill writes straight into times at position.
                List<String> strings = times.subList(position, position + 1);
                java.util.Collections.fill(strings, newTime);
                textView.setText(TimeUtil.parseTime(times.get(position), TimeUtil.BAR_YMD));
            } else {
                List<String> strings = times.subList(position, position + 1);
                String oldTime = times.get(position);
                java.util.Collections.fill(strings, newTime);
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(times.get(position), TimeUtil.BAR_YMD));
                } else {
                    times.set(position, oldTime);
                    ToastUtils.shortgmsg(context, "开始时间必须小于结束时间");
                }
            }
        } else {
            // The wheel was not moved, so default to today's date in the same format the wheel
            // yields.
            newTime = TimeUtil.createTime(TimeUtil.getCurTime(TimeUtil.ZI_YMD), TimeUtil.ZI_YMD);
            if ((position == 0 && times.get(1).equals("0")) || (position == 1 && times.get
                    (0).equals("0"))) {
                List<String> strings = times.subList(position, position + 1);
                java.util.Collections.fill(strings, newTime);
                textView.setText(TimeUtil.parseTime(times.get(position), TimeUtil.BAR_YMD));
            } else {
                List<String> strings = times.subList(position, position + 1);
                String oldTime = times.get(position);
                java.util.Collections.fill(strings, newTime);
                if (Long.valueOf(times.get(0)) < Long.valueOf(times.get(1))) {
                    textView.setText(TimeUtil.parseTime(times.get(position), TimeUtil.BAR_YMD));
                } else {
                    times.set(position, oldTime);
                    ToastUtils.shortgmsg(context, "开始时间必须小于结束时间");
                }
            }
        }
        // Cleared so the next submit starts from today unless its wheel moves.
        newTime = null;
    }

    //设置选择时间动画
    private void showTimePicker(final TextView textView, final int position) {
        // Popup with a date wheel. Submit hands the chosen date to setTime, clear unsets this
        // bound, and cancel only closes.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker_add_schedule, null);
        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        tpv_base.setPickerType(2);
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Each wheel change overwrites newTime, which setTime reads on submit.
                newTime = TimeUtil.createTime(time, TimeUtil.ZI_YMD);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTime(textView, position);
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
                textView.setText("请选择时间");
                // Unsets only this bound; the other keeps its value.
                times.set(position, "0");
                pw_timepicker.dismiss();
            }
        });
        // Dims the screen while the popup shows; the dismiss listener restores full alpha however
        // the popup closes.
        Util.setScreenAlpha(activity, 0.7f);
        pw_timepicker.setContentView(view);
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        // Focusable and outside-touchable, so a tap outside or back closes it, which also fires
        // onDismiss.
        pw_timepicker.setFocusable(true);// 使其聚集
        pw_timepicker.setOutsideTouchable(true);// 设置允许在外点击消失
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(textView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(activity, 1.0f);
            }
        });
    }

}
