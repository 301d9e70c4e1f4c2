/*
 * Tests the disclosure screens: adding a record for a unit project picked from a list, viewing a
 * saved record read-only, and the order in which the add form reports missing fields. A @Before
 * step logs in with post 102 before every test. The add flow crosses two activities. The form
 * starts the project picker, AppTest.handBack returns the picker's result to the form, and the
 * submitted values are then read from server.Store.
 */
package com.mellezo.ejianli.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.jiaodi.JiaoDiActivity;
import com.mellezo.ejianli.ui.jiaodi.JiaoDiAddProActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JiaoDiTest {

    /**
     * Runs before each test, so every test starts logged in with the same post.
     */
    @Before
    public void login() {
        St.login(102);
    }

    /** From the records' add button, pick 2号楼, fill the four units and send; the server keeps it. */
    @Test
    public void recordDisclosure() throws Exception {
        JiaoDiActivity records = AppTest.open(JiaoDiActivity.class);
        // The title bar's right button opens the add form.
        records.onRight1Click();
        Activity form = AppTest.follow(AppTest.nextStarted(records));
        form.findViewById(R.id.bt_pro_name).performClick();
        Intent pick = AppTest.nextStarted(form);
        Activity picker = AppTest.follow(pick);
        final ListView projects = (ListView) picker.findViewById(R.id.xlv_base);
        // Waits for more than four projects, so that row 2 exists before it is drawn.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return projects.getAdapter() != null && projects.getCount() > 4;
            }
        });
        View row = projects.getAdapter().getView(2, null, projects);
        assertEquals("2号楼", AppTest.textOf(row, R.id.tv_admin_name));
        // Choosing the row finishes the picker with that project as its result.
        row.findViewById(R.id.rl_pro_apply).performClick();
        AppTest.handBack(form, pick, picker);
        assertEquals("2号楼", AppTest.textOf(form.getWindow().getDecorView(), R.id.tv_pro_name));
        AppTest.text(form, R.id.et_jianshe_name, "示例置业集团");
        AppTest.text(form, R.id.et_sheji_name, "示例燃气设计院");
        AppTest.text(form, R.id.et_jianli_name, "示例监理有限公司");
        AppTest.text(form, R.id.et_shigong_name, "示例燃气工程总包公司");
        // The contact name entered here is what the server keeps as construction_user.
        AppTest.text(form, R.id.et_shigong_pername, "周经理");
        form.findViewById(R.id.bt_submit).performClick();
        AppTest.waitForToast("交底成功");
        assertTrue(form.isFinishing());
        synchronized (server.Store.class) {
            // The record is looked up by project_id 2, the project picked above, under the store's
            // class lock.
            assertEquals("周经理", server.Store.find("discloses", "project_id", 2).get("construction_user").getAsString());
        }
    }

    /** The records list and one record as a locked form. */
    @Test
    public void viewDisclosure() throws Exception {
        JiaoDiActivity records = AppTest.open(JiaoDiActivity.class);
        final ListView rows = (ListView) records.findViewById(R.id.lv_base_listview);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() > 0;
            }
        });
        // Takes the last row, which holds the 1号楼 record made by 张总监.
        View row = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals("1号楼", AppTest.textOf(row, R.id.tv_pro_name));
        assertEquals("张总监", AppTest.textOf(row, R.id.tv_person_name));
        row.findViewById(R.id.rl_jiaodi).performClick();
        final Activity detail = AppTest.follow(AppTest.nextStarted(records));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例置业集团".equals(AppTest.textOf(detail.getWindow().getDecorView(), R.id.et_jianshe_name));
            }
        });
        assertEquals("钱建设", AppTest.textOf(detail.getWindow().getDecorView(), R.id.et_jianshe_pername));
        // A saved record opens as a locked form, with its fields disabled and its submit button
        // gone.
        assertFalse(detail.findViewById(R.id.et_jianshe_name).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_submit).getVisibility());
    }

    /** The form names the first missing piece: the unit project, then each unit in turn. */
    @Test
    public void missingFields() throws Exception {
        // With no extras, no unit project is set, so the first check fails on it.
        Activity form = AppTest.open(JiaoDiAddProActivity.class);
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals("请选择单位工程！", AppTest.toast());
        // The form is reopened with a unit project from extras and only et_jianshe_name filled, so
        // the next missing piece it names is the design unit.
        form = AppTest.open(JiaoDiAddProActivity.class, new Intent().putExtra("name", "3号楼").putExtra("project_id", "3"));
        AppTest.text(form, R.id.et_jianshe_name, "示例置业集团");
        form.findViewById(R.id.bt_submit).performClick();
        assertEquals("请填写设计单位！", AppTest.toast());
    }
}
