/*
 * Drives the track screen as the director: it opens WorkPathActivity and waits until the people
 * strip has four children and the latest dialog is closed. It then picks a day in the calendar and
 * a person, and after each step checks that the map camera settles on the expected coordinates.
 */
package com.mellezo.ejianli.dynamic;

import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.WorkPathActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Where a person went on a day. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * Polls until the camera target lies within 1e-4 degrees on both axes, so 31.2296 accepts any
     * latitude strictly between 31.2295 and 31.2297. An exact compare could miss a target that
     * differs only by floating-point rounding.
     */
    private static void waitForCamera(final AMap map, final double lat, final double lng) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                LatLng target = map.getCameraPosition().target;
                return Math.abs(target.latitude - lat) < 1e-4 && Math.abs(target.longitude - lng) < 1e-4;
            }
        });
    }

    @Test
    public void showsTheTrackOfAPersonOnADay() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final WorkPathActivity track = AppTest.open(WorkPathActivity.class);
        final LinearLayout people = (LinearLayout) track.findViewById(R.id.ll_people_list);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // and today's track has come (its progress dialog is gone)
                return people.getChildCount() == 4 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Child 2 is checked for the expected name here and clicked further down, so the last
        // camera check belongs to that person.
        assertEquals("王监理", AppTest.textOf(people.getChildAt(2), R.id.tv_name_base_item_head_icon));
        AMap map = ((MapView) track.findViewById(R.id.map)).getMap();

        // The calendar view must be shown before a day in it can be tapped.
        track.findViewById(R.id.show_calendar).performClick();
        assertEquals(View.VISIBLE, track.findViewById(R.id.calendar).getVisibility());
        // Month 5 gives the header date 2025-06-20, so Dyn.tapDay takes zero-based months, as
        // java.util.Calendar does.
        Dyn.tapDay((CalendarView) track.findViewById(R.id.calendar), 2025, 5, 20);
        assertEquals("2025-06-20  星期五", AppTest.textOf(track.getWindow().getDecorView(), R.id.tv_day_detail));
        // the director's own point of that day
        waitForCamera(map, 31.2296, 121.4721);

        // Tapping the person moves the camera away from the director's point to that person's
        // first point of the same day.
        people.getChildAt(2).performClick();
        // 王监理's first of three points that day
        waitForCamera(map, 31.2304, 121.4737);
    }
}
