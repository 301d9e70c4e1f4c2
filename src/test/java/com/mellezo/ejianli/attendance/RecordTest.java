/*
 * Checks LEADER's attendance record on project 1 against today's seeded punches: the day's list
 * and calendar mark, a day with no records, a single punch's details, and changing a punch.
 * record() reaches the record screen the way a user does, from the clock screen's "more" link.
 * Punch details and the change screen are then opened by following each started intent. Changes
 * are checked in the store: detail 2 is the seeded out-of-office punch, whose comment and image
 * rows the change tests read.
 */
package com.mellezo.ejianli.attendance;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkChangeActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkDetailActivity;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Attendance records on LEADER's seeded punches of today on project 1. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /** LEADER's record, opened from the clock screen's "more" link (LEADER manages no department). */
    private static CheckOnWorkNoteActivity record() throws Exception {
        // Logs in as LEADER and opens the clock screen with the hub's extras; the rl_more link is
        // waited for because it is only clicked once visible.
        Att.login(Att.LEADER);
        final CheckOnWorkActivity clock = AppTest.open(CheckOnWorkActivity.class, AppTest.extras("project_group_id", "1",
                "manager", "1", "personal_management_id", "1", "attence_on", "1", "unit_manager_id", "1"));
        AppTest.waitFor(() -> clock.findViewById(R.id.rl_more).getVisibility() == View.VISIBLE);
        clock.findViewById(R.id.rl_more).performClick();
        return (CheckOnWorkNoteActivity) AppTest.follow(AppTest.nextStarted(clock));
    }

    /**
     * Checks one row's status, time and place texts in one call, so each expected punch reads as
     * one line below.
     */
    private static void assertRow(View row, String type, String time, String place) {
        assertEquals(type, AppTest.textOf(row, R.id.tv_status));
        assertEquals(time, AppTest.textOf(row, R.id.tv_work_time));
        assertEquals(place, AppTest.textOf(row, R.id.tv_work_location));
    }

    @Test
    public void showsTodaysPunchesOfMyRecord() throws Exception {
        CheckOnWorkNoteActivity note = record();
        ListView list = (ListView) note.findViewById(R.id.listview);
        // Waits until the list has loaded before its count and rows are read directly from the
        // adapter.
        Att.row(list, "上班打卡");
        assertEquals(3, list.getAdapter().getCount());
        assertRow(list.getAdapter().getView(0, null, list), "上班打卡", "08:52", "示例花园一期项目部");
        assertRow(list.getAdapter().getView(1, null, list), "外出打卡", "10:30", "示例设计院");
        // The evening punch shows "打卡时间异常" where a place would be, which is why the day counts as
        // faulty.
        assertRow(list.getAdapter().getView(2, null, list), "下班打卡", "17:40", "打卡时间异常");
        assertTrue(AppTest.textOf(note.getWindow().getDecorView(), R.id.tv_day_detail)
                .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        // The day has a faulty punch: the calendar marks it abnormal.
        TextView today = Att.cell((ViewGroup) note.findViewById(R.id.calendar), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // The cell's text colour must equal frame_mark, the colour the calendar uses for today's
        // abnormal day.
        assertEquals(note.getResources().getColor(R.color.frame_mark), today.getCurrentTextColor());
    }

    @Test
    public void dayOfAMonthWithoutRecordsShowsNoPunches() throws Exception {
        CheckOnWorkNoteActivity note = record();
        ListView list = (ListView) note.findViewById(R.id.listview);
        Att.row(list, "上班打卡");
        ViewGroup calendar = (ViewGroup) note.findViewById(R.id.calendar);
        // the header's "next month"
        ((ViewGroup) calendar.getChildAt(0)).getChildAt(2).performClick();
        Att.tapDay(calendar, 1);
        // The 1st of next month has no records, so the punch list is hidden entirely (GONE), not
        // shown empty.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void opensOnePunch() throws Exception {
        CheckOnWorkNoteActivity note = record();
        // rl_start_work in the "上班打卡" row opens that punch's detail screen.
        Att.row((ListView) note.findViewById(R.id.listview), "上班打卡").findViewById(R.id.rl_start_work).performClick();
        CheckOnWorkDetailActivity detail = (CheckOnWorkDetailActivity) AppTest.follow(AppTest.nextStarted(note));
        View root = detail.getWindow().getDecorView();
        assertEquals("上班打卡", AppTest.textOf(root, R.id.tv_clock_type));
        assertEquals("08:52", AppTest.textOf(root, R.id.tv_clock_time));
        assertEquals("示例花园一期项目部", AppTest.textOf(root, R.id.tv_clock_location_name));
        assertEquals("上海市黄浦区示例路1号", AppTest.textOf(root, R.id.tv_clock_location_detail));
        // With no remark stored, the detail shows "无备注".
        assertEquals("无备注", AppTest.textOf(root, R.id.tv_clock_commit));
    }

    @Test
    public void changesAPunchsRemarkAndRemovesItsPhoto() throws Exception {
        CheckOnWorkNoteActivity note = record();
        Att.row((ListView) note.findViewById(R.id.listview), "外出打卡").findViewById(R.id.rl_start_work).performClick();
        CheckOnWorkDetailActivity detail = (CheckOnWorkDetailActivity) AppTest.follow(AppTest.nextStarted(note));
        assertEquals("图纸会审", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_clock_commit));
        detail.findViewById(R.id.rl_change_more).performClick();
        CheckOnWorkChangeActivity change = (CheckOnWorkChangeActivity) AppTest.follow(AppTest.nextStarted(detail));
        // Opening the change screen finishes the detail screen, so the change screen does not
        // return to a stale detail.
        assertTrue(detail.isFinishing());
        ((TextView) change.findViewById(R.id.et_out_mark)).setText("图纸会审及复核");
        // A long click on photo 1 opens a dialog whose "删除" button removes the photo.
        change.findViewById(R.id.iv_photo_1).performLongClick();
        Att.dialogButton("删除");
        change.findViewById(R.id.bt_commit).performClick();
        Att.waitToast("更改成功");
        // Detail 2 is the out-of-office punch: its comment is replaced and all its image rows are
        // gone after the commit.
        JsonObject punch = Att.stored("attendance_details", "attendance_detail_id", 2).get(0);
        assertEquals("图纸会审及复核", punch.get("comment").getAsString());
        assertEquals(0, Att.stored("attendance_detail_imgs", "attendance_detail_id", 2).size());
        assertTrue(change.isFinishing());
    }

    /** The server refuses the change of a punch that is gone: its message shows and the screen is usable again. */
    @Test
    public void refusedChangeEndsTheLoading() {
        Att.login(Att.LEADER);
        // Detail 999 is not LEADER's punch; the change screen is opened directly on it with an
        // empty imgs list, so the server refuses the commit.
        Intent intent = AppTest.extras("attendance_detail_id", "999").putExtra("imgs", new ArrayList<String>());
        CheckOnWorkChangeActivity change = AppTest.open(CheckOnWorkChangeActivity.class, intent);
        change.findViewById(R.id.bt_commit).performClick();
        Att.waitToast("只能修改自己的打卡");
        // After the refusal the loading overlay must be hidden again, so the screen can be used.
        assertFalse(change.findViewById(R.id.frame_loading).isShown());
    }

    @Test
    public void newPhotoDeletedBeforeSavingIsNotSent() throws Exception {
        CheckOnWorkNoteActivity note = record();
        Att.row((ListView) note.findViewById(R.id.listview), "外出打卡").findViewById(R.id.rl_start_work).performClick();
        CheckOnWorkDetailActivity detail = (CheckOnWorkDetailActivity) AppTest.follow(AppTest.nextStarted(note));
        detail.findViewById(R.id.rl_change_more).performClick();
        CheckOnWorkChangeActivity change = (CheckOnWorkChangeActivity) AppTest.follow(AppTest.nextStarted(detail));
        // The count is taken before the new photo, so the check below compares against what was
        // already stored.
        int before = Att.stored("attendance_detail_imgs", "attendance_detail_id", 2).size();
        // A photo is added to slot 2 and deleted again before the commit, so the store's image
        // count for detail 2 must stay as it was.
        Att.takePhoto(change, change.findViewById(R.id.iv_photo_2));
        change.findViewById(R.id.iv_photo_2).performLongClick();
        Att.dialogButton("删除");
        change.findViewById(R.id.bt_commit).performClick();
        Att.waitToast("更改成功");
        assertEquals(before, Att.stored("attendance_detail_imgs", "attendance_detail_id", 2).size());
    }
}
