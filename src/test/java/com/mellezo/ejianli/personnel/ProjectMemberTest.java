/*
 * Robolectric tests of the project member screens. LEADER on project 2 with admin level 2 invites
 * a colleague with a post, taps ok before the list loads, sets and cancels an admin and removes a
 * member. An ordinary member sees no row actions, and an administrator of project 101 pages
 * through join applications by state. Server effects are read through member(), which scans a deep
 * copy of project group 2's members array. Screens and their results are chained with
 * AppTest.nextStarted, follow and handBack, which hands a finished screen's result to the one that
 * started it.
 */
package com.mellezo.ejianli.personnel;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.BaseSelectTitleActivity;
import com.mellezo.ejianli.ui.personnel.AdjustPostActivity;
import com.mellezo.ejianli.ui.personnel.ApproveManageActivity01;
import com.mellezo.ejianli.ui.personnel.PersonHitchActivity;
import com.mellezo.ejianli.ui.personnel.PersonListActivity;
import com.mellezo.ejianli.view.SwipeItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Project 2's members as its super admin 刘分包, and join approvals. */
@RunWith(RobolectricTestRunner.class)
public class ProjectMemberTest {

    /** The member of project 2 with that user id, or null. */
    private static JsonObject member(int userId) {
        // Each call takes a fresh copy from the store, so it sees every change the server made
        // before the call. It returns null when no member has that user_id, which the removal test
        // relies on.
        for (JsonElement item : Personnel.stored("project_groups", "project_group_id", 2).getAsJsonArray("members")) {
            if (item.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void invitesColleagueWithPost() throws Exception {
        Personnel.login(Personnel.LEADER, "2", 2);
        PersonListActivity people = AppTest.open(PersonListActivity.class);
        // Tapping rl_pro_apply on the colleague's row marks him. ok (frame_right2_text) then
        // starts the adjust screen, whose list shows that colleague.
        Personnel.row((AdapterView<?>) people.findViewById(R.id.xlv_base), "王分包").findViewById(R.id.rl_pro_apply).performClick();
        people.findViewById(R.id.frame_right2_text).performClick();
        Intent adjustIntent = AppTest.nextStarted(people);
        AdjustPostActivity adjust = (AdjustPostActivity) AppTest.follow(adjustIntent);
        ListView list = (ListView) adjust.findViewById(R.id.lv_base_listview);
        // The confirm button lives in the adjust list's last item. It is built once here and
        // clicked both before and after a post is chosen.
        View confirm = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.bt_affirm_apply);
        confirm.performClick();
        assertEquals("请选择岗位", AppTest.toast());
        // The row's iv_is_admin opens the post picker for unit type 3.
        Personnel.row(list, "王分包").findViewById(R.id.iv_is_admin).performClick();
        Intent postIntent = AppTest.nextStarted(adjust);
        assertEquals(3, postIntent.getIntExtra("unit_type_id", 0));
        BaseSelectTitleActivity posts = (BaseSelectTitleActivity) AppTest.follow(postIntent);
        ListView postList = (ListView) posts.findViewById(R.id.lv_base_listview);
        // The wait only makes sure the posts have loaded; the item click then selects position 0.
        Personnel.row(postList, "施工员");
        postList.performItemClick(null, 0, 0);
        Personnel.right1(posts);
        // Delivers the picker's result to the adjust screen under the intent that started the
        // picker, so the row can show the post.
        AppTest.handBack(adjust, postIntent, posts);
        assertEquals("施工员", AppTest.textOf(Personnel.row(list, "王分包"), R.id.tv_admin_postname));
        confirm.performClick();
        AppTest.waitFinished(adjust);
        assertEquals("添加成功", AppTest.toast());
        // The adjust screen's result, handed back to the list screen, makes the list screen finish
        // as well.
        AppTest.handBack(people, adjustIntent, adjust);
        assertTrue(people.isFinishing());
        // The invited user 303 is now a member with the chosen post's user_type_id 301.
        assertEquals(301, member(303).get("user_type_id").getAsInt());
    }

    /** ok tapped while the first page is still loading (the server busy) opens nothing. */
    @Test
    public void okBeforeListLoads() {
        Personnel.login(Personnel.LEADER, "2", 2);
        PersonListActivity people;
        // Holding the server.Store class lock, the same lock Personnel.stored takes, keeps the
        // first page from loading until ok has been tapped.
        synchronized (server.Store.class) {
            people = AppTest.open(PersonListActivity.class);
            people.findViewById(R.id.frame_right2_text).performClick();
        }
        // Waiting for the row after the lock is released makes sure the load finished before
        // checking that ok started nothing.
        Personnel.row((AdapterView<?>) people.findViewById(R.id.xlv_base), "王分包");
        assertNull(shadowOf(people).getNextStartedActivity());
    }

    @Test
    public void managesAdminsAndRemovesMember() {
        Personnel.login(Personnel.LEADER, "2", 2);
        PersonHitchActivity people = AppTest.open(PersonHitchActivity.class);
        AdapterView<?> list = (AdapterView<?>) people.findViewById(R.id.slv_base_swipelistview);
        // The admin icon is visible on the row of a member who is already an admin.
        assertEquals(View.VISIBLE, Personnel.row(list, "刘分包").findViewById(R.id.iv_is_admin).getVisibility());
        // The row is cast to SwipeItemLayout so open() can reveal its swipe actions before one is
        // clicked.
        SwipeItemLayout row = (SwipeItemLayout) Personnel.row(list, "赵分包");
        assertEquals(View.GONE, row.findViewById(R.id.iv_is_admin).getVisibility());
        row.open();
        row.findViewById(R.id.ll_set_admin).performClick();
        AppTest.waitForToast("修改成功");
        assertEquals(1, member(304).get("admin").getAsInt());
        // The row is fetched again after the reply, since the old view shows the data from before
        // the change.
        row = (SwipeItemLayout) Personnel.row(list, "赵分包");
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_is_admin).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_cancel_admin).getVisibility());
        // The toast count is taken before the cancel, so the wait below can tell when the cancel's
        // reply has arrived.
        int toasts = ShadowToast.shownToastCount();
        row.findViewById(R.id.ll_cancel_admin).performClick();
        // The cancel reply's toast comes first, so that it can't follow the delete's.
        AppTest.waitFor(() -> ShadowToast.shownToastCount() > toasts && member(304).get("admin").getAsInt() == 0
                && Personnel.row(list, "赵分包").findViewById(R.id.ll_cancel_admin).getVisibility() == View.GONE);
        Personnel.row(list, "赵分包").findViewById(R.id.ll_delete_person).performClick();
        AppTest.waitForToast("删除成功");
        // find also returns null while the list is empty during a reload. Requiring another
        // member's row to be present shows the list has reloaded without the removed one.
        AppTest.waitFor(() -> Personnel.find(list, "赵分包") == null && Personnel.find(list, "陈分包") != null);
        assertNull(member(304));
    }

    /** An ordinary member (admin 0) gets no delete or admin actions on the rows. */
    @Test
    public void ordinaryMemberHasNoActions() {
        Personnel.login("13800000304", "2", 0);
        PersonHitchActivity people = AppTest.open(PersonHitchActivity.class);
        View row = Personnel.row((AdapterView<?>) people.findViewById(R.id.slv_base_swipelistview), "陈分包");
        // Each of the three swipe actions is GONE for a user with admin 0.
        for (int id : new int[]{R.id.ll_delete_person, R.id.ll_set_admin, R.id.ll_cancel_admin}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
    }

    @Test
    public void reviewsJoinApplicationsByState() {
        // 陈项管 administers project 101, where 冯申请's application passed.
        Personnel.login("13800000102", "101", 1);
        ApproveManageActivity01 approvals = AppTest.open(ApproveManageActivity01.class);
        ViewPager pager = (ViewPager) approvals.findViewById(R.id.vp_viewPager);
        // The pager starts on its first page.
        assertEquals(0, pager.getCurrentItem());
        approvals.findViewById(R.id.rb_pass_approve).performClick();
        // The pass button moves the pager to page index 2 and marks itself selected.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(approvals.findViewById(R.id.rb_pass_approve).isSelected());
        // getItem(2) gives the fragment of that page; its list is polled until the passed
        // application shows.
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        Personnel.row((AdapterView<?>) page.findViewById(R.id.xlv_base), "冯申请");
        approvals.findViewById(R.id.iv_base_left1).performClick();
        assertTrue(approvals.isFinishing());
    }
}
