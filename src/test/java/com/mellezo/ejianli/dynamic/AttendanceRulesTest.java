/*
 * Checks the attendance-rules screen against the setting row the fake server stores. rules() finds
 * the row of project group 1 and unit 1. The first test compares the shown fields with that row,
 * then toggles the reminder and changes the clock range through SetDistanceActivity, rereading the
 * store after each change. The second test checks that saving work days with none chosen is
 * refused with a toast and the screen stays open.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.CheckOnWorkSettingActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.SetDayActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.SetDistanceActivity;
import com.mellezo.ejianli.utils.TimeTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The attendance rules of the current project (CheckOnWorkSettingActivity, started directly: its row link is hidden). */
@RunWith(RobolectricTestRunner.class)
public class AttendanceRulesTest {

    /** The stored attendance rules of project group 1 for the director's unit. */
    private static JsonObject rules() {
        // The store is scanned on every call, so calling rules() again after a change reads the
        // current row; a store with no match throws.
        for (JsonElement item : server.Store.list("attendance_settings")) {
            JsonObject setting = item.getAsJsonObject();
            // Both ids are compared as strings through getAsString, so numeric and string ids in
            // the store both match.
            if ("1".equals(setting.get("project_group_id").getAsString()) && "1".equals(setting.get("unit_id").getAsString())) {
                return setting;
            }
        }
        throw new AssertionError("no rules");
    }

    @Test
    public void showsTheRulesAndChangesThem() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final CheckOnWorkSettingActivity settings = AppTest.open(CheckOnWorkSettingActivity.class);
        final View screen = settings.getWindow().getDecorView();
        // tv_clock_range stays empty until the rules answer arrives, so the other fields are
        // checked only after this wait.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppTest.textOf(screen, R.id.tv_clock_range).length() > 0;
            }
        });
        JsonObject rules = rules();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_manager_set).getVisibility());
        assertEquals(TimeTools.parseTimeS(rules.get("start_work_time").getAsString()), AppTest.textOf(screen, R.id.tv_start_work));
        assertEquals(rules.get("clock_range").getAsString() + "米", AppTest.textOf(screen, R.id.tv_clock_range));
        assertEquals("提前" + rules.get("clock_in_alert").getAsString() + "分钟", AppTest.textOf(screen, R.id.tv_clock_in_alert));
        assertEquals(rules.get("clock_location_name").getAsString(), AppTest.textOf(screen, R.id.tv_clock_location_name));

        // the work reminder switch: its first tap turns the stored state over (seeded on)
        int before = rules.get("clock_alert").getAsInt();
        settings.findViewById(R.id.work_notice_remind).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("设置成功");
            }
        });
        // 1 - before flips the flag, turning 1 into 0 and 0 into 1; rules() is called again to
        // read the store after the toast.
        assertEquals(1 - before, rules().get("clock_alert").getAsInt());

        settings.findViewById(R.id.rl_set_distance).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("project_group_id"));
        final SetDistanceActivity distance = (SetDistanceActivity) AppTest.follow(open);
        // The new range is whichever of 1000 and 2000 differs from the stored one. For example,
        // stored 2000 gives 1000, and any other value gives 2000, so the final check always sees a
        // real change.
        int range = rules.get("clock_range").getAsInt() == 2000 ? 1000 : 2000;
        // The row tapped must match the range chosen above, or the store would not hold the
        // asserted value.
        distance.findViewById(range == 2000 ? R.id.rl_distance_2000 : R.id.rl_distance_1000).performClick();
        // The distance screen finishes after a successful save, so the toast, result code and
        // store are checked only once it is finishing.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return distance.isFinishing();
            }
        });
        assertTrue(ShadowToast.showedToast("设置成功"));
        assertEquals(10001, shadowOf(distance).getResultCode());
        assertEquals(range, rules().get("clock_range").getAsInt());
    }

    @Test
    public void workDaysNeedOneDay() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        // The project group id is passed as an extra, since the screen is opened directly rather
        // than from the rules screen.
        SetDayActivity days = AppTest.open(SetDayActivity.class, new Intent().putExtra("project_group_id", "1"));
        days.findViewById(R.id.tv_save).performClick();
        assertEquals("请选择工作日", AppTest.toast());
        assertFalse(days.isFinishing());
    }
}
