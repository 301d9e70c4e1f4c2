package com.mellezo.ejianli.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;


import java.util.concurrent.Callable;

/** What the home-area tests share: logging in with a current project, pages of MainActivity, list rows. */
class Home {

    /**
     * Logs in and makes the project the current one, as the project list leaves it; returns the
     * Intent of MainActivity that the login starts.
     */
    static Intent login(String loginid, String groupId, String name, int role) {
        Intent main = login(loginid);
        AppTest.currentProject(groupId, name, role, 0);
        return main;
    }

    /** Logs in as a freshly started app (AppTest.login empties the xUtils stand-in's GET cache). */
    static Intent login(String loginid) {
        return AppTest.login(loginid, "123456");
    }

    static MainActivity main(String loginid) throws Exception {
        return main(login(loginid));
    }

    static MainActivity main(Intent intent) throws Exception {
        final MainActivity main = (MainActivity) AppTest.follow(intent);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter() != null;
            }
        });
        return main;
    }

    /** The page fragment of a MainActivity tab. */
    static Fragment page(MainActivity main, int index) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** The first fragment of the activity that is of the class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Waits until the list has a row showing text, then taps it as a user would. */
    static void tapRow(final ListView list, final String text) {
        final int[] found = {-1};
        final View[] row = new View[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) != null) {
                        View view = adapter.getView(i, null, list);
                        if (shows(view, text)) {
                            found[0] = i;
                            row[0] = view;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        if (row[0].hasOnClickListeners()) {
            row[0].performClick();
        } else {
            list.performItemClick(row[0], found[0], list.getAdapter().getItemId(found[0]));
        }
    }

    /** Whether the list has a row showing text now. */
    static boolean hasRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && shows(adapter.getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the innermost clickable view under root that shows text (a popup or dialog row). */
    static void tapText(View root, String text) {
        View target = clickable(root, text);
        if (target == null) {
            throw new AssertionError("nothing to tap shows " + text);
        }
        target.performClick();
    }

    private static View clickable(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View inner = clickable(((ViewGroup) view).getChildAt(i), text);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return view.hasOnClickListeners() && shows(view, text) ? view : null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
