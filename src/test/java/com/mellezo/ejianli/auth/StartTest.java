/*
 * Checks where the splash screen leads. On a fresh run it opens the three-page guide, whose start
 * button on the last page leads to Login. Once a login has been stored, it opens MainActivity with
 * the chat user and password as extras. afterSplash opens Welcome and advances the main looper
 * past its delay, and both tests follow or inspect the Intent it returns.
 */
package com.mellezo.ejianli.auth;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.Guide;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash routes to the guide on a first run, the guide to Login, a saved user straight to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the 3 s splash and returns the Intent of the screen it goes to. */
    static Intent afterSplash() {
        Welcome welcome = AppTest.open(Welcome.class);
        // Four seconds is past the three-second delay, so the delayed start has run before the
        // next started Intent is read.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        return AppTest.nextStarted(welcome);
    }

    @Test
    public void firstRunShowsGuideThenLogin() throws Exception {
        Guide guide = (Guide) AppTest.follow(afterSplash());
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        assertEquals(3, pages.getAdapter().getCount());
        // The start button is pressed only after moving to the last of the three pages.
        pages.setCurrentItem(2);
        guide.findViewById(R.id.bt_start_guide).performClick();
        Activity login = AppTest.follow(AppTest.nextStarted(guide));
        assertTrue(login instanceof Login);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void savedUserGoesStraightToMain() throws Exception {
        // Logging in first stores the user, which sends the next splash to MainActivity instead of
        // the guide.
        AppTest.follow(AppTest.login("13800000002", "123456"));
        Intent next = afterSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("chatUserName"));
        // The chat password extra equals the login password typed above.
        assertEquals("123456", next.getStringExtra("chatPassword"));
    }
}
