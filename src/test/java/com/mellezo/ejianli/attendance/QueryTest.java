/*
 * Covers the attendance query screens on project 1: the team's day by department and status, a
 * request to see another unit's attendance, a unit without departments, one person's month, and
 * the person check. Queries open either through Att.menu, following the clock screen's + menu, or
 * directly with AppTest.open. Lists fill from requests, so each check first waits for a row or a
 * count through Att.row or AppTest.waitFor. The expected figures come from LEADER's seeded punches
 * of today.
 */
package com.mellezo.ejianli.attendance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkDetailActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkQueryActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkStatusActivity;
import com.mellezo.ejianli.ui.personnel.DepartKaoqinQueryActivity;
import com.mellezo.ejianli.ui.personnel.DepartKaoqinQueryDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The unit's attendance on project 1, where LEADER has a faulty day today. */
@RunWith(RobolectricTestRunner.class)
public class QueryTest {

    /** 钱建设 of unit 5, a developer's project company on project 1 (password 123456). */
    private static final String DEVELOPER = "13800000005";
    /**
     * Today's day of the month, read once when the class loads; tapDay finds the calendar cell
     * whose tag equals this number.
     */
    private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Test
    public void queriesTheTeamsDayByDepartmentAndStatus() throws Exception {
        Att.login(Att.MANAGER);
        // The query comes from the clock screen's + menu entry "考勤查询", with unit manager 1.
        CheckOnWorkQueryActivity query = (CheckOnWorkQueryActivity) Att.menu("1", "1", "考勤查询");
        // Today must be tapped so the list shows the day that holds LEADER's faulty punch.
        Att.tapDay((ViewGroup) query.findViewById(R.id.calendar), TODAY);
        ListView list = (ListView) query.findViewById(R.id.listview);
        View leader = Att.row(list, "赵领导");
        assertEquals("异常", AppTest.textOf(leader, R.id.tv_day_status));
        assertEquals("8小时", AppTest.textOf(leader, R.id.tv_day_time));

        query.findViewById(R.id.btn_choose_task).performClick();
        // Choosing the "考勤组" department leaves two people; tapping rb_unormal then leaves one,
        // LEADER.
        Att.popup("考勤组");
        AppTest.waitFor(() -> list.getAdapter().getCount() == 2);
        query.findViewById(R.id.rb_unormal).performClick();
        AppTest.waitFor(() -> list.getAdapter().getCount() == 1);
        // to_detail in LEADER's row opens the status screen with that person's punches of the day.
        Att.row(list, "赵领导").findViewById(R.id.to_detail).performClick();

        CheckOnWorkStatusActivity status = (CheckOnWorkStatusActivity) AppTest.follow(AppTest.nextStarted(query));
        ListView punches = (ListView) status.findViewById(R.id.listview);
        Att.row(punches, "下班打卡").findViewById(R.id.rl_start_work).performClick();
        CheckOnWorkDetailActivity detail = (CheckOnWorkDetailActivity) AppTest.follow(AppTest.nextStarted(status));
        assertEquals("17:40", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_clock_time));
        detail.findViewById(R.id.rl_change_more).performClick();
        // Reached from the query, the punch is view-only: the change link gives "仅可查看" instead of
        // opening a change screen.
        assertEquals("仅可查看", AppTest.toast());
    }

    /** 钱建设 keeps his unit's attendance, so the clock screen's + menu is his way to the query. */
    @Test
    public void asksToSeeAnotherUnitsAttendance() throws Exception {
        Att.login(DEVELOPER);
        // Here the + menu is reached with unit manager 5, DEVELOPER's own unit.
        CheckOnWorkQueryActivity query = (CheckOnWorkQueryActivity) Att.menu("1", "5", "考勤查询");
        query.findViewById(R.id.rl_choose_unit).performClick();
        // tv_is_apply in the row of "示例监理有限公司" sends the request for that unit's attendance.
        Att.row(Att.popupList(), "示例监理有限公司").findViewById(R.id.tv_is_apply).performClick();
        Att.waitToast("申请已发送");
        JsonObject apply = null;
        // Of user 5's stored requests, the one for project group 1 is kept; if several match, the
        // last one wins.
        for (JsonObject item : Att.stored("attendance_applys", "user_id", 5)) {
            apply = "1".equals(item.get("project_group_id").getAsString()) ? item : apply;
        }
        assertEquals("1", apply.get("unit_id").getAsString());
        // Right after sending, the request is stored for unit 1 with is_agree "0".
        assertEquals("0", apply.get("is_agree").getAsString());
    }

    @Test
    public void unitWithoutDepartmentsSaysSo() {
        Att.login(DEVELOPER);
        // Opened with no extras, so the unit is chosen on the screen itself.
        CheckOnWorkQueryActivity query = AppTest.open(CheckOnWorkQueryActivity.class);
        query.findViewById(R.id.rl_choose_unit).performClick();
        Att.row(Att.popupList(), "示例地产项目公司").findViewById(R.id.tv_unit_name).performClick();
        assertEquals("示例地产项目公司", AppTest.textOf(query.getWindow().getDecorView(), R.id.tv_unit_name));
        query.findViewById(R.id.btn_choose_task).performClick();
        // The department list comes from a request, so the toast is waited for rather than read at
        // once.
        Att.waitToast("没有相关部门");
    }

    @Test
    public void findsOnePersonsMonth() throws Exception {
        Att.login(Att.MANAGER);
        CheckOnWorkQueryActivity query = AppTest.open(CheckOnWorkQueryActivity.class);
        query.findViewById(R.id.iv_find).performClick();
        DepartKaoqinQueryActivity find = (DepartKaoqinQueryActivity) AppTest.follow(AppTest.nextStarted(query));
        ((TextView) find.findViewById(R.id.et_name)).setText("赵");
        // Typing "赵" brings up suggestions; popup taps the entry showing "赵领导", walking up to the
        // first parent with a click listener.
        Att.popup("赵领导");
        find.findViewById(R.id.bt_query).performClick();
        DepartKaoqinQueryDetailsActivity month = (DepartKaoqinQueryDetailsActivity) AppTest.follow(AppTest.nextStarted(find));
        // Calendar.MONTH counts from 0, hence +1: in January the title reads "赵领导1月考勤记录".
        assertNotNull(Att.shows(month.getWindow().getDecorView(), "赵领导" + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月考勤记录"));
        assertEquals("考勤组", AppTest.textOf(month.getWindow().getDecorView(), R.id.tv_depart_name));
        // Today's row is found by its yyyy-MM-dd date, the day with LEADER's faulty punch.
        View day = Att.row((ListView) month.findViewById(R.id.lv), new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        assertEquals("异常", AppTest.textOf(day, R.id.tv_state));
        assertEquals("8.8/h", AppTest.textOf(day, R.id.tv_time_kuadu));
        day.findViewById(R.id.ll_parent).performClick();
        // Tapping the day starts a screen for attendance_id "1", LEADER's seeded day.
        assertEquals("1", AppTest.nextStarted(month).getStringExtra("attendance_id"));
    }

    @Test
    public void queryNeedsAPickedPerson() {
        Att.login(Att.MANAGER);
        DepartKaoqinQueryActivity find = AppTest.open(DepartKaoqinQueryActivity.class);
        // No person picked from the suggestions, so the query is refused locally and the toast is
        // read at once.
        find.findViewById(R.id.bt_query).performClick();
        assertEquals("请先选中人员，才能查询", AppTest.toast());
    }
}
