/*
 * Exercises the door-access screens as the director of project group 1. It covers day and
 * multi-day attendance statistics, the per-person search, door members and their manager, and the
 * device database settings. Expected counts follow the device log described in the class comment.
 * Tests open DoorControlActivity through door() or DoorListActivity through members(), then follow
 * started Intents with AppTest.follow and deliver results with AppTest.handBack. Report pages are
 * read from server.Store.files under the Store class lock. Two tests hold that same lock while
 * they act, so the screens act while the server is kept busy.
 */
package com.mellezo.ejianli.personnel;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.bean.KaoQinMembersBean;
import com.mellezo.ejianli.ui.personnel.DoorAddMembersActivity;
import com.mellezo.ejianli.ui.personnel.DoorControlActivity;
import com.mellezo.ejianli.ui.personnel.DoorDepartListActivity;
import com.mellezo.ejianli.ui.personnel.DoorEmployeesActivity;
import com.mellezo.ejianli.ui.personnel.DoorListActivity;
import com.mellezo.ejianli.ui.personnel.DoorManagerActivity;
import com.mellezo.ejianli.ui.personnel.DoorSettingActivity;
import com.mellezo.ejianli.ui.personnel.DoorWebDepartmentActivity;
import com.mellezo.util.DesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Door access on project 1 as 张总监. The door device's log holds 管理人员 周经理
 * and 吴技术 (项目部) and 施工人员 陈木工, 杨钢筋 (土建班组), 许电工, 何水工 (水电班组); today 周经理, 陈木工, 杨钢筋
 * and 许电工 came in, yesterday 吴技术, 陈木工 and 何水工.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorTest {

    private static DoorControlActivity door() {
        return AppTest.open(DoorControlActivity.class, doorIntent());
    }

    /**
     * Kept apart from door() so that turnedScreenKeepsItsProject can pass the same extras to
     * AppTest.turned.
     */
    private static Intent doorIntent() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        Intent intent = AppTest.extras("project_group_id", "1");
        // kq_auth is the one extra passed as an int. The others go through AppTest.extras.
        intent.putExtra("kq_auth", 2);
        return intent;
    }

    private static DoorListActivity members() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        return AppTest.open(DoorListActivity.class, AppTest.extras("project_group_id", "1"));
    }

    /** Opens the + menu once the door members have loaded (its entries need them) and taps the entry. */
    private static void menu(final DoorControlActivity door, final String entry) {
        // Taps the + icon on every poll until the latest popup contains the entry. A menu built
        // before the members load lacks it. Personnel.popup then taps the entry in that popup.
        AppTest.waitFor(() -> {
            door.findViewById(R.id.iv_add).performClick();
            return Personnel.shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry) != null;
        });
        Personnel.popup(entry);
    }

    private static String count(AdapterView<?> list, String name) {
        // The count is the text of tv_department_num on the named row, for example "3人".
        return AppTest.textOf(Personnel.row(list, name), R.id.tv_department_num);
    }

    /** Turns the year wheel of a time picker by years, as a user would. */
    private static void turnYear(View picker, int years) {
        // The year wheel is taken to be the picker's first child.
        NumberPicker year = (NumberPicker) ((ViewGroup) picker).getChildAt(0);
        int old = year.getValue();
        // NumberPicker.setValue does not notify the listener, so the listener is then called with
        // the old and new values, just as a user's turn would trigger it. For example, years = -1
        // moves the value v to v - 1.
        year.setValue(old + years);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, old, old + years);
    }

    private static String page(String url) {
        // The same Store class lock is held by the tests that keep the server busy.
        synchronized (server.Store.class) {
            // The file key is whatever follows "/rqjlzs/", whose 8 characters are skipped. The
            // bytes are decoded as UTF-8. If the URL lacks that segment, indexOf returns -1 and
            // the key starts at index 7.
            return new String(server.Store.files.get(url.substring(url.indexOf("/rqjlzs/") + 8)), StandardCharsets.UTF_8);
        }
    }

    private static String loadedUrl(final DoorWebDepartmentActivity web) {
        final WebView view = (WebView) web.findViewById(R.id.webView);
        // Waits until the WebView has been given a URL before returning it.
        AppTest.waitFor(() -> shadowOf(view).getLastLoadedUrl() != null);
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The screen turned: the restored statistics page still counts the project's people. */
    @Test
    public void turnedScreenKeepsItsProject() {
        DoorControlActivity door = AppTest.turned(DoorControlActivity.class, doorIntent());
        // After the restart, the day statistics still count 3 施工人员, the same as a fresh open.
        assertEquals("3人", count((AdapterView<?>) door.findViewById(R.id.listview), "施工人员"));
    }

    @Test
    public void dayStatisticsDrillDownToDepartmentReport() throws Exception {
        DoorControlActivity door = door();
        AdapterView<?> kinds = (AdapterView<?>) door.findViewById(R.id.listview);
        // Today: 管理人员 is 1 (周经理) and 施工人员 is 3 (陈木工, 杨钢筋, 许电工).
        assertEquals("1人", count(kinds, "管理人员"));
        assertEquals("3人", count(kinds, "施工人员"));
        // Yesterday, picked in the calendar.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        View calendar = door.findViewById(R.id.calendar);
        // If yesterday falls in the previous month, the calendar is first moved back one month.
        if (yesterday.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            Personnel.shows(calendar, door.getString(R.string.frame_prev_month)).performClick();
        }
        // Day cells are tagged with the day of the month as an Integer, which findViewWithTag
        // compares with equals.
        calendar.findViewWithTag(yesterday.get(Calendar.DAY_OF_MONTH)).performClick();
        // Yesterday's 施工人员 drops to 2 (陈木工 and 何水工) once the reload finishes. 管理人员 stays at 1
        // (吴技术).
        AppTest.waitFor(() -> "2人".equals(AppTest.textOf(Personnel.row(kinds, "施工人员"), R.id.tv_department_num)));
        assertEquals("1人", count(kinds, "管理人员"));
        Personnel.row(kinds, "施工人员").findViewById(R.id.to_detail).performClick();
        Intent deptsIntent = AppTest.nextStarted(door);
        // The 施工人员 row passes kind "2" on to the department list.
        assertEquals("2", deptsIntent.getStringExtra("kind"));
        DoorDepartListActivity depts = (DoorDepartListActivity) AppTest.follow(deptsIntent);
        AdapterView<?> list = (AdapterView<?>) depts.findViewById(R.id.listview);
        // Yesterday, each crew has one person: 陈木工 in 土建班组 and 何水工 in 水电班组.
        assertEquals("1人", count(list, "土建班组"));
        assertEquals("1人", count(list, "水电班组"));
        Personnel.row(list, "水电班组").findViewById(R.id.to_detail).performClick();
        DoorWebDepartmentActivity web = (DoorWebDepartmentActivity) AppTest.follow(AppTest.nextStarted(depts));
        assertEquals("部门详情表", AppTest.textOf(web.getWindow().getDecorView(), R.id.frame_title));
        // The 水电班组 report for yesterday names 何水工 but not 许电工, who came in only today.
        String report = page(loadedUrl(web));
        assertTrue(report.contains("何水工"));
        assertFalse(report.contains("许电工"));
    }

    @Test
    public void multiDayStatistics() throws Exception {
        DoorControlActivity door = door();
        // The result is unused, so the multi-day view is opened only after the day list has
        // loaded.
        Personnel.row((AdapterView<?>) door.findViewById(R.id.listview), "施工人员");
        door.findViewById(R.id.ll_goto_multi).performClick();
        View picker = door.findViewById(R.id.tpv_select_time);
        // Each time button is clicked before the year is turned, so the turn applies to that end
        // of the period.
        door.findViewById(R.id.bt_start_time).performClick();
        turnYear(picker, -1);
        door.findViewById(R.id.bt_end_time).performClick();
        turnYear(picker, 2);
        door.findViewById(R.id.tv_find).performClick();
        AdapterView<?> kinds = (AdapterView<?>) door.findViewById(R.id.lv_multi);
        // The period spans both logged days, so each person counts once. 施工人员 is 4: 陈木工, 杨钢筋, 许电工
        // and 何水工. 管理人员 is 2: 周经理 and 吴技术.
        assertEquals("4人", count(kinds, "施工人员"));
        assertEquals("2人", count(kinds, "管理人员"));
        assertEquals(View.VISIBLE, door.findViewById(R.id.mdhv).getVisibility());
        // The test steps back from the result to the period choice and then to the one-day view.
        door.findViewById(R.id.ll_multi_result_goto_multi).performClick();
        assertEquals(View.VISIBLE, door.findViewById(R.id.ll_goto_one).getVisibility());
        door.findViewById(R.id.ll_goto_one).performClick();
        assertEquals(View.VISIBLE, door.findViewById(R.id.ll_oneday_record).getVisibility());
    }

    @Test
    public void multiDayNeedsAnOrderedPeriod() {
        DoorControlActivity door = door();
        door.findViewById(R.id.ll_goto_multi).performClick();
        View picker = door.findViewById(R.id.tpv_select_time);
        door.findViewById(R.id.tv_find).performClick();
        // With nothing chosen, the query is refused before any period check.
        assertEquals("请先选择开始时间", AppTest.toast());
        // Turning the wheel without clicking bt_start_time still sets the start, because the next
        // refusal asks only for the end.
        turnYear(picker, 1);
        door.findViewById(R.id.tv_find).performClick();
        assertEquals("请先选择结束时间", AppTest.toast());
        door.findViewById(R.id.bt_end_time).performClick();
        // The end is turned two years back, which puts it before the start and triggers the
        // ordering refusal.
        turnYear(picker, -2);
        door.findViewById(R.id.tv_find).performClick();
        assertEquals("开始时间不能晚于结束时间", AppTest.toast());
    }

    /** Picks the start or the end of the person search: opens the picker, turns the year, confirms. */
    private static void pickPersonTime(DoorControlActivity door, int field, int years) {
        // Both the start and the end use the tpv_start picker, and each choice is confirmed with
        // btn_save.
        door.findViewById(field).performClick();
        turnYear(door.findViewById(R.id.tpv_start), years);
        door.findViewById(R.id.btn_save).performClick();
    }

    @Test
    public void personReport() throws Exception {
        DoorControlActivity door = door();
        // btn_my switches the screen to the per-person search.
        door.findViewById(R.id.btn_my).performClick();
        AppTest.text(door, R.id.et_door_searchKey, "木工");
        pickPersonTime(door, R.id.tv_start, -1);
        pickPersonTime(door, R.id.tv_finish, 2);
        door.findViewById(R.id.btn_door_search).performClick();
        Intent found = AppTest.nextStarted(door);
        // The search key is passed on to DoorEmployeesActivity as the search extra.
        assertEquals("木工", found.getStringExtra("search"));
        DoorEmployeesActivity employees = (DoorEmployeesActivity) AppTest.follow(found);
        View row = Personnel.row((AdapterView<?>) employees.findViewById(R.id.listview), "陈木工");
        assertEquals("土建班组", AppTest.textOf(row, R.id.tv_department_name));
        row.findViewById(R.id.to_detail).performClick();
        DoorWebDepartmentActivity web = (DoorWebDepartmentActivity) AppTest.follow(AppTest.nextStarted(employees));
        assertEquals("员工详情表", AppTest.textOf(web.getWindow().getDecorView(), R.id.frame_title));
        String report = page(loadedUrl(web));
        // split yields one more piece than there are matches unless the page ends with the
        // searched text. A result of 2 means two rows: today and yesterday.
        assertEquals(2, report.split("陈木工</td>").length - 1);
    }

    @Test
    public void personSearchNeedsKeyAndOrderedTimes() {
        DoorControlActivity door = door();
        door.findViewById(R.id.btn_my).performClick();
        door.findViewById(R.id.btn_door_search).performClick();
        // An empty key is refused with 请补全信息.
        assertEquals("请补全信息", AppTest.toast());
        AppTest.text(door, R.id.et_door_searchKey, "木工");
        // The start is one year ahead and the end one year back, so the ordering check refuses the
        // search.
        pickPersonTime(door, R.id.tv_start, 1);
        pickPersonTime(door, R.id.tv_finish, -1);
        door.findViewById(R.id.btn_door_search).performClick();
        assertEquals("结束时间不能小于起始时间", AppTest.toast());
    }

    @Test
    public void addsDoorMembersFromAllUnits() throws Exception {
        DoorControlActivity door = door();
        menu(door, "部员管理");
        DoorListActivity list = (DoorListActivity) AppTest.follow(AppTest.nextStarted(door));
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gview);
        Personnel.row(grid, "张总监");
        // size is the member count. The delete tile sits at size and the add tile at size + 1.
        int size = grid.getAdapter().getCount() - 2;
        grid.getAdapter().getView(size + 1, null, grid).findViewById(R.id.user_pic).performClick();
        Intent pickerIntent = AppTest.nextStarted(list);
        assertEquals("add", pickerIntent.getStringExtra("from"));
        DoorAddMembersActivity picker = (DoorAddMembersActivity) AppTest.follow(pickerIntent);
        ListView users = (ListView) picker.findViewById(R.id.lv_addresslist);
        // Existing door members come pre-ticked in the picker.
        assertTrue(((CheckBox) Personnel.row(users, "张总监").findViewById(R.id.check)).isChecked());
        tick(users, "王监理");
        // 钱建设 is ticked along with 王监理. This picker lists people from every unit.
        tick(users, "钱建设");
        Personnel.right1(picker);
        AppTest.waitFinished(picker);
        assertEquals("操作成功", AppTest.toast());
        AppTest.handBack(list, pickerIntent, picker);
        // After the result is handed back, the grid shows both new members.
        Personnel.row(grid, "钱建设");
        assertNotNull(Personnel.find(grid, "王监理"));
    }

    /** 确定 tapped while the project's users are still loading (the server busy) leaves the picker open. */
    @Test
    public void confirmBeforeUsersLoad() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        Intent intent = AppTest.extras("project_group_id", "1", "from", "add");
        // An empty listobj means the picker starts with no existing members.
        intent.putExtra("listobj", new ArrayList<KaoQinMembersBean.MsgBean.MembersBean>());
        DoorAddMembersActivity picker;
        // Opening the picker and tapping 确定 both happen while this thread holds the Store lock, so
        // the users have not arrived yet.
        synchronized (server.Store.class) {
            picker = AppTest.open(DoorAddMembersActivity.class, intent);
            Personnel.right1(picker);
        }
        // Once the lock is released, the list loads and 王监理 appears, and the earlier tap has not
        // finished the picker.
        Personnel.row((ListView) picker.findViewById(R.id.lv_addresslist), "王监理");
        assertFalse(picker.isFinishing());
    }

    /** Ticks or unticks the picker row of name, then draws every row again as scrolling would. */
    private static void tick(ListView list, String name) {
        ((CheckBox) Personnel.row(list, name).findViewById(R.id.check)).performClick();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.getAdapter().getView(i, list.getChildAt(0), list);
        }
    }

    @Test
    public void removesDoorMembers() throws Exception {
        DoorListActivity list = members();
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gview);
        Personnel.row(grid, "赵领导");
        // The delete tile sits right after the last member, at index size.
        int size = grid.getAdapter().getCount() - 2;
        grid.getAdapter().getView(size, null, grid).findViewById(R.id.user_pic).performClick();
        Intent pickerIntent = AppTest.nextStarted(list);
        assertEquals("delete", pickerIntent.getStringExtra("from"));
        DoorAddMembersActivity picker = (DoorAddMembersActivity) AppTest.follow(pickerIntent);
        ListView users = (ListView) picker.findViewById(R.id.lv_addresslist);
        // 赵领导 starts ticked in delete mode. This tap unticks him, which marks him for removal.
        tick(users, "赵领导");
        assertFalse(((CheckBox) Personnel.row(users, "赵领导").findViewById(R.id.check)).isChecked());
        Personnel.right1(picker);
        AppTest.waitFinished(picker);
        assertEquals("操作成功", AppTest.toast());
        AppTest.handBack(list, pickerIntent, picker);
        // Waits until the reloaded grid still holds 李总代 but no longer holds 赵领导.
        AppTest.waitFor(() -> Personnel.find(grid, "李总代") != null && Personnel.find(grid, "赵领导") == null);
    }

    /** 设置管理员 tapped while the members are still loading (the server busy) opens the manager screen without rows. */
    @Test
    public void setManagerBeforeMembersLoad() throws Exception {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        DoorManagerActivity manager;
        // The list is opened and 设置管理员 is tapped while the server is held busy, so no members have
        // loaded yet.
        synchronized (server.Store.class) {
            DoorListActivity list = AppTest.open(DoorListActivity.class, AppTest.extras("project_group_id", "1"));
            list.findViewById(R.id.rl_set_manager).performClick();
            manager = (DoorManagerActivity) AppTest.follow(AppTest.nextStarted(list));
        }
        // The manager screen opens with an empty list.
        assertEquals(0, ((AdapterView<?>) manager.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void setsDoorManager() throws Exception {
        DoorListActivity list = members();
        Personnel.row((AdapterView<?>) list.findViewById(R.id.gview), "李总代");
        list.findViewById(R.id.rl_set_manager).performClick();
        Intent managerIntent = AppTest.nextStarted(list);
        DoorManagerActivity manager = (DoorManagerActivity) AppTest.follow(managerIntent);
        View row = Personnel.row((AdapterView<?>) manager.findViewById(R.id.listview), "李总代");
        // Each row shows the person's company under the name.
        assertEquals("示例监理有限公司", AppTest.textOf(row, R.id.tv_type_friends_addresslist));
        // Tapping a row saves that person as door manager and finishes the screen with 设置成功.
        row.findViewById(R.id.personnel_main).performClick();
        AppTest.waitFinished(manager);
        assertEquals("设置成功", AppTest.toast());
        AppTest.handBack(list, managerIntent, manager);
        TextView shown = (TextView) list.findViewById(R.id.tv_department_manager);
        // After the result is handed back, the list screen shows the new manager.
        AppTest.waitFor(() -> "李总代".equals(shown.getText().toString()));
    }

    @Test
    public void configuresDoorDatabase() throws Exception {
        DoorControlActivity door = door();
        menu(door, "数据库");
        DoorSettingActivity setting = (DoorSettingActivity) AppTest.follow(AppTest.nextStarted(door));
        TextView dbname = (TextView) setting.findViewById(R.id.et_door_set_dbname);
        // Waits until the stored settings have loaded, with dbname kaoqin, before anything is
        // edited.
        AppTest.waitFor(() -> "kaoqin".equals(dbname.getText().toString()));
        // An empty device address is refused with 请填写设备连接地址.
        AppTest.text(setting, R.id.et_door_set_ip, "");
        setting.findViewById(R.id.tv_title_save).performClick();
        assertEquals("请填写设备连接地址", AppTest.toast());
        AppTest.text(setting, R.id.et_door_set_ip, "door2.example.com");
        AppTest.text(setting, R.id.et_door_set_port, "1434");
        // 16 characters: the encrypted text has no '=' padding.
        AppTest.text(setting, R.id.et_door_set_password, "abcdefgh12345678");
        setting.findViewById(R.id.tv_title_save).performClick();
        AppTest.waitFinished(setting);
        assertEquals("设置成功", AppTest.toast());
        // The settings are stored per project group, here group 1.
        JsonObject stored = Personnel.stored("kaoqin_settings", "project_group_id", 1);
        assertEquals("door2.example.com", stored.get("ip").getAsString());
        assertEquals("1434", stored.get("port").getAsString());
        // The stored password is the DES-encrypted input, compared with DesUtils.encryptDES on the
        // same text and key and trimmed.
        assertEquals(DesUtils.encryptDES("abcdefgh12345678", "YOUR_KEY").trim(), stored.get("password").getAsString());
    }
}
