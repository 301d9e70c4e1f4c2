/*
 * Runs department management as MANAGER, the unit manager of unit 1. Department 102 is renamed
 * through DepartmentListActivity and ChangeDepartmentActivity. On project 3 the manager role is
 * handed to another person through the + menu, ChangeLimitActivity and a contact picker. Each
 * screen is reached by following the intent the previous one started, and the picker's result is
 * handed back by hand. The outcome is checked in the server store as well as on screen.
 */
package com.mellezo.ejianli.attendance;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.ChangeDepartmentActivity;
import com.mellezo.ejianli.ui.personnel.ChangeLimitActivity;
import com.mellezo.ejianli.ui.personnel.DepartmentListActivity;
import com.mellezo.ejianli.ui.personnel.DepartmentManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Departments as MANAGER, unit 1's unit manager, on its own department 102 and project 3. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    /**
     * Shared start of both rename tests: logs in, opens department 102 of project group 1 and
     * follows the screen that the rl_change_name row starts.
     */
    private static ChangeDepartmentActivity rename() throws Exception {
        Att.login(Att.MANAGER);
        DepartmentListActivity department = AppTest.open(DepartmentListActivity.class,
                AppTest.extras("project_group_id", "1", "department_id", "102", "unit_manager_id", "1"));
        department.findViewById(R.id.rl_change_name).performClick();
        return (ChangeDepartmentActivity) AppTest.follow(AppTest.nextStarted(department));
    }

    @Test
    public void renamesADepartment() throws Exception {
        ChangeDepartmentActivity rename = rename();
        ((TextView) rename.findViewById(R.id.et_department_name)).setText("资料归档组");
        rename.findViewById(R.id.bt_save).performClick();
        Att.waitToast("修改成功");
        // The new name is read from department 102's stored row, so the toast alone does not pass
        // the test.
        assertEquals("资料归档组", Att.stored("departments", "department_id", 102).get(0).get("department_name").getAsString());
    }

    @Test
    public void renameNeedsAName() throws Exception {
        ChangeDepartmentActivity rename = rename();
        // The name field is left empty; the refusal is a local toast, read at once with no wait.
        rename.findViewById(R.id.bt_save).performClick();
        assertEquals("请补全信息", AppTest.toast());
    }

    @Test
    public void handsTheManagerRoleOver() throws Exception {
        Att.login(Att.MANAGER);
        // Opened on project group 3 with personal_management_id 3, the attendance setting whose
        // manager_id is checked at the end.
        DepartmentManageActivity manage = AppTest.open(DepartmentManageActivity.class,
                AppTest.extras("project_group_id", "3", "manager", "1", "personal_management_id", "3", "unit_manager_id", "1"));
        manage.findViewById(R.id.iv_more).performClick();
        // The "移交权限" entry of the iv_more pop-up starts ChangeLimitActivity, followed next.
        Att.popup("移交权限");
        Intent started = AppTest.nextStarted(manage);
        ChangeLimitActivity limit = (ChangeLimitActivity) AppTest.follow(started);
        limit.findViewById(R.id.iv_add).performClick();
        Intent pickerIntent = AppTest.nextStarted(limit);
        Activity picker = AppTest.follow(pickerIntent);
        // The click goes to the personnel_main view inside the row for "李总代", which sets the
        // picker's result.
        Att.row((ListView) picker.findViewById(R.id.lv_addresslist), "李总代").findViewById(R.id.personnel_main).performClick();
        // Robolectric does not deliver the picker's result itself, so its code and intent are
        // passed to limit against the intent that started the picker.
        shadowOf(limit).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("李总代", AppTest.textOf(limit.getWindow().getDecorView(), R.id.tv_add));
        limit.findViewById(R.id.bt_save).performClick();
        Att.waitToast("移交成功");
        assertEquals(Activity.RESULT_OK, shadowOf(limit).getResultCode());
        // The screen hands back RESULT_OK with manager "2", and setting 3 stores manager_id 2, so
        // the hand-over shows both on screen and in the store.
        assertEquals("2", shadowOf(limit).getResultIntent().getStringExtra("manager"));
        assertEquals(2, Att.stored("attendance_settings", "attendance_setting_id", 3).get(0).get("manager_id").getAsInt());
    }
}
