/*
 * Exercises the inspection record screens against the in-process server. It covers the person
 * tab's list grouped by construction unit, its name search, the material tab, a record's detail
 * with its validity date, and the permission check on that date. Each test first logs in through
 * St.login with a project post and then opens an activity. Lists and details fill only after the
 * server answers, so each check first polls with AppTest.waitFor until a group count or a field
 * reaches the expected value. Store reads are made while holding the server.Store class lock.
 */
package com.mellezo.ejianli.stats;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.baoyan.BaoYanActivity;
import com.mellezo.ejianli.ui.baoyan.BaoYanDetailActicity;
import com.mellezo.ejianli.utils.TimeTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaoYanTest {

    /** Workers grouped by construction unit, a search by name, the material tab, a worker's record. */
    @Test
    public void inspectionRecords() throws Exception {
        St.login(102);
        BaoYanActivity activity = AppTest.open(BaoYanActivity.class);
        // Fragment 0 is the person tab; fragment 1, used after the material button is pressed, is
        // the material tab.
        Fragment person = activity.getSupportFragmentManager().getFragments().get(0);
        final ExpandableListView list = (ExpandableListView) person.getView().findViewById(R.id.elv_list);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two unit groups are expected before any search.
                return list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        assertEquals("示例燃气工程总包公司", AppTest.textOf(list.getExpandableListAdapter().getGroupView(0, false, null, list), R.id.tv_name_parent));
        // Searching for 陈 narrows the list to the single unit that has a matching worker.
        AppTest.text(activity, R.id.et_clear, "陈");
        person.getView().findViewById(R.id.tv_search).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 1;
            }
        });
        View worker = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("陈焊工", AppTest.textOf(worker, R.id.tv_name));
        // Dates are shown as yyyy年MM月dd日.
        assertEquals("2030年01月01日", AppTest.textOf(worker, R.id.tv_time));
        worker.findViewById(R.id.rl_child).performClick();
        // Tapping the worker starts the detail with that record's id as a string extra, here "1".
        assertEquals("1", AppTest.nextStarted(activity).getStringExtra("inspection_id"));
        // A name that matches no one empties the list to zero groups instead of keeping the last
        // results.
        AppTest.text(activity, R.id.et_clear, "无此人");
        person.getView().findViewById(R.id.tv_search).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 0;
            }
        });

        // The material tab loads on its own, so its adapter is polled until its one group arrives.
        activity.findViewById(R.id.btn_mater_baoyan).performClick();
        final ExpandableListAdapter material = ((ExpandableListView) activity.getSupportFragmentManager().getFragments()
                .get(1).getView().findViewById(R.id.elv_list)).getExpandableListAdapter();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return material.getGroupCount() == 1;
            }
        });
        assertEquals("PE管材", AppTest.textOf(material.getChildView(0, 0, true, null, list), R.id.tv_name));
    }

    /** The expired unit's row, drawn in the reused row of a unit that is not expired, shows the expiry hint. */
    @Test
    public void reusedRowShowsExpiryHint() throws Exception {
        St.login(102);
        BaoYanActivity activity = AppTest.open(BaoYanActivity.class);
        final ExpandableListView list = (ExpandableListView) activity.getSupportFragmentManager().getFragments().get(0)
                .getView().findViewById(R.id.elv_list);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        // Group 0 is a unit that has not expired; its row is then passed as convertView to draw
        // group 1, the expired unit.
        View current = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        View expired = list.getExpandableListAdapter().getGroupView(1, false, current, list);
        assertEquals("示例建筑分包公司", AppTest.textOf(expired, R.id.tv_name_parent));
        // The hint has to be turned visible while rebinding, because the reused row came from a
        // unit that does not show it.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_tishi).getVisibility());
    }

    /** The chief supervisor moves a worker's validity date; the server keeps it. */
    @Test
    public void changeValidity() throws Exception {
        St.login(102);
        // Opens the detail directly for record 2 and polls the name, since the detail loads after
        // the activity starts.
        final Activity detail = AppTest.open(BaoYanDetailActicity.class, new Intent().putExtra("inspection_id", "2"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "刘管工".equals(AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_name));
            }
        });
        assertEquals("管道工", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_gzname));
        // Picks a date string that includes a time part and confirms with tv_submit, which makes
        // the detail send the change.
        St.pickDate(detail.findViewById(R.id.ll_youxiaotime), "2031年03月15日 00:00:00", R.id.tv_submit);
        AppTest.waitForToast("修改成功");
        // Trim drops any whitespace around the date in the label.
        assertEquals("2031年03月15日", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_yxtime).trim());
        synchronized (server.Store.class) {
            // The stored validity_time is compared with TimeTools.createTime of the same string,
            // so the test does not depend on the stored format.
            assertEquals(TimeTools.createTime("2031年03月15日 00:00:00"),
                    server.Store.find("inspections", "inspection_id", 2).get("validity_time").getAsString());
        }
    }

    /** Only the chief and deputy supervisor may change a date. */
    @Test
    public void otherRolesMayNotChange() throws Exception {
        // Post 104 is neither chief nor deputy, so tapping the date row shows a toast instead of
        // the popup.
        St.login(104);
        final Activity detail = AppTest.open(BaoYanDetailActicity.class, new Intent().putExtra("inspection_id", "3"));
        detail.findViewById(R.id.ll_youxiaotime).performClick();
        assertEquals("您没有权限", AppTest.toast());
    }
}
