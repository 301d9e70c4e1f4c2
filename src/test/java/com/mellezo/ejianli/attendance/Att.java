package com.mellezo.ejianli.attendance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.CheckOnWorkActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** What the attendance tests share: a user in a project, the device's position, dialogs, list rows and the server's store. */
public final class Att {

    /** Seeded people of unit 1 on project 1 (password 123456): MANAGER keeps its attendance, LEADER has today's punches. */
    static final String MANAGER = "13800000001", DEPUTY = "13800000002", SUPERVISOR = "13800000003", LEADER = "13800000004";

    /** Logs in and makes project 1 the current one, as the project list leaves it. */
    static void login(String loginid) {
        AppTest.login(loginid, "123456");
        AppTest.currentProject("1", null, 0, 0);
        // The main screen's "my" page (MyPager) sets xUtils' GET cache to 5 ms when the app starts.
        new HttpUtils().configDefaultHttpCacheExpiry(5);
    }

    /** Opens the clock screen on the project as the hub would, with the unit's attendance manager, and follows an entry of its + menu. */
    public static Activity menu(String projectGroupId, String managerId, String entry) throws ClassNotFoundException {
        final CheckOnWorkActivity clock = AppTest.open(CheckOnWorkActivity.class, AppTest.extras("project_group_id", projectGroupId,
                "manager", managerId, "personal_management_id", "1", "attence_on", "1", "unit_manager_id", managerId));
        AppTest.waitFor(() -> clock.findViewById(R.id.iv_add).getVisibility() == View.VISIBLE);
        clock.findViewById(R.id.iv_add).performClick();
        popup(entry);
        return AppTest.follow(AppTest.nextStarted(clock));
    }

    /** Lets the app locate the device and turns on its GPS. */
    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * The device's GPS reports (lat, lng) (WGS-84) every few seconds until the condition holds; the clock
     * moves on between fixes, as the AMap client's GPS request takes none faster than its interval.
     */
    static void locate(double lat, double lng, Callable<Boolean> until) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!until.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no position taken; last toast: " + AppTest.toast());
                }
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(lat);
                fix.setLongitude(lng);
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                locationManager().simulateLocation(fix);
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** Taps a photo slot, picks 拍照 in its dialog and has the camera hand back a picture. */
    static void takePhoto(Activity activity, View slot) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        slot.performClick();
        dialogButton("拍照");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    /** Taps the button of the latest dialog that shows text. */
    static void dialogButton(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            if (dialog.getButton(which) != null && text.equals(dialog.getButton(which).getText().toString())) {
                dialog.getButton(which).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Waits until the list has an item whose view shows text and gives that view. */
    static View row(final AdapterView<?> list, final String text) {
        final View[] row = new View[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && row[0] == null; i++) {
                    View view = list.getAdapter().getView(i, null, list);
                    row[0] = shows(view, text) != null ? view : null;
                }
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** The text view under view that shows text, or null. */
    static TextView shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shows(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the day of the month the calendar shows. */
    static void tapDay(ViewGroup calendar, int day) {
        cell(calendar, day).performClick();
    }

    static TextView cell(ViewGroup calendar, int day) {
        for (int r = 2; r < calendar.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < line.getChildCount(); c++) {
                if (Integer.valueOf(day).equals(line.getChildAt(c).getTag())) {
                    return (TextView) line.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Waits for a pop-up window, a menu or a list, with an entry that shows text and taps that entry. */
    static void popup(final String text) {
        final View[] entry = new View[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                View content = window == null ? null : window.getContentView();
                if (content instanceof AdapterView) {
                    Adapter adapter = ((AdapterView<?>) content).getAdapter();
                    for (int i = 0; i < adapter.getCount() && entry[0] == null; i++) {
                        entry[0] = shows(adapter.getView(i, null, (ViewGroup) content), text);
                    }
                } else if (content != null) {
                    entry[0] = shows(content, text);
                }
                return entry[0] != null;
            }
        });
        View view = entry[0];
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for a pop-up window that holds a list and gives the list. */
    static AdapterView<?> popupList() {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return window != null && window.getContentView() instanceof AdapterView;
            }
        });
        return (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Waits until a toast with text has been shown. The latest toast may already be another one: AMap's
     * searches, which cannot reach their service here, answer late with a toast of their code (1804).
     */
    static void waitToast(final String text) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Copies of the items of a store list whose key has the value. */
    static List<JsonObject> stored(String list, String key, Object value) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        synchronized (server.Store.class) {
            for (JsonElement item : server.Store.list(list)) {
                if (String.valueOf(value).equals(server.Store.text(item.getAsJsonObject(), key))) {
                    items.add(item.getAsJsonObject().deepCopy());
                }
            }
        }
        return items;
    }
}
