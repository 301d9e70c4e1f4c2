/*
 * Checks MainActivity after login: chat signed in, first project group saved, five tabs each
 * showing its page, and the friend-request badge. The helper main signs chat out, turns autologin
 * off, logs in through AppTest, follows the intent and waits for the pager's adapter. This way
 * callers such as AccountTest get a ready shell. The one test first signs in a second user to send
 * a friend request, then signs in the director and walks the tabs in order. It waits for the
 * badge, and finally refuses the request so later sign-ins start clean.
 */
package com.mellezo.ejianli.auth;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.DHYTHXSDKHelper;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.base.details.AddresslistPager;
import com.mellezo.ejianli.base.details.HomePageFragment;
import com.mellezo.ejianli.base.details.MessagePager;
import com.mellezo.ejianli.base.details.MyPager;
import com.mellezo.ejianli.fragment.ReferenceDataFragment;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main shell after login: chat signed in, first project saved, five tabs, friend-request badge. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Signs the chat stand-in out first: its sign-in outlives a test (one JVM), not an app start. */
    static MainActivity main(String loginid) throws Exception {
        DHYTHXSDKHelper.getInstance().logout(false, null);
        // The logout is waited on until chat reports no current user, so the next sign-in starts
        // clean.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return EMChatManager.getInstance().getCurrentUser() == null;
            }
        });
        // as SetUpActivity's log-out leaves it: Login asks again
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("autologin", "NO");
        // follow creates the MainActivity from the intent that login returned.
        final MainActivity main = (MainActivity) AppTest.follow(AppTest.login(loginid, "123456"));
        // Returns only once the pager has an adapter, so callers can tap tabs and read pages.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter() != null;
            }
        });
        return main;
    }

    @Test
    public void fiveTabsOpenAndFriendRequestShows() throws Exception {
        // 魏建设 asks 张总监, who is signed out, to be friends
        main("13800000109");
        // The request is sent only once chat reports user 109 signed in, so it goes out as that
        // user.
        AppTest.waitFor(() -> "109".equals(EMChatManager.getInstance().getCurrentUser()));
        // User 1 is asked while signed out; the request must reach them at their next sign-in.
        EMContactManager.getInstance().addContact("1", "加个好友");
        MainActivity main = main(AppTest.DIRECTOR);
        assertEquals("1", EMChatManager.getInstance().getCurrentUser());
        // Login saved the director's first project group, 1.
        assertEquals("1", SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("project_group_id", null));
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        // These three arrays run in parallel: index i is a tab, its icon, its page class and its
        // pager position.
        int[] tabs = {R.id.rl_project, R.id.rl_message, R.id.rl_addresslist, R.id.rl_ckzl, R.id.rl_my};
        int[] icons = {R.id.iv_project, R.id.iv_message, R.id.iv_addresslist, R.id.iv_ckzl, R.id.iv_my};
        Class<?>[] pages = {HomePageFragment.class, MessagePager.class, AddresslistPager.class,
                ReferenceDataFragment.class, MyPager.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Idling the main looper runs the posted page switch and fragment work before the
            // asserts.
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(main.findViewById(icons[i]).isSelected());
            Fragment page = adapter.getItem(i);
            assertTrue(pages[i].isInstance(page));
            View view = page.getView();
            assertNotNull(view);
            // The page must be added with its view attached to a parent, not just created.
            assertTrue(page.isAdded() && view.getParent() != null);
        }

        final View badge = main.findViewById(R.id.tv_unreadmsg_friend);
        // The pending request from user 109 turns the badge visible once it arrives.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() == View.VISIBLE;
            }
        });
        // answered, so that 张总监's later sign-ins find no request
        EMChatManager.getInstance().refuseInvitation("109");
    }
}
