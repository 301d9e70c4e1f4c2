/*
 * Exercises scene work orders against the Store's scene_tasks table. openOrder logs in on project
 * 1 with a given login id and role, opens the to-do list's scene tab, taps the order by name, and
 * returns the order screen once its list has rows. Each test then presses pass, reject, cancel or
 * resubmit, waits for the screen to finish or for its submit bar to hide, and checks the toast and
 * the task's status through taskStatus. The last test opens one template of an order and reads its
 * checks straight from the expandable list's adapter.
 */
package com.mellezo.ejianli.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.fragment.daiban.SceneManageFragment;
import com.mellezo.ejianli.fragment.daiban.TemplateDetailsActivity;
import com.mellezo.ejianli.ui.BaseEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Approving, rejecting and resubmitting scene work orders, and viewing one template's checks. */
@RunWith(RobolectricTestRunner.class)
public class SceneOrderTest {

    /** From the to-do list, a tap on a work order opens it; the result is that screen. */
    static Activity openOrder(String loginid, int role, String taskName) throws Exception {
        // The role passed here decides which bar the order screen shows; the tests use 102 for
        // approving and 103 for resubmitting.
        Home.login(loginid, "1", "示例花园一期监理项目", role);
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        ListView list = (ListView) Home.fragment(todo, SceneManageFragment.class).getView().findViewById(R.id.xlv_base);
        Home.tapRow(list, taskName);
        final Activity order = AppTest.follow(AppTest.nextStarted(todo));
        // The order's list fills after its own load, and returning earlier would let tapRow or the
        // bars act on an empty screen.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) order.findViewById(R.id.lv)).getCount() > 0;
            }
        });
        return order;
    }

    /**
     * Returns the status as the text Store holds, so tests compare it with strings such as "4".
     */
    static String taskStatus(int id) {
        return Store.text(Store.find("scene_tasks", "scene_task_id", id), "status");
    }

    /** The chief supervisor passes a submitted work order. */
    @Test
    public void approveOrder() throws Exception {
        Activity order = openOrder(AppTest.DIRECTOR, 102, "1号楼主体结构巡查");
        // The approve bar must be visible for role 102 before tv_pass is pressed.
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_approve_operate).getVisibility());
        order.findViewById(R.id.tv_pass).performClick();
        AppTest.waitFinished(order);
        assertEquals("确认成功", AppTest.toast());
        assertEquals("4", taskStatus(1));
    }

    /** Rejecting: an empty reason is refused by the app; a reason rejects the order. */
    @Test
    public void rejectOrderNeedsReason() throws Exception {
        Activity order = openOrder(AppTest.DIRECTOR, 102, "2号楼基础巡查");
        order.findViewById(R.id.tv_reject).performClick();
        // The reject dialog is a PopupWindow, taken as the latest one the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // tv_ok with the reason left empty must be refused: the toast asks for a reason, and task
        // 2 keeps status "3".
        content.findViewById(R.id.tv_ok).performClick();
        assertEquals("请填写驳回原因", AppTest.toast());
        assertEquals("3", taskStatus(2));
        // A second press opens a new popup, so its content view is looked up again rather than
        // reused from the first.
        order.findViewById(R.id.tv_reject).performClick();
        content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) content.findViewById(R.id.edt_reject_reason)).setText("缺少基坑照片");
        content.findViewById(R.id.tv_ok).performClick();
        AppTest.waitFinished(order);
        assertEquals("驳回成功", AppTest.toast());
        assertEquals("5", taskStatus(2));
        // The typed reason must reach Store unchanged in reject_reason, next to status "5".
        assertEquals("缺少基坑照片", Store.text(Store.find("scene_tasks", "scene_task_id", 2), "reject_reason"));
    }

    /** Cancelling the reject popup leaves the order undimmed. */
    @Test
    public void cancelRejectUndimsOrder() throws Exception {
        Activity order = openOrder(AppTest.DIRECTOR, 102, "5号楼模板巡查");
        order.findViewById(R.id.tv_reject).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_cancel).performClick();
        // Cancelling must restore the window alpha to exactly 1.0, hence a delta of 0.
        assertEquals(1.0f, order.getWindow().getAttributes().alpha, 0);
    }

    /** The submitter reads the reason of a rejected order and submits it again. */
    @Test
    public void resubmitRejectedOrder() throws Exception {
        final Activity order = openOrder("13800000002", 103, "3号楼砌体巡查");
        // For the rejected order, role 103 must see the rl_bohui bar that offers the reason and
        // resubmission.
        assertEquals(View.VISIBLE, order.findViewById(R.id.rl_bohui).getVisibility());
        order.findViewById(R.id.tv_look_reason).performClick();
        // The reason screen is checked only through its Intent, whose content extra must carry the
        // stored reason.
        Intent reason = AppTest.nextStarted(order);
        assertEquals(BaseEditActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("照片不清晰，请补拍", reason.getStringExtra("content"));
        order.findViewById(R.id.ll_tijiao).performClick();
        // This screen does not finish after submitting, so the wait is on ll_tijiao turning GONE
        // instead of on waitFinished.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return order.findViewById(R.id.ll_tijiao).getVisibility() == View.GONE;
            }
        });
        assertEquals("成功", AppTest.toast());
        // "3" is also the status task 2 keeps while still pending in rejectOrderNeedsReason, so
        // resubmitting must put task 3 back in that state.
        assertEquals("3", taskStatus(3));
    }

    /** A template of a submitted order shows its recorded check items by group. */
    @Test
    public void templateShowsCheckedItems() throws Exception {
        Activity order = openOrder(AppTest.DIRECTOR, 102, "5号楼模板巡查");
        Home.tapRow((ListView) order.findViewById(R.id.lv), "模板工程检查");
        Intent intent = AppTest.nextStarted(order);
        // The template row passes the order's status on in the "status" extra, which must be "3"
        // for this order.
        assertEquals("3", intent.getStringExtra("status"));
        final Activity template = AppTest.follow(intent);
        assertEquals(TemplateDetailsActivity.class, template.getClass());
        final ExpandableListView groups = (ExpandableListView) template.findViewById(R.id.elv_note);
        // The adapter fills after the template loads, and two groups mark that the load is done.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Group and child views are built straight from the adapter with a null convertView, so
        // any position can be checked without scrolling the list.
        assertTrue(Home.shows(adapter.getGroupView(1, false, null, groups), "2.1 现场环境"));
        View check = adapter.getChildView(0, 0, false, null, groups);
        assertTrue(Home.shows(check, "1.1.1 模板垂直度"));
        // The first check of group 0 must show its tv_no_standard view.
        assertEquals(View.VISIBLE, check.findViewById(R.id.tv_no_standard).getVisibility());
        // The second check's recorded value is read from its EditText, et_address, and must be
        // "5".
        assertEquals("5", ((EditText) adapter.getChildView(0, 1, false, null, groups).findViewById(R.id.et_address)).getText().toString());
        // Group 1 holds the site entries: the weather, the time and the team name sit at child
        // positions 0, 1 and 2.
        assertEquals("晴 26℃", AppTest.textOf(adapter.getChildView(1, 0, false, null, groups), R.id.tv_weather));
        assertEquals("2024年05月10日", AppTest.textOf(adapter.getChildView(1, 1, false, null, groups), R.id.tv_templete_time));
        assertEquals("木工一班", AppTest.textOf(adapter.getChildView(1, 2, false, null, groups), R.id.tv_tem_name));
    }
}
