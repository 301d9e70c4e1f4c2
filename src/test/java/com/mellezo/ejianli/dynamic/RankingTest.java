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

/** J-dynamic-6: the personnel activity ranking. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /** Does the action and waits for the list's next adapter (each answer of page 1 sets a new one). */
    private static void reload(final ListView list, Runnable action) {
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
            if (row.findViewById(R.id.tv_name) != null && name.equals(AppTest.textOf(row, R.id.tv_name))) {
                return Arrays.asList(AppTest.textOf(row, R.id.tv_active_count), AppTest.textOf(row, R.id.tv_this_month_active),
                        AppTest.textOf(row, R.id.tv_all_active_count), AppTest.textOf(row, R.id.tv_all_reject_count));
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void ranksMembersByTheirActivityOnADay() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final RenYuanHuoYueActivity ranking = AppTest.open(RenYuanHuoYueActivity.class);
        final ListView list = (ListView) ranking.findViewById(R.id.xlv_renyuanhuoyue);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        ranking.findViewById(R.id.tv_show_calendar).performClick();
        reload(list, new Runnable() {
            public void run() {
                Dyn.tapDay((CalendarView) ranking.findViewById(R.id.cv_huoyue), 2025, 5, 20);
            }
        });
        assertEquals("2025年06月20日", AppTest.textOf(ranking.getWindow().getDecorView(), R.id.tv_selected_day));
        // recent (7 days), this month, all, rejected: by recent activity, rising
        assertEquals(Arrays.asList("赵领导", "钱建设", "李总代", "张总监", "王监理"), Dyn.column(list, R.id.tv_name));
        assertEquals(Arrays.asList("7", "7", "8", "2"), row(list, "王监理"));
        assertEquals(Arrays.asList("1", "4", "4", "1"), row(list, "李总代"));

        reload(list, new Runnable() {
            public void run() {
                ranking.findViewById(R.id.tv_all_reject_count).performClick();
            }
        });
        reload(list, new Runnable() {
            public void run() {
                ranking.findViewById(R.id.tv_all_reject_count).performClick();
            }
        });
        // the same header again turns the order round: most rejections first
        assertEquals(Arrays.asList("王监理", "李总代", "张总监", "赵领导", "钱建设"), Dyn.column(list, R.id.tv_name));
    }

    @Test
    public void newSortStartsAgainAtPageOne() throws Exception {
        // logged in without MainActivity, whose late answers would set the current project back
        AppTest.login(AppTest.DIRECTOR, "123456");
        // a project group of 25 members, more than a page of 20
        JsonObject group = new JsonObject();
        group.addProperty("project_group_id", 90);
        group.addProperty("name", "活跃度分页项目");
        JsonArray members = new JsonArray();
        for (int i = 0; i < 25; i++) {
            JsonObject member = new JsonObject();
            member.addProperty("user_id", 2 + i % 3);
            member.addProperty("user_type_id", 104);
            members.add(member);
        }
        group.add("members", members);
        server.Store.list("project_groups").add(group);
        try {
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
            assertEquals(20, Dyn.column(list, R.id.tv_name).size());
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
            assertEquals(20, Dyn.column(list, R.id.tv_name).size());
        } finally {
            server.Store.list("project_groups").remove(group);
        }
    }
}
