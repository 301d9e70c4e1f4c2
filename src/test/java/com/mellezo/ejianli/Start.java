package com.mellezo.ejianli;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.ui.Guide;
import com.mellezo.ejianli.ui.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start: the server stand-in, then MyApplication and the launcher Welcome
 * under Robolectric; the splash runs to its next screen, whose title and visible texts are printed
 * (on a first run the Guide, then, past its last page, Login).
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        server.Server.start();
        Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Activity screen = show(shadowOf(welcome).getNextStartedActivity());
        if (screen instanceof Guide) {
            // the user swipes to the guide's last page and taps its button
            ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1);
            screen.findViewById(R.id.bt_start_guide).performClick();
            show(shadowOf(screen).getNextStartedActivity());
        }
    }

    static Activity show(Intent intent) {
        Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
