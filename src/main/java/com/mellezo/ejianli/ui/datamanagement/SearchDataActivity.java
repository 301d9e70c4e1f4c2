/*
 * An Android search screen that collects filters (a person, chart types, projects and a date
 * range) and passes them as intent extras to SearchDataListActivity. The person, chart-type and
 * project choices come back from other activities through startActivityForResult and
 * onActivityResult. The returned chart-type and project lists are kept in fields, shown as rows of
 * removable chips, and read again when the search button builds its intent. Dates come from a
 * bottom popup time picker that writes startTime and endTime; when a project id arrives with the
 * launching intent, the date row is hidden and both ends take the passed time. onCreate must run
 * fetchIntent before initData, because initData reads the values fetchIntent loads.
 */
package com.mellezo.ejianli.ui.datamanagement;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.ChartTypeBean;
import com.mellezo.ejianli.bean.GetProjects;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.ui.imagedata.ProjectListActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.TimeTools;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchDataActivity extends BaseActivity {
    /**
     * Request codes let onActivityResult tell which picker returned, so the three values must stay
     * distinct.
     */
    private static final int TO_CHOOSE_PEOPLE = 1;
    private static final int TO_CHART_TYPE = 2;
    private static final int TO_CHOOSE_PROJECT = 3;
    TextView tv_xiangmu;
    TextView tv_shigong_unit;
    TextView tv_renyuan;
    TextView tv_moban;
    LinearLayout ll_search;
    LinearLayout ll_xiangmu;
    LinearLayout ll_shigong_unit;
    LinearLayout ll_moban;
    LinearLayout ll_renyuan;
    TextView tv_start_time;
    TextView tv_end_time;
    /**
     * Passed to showTimePicker so its submit button knows whether to write startTime or endTime.
     */
    private int START_TIME = 1;
    private int END_TIME = 2;
    /**
     * Latest picker value, already converted by TimeTools.createTime; it is reset to null each
     * time the popup opens, so an untouched picker falls back to the current time.
     */
    private String newTime;
    /**
     * Sent unchanged as the startTime and endTime extras; they stay null until picked unless
     * initData copies the passed time into them.
     */
    private String startTime;
    private String endTime;
    private RelativeLayout rl_renyuan;
    private LinearLayout ll_user_name;
    private ImageView iv_delete_person;
    private String user_name;
    private RelativeLayout rl_chart_type;
    private LinearLayout ll_chart_type;
    /**
     * Returned by ProjectChartTypeActivity and handed back to it on the next visit; chip delete
     * buttons clear its check flags, and the search reads those flags.
     */
    private List<ChartTypeBean> chartTypeList;
    private RelativeLayout rl_time;
    private LinearLayout ll_project;
    private LinearLayout ll_project_list;
    /**
     * Starts empty, so the search step finds no project list before one is chosen; it is replaced
     * whole by each project result.
     */
    private List<GetProjects.ProjectInfo> projects = new ArrayList<>();
    private String project_id;
    /**
     * user_type_id is the stored int turned into a string, so a missing preference gives "0";
     * user_id starts as the stored value and is later overwritten by a person pick or emptied by
     * delete.
     */
    private String user_type_id, user_id;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks views up, and fetchIntent must fill the
        // fields before initData tests them.
        setViewTitleAndLoad(R.layout.activity_search_data);
        fetchIntent();
        setBaseTitle("搜索");
        bindViews();
        bindListener();
        initData();
    }


    private void initData() {
        //用户类型为103时不显示人员选择框
        if ("103".equals(user_type_id)) {
            ll_renyuan.setVisibility(View.GONE);

        } else {
            ll_renyuan.setVisibility(View.VISIBLE);
        }
        //如果项目id不为空，则不显示时间选择框，起止时间使用传入的时间
        if (!TextUtils.isEmpty(project_id)) {
            rl_time.setVisibility(View.GONE);
            startTime = time;
            endTime = time;
        } else {
            rl_time.setVisibility(View.VISIBLE);
        }

    }

    private void fetchIntent() {
        // Appending "" yields the decimal text of the int, which is what the string comparison
        // with "103" in initData expects.
        user_type_id = SpUtils.getInstance(context).getInt("project_user_type_id", 0) + "";
        user_id = SpUtils.getInstance(context).get("user_id", null);
        project_id = getIntent().getStringExtra("project_id");
        time = getIntent().getStringExtra("time");
    }

    private void bindViews() {
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_renyuan = (TextView) findViewById(R.id.tv_renyuan);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_renyuan = (LinearLayout) findViewById(R.id.ll_renyuan);
        rl_renyuan = (RelativeLayout) findViewById(R.id.rl_renyuan);
        ll_user_name = (LinearLayout) findViewById(R.id.ll_user_name);
        iv_delete_person = (ImageView) findViewById(R.id.iv_delete_person);
        rl_chart_type = (RelativeLayout) findViewById(R.id.rl_chart_type);
        ll_chart_type = (LinearLayout) findViewById(R.id.ll_chart_type);
        rl_time = (RelativeLayout) findViewById(R.id.rl_time);
        ll_project = (LinearLayout) findViewById(R.id.ll_project);
        ll_project_list = (LinearLayout) findViewById(R.id.ll_project_list);
    }

    private void bindListener() {
        // The activity itself is the click listener, and onClick dispatches on the view id.
        rl_renyuan.setOnClickListener(this);
        ll_renyuan.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        iv_delete_person.setOnClickListener(this);
        rl_chart_type.setOnClickListener(this);
        ll_search.setOnClickListener(this);
        ll_project.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_start_time:
                //开始时间
                showTimePicker(START_TIME);
                break;
            case R.id.tv_end_time:
                showTimePicker(END_TIME);
                break;
            case R.id.ll_project:
                Intent intent_project = new Intent(context, ProjectListActivity.class);
                startActivityForResult(intent_project, TO_CHOOSE_PROJECT);
                break;
            case R.id.rl_chart_type:
                Intent intent_chart_type = new Intent(this, ProjectChartTypeActivity.class);
                // The current list is sent only when non-empty, so the chart-type screen can
                // restore earlier checks; on the first visit no extra is added.
                if (chartTypeList != null && chartTypeList.size() > 0) {
                    Bundle b = new Bundle();
                    b.putSerializable("chartTypeList", (Serializable) chartTypeList);
                    intent_chart_type.putExtras(b);
                }
                startActivityForResult(intent_chart_type, TO_CHART_TYPE);
                break;
            case R.id.rl_renyuan:
                      /*跳转到选择人员*/
                Intent intent = new Intent(this, ProjectPeopleActivity.class);
                startActivityForResult(intent, TO_CHOOSE_PEOPLE);
                break;
            case R.id.iv_delete_person:
                //删除一个人员
                user_id = "";
                user_name = "";
                tv_renyuan.setText(user_name);
                ll_user_name.setVisibility(View.GONE);
                break;
            case R.id.ll_search:
                Intent intent_search = new Intent(this, SearchDataListActivity.class);
                intent_search.putExtra("user_id", user_id);
                intent_search.putExtra("startTime", startTime);
                intent_search.putExtra("endTime", endTime);

                // Only checked types are sent, as List.toString text: checked types "A" and "C"
                // give "[A, C]"; with none checked the subtype extra is left out.
                if (chartTypeList != null && chartTypeList.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < chartTypeList.size(); i++) {
                        if (chartTypeList.get(i).isCheck()) {
                            list.add(chartTypeList.get(i).getType());
                        }
                    }
                    if (list.size() > 0) {
                        intent_search.putExtra("subtype", list.toString());
                    }
                }

                // The project passed in is sent unless projects are checked here.
                intent_search.putExtra("project_id", project_id);
                if (projects != null && projects.size() > 0) {
                    // This local shadows the field and joins checked ids with commas, e.g. ids 5
                    // and 9 give "5,9"; the second putExtra replaces the passed id only when at
                    // least one project is checked.
                    String project_id = null;
                    for (int i = 0; i < projects.size(); i++) {
                        if (projects.get(i).ischecked) {
                            if (project_id == null) {
                                project_id = projects.get(i).project_id;
                            } else {
                                project_id = project_id + "," + projects.get(i).project_id;
                            }
                        }

                    }
                    if (project_id != null) {
                        intent_search.putExtra("project_id", project_id);
                    }
                    // Logs the joined ids, or "null" when nothing is checked.
                    UtilLog.e(project_id + "");
                }


                startActivity(intent_search);
                break;
            default:
                break;
        }
    }


    private void showTimePicker(final int type) {
        // Clearing here means a submit without scrolling takes the current-time branch instead of
        // a value left from an earlier popup.
        newTime = null;
        final android.widget.PopupWindow pw_timepicker = new PopupWindow(context);

        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.pw_show_time_picker, null);
        TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);

        //监听时间变化
        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                // Only stored here; nothing is applied until submit is tapped.
                newTime = com.mellezo.ejianli.utils.TimeTools.createTime(time);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == START_TIME) {
                    //起始时间
                    if (newTime != null) {
                        // The displayed text is the first 11 characters of the parsed time, so the
                        // parsed string must be at least 11 long.
                        tv_start_time.setText(TimeTools.parseTime(newTime).substring(0, 11));
                        startTime = (newTime);
                    } else {
                        //如果用户没有滑动,最新时间设置为当前时间
                        startTime = (com.mellezo.ejianli.utils.TimeTools.createTime(com.mellezo.ejianli.utils.TimeTools.getCurTime()));
                        tv_start_time.setText(com.mellezo.ejianli.utils.TimeTools.getCurTime().substring(0, 11));
                    }
                } else if (type == END_TIME) {
                    if (newTime != null) {
                        tv_end_time.setText(TimeTools.parseTime(newTime).substring(0, 11));
                        endTime = (newTime);
                    } else {
                        //如果用户没有滑动,最新时间设置为当前时间
                        endTime = (com.mellezo.ejianli.utils.TimeTools.createTime(com.mellezo.ejianli.utils.TimeTools.getCurTime()));
                        tv_end_time.setText(com.mellezo.ejianli.utils.TimeTools.getCurTime().substring(0, 11));
                    }
                }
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
                // Clear resets both ends whichever field opened the popup; null times are then
                // sent as null extras.
                tv_start_time.setText("");
                tv_end_time.setText("");
                startTime = null;
                endTime = null;
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup shows; the dismiss listener below restores full
        // alpha.
        Util.setScreenAlpha(this, 0.7f);
        pw_timepicker.setContentView(view);//设置popupWindow的显示View
        // A background drawable, together with focusable and outside-touchable, lets a tap outside
        // or the back key dismiss the window.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_search, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);//设置PopupWindow的位置在底部正中间

        // The listener fires on every dismiss path (submit, cancel, clear or outside tap), so the
        // alpha is always restored.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(SearchDataActivity.this, 1.0f);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code is checked on its own, and only RESULT_OK with data is applied, so
        // cancelling a picker keeps the earlier selection.
        if (resultCode == RESULT_OK && requestCode == TO_CHOOSE_PEOPLE && data != null) {
            user_id = data.getStringExtra("user_id");
            user_name = data.getStringExtra("user_name");
            tv_renyuan.setText(user_name);
            ll_user_name.setVisibility(View.VISIBLE);
        }
        if (resultCode == RESULT_OK && requestCode == TO_CHART_TYPE && data != null) {
            // Old chips are removed before rebuilding so they are not duplicated; only checked
            // types get a chip.
            ll_chart_type.removeAllViews();
            chartTypeList = (List<ChartTypeBean>) data.getSerializableExtra("chartTypeList");
            for (int i = 0; i < chartTypeList.size(); i++) {
                if (chartTypeList.get(i).isCheck()) {
                    addChartType(chartTypeList.get(i));
                }
            }
        }
        if (resultCode == RESULT_OK && requestCode == TO_CHOOSE_PROJECT && data != null) {
            // Every returned project gets a chip here with no ischecked test; the returned list
            // replaces the field.
            ll_project_list.removeAllViews();
            projects = (List<GetProjects.ProjectInfo>) data.getSerializableExtra("projects");
            for (int i = 0; i < projects.size(); i++) {
                addProject(projects.get(i));
            }
        }

    }

    /**
     * Adds one removable chip for a project. Delete unchecks that project and rebuilds the whole
     * row from the checked entries of projects, so the removed id also drops out of the comma list
     * built at search time.
     */
    private void addProject(final GetProjects.ProjectInfo projectInfo) {
        View view = LayoutInflater.from(SearchDataActivity.this).inflate(R.layout.item_add_chart, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        tv_name.setText(projectInfo.name);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is changed on the object held in projects, which is why the rebuild
                // loop and the search both see the removal.
                projectInfo.ischecked = false;
                ll_project_list.removeAllViews();
                for (int i = 0; i < projects.size(); i++) {
                    if (projects.get(i).ischecked) {
                        addProject(projects.get(i));
                    }
                }

            }
        });
        ll_project_list.addView(view);

    }

    /**
     * Adds one removable chip for a chart type, using the same item layout as projects. Delete
     * clears the bean's check flag and redraws the row from the checked entries, which also
     * removes that type from the subtype extra.
     */
    private void addChartType(final ChartTypeBean chartTypeBean) {
        View view = LayoutInflater.from(SearchDataActivity.this).inflate(R.layout.item_add_chart, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        tv_name.setText(chartTypeBean.getName());
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chartTypeBean.setCheck(false);
                // Redrawing from chartTypeList keeps the chips in list order and matches them to
                // the check flags the search reads.
                ll_chart_type.removeAllViews();
                for (int i = 0; i < chartTypeList.size(); i++) {
                    if (chartTypeList.get(i).isCheck()) {
                        addChartType(chartTypeList.get(i));
                    }
                }

            }
        });
        ll_chart_type.addView(view);

    }
}
