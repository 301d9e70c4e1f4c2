/*
 * Checks the personnel activity ranking. reload() runs an action and waits for the list to get a
 * new adapter, and row() reads one member's four counts by name. The first test submits a form and
 * sees the director's recent, monthly and total counts rise by one. It then picks a calendar day
 * and checks the counts up to it, and sorts by rejections. The second test seeds a 25-member
 * group, loads its second page, and checks that a new sort starts again at page one.
 */
package com.mellezo.ejianli.dynamic;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.ui.dynamicmanagement.RenYuanHuoYueActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** The personnel activity ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /** Does the action and waits for the list's next adapter (each answer of page 1 sets a new one). */
    private static void reload(final ListView list, Runnable action) {
        // The old adapter is kept so the wait can tell a fresh answer from the one already shown;
        // an action that sets no new adapter never meets the condition.
        final ListAdapter before = list.getAdapter();
        action.run();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != before && list.getAdapter() != null;
            }
        });
    }

    private static List<String> row(ListView list, String name) {
        for (View row : Dyn.rows(list)) {
            // Rows without tv_name are skipped and the first row with the name wins; a missing
            // name throws.
            if (row.findViewById(R.id.tv_name) != null && name.equals(AppTest.textOf(row, R.id.tv_name))) {
                return Arrays.asList(AppTest.textOf(row, R.id.tv_active_count), AppTest.textOf(row, R.id.tv_this_month_active),
                        AppTest.textOf(row, R.id.tv_all_active_count), AppTest.textOf(row, R.id.tv_all_reject_count));
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** A form filled in the app counts for its author today; a day in the calendar counts the forms and rejections up to it. */
    @Test
    public void ranksMembersByTheirFormsAndRejections() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final RenYuanHuoYueActivity ranking = AppTest.open(RenYuanHuoYueActivity.class);
        final ListView list = (ListView) ranking.findViewById(R.id.xlv_renyuanhuoyue);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // recent (7 days), this month, all, rejected
        List<String> before = row(list, "张总监");
        // The director is the form's author, so the director's counts should rise once the list
        // reloads.
        Dyn.submitForm("5", "5号楼", "0.8");
        reload(list, new Runnable() {
            public void run() {
                // Tapping the recent-count header requests the list again; reload waits for that
                // answer before the row is reread.
                ranking.findViewById(R.id.tv_active_count).performClick();
            }
        });
        // The first three counts rise by one and the rejection count stays; for example, "4"
        // becomes "5" through plusOne.
        assertEquals(Arrays.asList(plusOne(before.get(0)), plusOne(before.get(1)), plusOne(before.get(2)), before.get(3)), row(list, "张总监"));

        ranking.findViewById(R.id.tv_show_calendar).performClick();
        reload(list, new Runnable() {
            public void run() {
                // month0 is zero-based, so 5 is the sixth month; tapDay turns the calendar until
                // its title shows that month, then taps day 20.
                Dyn.tapDay((CalendarView) ranking.findViewById(R.id.cv_huoyue), 2025, 5, 20);
            }
        });
        assertEquals("2025年06月20日", AppTest.textOf(ranking.getWindow().getDecorView(), R.id.tv_selected_day));
        // 王监理's three forms of that day and one of May 2024, the most recent first
        assertEquals("王监理", Dyn.column(list, R.id.tv_name).get(0));
        assertEquals(Arrays.asList("3", "3", "4", "0"), row(list, "王监理"));
        reload(list, new Runnable() {
            public void run() {
                ranking.findViewById(R.id.tv_all_reject_count).performClick();
            }
        });
        // fewest rejections first: 李总代's task 3号楼砌体巡查 was rejected
        List<String> names = Dyn.column(list, R.id.tv_name);
        // Sorting by rejections puts the member with a rejected task at the end of the list.
        assertEquals("李总代", names.get(names.size() - 1));
    }

    private static String plusOne(String count) {
        // Integer.parseInt throws on text that is not a number, which fails the test instead of
        // comparing wrong values.
        return String.valueOf(Integer.parseInt(count) + 1);
    }

    @Test
    public void newSortStartsAgainAtPageOne() throws Exception {
        // logged in without MainActivity, whose late answers would set the current project back
        AppTest.login(AppTest.DIRECTOR, "123456");
        // a project group of 25 members, more than a page of 20
        JsonObject group = new JsonObject();
        // Group 90 is added straight to the fake server's store and removed again in the finally
        // block below.
        group.addProperty("project_group_id", 90);
        group.addProperty("name", "活跃度分页项目");
        JsonArray members = new JsonArray();
        for (int i = 0; i < 25; i++) {
            JsonObject member = new JsonObject();
            // user_id cycles through 2, 3 and 4 (i = 24 gives 2), so the 25 member entries reuse
            // three users.
            member.addProperty("user_id", 2 + i % 3);
            member.addProperty("user_type_id", 104);
            members.add(member);
        }
        group.add("members", members);
        server.Store.list("project_groups").add(group);
        try {
            // Saving this bean as the current project makes the ranking load group 90 rather than
            // the login's first group.
            ProjectGroupResut.MsgBean.PgsBean project = new ProjectGroupResut.MsgBean.PgsBean();
            project.project_group_id = "90";
            project.user_type_id = 102;
            Util.saveProjectInfo(RuntimeEnvironment.getApplication(), project);
            final RenYuanHuoYueActivity ranking = AppTest.open(RenYuanHuoYueActivity.class);
            final ListView list = (ListView) ranking.findViewById(R.id.xlv_renyuanhuoyue);
            AppTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getAdapter() != null;
                }
            });
            // The first answer holds one page of 20 rows out of the 25 members.
            assertEquals(20, Dyn.column(list, R.id.tv_name).size());
            // Clicking the adapter's last view requests the next page, after which all 25 names
            // show.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            AppTest.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Dyn.column(list, R.id.tv_name).size() == 25;
                }
            });
            reload(list, new Runnable() {
                public void run() {
                    ranking.findViewById(R.id.tv_this_month_active).performClick();
                }
            });
            // Back to 20 rows means the new sort replaced the appended page instead of adding to
            // it.
            assertEquals(20, Dyn.column(list, R.id.tv_name).size());
        } finally {
            // Removing the group in finally keeps group 90 out of the store even when an assertion
            // fails.
            server.Store.list("project_groups").remove(group);
        }
    }
}
