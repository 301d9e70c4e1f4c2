/*
 * Robolectric tests of join approval on project 101 by Steps.MANAGER. The full path runs from the
 * waiting list through an application's detail and the post picker to approval. The tests also
 * cover approving without a post and using the post picker on its own. Steps.waitRow returns the
 * position of the row whose given text view shows the text, and Steps.row and Steps.tapItem take
 * that position. Effects are checked in the store's project_applys and project_groups entries.
 */
package com.mellezo.ejianli.project;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.bean.GetUserTypes;
import com.mellezo.ejianli.fragment.ApproveDetailActivity;
import com.mellezo.ejianli.ui.BaseSelectTitleActivity;
import com.mellezo.ejianli.ui.personnel.ApproveManageActivity01;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An administrator approves a join application with a post picked for it. */
@RunWith(RobolectricTestRunner.class)
public class ApproveTest {

    /** The waiting list, the application's detail, a post, approval; the applicant joins the project. */
    @Test
    public void approveAJoinApplication() throws Exception {
        Steps.login(Steps.MANAGER, "101");
        ApproveManageActivity01 manage = AppTest.open(ApproveManageActivity01.class);
        ViewPager pager = (ViewPager) manage.findViewById(R.id.vp_viewPager);
        // Page 0 of the pager holds the waiting applications.
        View waiting = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        ListView list = (ListView) waiting.findViewById(R.id.xlv_base);
        int row = Steps.waitRow(list, R.id.approve_name, "韩待批");
        assertEquals("施工员", AppTest.textOf(Steps.row(list, row), R.id.appro_post_name));
        // ll_approve starts the detail screen; its intent is followed to get the running activity.
        Steps.row(list, row).findViewById(R.id.ll_approve).performClick();
        final ApproveDetailActivity detail = (ApproveDetailActivity) AppTest.follow(AppTest.nextStarted(manage));
        final View screen = detail.getWindow().getDecorView();
        // The detail loads asynchronously, so the applicant's name marks that the fields are
        // filled before they are read.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "韩待批".equals(AppTest.textOf(screen, R.id.tv_applyer));
            }
        });
        assertEquals("示例建筑分包公司", AppTest.textOf(screen, R.id.tv_company_name));
        assertEquals("示例河畔监理项目", AppTest.textOf(screen, R.id.tv_select_pro));

        // The post button starts the picker with unit_type_id 3.
        detail.findViewById(R.id.bt_pro_postname).performClick();
        Intent started = AppTest.nextStarted(detail);
        assertEquals(3, started.getIntExtra("unit_type_id", 0));
        BaseSelectTitleActivity posts = (BaseSelectTitleActivity) AppTest.follow(started);
        ListView lv = (ListView) posts.findViewById(R.id.lv_base_listview);
        Steps.tapItem(lv, Steps.waitRow(lv, R.id.tv_name_base_item_select, "施工员"));
        Steps.right1(posts);
        // Hands the picker's result back to the detail screen, which then shows the chosen post.
        AppTest.handBack(detail, started, posts);
        assertEquals("施工员", AppTest.textOf(screen, R.id.tv_pro_postname));

        // Approval closes the detail screen once the server agrees, so waitFinished comes before
        // the toast.
        detail.findViewById(R.id.bt_affirm_apply).performClick();
        AppTest.waitFinished(detail);
        assertEquals("已同意该申请", AppTest.toast());
        // Application 4 now has status 1.
        assertEquals(1, Steps.stored("project_applys", "user_project_id", 4).get("status").getAsInt());
        // joined is OR-ed over all members and is true if user 105 appears with user_type_id 301.
        boolean joined = false;
        for (JsonElement member : Steps.stored("project_groups", "project_group_id", 101).getAsJsonArray("members")) {
            JsonObject m = member.getAsJsonObject();
            joined |= m.get("user_id").getAsInt() == 105 && m.get("user_type_id").getAsInt() == 301;
        }
        assertTrue(joined);
    }

    /** Approving before a post is picked. */
    @Test
    public void approvingNeedsAPost() {
        Steps.login(Steps.MANAGER, "101");
        // The detail is opened directly with user_project_id 5 and apply_status 0.
        final ApproveDetailActivity detail = AppTest.open(ApproveDetailActivity.class,
                new Intent().putExtra("user_project_id", 5).putExtra("apply_status", 0));
        // The wait ensures the approve tap happens on a loaded detail, so the refusal comes from
        // the missing post and not from empty data.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "秦待批".equals(AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_applyer));
            }
        });
        detail.findViewById(R.id.bt_affirm_apply).performClick();
        assertEquals("请选择项目职位！", AppTest.toast());
        // Nothing was sent, so application 5 keeps status 0.
        assertEquals(0, Steps.stored("project_applys", "user_project_id", 5).get("status").getAsInt());
    }

    /** The posts of a unit type; confirming needs a choice, and the chosen post is returned. */
    @Test
    public void pickAPost() {
        Steps.login(Steps.MANAGER, null);
        // unit_type_id 4 selects which posts the picker lists.
        BaseSelectTitleActivity posts = AppTest.open(BaseSelectTitleActivity.class, new Intent().putExtra("unit_type_id", 4));
        ListView lv = (ListView) posts.findViewById(R.id.lv_base_listview);
        int row = Steps.waitRow(lv, R.id.tv_name_base_item_select, "总监理工程师");
        // Confirming before any row is tapped only shows a toast, and the screen stays open.
        Steps.right1(posts);
        assertEquals("当前没有选中的职称", AppTest.toast());
        Steps.tapItem(lv, row);
        Steps.right1(posts);
        assertTrue(posts.isFinishing());
        // The result intent carries the chosen post as the serializable extra selectTitle; here
        // its user_type_id is 102.
        GetUserTypes.UserType post = (GetUserTypes.UserType) shadowOf(posts).getResultIntent().getSerializableExtra("selectTitle");
        assertEquals(102, post.user_type_id);
    }
}
