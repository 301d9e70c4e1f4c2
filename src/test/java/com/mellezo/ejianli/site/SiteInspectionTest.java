/*
 * Robolectric tests of site inspection tasks: submitting a day's task for review, filling a new
 * form for a unit project, drafts, corrections and the task list. Each test signs in through
 * Site.enter as a seeded user whose project group sets the tasks it sees. Actions go through the
 * real screens, and results are checked in toasts, in list rows found with Site's waiting lookups,
 * and in the server's store. Form rows in 现场管理 are labelled with the unit project name, "+" and
 * the address. The form() helper supplies the extras that open the same template for B1号楼.
 */
package com.mellezo.ejianli.site;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.home.ZiliaoguanliActivity;
import com.mellezo.ejianli.ui.siteManagement.AddTelmplateCaChe;
import com.mellezo.ejianli.ui.siteManagement.AddTemplateActivity;
import com.mellezo.ejianli.ui.siteManagement.BaoActivity;
import com.mellezo.ejianli.ui.siteManagement.ManageProjectListActivity;
import com.mellezo.ejianli.ui.siteManagement.SiteManagementMainActivity;
import com.mellezo.ejianli.ui.siteManagement.TemplateDetailActivity;
import com.mellezo.ejianli.ui.siteManagement.TemplateListActivity;
import com.mellezo.ejianli.utils.DataBaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Store.text;

@RunWith(RobolectricTestRunner.class)
public class SiteInspectionTest {

    /** The chief opens 现场管理, sees the open task's form and submits the task for review. */
    @Test
    public void submitsTodaysTaskForReview() throws Exception {
        // CHIEF's only project group 501 has open task 501, which already holds a form for its one
        // unit project, so the submit can succeed.
        Site.enter(Site.CHIEF);
        ZiliaoguanliActivity menu = AppTest.open(ZiliaoguanliActivity.class);
        menu.findViewById(R.id.iv_drwtj).performClick();
        SiteManagementMainActivity site = (SiteManagementMainActivity) AppTest.follow(AppTest.nextStarted(menu));
        // Waiting for the seeded form's row makes sure the task has loaded before submit is
        // pressed.
        Site.row((ListView) site.findViewById(R.id.slv_today_tasks), "A1号楼+A1-3层东侧");

        TextView submit = (TextView) site.findViewById(R.id.tv_submit);
        submit.performClick();
        AppTest.waitForToast("成功");
        assertEquals("待审核", submit.getText().toString());
        assertFalse(submit.isEnabled());
        // After the submit the server's store holds status "3" for task 501.
        assertEquals("3", text(server.Store.find("scene_tasks", "scene_task_id", 501), "status"));
    }

    /** A task without a form for every unit project is not sent. */
    @Test
    public void submitWithUnitProjectMissingShowsMessage() throws Exception {
        // DEPUTY's open task 502 has a form for B1号楼 only, so B2号楼 is still missing one.
        Site.enter(Site.DEPUTY);
        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class);
        Site.row((ListView) site.findViewById(R.id.slv_today_tasks), "B1号楼");
        site.findViewById(R.id.tv_submit).performClick();
        assertEquals("还有单位工程没有添加模板", AppTest.toast());
        // The refused submit leaves task 502 at status "2" in the store.
        assertEquals("2", text(server.Store.find("scene_tasks", "scene_task_id", 502), "status"));
    }

    /**
     * From 现场管理's add icon 李总代 picks 2号楼 of 示例花园一期 and a template (turning the
     * phone's location on when asked); the form comes with the group's weather, is filled and submitted;
     * the task then lists it.
     */
    @Test
    public void fillsNewFormForUnitProject() throws Exception {
        Site.enter(Site.LI);
        // Location starts off, so choosing the template brings up the dialog asking for it.
        Site.location(false);
        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class);
        ListView tasks = (ListView) site.findViewById(R.id.slv_today_tasks);
        // The right title button of 现场管理 opens the unit project list.
        Site.tapRight(site);
        Intent toProjects = AppTest.nextStarted(site);
        ManageProjectListActivity projects = (ManageProjectListActivity) AppTest.follow(toProjects);
        Site.tap((ListView) projects.findViewById(R.id.xlv_base), "2号楼");
        Intent toTemplates = AppTest.nextStarted(projects);
        TemplateListActivity templates = (TemplateListActivity) AppTest.follow(toTemplates);
        Site.tap((ListView) templates.findViewById(R.id.xlv_base), "主体结构巡查表");
        // answer returns the dialog's message and taps YES, which starts the location settings
        // screen.
        assertEquals("未开启手机定位", Site.answer(Site.YES));
        Intent toSettings = AppTest.nextStarted(templates);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, toSettings.getAction());
        Site.location(true);
        // Returning from settings to the template list, with location now on, lets that screen go
        // on and start the form.
        AppTest.handBack(templates, toSettings, templates);
        Intent toForm = AppTest.nextStarted(templates);
        AddTemplateActivity form = (AddTemplateActivity) AppTest.follow(toForm);
        assertTrue(Site.shows(Site.item(form, 0, 0), "晴 22℃"));

        Site.fillBasics(form, "2号楼-5层南侧");
        // The name picked by fillBasics is read back so that it can be matched with the server's
        // users and the stored item 1.1.3.
        String worker = AppTest.textOf(Site.item(form, 0, 2), R.id.tv_tem_name);
        form.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("成功");
        assertTrue(form.isFinishing());
        // Each screen is handed back in turn (form, templates, projects) until 现场管理 receives the
        // result and lists the new form.
        AppTest.handBack(templates, toForm, form);
        templates.onBackPressed();
        AppTest.handBack(projects, toTemplates, templates);
        projects.onBackPressed();
        AppTest.handBack(site, toProjects, projects);
        Site.row(tasks, "2号楼+2号楼-5层南侧");

        // The new form's task id comes from the form's result intent, and the address picks its
        // form list.
        JsonObject list = Site.serverList(Integer.parseInt(shadowOf(form).getResultIntent().getStringExtra("scene_task_id")), "2号楼-5层南侧");
        // The first constructor offered belongs to unit "7" in the seeded users.
        assertEquals("7", text(server.Store.find("users", "name", worker), "unit_id"));
        assertEquals(worker, text(Site.serverItem(list, "1.1.3"), "result"));
        assertEquals("晴 22℃", text(Site.serverItem(list, "1.1.1"), "result"));
        // The test ends only once the store holds a paths entry for user_id 2.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.Store.find("paths", "user_id", 2) != null;
            }
        });
    }

    /** A required item left empty, and a checked item without photos, stop the form with the code's messages. */
    @Test
    public void requiredItemAndPhotoRulesShowMessages() throws Exception {
        Site.enter(Site.DEPUTY);
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, form());
        // Site.item waits until the form's groups have loaded; without this the submit could run
        // before any item exists.
        Site.item(form, 0, 0);
        form.findViewById(R.id.tv_submit).performClick();
        // With nothing filled in, the first message names item 1.1.2.
        assertEquals("请填写1.1.2检查时间", AppTest.toast());

        Site.fillBasics(form, "B1-7层");
        // 1.2.1 is marked as meeting the standard but gets no photo.
        Site.item(form, 1, 0).findViewById(R.id.tv_standard).performClick();
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("1.2.1钢筋间距需要添加照片", AppTest.toast());
        // Neither refused submit stored a form list under task 502 for this address.
        assertNull(Site.serverList(502, "B1-7层"));
    }

    /**
     * A filled form is saved as a draft, shows in 现场管理 with its badge, and is opened there,
     * corrected and submitted; the draft is then gone.
     */
    @Test
    public void savesDraftAndSubmitsItLater() throws Exception {
        Site.enter(Site.DEPUTY);
        Site.location(true);
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, form());
        Site.fillBasics(form, "B1-6层草稿");
        // tv_save keeps the form as a draft on the phone instead of sending it.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("保存成功", AppTest.toast());
        assertTrue(form.isFinishing());

        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class);
        ListView tasks = (ListView) site.findViewById(R.id.slv_today_tasks);
        // The draft's row carries a 草稿 badge next to its label.
        assertTrue(Site.shows(Site.rowView(tasks, "B1号楼+B1-6层草稿"), "草稿"));
        Site.tap(tasks, "B1号楼+B1-6层草稿");
        TemplateDetailActivity detail = (TemplateDetailActivity) AppTest.follow(AppTest.nextStarted(site));
        ((EditText) Site.item(detail, 1, 2).findViewById(R.id.et_address)).setText("135");
        detail.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("成功");
        // After a successful submit the detail screen goes back to 现场管理 for task 502.
        Intent back = AppTest.nextStarted(detail);
        assertEquals(SiteManagementMainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("502", back.getStringExtra("scene_task_id"));

        // Item 1.2.3 now holds 135 on the server.
        assertEquals("135", text(Site.serverItem(Site.serverList(502, "B1-6层草稿"), "1.2.3"), "result"));
        // No cached draft remains for project group 502 once it has been submitted.
        assertTrue(DataBaseUtil.getCacheList(RuntimeEnvironment.getApplication(), AddTelmplateCaChe.class, "502", "project_group_id").isEmpty());
    }

    /** A draft saved without its address still saves (after the code's reminder), opens again and is deleted from the list. */
    @Test
    public void draftWithoutAddressSavesAndDeletes() throws Exception {
        Site.enter(Site.DEPUTY);
        Site.location(true);
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, form());
        Site.item(form, 0, 0);
        form.findViewById(R.id.tv_save).performClick();
        // showedToast looks through every toast shown; AppTest.toast checks only the latest, here
        // 保存成功.
        assertTrue(ShadowToast.showedToast("请填写1.1.8桩基位置"));
        assertEquals("保存成功", AppTest.toast());

        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class);
        ListView tasks = (ListView) site.findViewById(R.id.slv_today_tasks);
        // The address was never set, so the row label ends in "null".
        Site.tap(tasks, "B1号楼+null");
        TemplateDetailActivity detail = (TemplateDetailActivity) AppTest.follow(AppTest.nextStarted(site));
        // The draft opens again with the weather it was saved with.
        assertTrue(Site.shows(Site.item(detail, 0, 0), "多云 16℃"));
        Site.rowView(tasks, "B1号楼+null").findViewById(R.id.tv_delete).performClick();
        // position checks once, without waiting, so the row must be gone right after the delete.
        assertEquals(-1, Site.position(tasks, "B1号楼+null"));
        assertTrue(DataBaseUtil.getCacheList(RuntimeEnvironment.getApplication(), AddTelmplateCaChe.class, "502", "project_group_id").isEmpty());
    }

    /** A form of the open task is opened from 现场管理, corrected and submitted again. */
    @Test
    public void correctsSubmittedForm() throws Exception {
        Site.enter(Site.DEPUTY);
        Site.location(true);
        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class);
        // The seeded form at address B1-2层西侧 already holds 120 in item 1.2.3.
        Site.tap((ListView) site.findViewById(R.id.slv_today_tasks), "B1号楼+B1-2层西侧");
        TemplateDetailActivity detail = (TemplateDetailActivity) AppTest.follow(AppTest.nextStarted(site));
        EditText slump = (EditText) Site.item(detail, 1, 2).findViewById(R.id.et_address);
        assertEquals("120", slump.getText().toString());
        slump.setText("150");
        detail.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("修改成功");
        assertEquals("502", AppTest.nextStarted(detail).getStringExtra("scene_task_id"));
        JsonObject list = server.Store.find("scene_task_lists", "scene_task_list_id", 502);
        assertEquals("150", text(Site.serverItem(list, "1.2.3"), "result"));
        // Item 1.2.1 still lists "1" in files after the edit.
        assertEquals("1", text(Site.serverItem(list, "1.2.1"), "files"));
    }

    /** The group's tasks with their states; a row opens 现场管理 for that task. */
    @Test
    public void listsSubmittedTasks() throws Exception {
        Site.enter(Site.DEPUTY);
        BaoActivity bao = AppTest.open(BaoActivity.class);
        ListView tasks = (ListView) bao.findViewById(R.id.xlv_base);
        // Each task row shows its state: 已归档 for one, 执行中 for the other.
        assertTrue(Site.shows(Site.rowView(tasks, "B区基础巡查"), "已归档"));
        assertTrue(Site.shows(Site.rowView(tasks, "B区主体结构巡查"), "执行中"));
        Site.tap(tasks, "B区主体结构巡查");
        Intent site = AppTest.nextStarted(bao);
        assertEquals("502", site.getStringExtra("scene_task_id"));
        assertEquals("B区主体结构巡查", site.getStringExtra("task_name"));
        // The tapped task's id, name and status "2" are passed on to 现场管理.
        assertEquals("2", site.getStringExtra("status"));
    }

    /** The extras TemplateListActivity gives the form of 主体结构巡查表 for B1号楼. */
    private static Intent form() {
        // project_id "502" is paired with B1号楼, with the same template id "501" that failedForm
        // uses.
        return new Intent().putExtra("scene_template_id", "501").putExtra("project_id", "502")
                .putExtra("project_name", "B1号楼").putExtra("template_name", "主体结构巡查表");
    }
}
