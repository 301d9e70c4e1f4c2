package com.mellezo.ejianli.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.DHYTHXSDKHelper;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.utils.SpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the contacts tests share: signing in with the chat account, and reading list rows. */
class Contacts {

    private static ActivityController<MainActivity> main;

    /** Logs in through Login and opens MainActivity, which signs the chat in as this user (a chat session left by an earlier test is ended first). */
    static Activity main(String loginid, final String userId) throws Exception {
        if (EMChat.getInstance().isLoggedIn()) {
            DHYTHXSDKHelper.getInstance().logout(false, null);
            AppTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !EMChat.getInstance().isLoggedIn();
                }
            });
        }
        close();
        drain();
        // as SetUpActivity's log-out leaves it: Login asks again
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("autologin", "NO");
        Intent intent = AppTest.login(loginid, "123456");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return userId.equals(EMChatManager.getInstance().getCurrentUser());
            }
        });
        final Activity screen = main.get();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.lv_addresslist) != null;
            }
        });
        drain();
        return screen;
    }

    /**
     * Logs in through Login. The main screen's contacts tab, which every session opens, sets
     * xUtils' GET cache to 5 ms for the process (AddresslistPager.initDatas); screens opened
     * directly here get the same.
     */
    static void login(String loginid) {
        AppTest.login(loginid, "123456");
        new HttpUtils().configDefaultHttpCacheExpiry(5);
    }

    /** Forgets the screens started so far (the record is the application's, not the activity's). */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /**
     * Ends the MainActivity that main opened, so that it hears no later test's broadcasts; the answers
     * its pages still wait for (the home page's to-do count) are handled first, while they are attached.
     */
    static void close() throws ReflectiveOperationException {
        if (main != null) {
            AppTest.waitForAnswers();
            main.pause().stop().destroy();
            main = null;
        }
    }

    /** Waits until the list holds count rows (headers and footers included). */
    static void waitRows(final ListView list, final int count) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** Whether a row of the list shows the text. */
    static boolean shows(ListView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The row view at position, built by the list's adapter. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The first view of that class in the tree (depth first), or null. */
    static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts shown in a view tree, joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
