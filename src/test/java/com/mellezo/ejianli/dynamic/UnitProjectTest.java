/*
 * Tests GongChengGaiKuangMainActivity, which lists unit projects with expandable quantity rows,
 * and AddGongChengActivity, which creates one. overview opens the list and waits for its first
 * rows. stored looks up a project by name in server.Store's "projects" list, so the tests check
 * what was saved and not only what the screen shows. As the director a project is added and the
 * overview reload is checked; as another login the add button is refused and the form's required
 * fields are checked.
 */
package com.mellezo.ejianli.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.gongchengzhuangtai.AddGongChengActivity;
import com.mellezo.ejianli.ui.gongchengzhuangtai.GongChengGaiKuangMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The unit-project overview and adding a unit project. */
@RunWith(RobolectricTestRunner.class)
public class UnitProjectTest {

    private static GongChengGaiKuangMainActivity overview() {
        final GongChengGaiKuangMainActivity overview = AppTest.open(GongChengGaiKuangMainActivity.class);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait needs at least one row, so a load with no projects would never satisfy
                // it.
                return list(overview).getAdapter().getCount() > 0;
            }
        });
        return overview;
    }

    private static ListView list(Activity overview) {
        return (ListView) overview.findViewById(R.id.lv_base_listview);
    }

    /**
     * Linear scan returning the first entry whose name matches exactly, or null when none does. It
     * expects each entry to carry a string "name".
     */
    private static JsonObject stored(String name) {
        for (JsonElement project : server.Store.list("projects")) {
            if (name.equals(project.getAsJsonObject().get("name").getAsString())) {
                return project.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void overviewShowsEachUnitProjectsQuantities() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        GongChengGaiKuangMainActivity overview = overview();
        ListView list = list(overview);
        List<String> names = Dyn.column(list, R.id.tv_name);
        assertTrue(names.containsAll(java.util.Arrays.asList("1号楼", "2号楼", "3号楼", "5号楼")));
        // The row is built again after the click, which proves the expanded state lives in the
        // adapter's data and not only in the clicked view.
        View row = list.getAdapter().getView(names.indexOf("1号楼"), null, list);
        assertEquals(View.GONE, row.findViewById(R.id.ll_content).getVisibility());
        row.findViewById(R.id.ll_line_name).performClick();
        row = list.getAdapter().getView(names.indexOf("1号楼"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_content).getVisibility());
        // These quantity fields are shown only once the row is expanded.
        assertEquals("1200", AppTest.textOf(row, R.id.tv_zhongya));
        assertEquals("6", AppTest.textOf(row, R.id.tv_fajing));
        assertEquals("3", AppTest.textOf(row, R.id.tv_chuanyue));
    }

    @Test
    public void chiefAddsAUnitProject() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        GongChengGaiKuangMainActivity overview = overview();
        // The row count before adding bounds the count after the reload.
        int rows = list(overview).getAdapter().getCount();
        overview.findViewById(R.id.frame_right1_icon).performClick();
        // The started intent is captured so it can be followed into the add screen and later
        // handed back with the result.
        Intent open = shadowOf(overview).getNextStartedActivity();
        final AddGongChengActivity add = (AddGongChengActivity) AppTest.follow(open);
        AppTest.text(add, R.id.edt_name, "6号楼");
        AppTest.text(add, R.id.edt_zhongya, "540");
        AppTest.text(add, R.id.edt_fajing, "2");
        AppTest.text(add, R.id.edt_guabiao, "150");
        AppTest.text(add, R.id.edt_shebei, "1");
        AppTest.text(add, R.id.edt_chuanyue, "2");
        add.findViewById(R.id.ll_finish).performClick();
        // Saving answers asynchronously, so the test waits for the screen to finish before
        // checking the toast and the result code.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals("新建成功", AppTest.toast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject project = stored("6号楼");
        // The saved project is filed under project_group_id "1", and the form values are stored as
        // strings under server field names.
        assertEquals("1", project.get("project_group_id").getAsString());
        assertEquals("540", project.get("medium_pressure").getAsString());
        assertEquals("150", project.get("pocket_watch").getAsString());

        // the overview reloads; its rows are replaced, not added to
        shadowOf(overview).receiveResult(open, Activity.RESULT_OK, null);
        // The loading view must show right after RESULT_OK is delivered; its going away marks the
        // reload as done.
        final View loading = overview.findViewById(R.id.frame_loading);
        assertTrue(loading.isShown());
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !loading.isShown();
            }
        });
        // With 4 rows before, at most 5 may follow. Appending a full reload to the old rows would
        // give 9.
        assertTrue(list(overview).getAdapter().getCount() <= rows + 1);
    }

    @Test
    public void onlyTheChiefMayAddAndEveryFieldIsNeeded() throws Exception {
        // A login other than the director: the add button shows a refusal toast and starts
        // nothing.
        Dyn.enter("13800000003");
        GongChengGaiKuangMainActivity overview = overview();
        overview.findViewById(R.id.frame_right1_icon).performClick();
        assertEquals("您没有权限", AppTest.toast());
        assertNull(shadowOf(overview).getNextStartedActivity());

        // The add screen is opened directly so the form checks run apart from the permission
        // check.
        AddGongChengActivity add = AppTest.open(AddGongChengActivity.class);
        add.findViewById(R.id.ll_finish).performClick();
        // An empty form is stopped at the name field first.
        assertEquals("请输入工程名称", AppTest.toast());
        AppTest.text(add, R.id.edt_name, "7号楼");
        AppTest.text(add, R.id.edt_zhongya, "1");
        AppTest.text(add, R.id.edt_fajing, "1");
        AppTest.text(add, R.id.edt_guabiao, "1");
        AppTest.text(add, R.id.edt_shebei, "1");
        // Every field except edt_chuanyue is filled, so the form reports that one as missing and
        // nothing reaches the store.
        add.findViewById(R.id.ll_finish).performClick();
        assertEquals("请输入穿越数量", AppTest.toast());
        assertNull(stored("7号楼"));
    }
}
