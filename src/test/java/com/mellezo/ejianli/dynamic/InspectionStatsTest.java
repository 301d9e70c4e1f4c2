/*
 * Checks the inspection-item statistics screen. pick() opens the single-choice project list from
 * ll_project, clicks the named unit project, confirms, and feeds the list's result back to the
 * stats screen. counts() reads "name count" from each row of a pager tab once that tab has data.
 * The tests cover the counts on both tabs, a count that rises after a form is submitted and the
 * HTTP cache is cleared, a pick after the screen is recreated, and a project without forms showing
 * the no-data frame until another project is picked.
 */
package com.mellezo.ejianli.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.JianChaTongJiActivity;
import com.mellezo.ejianli.ui.imagedata.ProjectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How often each inspection item was examined in a unit project. */
@RunWith(RobolectricTestRunner.class)
public class InspectionStatsTest {

    /** Picks the unit project in the project list that ll_project opens and hands the choice back. */
    private static void pick(JianChaTongJiActivity stats, String name) throws Exception {
        stats.findViewById(R.id.ll_project).performClick();
        Intent open = shadowOf(stats).getNextStartedActivity();
        // The list must open in single-choice mode, so a pick hands back exactly one project.
        assertTrue(open.getBooleanExtra("is_danxuan", false));
        final ProjectListActivity projects = (ProjectListActivity) AppTest.follow(open);
        final ListView list = (ListView) projects.findViewById(R.id.lv_project);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Every row with the name is clicked; if no row matches, nothing is selected before
        // confirming.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.mellezo.ejianli.bean.GetProjects.ProjectInfo) list.getAdapter().getItem(i)).name)) {
                Dyn.click(list, i);
            }
        }
        projects.findViewById(R.id.frame_right1_text).performClick();
        // Robolectric does not deliver activity results by itself, so the list's result intent is
        // passed to the stats screen with the original request and RESULT_OK.
        shadowOf(stats).receiveResult(open, Activity.RESULT_OK, shadowOf(projects).getResultIntent());
    }

    private static View tab(JianChaTongJiActivity stats, int index) {
        // Same FragmentPagerAdapter tag form as the other pager screens, keyed by vp_tongji and
        // the tab position.
        return stats.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_tongji + ":" + index).getView();
    }

    /** "item count" of the tab's list, once it has one. */
    private static List<String> counts(final View tab) {
        final ListView list = (ListView) tab.findViewById(R.id.xlv_jiachatongji);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waiting only for an adapter would also accept a tab still showing the no-data
                // frame, and the counts read would then be empty.
                return list.getAdapter() != null && !tab.findViewById(R.id.frame_no_data).isShown();
            }
        });
        List<String> counts = new ArrayList<String>();
        for (View row : Dyn.rows(list)) {
            // Rows without an item name, such as headers, are skipped, so only counted items are
            // returned.
            if (row.findViewById(R.id.tv_jiancha_name) != null) {
                counts.add(AppTest.textOf(row, R.id.tv_jiancha_name) + " " + AppTest.textOf(row, R.id.tv_jiancha_num));
            }
        }
        return counts;
    }

    /** A form then submitted for the unit project counts its measured item, not the items left unmarked. */
    @Test
    public void countsTheJudgedItemsOfAUnitProject() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final JianChaTongJiActivity stats = AppTest.open(JianChaTongJiActivity.class);
        pick(stats, "2号楼");
        assertEquals("2号楼", AppTest.textOf(stats.getWindow().getDecorView(), R.id.tv_project_name));
        assertEquals(Arrays.asList("管道固定 2", "阀门安装 1", "燃气表安装 1"), counts(tab(stats, 0)));
        assertEquals(Arrays.asList("管道埋深 1", "警示带敷设 1"), counts(tab(stats, 1)));

        // The form measures only the depth item and leaves the pass/fail items unmarked, so only
        // that item's count on tab 1 should rise, from 1 to 2.
        Dyn.submitForm("2", "2号楼", "1.1");
        // a minute later: the app keeps a GET answer that long
        AppTest.clearHttpCache();
        // Picking the same project again makes the tabs reload; the new counts arrive later, hence
        // the polling wait.
        pick(stats, "2号楼");
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Arrays.asList("管道埋深 2", "警示带敷设 1").equals(counts(tab(stats, 1)));
            }
        });
    }

    /** The screen turned before the pick: the tabs the pager shows again load the picked project. */
    @Test
    public void pickAfterRotationLoadsTheShownTabs() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        server.Server.start();
        // setup() followed by recreate() gives an activity that has gone through a configuration
        // change, with pager fragments restored instead of created fresh.
        JianChaTongJiActivity stats = Robolectric.buildActivity(JianChaTongJiActivity.class,
                new Intent().setClassName("com.mellezo", JianChaTongJiActivity.class.getName())).setup().recreate().get();
        // Runs pending main-thread work so the restored tabs have their views before the pick.
        ShadowLooper.idleMainLooper();
        pick(stats, "2号楼");
        assertEquals(Arrays.asList("管道固定 2", "阀门安装 1", "燃气表安装 1"), counts(tab(stats, 0)));
    }

    @Test
    public void projectWithoutFormsShowsNoDataUntilAnotherIsPicked() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        final JianChaTongJiActivity stats = AppTest.open(JianChaTongJiActivity.class);
        pick(stats, "3号楼");
        // A project with no forms shows the no-data frame on tab 0 instead of rows.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tab(stats, 0).findViewById(R.id.frame_no_data).isShown();
            }
        });
        pick(stats, "2号楼");
        // counts() waits for the no-data frame to hide, so this also proves that a later pick
        // clears it.
        assertEquals(Arrays.asList("管道固定 2", "阀门安装 1", "燃气表安装 1"), counts(tab(stats, 0)));
    }
}
