package com.mellezo.ejianli.project;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Steps the project tests share: list rows, the title bar's right buttons, results and the server's store. */
final class Steps {

    /** Seeded users of this area (password 123456). */
    static final String APPLICANT = "13800000101", MANAGER = "13800000102", NO_UNIT = "13800000103",
            NEWCOMER = "13800000104", SIGNER = "13800000107";

    /**
     * Logs in (Login saves the token, user and unit) and makes project_group_id the current project;
     * returns the Intent of MainActivity that Login started.
     */
    static Intent login(String loginid, String projectGroupId) {
        Intent main = AppTest.login(loginid, "123456");
        if (projectGroupId != null) {
            SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("project_group_id", projectGroupId);
        }
        return main;
    }

    /** Waits until the list shows count rows of data (header and footer views left out). */
    static void waitRows(final ListView list, final int count) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && rows(list) == count;
            }
        });
    }

    /** Waits until a row's view textId shows text; returns that row's data index. */
    static int waitRow(final ListView list, final int textId, final String text) {
        final int[] found = {-1};
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < rows(list); i++) {
                    if (text.equals(AppTest.textOf(row(list, i), textId))) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view of data item i, made by the list's adapter. */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps data item i as the ListView would. */
    static void tapItem(ListView list, int i) {
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
    }

    static void right1(Activity activity) {
        View text = activity.findViewById(R.id.frame_right1_text);
        (text.getVisibility() == View.VISIBLE ? text : activity.findViewById(R.id.frame_right1_icon)).performClick();
    }

    static void right2(Activity activity) {
        activity.findViewById(R.id.frame_right2_text).performClick();
    }

    /** Waits until from starts a screen of class cls (null: an Intent for another app), passing over others it starts. */
    static Intent started(final Activity from, final Class<?> cls) {
        final Intent[] next = new Intent[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                if (intent != null && (cls == null ? intent.getComponent() == null
                        : intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))) {
                    next[0] = intent;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Draws a stroke across the view, as a finger would. */
    static void draw(View pad) {
        float[][] points = {{20, 20}, {60, 40}, {120, 30}, {180, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 10, action, points[i][0], points[i][1], 0));
        }
    }

    static JsonObject stored(String list, String key, Object value) {
        synchronized (server.Store.class) {
            return server.Store.find(list, key, value);
        }
    }
}
