/*
 * Drives the project-application screens under Robolectric: the list of my applications and a
 * row's detail, choosing a project and confirming it, the refusal when nothing is chosen, and the
 * company prompt for a user without a unit. Each test logs in as one seeded user through
 * Steps.login, opens a screen with AppTest.open, clicks its views, and follows the Intents it
 * starts, handing results back to the screen that started them. Outcomes are checked in three
 * places: texts and toasts on screen, rows in server.Store, and values SpUtils keeps for the app.
 */
package com.mellezo.ejianli.project;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.bean.GetMeInfo;
import com.mellezo.ejianli.ui.CommonProApplyActivity;
import com.mellezo.ejianli.ui.MyApplyDetailActivity;
import com.mellezo.ejianli.ui.OwnProApplyActivity;
import com.mellezo.ejianli.ui.ProApplyListActivity;
import com.mellezo.ejianli.ui.RegisterSelectUnitActivity;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** My join applications, applying to a project, attaching myself to a company first. */
@RunWith(RobolectricTestRunner.class)
public class ProApplyTest {

    /** The list shows each application's status; a row opens its read-only detail. */
    @Test
    public void myApplicationsShowTheirStatus() throws Exception {
        Steps.login(Steps.APPLICANT, null);
        GetMeInfo.GetMeInfoMsg.GetMeInfoUser me = new GetMeInfo.GetMeInfoMsg.GetMeInfoUser();
        me.name = "冯申请";
        me.unit_name = "示例监理有限公司";
        me.title = "监理工程师";
        // The user goes in as the user_info extra, and the detail screen later shows its name as
        // the applicant.
        CommonProApplyActivity list = AppTest.open(CommonProApplyActivity.class, new Intent().putExtra("user_info", me));
        ListView lv = (ListView) list.findViewById(R.id.lv_base_listview);
        // Rows load asynchronously, so the test waits until the list holds exactly three data rows
        // before reading any of them.
        Steps.waitRows(lv, 3);
        // Expected project title and status for each row, in list order, covering a pending, a
        // failed and a successful application.
        String[][] rows = {{"示例花园一期监理项目", "申请中"}, {"示例大厦监理项目", "申请失败"}, {"示例河畔监理项目", "申请成功"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], AppTest.textOf(Steps.row(lv, i), R.id.pro_post_name));
            assertEquals(rows[i][1], AppTest.textOf(Steps.row(lv, i), R.id.post_status));
        }
        // Row 1 is the failed application. Its detail words the same state as 审核未通过, not the
        // list's 申请失败.
        Steps.row(lv, 1).findViewById(R.id.ll_pro_apply).performClick();
        MyApplyDetailActivity detail = (MyApplyDetailActivity) AppTest.follow(AppTest.nextStarted(list));
        assertEquals("审核未通过", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_apply_status));
        assertEquals("示例大厦监理项目", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_select_pro));
        assertEquals("冯申请", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_applyer));
    }

    /** Pick a project from the ones I may join and apply; the application waits for approval. */
    @Test
    public void applyToJoinAProject() throws Exception {
        Steps.login(Steps.NEWCOMER, null);
        CommonProApplyActivity applications = AppTest.open(CommonProApplyActivity.class);
        // The title bar's right button starts the apply form. right1 clicks the text if it is
        // visible and otherwise the icon.
        Steps.right1(applications);
        OwnProApplyActivity apply = (OwnProApplyActivity) AppTest.follow(AppTest.nextStarted(applications));
        apply.findViewById(R.id.bt_select_pro).performClick();
        // The Intent is kept so that handBack can return the picked project to this same form.
        Intent started = AppTest.nextStarted(apply);
        ProApplyListActivity projects = (ProApplyListActivity) AppTest.follow(started);
        ListView lv = (ListView) projects.findViewById(R.id.lv_base_listview);
        // waitRow returns the data index of that project's row once the list has loaded it.
        int row = Steps.waitRow(lv, R.id.tv_apply_post_name, "示例河畔监理项目");
        // 示例广场监理项目 must not be offered to this user, so every loaded row is checked.
        for (int i = 0; i < Steps.rows(lv); i++) {
            assertNotEquals("示例广场监理项目", AppTest.textOf(Steps.row(lv, i), R.id.tv_apply_post_name));
        }
        Steps.row(lv, row).findViewById(R.id.rl_pro_apply).performClick();
        // After the hand-back, the form shows the picked title.
        AppTest.handBack(apply, started, projects);
        assertEquals("示例河畔监理项目", AppTest.textOf(apply.getWindow().getDecorView(), R.id.tv_apply_post_name));

        apply.findViewById(R.id.bt_affirm_apply).performClick();
        // The form closes once the application is sent, and only then is the toast read.
        AppTest.waitFinished(apply);
        assertEquals("申请成功，请等待审核", AppTest.toast());
        JsonObject stored = null;
        // Keeps the last stored application with user_id 104 and project_group_id 101. If there is
        // none, stored stays null and the next assertion fails.
        for (JsonElement item : server.Store.list("project_applys")) {
            JsonObject a = item.getAsJsonObject();
            if (a.get("user_id").getAsInt() == 104 && a.get("project_group_id").getAsInt() == 101) {
                stored = a;
            }
        }
        assertNotNull(stored);
        // The stored application must be in status 0, the waiting state the toast announces.
        assertEquals(0, stored.get("status").getAsInt());
    }

    /** Confirming with no project picked. */
    @Test
    public void applyNeedsAProject() {
        Steps.login(Steps.NEWCOMER, null);
        OwnProApplyActivity apply = AppTest.open(OwnProApplyActivity.class);
        // No project was ever picked, so confirming is refused with a toast.
        apply.findViewById(R.id.bt_affirm_apply).performClick();
        assertEquals("请选择项目！", AppTest.toast());
    }

    /** A project deleted from the form (then backing out of the list) is not applied for. */
    @Test
    public void deletedProjectIsNotApplied() throws Exception {
        Steps.login(Steps.NEWCOMER, null);
        OwnProApplyActivity apply = AppTest.open(OwnProApplyActivity.class);
        apply.findViewById(R.id.bt_select_pro).performClick();
        Intent started = AppTest.nextStarted(apply);
        ProApplyListActivity projects = (ProApplyListActivity) AppTest.follow(started);
        ListView lv = (ListView) projects.findViewById(R.id.lv_base_listview);
        Steps.row(lv, Steps.waitRow(lv, R.id.tv_apply_post_name, "示例花园一期监理项目")).findViewById(R.id.rl_pro_apply).performClick();
        AppTest.handBack(apply, started, projects);
        // Deleting the picked project starts the project list again. Backing out of it without a
        // choice must leave the form with nothing selected.
        apply.findViewById(R.id.iv_delete_apply).performClick();
        started = AppTest.nextStarted(apply);
        projects = (ProApplyListActivity) AppTest.follow(started);
        projects.onBackPressed();
        AppTest.handBack(apply, started, projects);
        apply.findViewById(R.id.bt_affirm_apply).performClick();
        assertEquals("请选择项目！", AppTest.toast());
    }

    /** With no company, selecting a project first attaches me to a company I pick. */
    @Test
    public void attachToACompanyFirst() throws Exception {
        Steps.login(Steps.NO_UNIT, null);
        final SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // The token from before attaching is kept, because attaching must replace it.
        String oldToken = sp.get("token", null);
        final OwnProApplyActivity apply = AppTest.open(OwnProApplyActivity.class);
        apply.findViewById(R.id.bt_select_pro).performClick();
        // Without a unit, the select button shows a confirmation dialog instead of starting the
        // project list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您尚未挂接公司，是否现在挂接到公司？", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = AppTest.nextStarted(apply);
        // Agreeing opens the company picker, not the project list.
        assertEquals(RegisterSelectUnitActivity.class.getName(), started.getComponent().getClassName());
        RegisterSelectUnitActivity units = (RegisterSelectUnitActivity) AppTest.follow(started);
        ListView lv = (ListView) units.findViewById(R.id.lv_base_listview);
        // tapItem clicks with the header-adjusted position, as a real tap would.
        Steps.tapItem(lv, Steps.waitRow(lv, R.id.tv_name_base_item_select, "示例建筑分包公司"));
        Steps.right1(units);
        AppTest.handBack(apply, started, units);
        // The company name appears only after the server answers, so the test polls the form for
        // it.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例建筑分包公司".equals(AppTest.textOf(apply.getWindow().getDecorView(), R.id.tv_company_name));
            }
        });
        // The store now records unit 4 for user 103. Preferences carry the same unit, a unit_4 tag
        // and a new token.
        assertEquals(4, Steps.stored("users", "user_id", 103).get("unit_id").getAsInt());
        assertEquals("4", sp.get("unit_id", null));
        assertEquals("unit_4", sp.get("tags", null));
        assertNotEquals(oldToken, sp.get("token", null));
    }
}
