/*
 * Robolectric tests of the unit attendance-permission screens. A director on project 2 agrees to
 * one application, refuses another, and picks which departments an admitted applicant may see. A
 * developer on project 101 reads his own applications. Rows are found by their visible text
 * through Personnel.row, which polls until the list's adapter yields a matching view. Writes the
 * server accepted are checked in server.Store through Personnel.stored. Each test logs in before
 * opening a screen, so the user and project are current when it starts.
 */
package com.mellezo.ejianli.personnel;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.attendance.Att;
import com.mellezo.ejianli.ui.personnel.PermissionApplicationRecordActivity;
import com.mellezo.ejianli.ui.personnel.PermissionSettingsActivity;
import com.mellezo.ejianli.ui.personnel.UnitPermissionApplicationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * On project 2, 钱建设 (示例地产项目公司) and 刘分包 ask to see the attendance of
 * 张总监's unit 示例监理有限公司; 陈分包 (示例建筑分包公司) was let in. On project 101 魏建设 was let in to 示例监理有限公司.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    /**
     * Logs in as AppTest.DIRECTOR on project "2" with admin level 0, then opens the applications
     * screen. The login must come first so the screen starts with that user and project current.
     */
    private static UnitPermissionApplicationActivity applications() {
        Personnel.login(AppTest.DIRECTOR, "2", 0);
        return AppTest.open(UnitPermissionApplicationActivity.class);
    }

    /**
     * Personnel.find builds each item with a null convertView, so every call gives a fresh view
     * from the adapter's current data. That lets waitFor see the state change after a reply.
     */
    private static String state(AdapterView<?> list, String applicant) {
        return AppTest.textOf(Personnel.row(list, applicant), R.id.tv_is_agree);
    }

    @Test
    public void agreesAndRefusesApplications() {
        UnitPermissionApplicationActivity screen = applications();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_base_listview);
        View row = Personnel.row(list, "钱建设");
        assertEquals("示例地产项目公司申请查看示例监理有限公司考勤", AppTest.textOf(row, R.id.tv_apply_name_and_applied_unit_name));
        assertEquals("待处理", AppTest.textOf(row, R.id.tv_is_agree));
        // tv_parse is the agree action. The reply arrives asynchronously, so the next step polls
        // the row's state instead of reading it at once.
        row.findViewById(R.id.tv_parse).performClick();
        AppTest.waitFor(() -> "已通过".equals(state(list, "钱建设")));
        assertEquals("成功", AppTest.toast());
        // The row is looked up again because the earlier view was built before the state changed.
        // The detail link appears only once the application is agreed.
        assertEquals(View.VISIBLE, Personnel.row(list, "钱建设").findViewById(R.id.tv_look_detail).getVisibility());
        Personnel.row(list, "刘分包").findViewById(R.id.tv_reject).performClick();
        AppTest.waitFor(() -> "已拒绝".equals(state(list, "刘分包")));
        // After a refusal the agree action is hidden on that row.
        assertEquals(View.GONE, Personnel.row(list, "刘分包").findViewById(R.id.tv_parse).getVisibility());
    }

    @Test
    public void choosesDepartmentsAnApplicantMaySee() throws Exception {
        UnitPermissionApplicationActivity screen = applications();
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_base_listview);
        // The detail link on an already admitted applicant starts the settings screen. Its intent
        // names the applicant by the string extra apply_user_id.
        Personnel.row(list, "陈分包").findViewById(R.id.tv_look_detail).performClick();
        Intent next = AppTest.nextStarted(screen);
        assertEquals("302", next.getStringExtra("apply_user_id"));
        PermissionSettingsActivity settings = (PermissionSettingsActivity) AppTest.follow(next);
        AdapterView<?> departments = (AdapterView<?>) settings.findViewById(R.id.lv_unit_department);
        // iv_is_open is selected for departments the applicant may see. One department starts
        // closed and the other open, so clicking both swaps them.
        View closed = Personnel.row(departments, "二期测量组").findViewById(R.id.iv_is_open);
        View open = Personnel.row(departments, "二期资料组").findViewById(R.id.iv_is_open);
        assertFalse(closed.isSelected());
        assertTrue(open.isSelected());
        closed.performClick();
        open.performClick();
        assertTrue(Personnel.row(departments, "二期测量组").findViewById(R.id.iv_is_open).isSelected());
        // The submit closes the screen once the server replies, so waitFinished comes before the
        // toast check.
        settings.findViewById(R.id.tv_submit).performClick();
        AppTest.waitFinished(settings);
        assertEquals("请求成功", AppTest.toast());
        // The departments are read back by department_id 6 and 7. Their open_user_ids arrays now
        // hold 302 and nothing respectively, which proves both toggles were sent.
        JsonObject measuring = Personnel.stored("departments", "department_id", 6);
        JsonObject documents = Personnel.stored("departments", "department_id", 7);
        assertEquals("[302]", measuring.get("open_user_ids").toString());
        assertEquals("[]", documents.get("open_user_ids").toString());
    }

    /** 魏建设 (华东地产浦东项目公司, a project company) reaches his requests on project 101 through the clock screen's + menu. */
    @Test
    public void showsMyOwnApplications() throws Exception {
        Personnel.login(Personnel.DEVELOPER, "101", 0);
        // The record screen is reached through Att.menu rather than opened directly, and the
        // screen it returns is cast to the record activity.
        PermissionApplicationRecordActivity screen = (PermissionApplicationRecordActivity) Att.menu("101", "109", "我的申请");
        AdapterView<?> list = (AdapterView<?>) screen.findViewById(R.id.lv_base_listview);
        // The row is matched on part of its title, since Personnel.shows uses contains, and then
        // checked in full.
        View agreed = Personnel.row(list, "申请查看示例监理有限公司考勤");
        assertEquals("华东地产浦东项目公司申请查看示例监理有限公司考勤", AppTest.textOf(agreed, R.id.tv_apply_name_and_applied_unit_name));
        assertEquals("已通过", AppTest.textOf(agreed, R.id.tv_is_agree));
        assertEquals("魏建设", AppTest.textOf(agreed, R.id.tv_apply_user_name));
    }
}
