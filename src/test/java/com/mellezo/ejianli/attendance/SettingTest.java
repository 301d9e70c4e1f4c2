/*
 * Drives the attendance setting screen under Robolectric as the manager account. Each test opens
 * CheckOnWorkSettingActivity for one project group and waits until the screen has loaded its
 * values. It then either checks the shown fields or taps a row, works the editor screen that row
 * starts, and feeds the editor's result back by hand through edit. Step is the callback edit runs
 * on that editor. Changes are checked on the refreshed labels and, for some, in the stored
 * attendance_settings rows read through Att.stored.
 */
package com.mellezo.ejianli.attendance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkSettingActivity;
import com.mellezo.ejianli.ui.personnel.SetDayActivity;
import com.mellezo.ejianli.ui.personnel.SetLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The attendance settings as MANAGER, who keeps unit 1's attendance: project 3's setting is looked at, project 1's
 * reminder switched, the other changes go to project 2's.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Logs in as the manager and opens the screen with the manager flag and attendance switched
     * on. It returns only once the start-of-work label is filled and the geocoding toast has
     * shown, so callers never read or tap a half-loaded screen.
     */
    private static CheckOnWorkSettingActivity settings(String projectGroupId) {
        Att.login(Att.MANAGER);
        final CheckOnWorkSettingActivity settings = AppTest.open(CheckOnWorkSettingActivity.class,
                AppTest.extras("project_group_id", projectGroupId, "manager", "1", "attence_on", "1"));
        // The screen's reverse geocoding of the clock point answers 1804 here.
        AppTest.waitFor(() -> !text(settings, R.id.tv_start_work).isEmpty() && ShadowToast.showedToast("1804"));
        return settings;
    }

    private static String text(Activity activity, int id) {
        // Reads from the window's decor view, so any view id in the activity's layout is found.
        return AppTest.textOf(activity.getWindow().getDecorView(), id);
    }

    /** Opens the setting screen's row id, lets edit work on the screen it starts, and hands that screen's result back. */
    private static void edit(final CheckOnWorkSettingActivity settings, int id, Step edit) throws Exception {
        settings.findViewById(id).performClick();
        // The launched intent is kept because receiveResult below must match the result to this
        // same request.
        Intent started = AppTest.nextStarted(settings);
        // follow creates and starts the editor activity named by that intent.
        final Activity editor = AppTest.follow(started);
        edit.on(editor);
        // The editor must confirm its save with this toast and then finish; its result code and
        // intent are read only after it is finishing.
        Att.waitToast("设置成功");
        AppTest.waitFor(editor::isFinishing);
        // Robolectric does not route the editor's result back to the caller, so it is delivered
        // here. Without it the setting screen never refreshes its label, and the waitFor checks in
        // the tests would time out.
        shadowOf(settings).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * Work done on the editor screen; it may throw so that lambdas can call helpers that throw
     * checked exceptions.
     */
    interface Step {
        void on(Activity editor) throws Exception;
    }

    @Test
    public void showsTheUnitsRules() {
        // Project 3 is only read, so its seeded values hold whatever the other tests change.
        CheckOnWorkSettingActivity settings = settings("3");
        assertEquals("09:00", text(settings, R.id.tv_start_work));
        assertEquals("17:00", text(settings, R.id.tv_off_work));
        assertEquals("周一,周二,周三,周四,周五,", text(settings, R.id.tv_work_day));
        assertEquals("300米", text(settings, R.id.tv_clock_range));
        assertEquals("提前10分钟", text(settings, R.id.tv_clock_in_alert));
        assertEquals("示例广场项目部", text(settings, R.id.tv_clock_location_name));
        // The switch's state shows only as its background drawable, so the test compares the
        // resource that drawable was created from.
        assertEquals(R.drawable.switch_2, shadowOf(settings.findViewById(R.id.work_notice_remind).getBackground()).getCreatedFromResId());
        // The manager-only block shows because the screen was opened with manager set to 1.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_manager_set).getVisibility());
    }

    @Test
    public void setsTheStartOfWork() throws Exception {
        final CheckOnWorkSettingActivity settings = settings("2");
        edit(settings, R.id.rl_start_work, editor -> {
            // Children 3 and 4 of the start-work picker take the hour and the minute: setting 7
            // and 45 yields the "07:45" checked below.
            ViewGroup picker = (ViewGroup) editor.findViewById(R.id.tpv_start_work);
            pick((NumberPicker) picker.getChildAt(3), 7);
            pick((NumberPicker) picker.getChildAt(4), 45);
            editor.findViewById(R.id.tv_save).performClick();
        });
        AppTest.waitFor(() -> "07:45".equals(text(settings, R.id.tv_start_work)));
    }

    /** Turns the wheel to value as a swipe would. */
    private static void pick(NumberPicker wheel, int value) {
        // NumberPicker.setValue does not notify the change listener, so the listener is called by
        // hand with the old and new values. Otherwise the editor's own record of the chosen time
        // would not change.
        int old = wheel.getValue();
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, value);
    }

    @Test
    public void setsTheWorkDays() throws Exception {
        final CheckOnWorkSettingActivity settings = settings("2");
        edit(settings, R.id.rl_set_day, editor -> {
            // Only the Monday, Wednesday and Friday boxes are ticked; the expected label keeps the
            // screen's trailing comma.
            for (int id : new int[]{R.id.cb_day_1, R.id.cb_day_3, R.id.cb_day_5}) {
                ((CheckBox) editor.findViewById(id)).setChecked(true);
            }
            editor.findViewById(R.id.tv_save).performClick();
        });
        AppTest.waitFor(() -> "周一,周三,周五,".equals(text(settings, R.id.tv_work_day)));
    }

    @Test
    public void workDaysNeedOne() {
        Att.login(Att.MANAGER);
        // SetDayActivity is opened directly with no box ticked, so saving must be refused.
        SetDayActivity days = AppTest.open(SetDayActivity.class, AppTest.extras("project_group_id", "2"));
        days.findViewById(R.id.tv_save).performClick();
        // The refusal toast is read at once, without waiting.
        assertEquals("请选择工作日", AppTest.toast());
    }

    @Test
    public void setsTheClockDistance() throws Exception {
        final CheckOnWorkSettingActivity settings = settings("2");
        // Tapping the 1000 row is enough: this editor saves on the tap, without a save button.
        edit(settings, R.id.rl_set_distance, editor -> editor.findViewById(R.id.rl_distance_1000).performClick());
        AppTest.waitFor(() -> "1000米".equals(text(settings, R.id.tv_clock_range)));
    }

    @Test
    public void setsTheReminderLeadTime() throws Exception {
        final CheckOnWorkSettingActivity settings = settings("2");
        // As with distance, the 30-minute row saves on the tap.
        edit(settings, R.id.rl_set_ahead_time_on, editor -> editor.findViewById(R.id.rl_time_30).performClick());
        AppTest.waitFor(() -> "提前30分钟".equals(text(settings, R.id.tv_clock_in_alert)));
    }

    @Test
    public void switchesTheReminder() {
        CheckOnWorkSettingActivity settings = settings("1");
        // The first tap turns the shown state over, whichever it is (seeded on).
        int before = Att.stored("attendance_settings", "attendance_setting_id", 1).get(0).get("clock_alert").getAsInt();
        settings.findViewById(R.id.work_notice_remind).performClick();
        Att.waitToast("设置成功");
        assertEquals(1 - before, Att.stored("attendance_settings", "attendance_setting_id", 1).get(0).get("clock_alert").getAsInt());
        // Turning the reminder off (before is 1) should show switch_1; turning it on should show
        // switch_2.
        assertEquals(before == 1 ? R.drawable.switch_1 : R.drawable.switch_2,
                shadowOf(settings.findViewById(R.id.work_notice_remind).getBackground()).getCreatedFromResId());
    }

    @Test
    public void turnsAttendanceOffForTheUnit() {
        final CheckOnWorkSettingActivity settings = settings("2");
        // The attendance switch saves and closes the setting screen in one tap.
        settings.findViewById(R.id.attendance_on_remind).performClick();
        Att.waitToast("设置成功");
        AppTest.waitFor(settings::isFinishing);
        // The screen finishes with result code 10004 for whoever started it.
        assertEquals(10004, shadowOf(settings).getResultCode());
        assertEquals(0, Att.stored("attendance_settings", "attendance_setting_id", 2).get(0).get("attendance_on").getAsInt());
        // Nobody of the unit can clock on project 2 now.
        CheckOnWorkActivity clock = AppTest.open(CheckOnWorkActivity.class, AppTest.extras("project_group_id", "2",
                "manager", "1", "personal_management_id", "2", "attence_on", "0", "unit_manager_id", "1"));
        // The clock screen is opened with attence_on 0, as after the switch; it shows its refusal
        // toast and finishes itself.
        Att.waitToast("目前不能打卡");
        assertTrue(clock.isFinishing());
    }

    @Test
    public void setsTheClockLocation() throws Exception {
        // Location is allowed before the screens open, since the location editor reads the device
        // position.
        Att.allowLocation();
        final CheckOnWorkSettingActivity settings = settings("2");
        edit(settings, R.id.rl_set_location, editor -> {
            // the device's position, handed in as the AMap client reports it (its client keeps the first test's context)
            AMapLocation fix = new AMapLocation("gps");
            fix.setLatitude(31.2397);
            fix.setLongitude(121.4998);
            // An error code of 0 is AMap's success code, so the fix counts as a valid position.
            fix.setErrorCode(0);
            ((SetLocationActivity) editor).onLocationChanged(fix);
            // AMap's place search cannot be reached here (1804); its answer is handed in as the SDK would.
            ArrayList<PoiItem> places = new ArrayList<PoiItem>();
            // The place's point and address are what the final asserts expect stored as
            // clock_location and clock_location_address.
            places.add(new PoiItem("B002", new LatLonPoint(31.2376, 121.5041), "示例大厦东门", "上海市浦东新区示例大道90号"));
            ((SetLocationActivity) editor).onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 30, 1, places), 1000);
            ListView list = (ListView) editor.findViewById(R.id.lv_around_place);
            // Att.row finds the row view showing the place's title; clicking it picks that place.
            list.performItemClick(Att.row(list, "示例大厦东门"), 0, 0);
        });
        AppTest.waitFor(() -> "示例大厦东门".equals(text(settings, R.id.tv_clock_location_name)));
        JsonObject setting = Att.stored("attendance_settings", "attendance_setting_id", 2).get(0);
        // The stored point joins latitude and longitude with a comma: 31.2376 then 121.5041.
        assertEquals("31.2376,121.5041", setting.get("clock_location").getAsString());
        assertEquals("上海市浦东新区示例大道90号", setting.get("clock_location_address").getAsString());
    }
}
