/*
 * Tests NewDetailActivity, which lists unit projects as expandable groups with the people or
 * companies tied to each, and DetailsActivity used as a picker that returns a result. The string
 * "position" extra picks the mapping, as the two asserted titles show. shown renders every group
 * and child through the adapter and flattens them to text, so whole lists can be compared. search
 * types a key and waits for a new adapter instance. The picker test chains two pickers and passes
 * the project_id returned by the first into the second's intent.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.NewDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Who works on each unit project, and the pickers of the statistics. */
@RunWith(RobolectricTestRunner.class)
public class UnitProjectPeopleTest {

    /** Opens NewDetailActivity as the hub's row does and waits for its first list. */
    private static NewDetailActivity open(String position) {
        final NewDetailActivity detail = AppTest.open(NewDetailActivity.class, new Intent().putExtra("position", position));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-null adapter marks the end of the first load; until then shown would have
                // nothing to read.
                return list(detail).getExpandableListAdapter() != null;
            }
        });
        return detail;
    }

    private static ExpandableListView list(NewDetailActivity detail) {
        return (ExpandableListView) detail.findViewById(R.id.elv_base_expandable_listview);
    }

    /** Each group as "project: child (job), ..." as the rows show them. */
    private static List<String> shown(NewDetailActivity detail) {
        // Views are built through the adapter with a null convertView, so every group and child is
        // read, including rows that are off screen or collapsed.
        ExpandableListView list = list(detail);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            StringBuilder text = new StringBuilder(AppTest.textOf(adapter.getGroupView(g, false, null, list), R.id.tv_name_parent)).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                text.append(" ").append(AppTest.textOf(child, R.id.tv_name_child));
                // The job is appended only when tv_job is visible. In "1号楼: 示例燃气工程总包公司 示例建筑分包公司"
                // both children had it hidden, so no parentheses appear.
                if (child.findViewById(R.id.tv_job).getVisibility() == View.VISIBLE) {
                    text.append("(").append(AppTest.textOf(child, R.id.tv_job)).append(")");
                }
            }
            groups.add(text.toString());
        }
        return groups;
    }

    private static void search(final NewDetailActivity detail, String key) {
        // The adapter is captured before the search so the wait can tell when a new one has been
        // set. This relies on the activity setting a fresh adapter for each search; one updated in
        // place would never end the wait.
        final ExpandableListAdapter before = list(detail).getExpandableListAdapter();
        AppTest.text(detail, R.id.et_address, key);
        // An empty key clicks iv_clear instead of tv_search, which resets the list rather than
        // filtering it.
        detail.findViewById(key.isEmpty() ? R.id.iv_clear : R.id.tv_search).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(detail).getExpandableListAdapter() != before;
            }
        });
    }

    @Test
    public void supervisorsPerUnitProject() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        NewDetailActivity detail = open("1");
        assertEquals("监理人员与单位工程对应详情", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_title));
        // containsAll lets the list hold more projects than these three without failing.
        assertTrue(shown(detail).containsAll(Arrays.asList("1号楼: 王监理(监理工程师)",
                "2号楼: 李总代(总监代表) 王监理(监理工程师)", "3号楼: 李总代(总监代表)")));
        search(detail, "李总");
        // An exact compare: groups with no matching child drop out, and 2号楼 keeps only its
        // matching child.
        assertEquals(Arrays.asList("2号楼: 李总代(总监代表)", "3号楼: 李总代(总监代表)"), shown(detail));
        // Clearing must also empty the search field, which the next assertion reads back.
        detail.findViewById(R.id.iv_clear).performClick();
        assertEquals("", AppTest.textOf(detail.getWindow().getDecorView(), R.id.et_address));
    }

    @Test
    public void constructionUnitsPerUnitProject() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        NewDetailActivity detail = open("2");
        assertEquals("施工单位与单位工程对应详情", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_title));
        // In this mapping a group lists several companies and their rows show no job.
        assertTrue(shown(detail).contains("1号楼: 示例燃气工程总包公司 示例建筑分包公司"));
        search(detail, "分包");
        // The filter keeps only the companies that match the key, in the three projects that have
        // one.
        assertEquals(Arrays.asList("1号楼: 示例建筑分包公司", "3号楼: 示例建筑分包公司", "5号楼: 示例建筑分包公司"), shown(detail));
    }

    @Test
    public void picksUnitProjectThenItsConstructionUnit() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        // the extras of the statistics' unit-project filter
        Intent pickProject = new Intent().putExtra("position", 2).putExtra("title", "选择单位工程");
        // Here the "position" extra is an int, while NewDetailActivity received a string.
        final DetailsActivity projects = AppTest.open(DetailsActivity.class, pickProject);
        final ListView list = (ListView) projects.findViewById(R.id.xlv_base);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals("选择单位工程", AppTest.textOf(projects.getWindow().getDecorView(), R.id.frame_title));
        List<String> names = Dyn.column(list, R.id.tv_position);
        // List positions are one past the indexes of Dyn.column; the unit list below has its only
        // name at row 1. If 2号楼 sits at index 1, row 2 is clicked and "1" is expected as
        // selector_position.
        int row = names.indexOf("2号楼") + 1;
        Dyn.click(list, row);
        // Every extra comes back as a string, including the numeric project id and the zero-based
        // selector position.
        assertEquals(300, shadowOf(projects).getResultCode());
        Intent picked = shadowOf(projects).getResultIntent();
        assertEquals("2号楼", picked.getStringExtra("name"));
        assertEquals("2", picked.getStringExtra("project_id"));
        assertEquals(String.valueOf(row - 1), picked.getStringExtra("selector_position"));

        // the construction-unit filter of that project, with its earlier choice ticked
        Intent pickUnit = new Intent().putExtra("position", 3).putExtra("title", "选择施工单位")
                .putExtra("project_id", "2").putExtra("selector_position", "0");
        // The second picker gets position 3, the project_id returned above and selector_position
        // "0" as an earlier choice.
        final DetailsActivity units = AppTest.open(DetailsActivity.class, pickUnit);
        final ListView unitList = (ListView) units.findViewById(R.id.xlv_base);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return unitList.getAdapter() != null;
            }
        });
        assertEquals(Arrays.asList("示例燃气工程总包公司"), Dyn.column(unitList, R.id.tv_position));
        // The item at data index 0 sits at row 1, and its tick shows because selector_position "0"
        // was passed.
        assertEquals(View.VISIBLE, Dyn.rows(unitList).get(1).findViewById(R.id.iv_duihao).getVisibility());
        Dyn.click(unitList, 1);
        assertEquals("示例燃气工程总包公司", shadowOf(units).getResultIntent().getStringExtra("name"));
        // Picking an item sets the result and finishes the picker.
        assertTrue(units.isFinishing());
    }
}
