/*
 * Tests the statistics screens: a quantity progress page, a non-conformance ranking and a
 * completion pie, plus the list and detail of failed records. Each statistics page is a fragment
 * found by its currentIndex argument: "0", "1" or "2". The unit and construction-unit pickers are
 * never run; their result is delivered to the activity with shadowOf(activity).receiveResult and
 * code 300. Chart contents and the page's date bounds are private fields, so they are read by
 * reflection through St.field. Tests that need failed items first submit a form through
 * Site.failedForm, and the others log in with post 102.
 */
package com.mellezo.ejianli.stats;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.site.Site;
import com.mellezo.ejianli.ui.PicFullScreenShowActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.DetailsActivity;
import com.mellezo.ejianli.ui.statistics.HistogramData;
import com.mellezo.ejianli.ui.statistics.HistogramView;
import com.mellezo.ejianli.ui.statistics.PieCharData;
import com.mellezo.ejianli.ui.statistics.StatisticsActivity;
import com.mellezo.ejianli.ui.statistics.StatisticsDetail;
import com.mellezo.ejianli.ui.statistics.StatisticsUnqualifiedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /** Unit project 1号楼 from 2024-05-10: per quantity the planned total, the amount done since, the share. */
    @Test
    public void quantityRate() throws Exception {
        St.login(102);
        StatisticsActivity activity = AppTest.open(StatisticsActivity.class);
        Fragment page = St.page(activity, "0");
        page.getView().findViewById(R.id.ll_danwei).performClick();
        Intent picker = AppTest.nextStarted(activity);
        assertEquals(DetailsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker intent carries position 2 for the unit project list; the construction unit
        // picker below carries 3.
        assertEquals(2, picker.getIntExtra("position", 0));
        // The result gives the project id, its name and the selected row as selector_position.
        shadowOf(activity).receiveResult(picker, 300, new Intent().putExtra("project_id", "1")
                .putExtra("name", "1号楼").putExtra("selector_position", "0"));
        assertEquals("1号楼", St.text(page, R.id.tv_danwei));
        // A day picked as yyyy年MM月dd日 is shown on the label as yyyy-MM-dd.
        St.pickDate(page.getView().findViewById(R.id.tv_start), "2024年05月10日", R.id.tv_submit);
        assertEquals("2024-05-10", St.text(page, R.id.tv_start));
        // Confirm sends the query, and the adapter stays null until the answer arrives.
        page.getView().findViewById(R.id.btn_confirm).performClick();
        final ListView rows = (ListView) page.getView().findViewById(R.id.lv_hv);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter() != null;
            }
        });
        ListAdapter adapter = rows.getAdapter();
        // There is one row per quantity, five in all here.
        assertEquals(5, adapter.getCount());
        View first = adapter.getView(0, null, rows);
        assertEquals("中压管道", AppTest.textOf(first, R.id.tv_name));
        List<HistogramData> bars = bars(first.findViewById(R.id.hv));
        // Bar 0 is the planned total and bar 1 is the amount done, with share = done / planned ×
        // 100, so 300 of 1200 gives 25.0.
        assertEquals("1200.0", bars.get(0).text_value);
        assertEquals("300.0", bars.get(1).text_value);
        assertEquals("25.0", bars.get(1).percentage);
        // The second row's planned bar carries a share of 100.0.
        assertEquals("100.0", bars(adapter.getView(1, null, rows).findViewById(R.id.hv)).get(0).percentage);
    }

    /** A form submitted with 钢筋间距 and 模板垂直度 不合格 counts for its construction unit; a bar opens that item's records. */
    @Test
    public void nonConformanceRanking() throws Exception {
        // Seeds a submitted form whose 钢筋间距 and 模板垂直度 items failed.
        Site.failedForm("A1-统计");
        StatisticsActivity activity = AppTest.open(StatisticsActivity.class);
        Fragment page = St.page(activity, "1");
        page.getView().findViewById(R.id.ll_shigongdanwei).performClick();
        Intent picker = AppTest.nextStarted(activity);
        assertEquals(3, picker.getIntExtra("position", 0));
        // Only name and selector_position come back, since this picker returns no project_id.
        shadowOf(activity).receiveResult(picker, 300, new Intent().putExtra("name", "示例建筑分包公司")
                .putExtra("selector_position", "0"));
        page.getView().findViewById(R.id.btn_confirm).performClick();
        final HistogramView hv = (HistogramView) page.getView().findViewById(R.id.hv);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !bars(hv).isEmpty();
            }
        });
        List<HistogramData> bars = bars(hv);
        assertEquals(2, bars.size());
        assertEquals("钢筋间距", bars.get(0).yValue);
        assertEquals("模板垂直度", bars.get(1).yValue);
        // Both items failed in the same single form, so both bars show the same count.
        assertEquals(bars.get(0).text_value, bars.get(1).text_value);
        ((HistogramView.OnItemClickListener) St.field(hv, "listener")).onItem(1);
        Intent list = AppTest.nextStarted(activity);
        assertEquals(StatisticsUnqualifiedList.class.getName(), list.getComponent().getClassName());
        assertEquals("1.2.2", list.getStringExtra("sequence"));
        assertEquals("示例建筑分包公司", list.getStringExtra("unit_name"));
    }

    /** Clearing the unit project drops the construction unit, so its picker opens with nothing marked. */
    @Test
    public void clearedUnitProjectDropsConstructionUnit() throws Exception {
        St.login(102);
        StatisticsActivity activity = AppTest.open(StatisticsActivity.class);
        Fragment page = St.page(activity, "1");
        page.getView().findViewById(R.id.ll_danwei).performClick();
        shadowOf(activity).receiveResult(AppTest.nextStarted(activity), 300, new Intent().putExtra("project_id", "1")
                .putExtra("name", "1号楼").putExtra("selector_position", "0"));
        page.getView().findViewById(R.id.ll_shigongdanwei).performClick();
        shadowOf(activity).receiveResult(AppTest.nextStarted(activity), 300, new Intent().putExtra("name", "示例建筑分包公司")
                .putExtra("selector_position", "0"));
        // Clearing the unit project with iv_danwei also drops the chosen construction unit, so the
        // next picker intent carries no selector_position.
        page.getView().findViewById(R.id.iv_danwei).performClick();
        page.getView().findViewById(R.id.ll_shigongdanwei).performClick();
        assertNull(AppTest.nextStarted(activity).getStringExtra("selector_position"));
    }

    /** The failed records of 模板垂直度 in A1号楼 hold the submitted form; its record shows the served photo. */
    @Test
    public void unqualifiedRecords() throws Exception {
        Site.failedForm("A1-记录");
        // Opens the list directly with sequence 1.2.2, as a ranking bar would send, for project
        // 501.
        Activity list = AppTest.open(StatisticsUnqualifiedList.class, new Intent().putExtra("sequence", "1.2.2")
                .putExtra("title", "模板垂直度").putExtra("project_id", "501"));
        ListView rows = (ListView) list.findViewById(R.id.xlv_base);
        // The row label is A1号楼, then '+', then the photo description that the detail shows below;
        // tv_name holds the person who submitted the form.
        assertEquals("孙总监", AppTest.textOf(Site.rowView(rows, "A1号楼+A1-记录模板垂直度超差"), R.id.tv_name));
        Site.tap(rows, "A1号楼+A1-记录模板垂直度超差");
        final Activity detail = AppTest.follow(AppTest.nextStarted(list));
        assertEquals(StatisticsDetail.class, detail.getClass());
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "不合格".equals(AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_checked));
            }
        });
        assertEquals("A1-记录", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_position));
        ListView pictures = (ListView) detail.findViewById(R.id.mlv_pic_content);
        View picture = pictures.getAdapter().getView(0, null, pictures);
        assertEquals("A1-记录模板垂直度超差", AppTest.textOf(picture, R.id.tv_describe));
        picture.findViewById(R.id.iv_photo).performClick();
        Intent full = AppTest.nextStarted(detail);
        assertEquals(PicFullScreenShowActivity.class.getName(), full.getComponent().getClassName());
        // imgPath is a list of photo addresses, and its first entry is the tapped photo.
        String photo = full.getStringArrayListExtra("imgPath").get(0);
        assertTrue(photo.startsWith("http://"));
        // The part of the address after the first /rqjlzs/ is the key the server stored the file
        // under; for example, .../rqjlzs/up/a.jpg gives up/a.jpg.
        assertNotNull(server.Store.files.get(photo.substring(photo.indexOf("/rqjlzs/") + "/rqjlzs/".length())));
    }

    /** The share of group 1's planned quantities done, 3195 of 4397. */
    @Test
    public void groupCompletion() throws Exception {
        St.login(102);
        StatisticsActivity activity = AppTest.open(StatisticsActivity.class);
        final View pcv = St.page(activity, "2").getView().findViewById(R.id.pcv);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test waits until the pie view is visible before reading its slices.
                return pcv.getVisibility() == View.VISIBLE;
            }
        });
        @SuppressWarnings("unchecked")
        List<PieCharData> slices = (List<PieCharData>) St.field(pcv, "datas");
        // 3195 / 4397 is 72.66%, shown rounded to one decimal as 72.7. The rest, 1202 of 4397,
        // rounds to 27.3. The 0.01 tolerance only absorbs float error.
        assertEquals(72.7f, slices.get(0).percentage, 0.01f);
        assertEquals("已完成", slices.get(0).name);
        assertEquals(27.3f, slices.get(1).percentage, 0.01f);
    }

    /** A start after the end is refused and not kept; the popup's clear drops the bound it clears. */
    @Test
    public void dateRules() throws Exception {
        St.login(102);
        StatisticsActivity activity = AppTest.open(StatisticsActivity.class);
        Fragment page = St.page(activity, "1");
        @SuppressWarnings("unchecked")
        List<String> times = (List<String>) St.field(page, "times");
        St.pickDate(page.getView().findViewById(R.id.tv_end), "2024年05月10日", R.id.tv_submit);
        // The start, 2024-05-20, is after the end, 2024-05-10, so the page refuses it with a toast
        // and the start bound stays "0".
        St.pickDate(page.getView().findViewById(R.id.tv_start), "2024年05月20日", R.id.tv_submit);
        assertEquals("开始时间必须小于结束时间", AppTest.toast());
        assertEquals("0", times.get(0));
        // Clearing needs no day, so an empty one is passed; tv_clear resets both the end label and
        // the end bound.
        St.pickDate(page.getView().findViewById(R.id.tv_end), "", R.id.tv_clear);
        assertEquals("请选择时间", St.text(page, R.id.tv_end));
        assertEquals("0", times.get(1));
    }

    /**
     * Reads a HistogramView's private datas list, which holds its bars.
     */
    @SuppressWarnings("unchecked")
    private static List<HistogramData> bars(View hv) throws Exception {
        return (List<HistogramData>) St.field(hv, "datas");
    }
}
