/*
 * Drives the clock screen against the served store through Robolectric. Each test logs in as a
 * seeded person and opens CheckOnWorkActivity with the hub's extras, with location already
 * allowed. Where a position is needed it feeds GPS fixes through Att.locate until the page reacts.
 * It then presses the clock button, answers the "打卡" dialog and waits for "打卡成功". Finally it reads
 * the new attendance and detail rows back with Att.stored. Out-of-office cases first switch to the
 * work_out_main page with btn_out and use the controls under it.
 */
package com.mellezo.ejianli.attendance;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkAroundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Clocking on project 1. The served AMap location client takes its fixes from the device's GPS
 * (Robolectric's LocationManager) and turns them into AMap's coordinates: (31.2304, 121.4737) lands within
 * a few metres of the project's clock point (31.2285, 121.4782).
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    /** Opens the clock screen on project 1 as the hub would, for a user whose unit's attendance MANAGER keeps. */
    private static CheckOnWorkActivity open() {
        // Permission and the GPS provider are set before the activity is created, so the screen
        // starts with location already allowed and later fixes from Att.locate can reach it.
        Att.allowLocation();
        return AppTest.open(CheckOnWorkActivity.class, intent());
    }

    /**
     * The hub's extras: project group 1, manager and unit manager 1, attendance on; open() and the
     * turned-screen test share them so both start from the same state.
     */
    private static Intent intent() {
        return AppTest.extras("project_group_id", "1", "manager", "1",
                "personal_management_id", "1", "attence_on", "1", "unit_manager_id", "1");
    }

    /** The screen turned: the restored clock page still finds the project's clock point. */
    @Test
    public void turnedScreenKeepsItsProject() {
        Att.login(Att.DEPUTY);
        Att.allowLocation();
        // Location is allowed before AppTest.turned builds the activity, as open() does, so the
        // page being checked is the one restored after the turn.
        CheckOnWorkActivity activity = AppTest.turned(CheckOnWorkActivity.class, intent());
        final TextView place = (TextView) activity.findViewById(R.id.work_in_main).findViewById(R.id.tv_location_name);
        // The fix (31.2304, 121.4737) becomes a point within a few metres of the clock point, so
        // the label should name the project; locate keeps sending fixes every few seconds until it
        // does or 60 s pass.
        Att.locate(31.2304, 121.4737, () -> "示例花园一期项目部".equals(place.getText().toString()));
    }

    @Test
    public void clocksInAtTheSite() {
        Att.login(Att.DEPUTY);
        final CheckOnWorkActivity activity = open();
        final TextView place = (TextView) activity.findViewById(R.id.work_in_main).findViewById(R.id.tv_location_name);
        Att.locate(31.2304, 121.4737, () -> "示例花园一期项目部".equals(place.getText().toString()));
        TextView button = (TextView) activity.findViewById(R.id.work_in_main).findViewById(R.id.bt_clock_in);
        // The expected punch type follows the button's label: "上班打卡" gives "1" and any other label
        // "2", so the assertion holds whichever label the seeded day leaves on the button.
        String type = "上班打卡".equals(button.getText().toString()) ? "1" : "2";
        button.performClick();
        // The punch is only sent after the confirmation dialog's "打卡" button; dialogButton idles
        // the main looper after the click.
        Att.dialogButton("打卡");
        Att.waitToast("打卡成功");
        // DEPUTY is user 2; the first of its stored days gives the attendance_id whose detail rows
        // hold the new punch.
        List<JsonObject> days = Att.stored("attendances", "user_id", 2);
        JsonObject punch = Att.stored("attendance_details", "attendance_id", days.get(0).get("attendance_id")).get(0);
        assertEquals(type, punch.get("type").getAsString());
        assertEquals("示例花园一期项目部", punch.get("clock_location_name").getAsString());
        // The stored point is the clock point's own "31.2285,121.4782", not the device fix the
        // test sent.
        assertEquals("31.2285,121.4782", punch.get("clock_location").getAsString());
    }

    @Test
    public void clocksOutOfOfficeAtAPickedPlaceWithRemarkAndPhoto() throws Exception {
        Att.login(Att.SUPERVISOR);
        final CheckOnWorkActivity activity = open();
        // btn_out switches to the out-of-office page; its place row, remark, photo slots and clock
        // button are all looked up under work_out_main.
        activity.findViewById(R.id.btn_out).performClick();
        final View page = activity.findViewById(R.id.work_out_main);
        final Intent[] picker = new Intent[1];
        // The place row is tapped again each round; when it does start the picker, the intent ends
        // the loop and is kept for the receiveResult call below.
        Att.locate(31.2401, 121.4853, () -> {
            page.findViewById(R.id.rl_more_location).performClick();
            picker[0] = shadowOf(activity).getNextStartedActivity();
            return picker[0] != null;
        });
        CheckOnWorkAroundActivity around = (CheckOnWorkAroundActivity) AppTest.follow(picker[0]);
        // AMap's place search cannot be reached here (1804); its answer is handed in as the SDK would.
        Att.waitToast("1804");
        ArrayList<PoiItem> places = new ArrayList<PoiItem>();
        places.add(new PoiItem("B001", new LatLonPoint(31.2401, 121.49), "示例设计院", "上海市黄浦区设计路9号"));
        // A one-place result is passed straight to the activity's callback with 1000, AMap's
        // success code, as the SDK would deliver it.
        around.onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 30, 1, places), 1000);
        ListView list = (ListView) around.findViewById(R.id.lv_around_place);
        list.performItemClick(Att.row(list, "示例设计院"), 0, 0);
        // Robolectric does not return results between activities by itself, so the picker's code
        // and intent are handed back against the intent that started it.
        shadowOf(activity).receiveResult(picker[0], shadowOf(around).getResultCode(), shadowOf(around).getResultIntent());
        assertEquals("示例设计院", AppTest.textOf(page, R.id.tv_location_name));

        ((TextView) page.findViewById(R.id.et_out_mark)).setText("图纸会审");
        // takePhoto taps slot 1, chooses "拍照" and returns an 8x8 bitmap as the camera's result.
        Att.takePhoto(activity, page.findViewById(R.id.iv_photo_1));
        page.findViewById(R.id.bt_clock_in).performClick();
        Att.dialogButton("打卡");
        Att.waitToast("打卡成功");
        JsonObject day = Att.stored("attendances", "user_id", 3).get(0);
        JsonObject punch = Att.stored("attendance_details", "attendance_id", day.get("attendance_id")).get(0);
        // Type "3" is the out-of-office punch; its point is the picked place's (31.2401, 121.49),
        // not the device fix, and the single photo gives one image row.
        assertEquals("3", punch.get("type").getAsString());
        assertEquals("示例设计院", punch.get("clock_location_name").getAsString());
        assertEquals("31.2401,121.49", punch.get("clock_location").getAsString());
        assertEquals("图纸会审", punch.get("comment").getAsString());
        assertEquals(1, Att.stored("attendance_detail_imgs", "attendance_detail_id", punch.get("attendance_detail_id")).size());
    }

    @Test
    public void retakenPhotoIsSentOnce() throws Exception {
        // 钱建设 of unit 5, whose unit keeps its own attendance on project 1
        Att.login("13800000005");
        CheckOnWorkActivity activity = open();
        activity.findViewById(R.id.btn_out).performClick();
        View page = activity.findViewById(R.id.work_out_main);
        // Slot 1 is shot twice; the second picture takes the first one's place, so the store
        // should get one image row, not two.
        for (int shot = 0; shot < 2; shot++) {
            Att.takePhoto(activity, page.findViewById(R.id.iv_photo_1));
        }
        page.findViewById(R.id.bt_clock_in).performClick();
        Att.dialogButton("打卡");
        Att.waitToast("打卡成功");
        List<JsonObject> punches = Att.stored("attendance_details", "attendance_id",
                Att.stored("attendances", "user_id", 5).get(0).get("attendance_id"));
        // The last detail row of user 5's day is taken as the new punch, so any earlier rows of
        // that day do not affect the image count.
        JsonObject punch = punches.get(punches.size() - 1);
        assertEquals(1, Att.stored("attendance_detail_imgs", "attendance_detail_id", punch.get("attendance_detail_id")).size());
    }

    @Test
    public void outOfOfficePlaceNeedsAPositionFirst() {
        Att.login(Att.SUPERVISOR);
        CheckOnWorkActivity activity = open();
        activity.findViewById(R.id.btn_out).performClick();
        // No locate call is made, so the place row is tapped with no fix taken; the toast is read
        // at once, with no wait.
        activity.findViewById(R.id.work_out_main).findViewById(R.id.rl_more_location).performClick();
        assertEquals("定位失败，请先定位", AppTest.toast());
    }
}

