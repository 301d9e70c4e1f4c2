package com.mellezo.ejianli.personnel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** Steps the personnel tests share: a current project, list rows, pop-up menus and the server's store. */
final class Personnel {

    /**
     * Seeded people of this area (password 123456): LEADER the super admin of unit 4 on project 2, DEVELOPER
     * 魏建设 of the project company 103 on project 101, who keeps its attendance there.
     */
    static final String LEADER = "13800000301", DEVELOPER = "13800000109";

    /** Logs in and makes the project the current one with the user's admin level on it, as the project list leaves it. */
    static void login(String loginid, String projectGroupId, int admin) {
        AppTest.login(loginid, "123456");
        AppTest.currentProject(projectGroupId, null, 0, admin);
        // The main screen's "my" page (MyPager) sets xUtils' GET cache to 5 ms when the app starts;
        // these screens are opened without it.
        new HttpUtils().configDefaultHttpCacheExpiry(5);
    }

    /** Waits until the list or grid has an item whose view shows text and gives that view. */
    static View row(final AdapterView<?> list, final String text) {
        final View[] row = new View[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                row[0] = find(list, text);
                return row[0] != null;
            }
        });
        return row[0];
    }

    /** The view of the item showing text now, or null. */
    static View find(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (view != null && shows(view, text) != null) {
                return view;
            }
        }
        return null;
    }

    /** The text view under view that shows text, or null. */
    static TextView shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shows(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the entry of the pop-up menu that shows text. */
    static void popup(String text) {
        View entry = shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
    }

    static void right1(Activity activity) {
        activity.findViewById(R.id.frame_right1_text).performClick();
    }

    static JsonObject stored(String list, String key, Object value) {
        synchronized (server.Store.class) {
            JsonObject item = server.Store.find(list, key, value);
            return item == null ? null : item.deepCopy();
        }
    }
}
