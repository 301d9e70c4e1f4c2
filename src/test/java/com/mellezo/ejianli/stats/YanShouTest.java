/*
 * Robolectric tests for the acceptance screens, checking each outcome in both the UI and the
 * shared server store. The helpers chain together: list() opens the project list and waits for its
 * rows, tap() clicks the row with a given project name, and openRow() checks that the click
 * started YanShouAddProActivity and returns that form. Each test then fills in or answers the
 * form, waits for a toast and reads the acceptance's status back through stored(). In these tests
 * a submit leaves status "1", a pass leaves "2", and browseRecords() shows "3" as 不合格 and any
 * other status as 未验收.
 */
package com.mellezo.ejianli.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.yanshou.YanShouActivity;
import com.mellezo.ejianli.ui.yanshou.YanShouAddProActivity;
import com.mellezo.ejianli.ui.yanshou.YanshouProjectListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class YanShouTest {

    @Before
    public void login() {
        St.login(102);
    }

    /** 3号楼 is finished and has no open failure: its acceptance is filled in and sent. */
    @Test
    public void submitAcceptance() throws Exception {
        Activity form = openRow("3号楼");
        AppTest.text(form, R.id.et_jianshe_name, "示例置业集团");
        AppTest.text(form, R.id.et_sheji_name, "示例燃气设计院");
        AppTest.text(form, R.id.et_jianli_name, "示例监理有限公司");
        AppTest.text(form, R.id.et_shigong_name, "示例建筑分包公司");
        form.findViewById(R.id.tv_tijiao).performClick();
        AppTest.waitForToast("提交成功");
        // A successful submit also closes the form, not just shows the toast.
        assertTrue(form.isFinishing());
        assertEquals("1", stored(3, "status"));
    }

    /** The chief supervisor passes 1号楼's waiting acceptance. */
    @Test
    public void approveAcceptance() throws Exception {
        Activity form = openRow("1号楼");
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_confirm).getVisibility());
        form.findViewById(R.id.bt_pass).performClick();
        AppTest.waitForToast("验收通过");
        assertEquals("2", stored(1, "status"));
    }

    /** 5号楼 was rejected: the reason shows, the form is mended and sent again. */
    @Test
    public void resubmitRejected() throws Exception {
        final YanShouAddProActivity form = (YanShouAddProActivity) openRow("5号楼");
        // Wait until the form has loaded 5号楼's saved record, so the popup and the field edits
        // below act on loaded data rather than an empty form.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例置业集团".equals(AppTest.textOf(form.getWindow().getDecorView(), R.id.et_jianshe_name));
            }
        });
        // Opens the popup whose text should hold the stored rejection reason.
        form.onRight1Click();
        View popup = shadowOf(RuntimeEnvironment()).getLatestPopupWindow().getContentView();
        assertEquals("阀门井资料不全", AppTest.textOf(popup, R.id.et_reject));
        popup.findViewById(R.id.tv_submit).performClick();
        AppTest.text(form, R.id.et_sheji_name, "示例燃气设计院（补）");
        form.findViewById(R.id.tv_tijiao).performClick();
        AppTest.waitForToast("提交成功");
        assertEquals("1", stored(5, "status"));
        assertEquals("示例燃气设计院（补）", stored(5, "design_name"));
    }

    /** The records list; a row opens that record (acceptance_id and status), not a blank form. */
    @Test
    public void browseRecords() throws Exception {
        YanShouActivity records = AppTest.open(YanShouActivity.class);
        final ListView rows = (ListView) records.findViewById(R.id.lv_base_listview);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() >= 2;
            }
        });
        // If several rows are named 5号楼, the last one wins.
        View row = null;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View view = rows.getAdapter().getView(i, null, rows);
            if ("5号楼".equals(AppTest.textOf(view, R.id.tv_pro_name))) {
                row = view;
            }
        }
        assertEquals(stored(5, "user_name"), AppTest.textOf(row, R.id.tv_person_name));
        String status = stored(5, "status");
        // For example, a stored status of "3" expects 不合格 and a stored "1" expects 未验收.
        assertEquals("3".equals(status) ? "不合格" : "未验收", AppTest.textOf(row, R.id.tv_status));
        row.findViewById(R.id.rl_jiaodi).performClick();
        Intent detail = AppTest.nextStarted(records);
        assertEquals("2", detail.getStringExtra("acceptance_id"));
        assertEquals(status, detail.getStringExtra("status"));
    }

    /** An unfinished project with an open failure cannot be submitted; a rejection needs its reason. */
    @Test
    public void refusals() throws Exception {
        YanshouProjectListActivity list = list();
        tap(list, "2号楼");
        AppTest.waitForToast("该单位工程的进度完成率<100%,请先关闭该单位工程的所有不符合项");
        // Tapping 2号楼 only showed a toast and started nothing, so the form is opened directly with
        // the extras a list row would pass, here for 1号楼 with status "1".
        YanShouAddProActivity form = AppTest.open(YanShouAddProActivity.class, new Intent().putExtra("acceptance_id", "1")
                .putExtra("name", "1号楼").putExtra("project_id", "1").putExtra("status", "1"));
        form.findViewById(R.id.bt_no_pass).performClick();
        View popup = shadowOf(RuntimeEnvironment()).getLatestPopupWindow().getContentView();
        // Submitting with the reason field left empty must be refused with a toast.
        popup.findViewById(R.id.tv_submit).performClick();
        assertEquals("拒绝原因不能为空", AppTest.toast());
    }

    /**
     * Lets shadowOf() reach Robolectric's application shadow, which records the latest popup
     * window.
     */
    private static android.app.Application RuntimeEnvironment() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static YanshouProjectListActivity list() {
        final YanshouProjectListActivity list = AppTest.open(YanshouProjectListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.xlv_base);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // ListView.getCount() includes the header row, so more than 4 means at least four
                // project rows beyond the header.
                return rows.getAdapter() != null && rows.getCount() > 4;
            }
        });
        return list;
    }

    /** Taps the project's row (the list has one header row). */
    private static void tap(YanshouProjectListActivity list, String name) {
        ListView rows = (ListView) list.findViewById(R.id.xlv_base);
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            // The header row has no tv_project_name, and this null check skips it.
            if (row.findViewById(R.id.tv_project_name) != null && name.equals(AppTest.textOf(row, R.id.tv_project_name))) {
                // Passes i as both position and id, so the list's item-click listener sees the
                // same position a real tap would.
                rows.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test at once when no row carries the name, instead of returning quietly.
        throw new AssertionError("no row " + name);
    }

    private static Activity openRow(String name) throws Exception {
        YanshouProjectListActivity list = list();
        tap(list, name);
        Intent form = AppTest.nextStarted(list);
        // Fails early if the tap started some activity other than the acceptance form.
        assertEquals(YanShouAddProActivity.class.getName(), form.getComponent().getClassName());
        return AppTest.follow(form);
    }

    private static String stored(int projectId, String key) {
        // Holds the Store class lock across both the find and the read, so the two steps run under
        // one lock.
        synchronized (server.Store.class) {
            // Finds the acceptance record whose project_id equals projectId and returns the text
            // of one field, such as "status" or "design_name".
            return server.Store.text(server.Store.find("acceptances", "project_id", projectId), key);
        }
    }
}
