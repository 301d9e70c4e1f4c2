/*
 * Drives the department screens through Robolectric as the director of a project group and checks
 * lists, menus, forms and pickers against fixed test data. Every test logs in first, either
 * through the manage and department helpers or through Personnel.login, and then opens an activity
 * with AppTest.open and its extras. When a screen starts another one, the test reads the started
 * Intent with AppTest.nextStarted, opens it with AppTest.follow, and delivers the result with
 * AppTest.handBack. The caller therefore sees the outcome of the form or picker before the
 * assertions run. Saved changes are checked through Personnel.stored where a test needs the stored
 * row.
 */
package com.mellezo.ejianli.personnel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.AddDepartmentActivity;
import com.mellezo.ejianli.ui.personnel.CheckDepartmentActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkQueryActivity;
import com.mellezo.ejianli.ui.personnel.DepartmentListActivity;
import com.mellezo.ejianli.ui.personnel.DepartmentManageActivity;
import com.mellezo.ejianli.ui.personnel.NewDepartmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A unit's departments on project 1, as 张总监, the unit manager. */
@RunWith(RobolectricTestRunner.class)
public class DepartmentTest {

    /**
     * Logs in for the given project group and opens the department management screen.
     * noDepartmentsAndNoRightsShowNoMenu passes null as the unit manager id to see the screen
     * without its management menu.
     */
    private static DepartmentManageActivity manage(String projectGroupId, String unitManagerId) {
        Personnel.login(AppTest.DIRECTOR, projectGroupId, 1);
        return AppTest.open(DepartmentManageActivity.class,
                AppTest.extras("project_group_id", projectGroupId, "unit_manager_id", unitManagerId));
    }

    /** A department's screen as the unit manager (user 1). */
    private static DepartmentListActivity department(String id) {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        // Project group 1 and unit manager 1 are fixed, so only the department id changes between
        // tests. withoutUnitManagerTheManagingControlsAreRefused opens the screen itself so that
        // it can leave unit_manager_id out.
        return AppTest.open(DepartmentListActivity.class,
                AppTest.extras("project_group_id", "1", "department_id", id, "unit_manager_id", "1"));
    }

    /**
     * The adapter lists the members first and then the delete tile and the add tile. The index
     * arithmetic in the tests depends on that order.
     */
    private static AdapterView<?> grid(DepartmentListActivity activity) {
        return (AdapterView<?>) activity.findViewById(R.id.gview);
    }

    /** Ticks or unticks the picker row of name, then draws every row again as scrolling would. */
    private static void tick(ListView list, String name) {
        ((CheckBox) Personnel.row(list, name).findViewById(R.id.check)).performClick();
        // The view at position 0 is passed as the convertView to every position. A row's tick must
        // therefore come from the adapter's data and not from the view being reused.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, list.getChildAt(0), list);
        }
    }

    @Test
    public void browsesDepartmentsAndOpensOne() throws Exception {
        // The 测量组 row shows its manager in department_tv_2 and its head count in department_tv_3.
        DepartmentManageActivity manage = manage("1", "1");
        View row = Personnel.row((AdapterView<?>) manage.findViewById(R.id.xlv_department), "测量组");
        assertEquals("张总监", AppTest.textOf(row, R.id.department_tv_2));
        assertEquals("3人", AppTest.textOf(row, R.id.department_tv_3));
        // The menu icon is VISIBLE because a unit manager id was passed in.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.iv_more).getVisibility());
        // Tapping the row's rl_to_list area starts DepartmentListActivity with the department's
        // id, which is 1 for 测量组.
        row.findViewById(R.id.rl_to_list).performClick();
        Intent next = AppTest.nextStarted(manage);
        assertEquals(DepartmentListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("department_id"));
    }

    @Test
    public void noDepartmentsAndNoRightsShowNoMenu() {
        // Project group 3 with no unit manager: the list loads empty, a toast reports it, and the
        // menu is INVISIBLE, not GONE.
        DepartmentManageActivity manage = manage("3", null);
        AppTest.waitForToast("没有相关部门");
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.iv_more).getVisibility());
    }

    @Test
    public void createsDepartmentWithManager() throws Exception {
        DepartmentManageActivity manage = manage("1", "1");
        // The result is unused, so the + menu is opened only after 测量组 is listed.
        Personnel.row((AdapterView<?>) manage.findViewById(R.id.xlv_department), "测量组");
        manage.findViewById(R.id.iv_more).performClick();
        // Picking 新建部门 in the popup starts NewDepartmentActivity.
        Personnel.popup("新建部门");
        Intent formIntent = AppTest.nextStarted(manage);
        NewDepartmentActivity form = (NewDepartmentActivity) AppTest.follow(formIntent);
        AppTest.text(form, R.id.et_department_name, "监理资料二组");
        form.findViewById(R.id.rl_set_manager).performClick();
        Intent pickerIntent = AppTest.nextStarted(form);
        // The same AddDepartmentActivity picker opens here with from=setmanager. In this mode it
        // only hands the chosen person back to the form. With from=manager (see changesManager) it
        // saves the change itself and toasts.
        assertEquals("setmanager", pickerIntent.getStringExtra("from"));
        AddDepartmentActivity picker = (AddDepartmentActivity) AppTest.follow(pickerIntent);
        Personnel.row((AdapterView<?>) picker.findViewById(R.id.lv_addresslist), "李总代")
                .findViewById(R.id.personnel_main).performClick();
        // No waitFinished is needed before handing back, because in this mode the picker saves
        // nothing itself.
        AppTest.handBack(form, pickerIntent, picker);
        assertEquals("李总代", AppTest.textOf(form.getWindow().getDecorView(), R.id.tv_department_manager));
        // Saving finishes the form with 添加成功. Once that result reaches the manage screen, the new
        // department is listed with its manager as its only member, 1人.
        form.findViewById(R.id.bt_save).performClick();
        AppTest.waitFinished(form);
        assertEquals("添加成功", AppTest.toast());
        AppTest.handBack(manage, formIntent, form);
        View row = Personnel.row((AdapterView<?>) manage.findViewById(R.id.xlv_department), "监理资料二组");
        assertEquals("李总代", AppTest.textOf(row, R.id.department_tv_2));
        assertEquals("1人", AppTest.textOf(row, R.id.department_tv_3));
    }

    @Test
    public void newDepartmentNeedsNameAndManager() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        NewDepartmentActivity form = AppTest.open(NewDepartmentActivity.class, AppTest.extras("project_group_id", "1"));
        // A name with no manager chosen: saving is refused with 请补全信息.
        AppTest.text(form, R.id.et_department_name, "无主管部门");
        form.findViewById(R.id.bt_save).performClick();
        assertEquals("请补全信息", AppTest.toast());
    }

    @Test
    public void showsDepartmentToItsManager() throws Exception {
        DepartmentListActivity department = department("1");
        AdapterView<?> grid = grid(department);
        Personnel.row(grid, "王监理");
        View root = department.getWindow().getDecorView();
        // The title combines the department name with its head count in parentheses.
        assertEquals("测量组(3人)", AppTest.textOf(root, R.id.tv_title_personnel));
        assertEquals("张总监", AppTest.textOf(root, R.id.tv_department_manager));
        // Three members, then the delete and the add tile, shown to the department's manager.
        assertEquals(5, grid.getAdapter().getCount());
        // Position 4 is the add tile. Its picture is shown to the department's manager.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(4, null, grid).findViewById(R.id.user_pic).getVisibility());
        assertEquals(View.VISIBLE, department.findViewById(R.id.tv_look_work).getVisibility());
        // tv_look_work starts the attendance query for this department id.
        department.findViewById(R.id.tv_look_work).performClick();
        Intent next = AppTest.nextStarted(department);
        assertEquals(CheckOnWorkQueryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("department_id"));
    }

    @Test
    public void withoutUnitManagerTheManagingControlsAreRefused() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        DepartmentListActivity department = AppTest.open(DepartmentListActivity.class,
                AppTest.extras("project_group_id", "1", "department_id", "1"));
        // Without unit_manager_id, the manager row and the delete button are GONE.
        assertEquals(View.GONE, department.findViewById(R.id.rl_set_manager).getVisibility());
        assertEquals(View.GONE, department.findViewById(R.id.btn_delete_group).getVisibility());
        // A click forced on the hidden button still reaches its handler, which toasts 没有权限 instead
        // of dissolving the department.
        department.findViewById(R.id.btn_delete_group).performClick();
        assertEquals("没有权限", AppTest.toast());
    }

    @Test
    public void changesManager() throws Exception {
        // Department 2 is 资料组, with 李总代 among its members.
        DepartmentListActivity department = department("2");
        Personnel.row(grid(department), "李总代");
        department.findViewById(R.id.rl_set_manager).performClick();
        Intent pickerIntent = AppTest.nextStarted(department);
        // from=manager makes the picker save the new manager itself when a row is tapped.
        assertEquals("manager", pickerIntent.getStringExtra("from"));
        AddDepartmentActivity picker = (AddDepartmentActivity) AppTest.follow(pickerIntent);
        Personnel.row((AdapterView<?>) picker.findViewById(R.id.lv_addresslist), "王监理")
                .findViewById(R.id.personnel_main).performClick();
        // The picker finishes on its own after saving, before any result is handed back.
        AppTest.waitFinished(picker);
        assertEquals("更换管理员成功", AppTest.toast());
        AppTest.handBack(department, pickerIntent, picker);
        Personnel.row(grid(department), "王监理");
        View root = department.getWindow().getDecorView();
        // The manager changes to 王监理 while the head count stays at 3.
        assertEquals("王监理", AppTest.textOf(root, R.id.tv_department_manager));
        assertEquals("资料组(3人)", AppTest.textOf(root, R.id.tv_title_personnel));
    }

    @Test
    public void dissolvesDepartment() {
        DepartmentListActivity department = department("3");
        Personnel.row(grid(department), "张总监");
        department.findViewById(R.id.btn_delete_group).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog puts 确定 on its negative button, so that is the button the test clicks to
        // confirm.
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Confirming dissolves department 3, finishes the screen and removes its stored row.
        AppTest.waitFinished(department);
        assertEquals("解散部门成功", AppTest.toast());
        assertNull(Personnel.stored("departments", "department_id", 3));
    }

    @Test
    public void addsMembersWhoStayTickedWhenRowsAreRedrawn() throws Exception {
        // Department 4 is 质量组, and 张总监 is its only member.
        DepartmentListActivity department = department("4");
        AdapterView<?> grid = grid(department);
        Personnel.row(grid, "张总监");
        // One member, then the delete tile (1) and the add tile (2).
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.user_pic).performClick();
        Intent pickerIntent = AppTest.nextStarted(department);
        // The add tile opens CheckDepartmentActivity in add mode.
        assertEquals("add", pickerIntent.getStringExtra("from"));
        CheckDepartmentActivity picker = (CheckDepartmentActivity) AppTest.follow(pickerIntent);
        ListView list = (ListView) picker.findViewById(R.id.lv_addresslist);
        // In add mode, current members come pre-ticked and cannot be unticked because their box is
        // not clickable.
        CheckBox member = (CheckBox) Personnel.row(list, "张总监").findViewById(R.id.check);
        assertTrue(member.isChecked());
        assertFalse(member.isClickable());
        // Two people are ticked, with every row redrawn after each tick. 李总代 must still be ticked
        // after the redraws.
        tick(list, "李总代");
        tick(list, "王监理");
        assertTrue(((CheckBox) Personnel.row(list, "李总代").findViewById(R.id.check)).isChecked());
        // The picker is confirmed, which saves the ticked set, finishes and toasts 操作成功.
        Personnel.right1(picker);
        AppTest.waitFinished(picker);
        assertEquals("操作成功", AppTest.toast());
        AppTest.handBack(department, pickerIntent, picker);
        // After the result is handed back, the department has 3 members: 张总监 and the two who were
        // added.
        Personnel.row(grid, "王监理");
        assertNotNull(Personnel.find(grid, "李总代"));
        assertEquals("质量组(3人)", AppTest.textOf(department.getWindow().getDecorView(), R.id.tv_title_personnel));
    }

    /** A department without members still shows its tiles, so members can be added. */
    @Test
    public void emptyDepartmentCanTakeMembers() throws Exception {
        // Department 103 has no members. The wait holds until the title shows 0人, which means the
        // load is done.
        final DepartmentListActivity department = department("103");
        AppTest.waitFor(() -> "新建组(0人)".equals(AppTest.textOf(department.getWindow().getDecorView(), R.id.tv_title_personnel)));
        // the delete tile (0), then the add tile
        AdapterView<?> grid = grid(department);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.user_pic).performClick();
        // The add tile still opens the picker in add mode when there are no members.
        assertEquals("add", AppTest.nextStarted(department).getStringExtra("from"));
    }

    @Test
    public void removesUntickedMembers() throws Exception {
        // Department 5 is 造价组, with three members.
        DepartmentListActivity department = department("5");
        AdapterView<?> grid = grid(department);
        Personnel.row(grid, "王监理");
        // Three members, then the delete tile (3).
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.user_pic).performClick();
        Intent pickerIntent = AppTest.nextStarted(department);
        // The delete tile opens the same picker in delete mode.
        assertEquals("delete", pickerIntent.getStringExtra("from"));
        CheckDepartmentActivity picker = (CheckDepartmentActivity) AppTest.follow(pickerIntent);
        ListView list = (ListView) picker.findViewById(R.id.lv_addresslist);
        // In delete mode, members start ticked, and unticking one marks that person for removal.
        assertTrue(((CheckBox) Personnel.row(list, "王监理").findViewById(R.id.check)).isChecked());
        tick(list, "李总代");
        // Unticking 李总代 leaves the row unticked after all rows are redrawn.
        assertFalse(((CheckBox) Personnel.row(list, "李总代").findViewById(R.id.check)).isChecked());
        Personnel.right1(picker);
        AppTest.waitFinished(picker);
        assertEquals("操作成功", AppTest.toast());
        AppTest.handBack(department, pickerIntent, picker);
        // Waits until the title drops to 2人 before the grid is checked.
        AppTest.waitFor(() -> "造价组(2人)".equals(AppTest.textOf(department.getWindow().getDecorView(), R.id.tv_title_personnel)));
        assertNull(Personnel.find(grid, "李总代"));
        JsonObject stored = Personnel.stored("departments", "department_id", 5);
        // The stored personnel_ids hold only the two remaining members as a JSON array.
        assertEquals("[1,3]", stored.get("personnel_ids").toString());
    }
}
