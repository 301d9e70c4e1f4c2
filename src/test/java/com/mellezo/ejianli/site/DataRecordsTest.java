/*
 * Robolectric tests that walk the app's data-record screens: a unit project's documents for a
 * calendar day, a history spreadsheet, record search, reference files and photo records. Tests
 * sign in with Site.enter, or with Site.failedForm, which also submits a form whose record later
 * shows up here. Each step clicks a view, reads the intent that the activity started with
 * AppTest.nextStarted, and turns it into the next activity with AppTest.follow. Screens that
 * return a choice are closed with AppTest.handBack. The private helpers day, dayIntent and person
 * reuse the same waiting list lookups from Site.
 */
package com.mellezo.ejianli.site;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.BasePDFActivity;
import com.mellezo.ejianli.ui.BaseShowFileListActivity;
import com.mellezo.ejianli.ui.datamanagement.DataManagementMainActivity;
import com.mellezo.ejianli.ui.datamanagement.ProjectChartTypeActivity;
import com.mellezo.ejianli.ui.datamanagement.ProjectPeopleActivity;
import com.mellezo.ejianli.ui.datamanagement.ReferenceDataActivity;
import com.mellezo.ejianli.ui.datamanagement.SearchDataActivity;
import com.mellezo.ejianli.ui.datamanagement.SearchDataListActivity;
import com.mellezo.ejianli.ui.home.ZiliaoguanliActivity;
import com.mellezo.ejianli.ui.imagedata.ClanderViewActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataCheckItemActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataDetailActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataProListActivity;
import com.mellezo.ejianli.ui.imagedata.ProjectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataRecordsTest {

    /** 资料管理's entry → the unit project → the day in its calendar: the screen that the day opens. */
    private static Activity day(int entry, String unit, int year, int month, int dayOfMonth) throws Exception {
        // Which activity comes back depends on entry: iv_sczl leads to DataManagementMainActivity
        // and iv_yxzl to ImageDataCheckItemActivity, so each caller casts the result itself.
        return AppTest.follow(dayIntent(entry, unit, year, month, dayOfMonth));
    }

    /**
     * Stops at the day's intent without starting it, so turnedScreenKeepsItsDay can launch it
     * through AppTest.turned; month is 1 to 12, the form Site.openDay compares with the calendar
     * title.
     */
    private static Intent dayIntent(int entry, String unit, int year, int month, int dayOfMonth) throws Exception {
        ZiliaoguanliActivity menu = AppTest.open(ZiliaoguanliActivity.class);
        // The unit list this click starts is cast to ImageDataProListActivity, so an entry id that
        // leads to another screen fails with a ClassCastException.
        menu.findViewById(entry).performClick();
        ImageDataProListActivity units = (ImageDataProListActivity) AppTest.follow(AppTest.nextStarted(menu));
        Site.tap((ListView) units.findViewById(R.id.lv_base_listview), unit);
        ClanderViewActivity calendar = (ClanderViewActivity) AppTest.follow(AppTest.nextStarted(units));
        // openDay steps the calendar to the month, waits until the day is marked as having
        // records, and then touches its cell, so an unmarked day makes the test wait instead of
        // opening anything.
        Site.openDay(calendar, year, month, dayOfMonth);
        return AppTest.nextStarted(calendar);
    }

    /** A submitted form's 巡视记录 shows under 上传资料 → its unit project → today; it opens as a PDF. */
    @Test
    public void browsesUnitProjectDocumentsByDay() throws Exception {
        // failedForm submits a record at address "A1-资料", and the rows below are found by the unit
        // project name followed by that address.
        Site.failedForm("A1-资料");
        Calendar today = Calendar.getInstance();
        // Today's date is used because the form was only just submitted; Calendar.MONTH counts
        // from 0, so June gives 5 and 6 is passed.
        DataManagementMainActivity day = (DataManagementMainActivity) day(R.id.iv_sczl, "A1号楼",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));

        // The list sits inside a fragment and is filled later, so fragmentList polls every
        // fragment until one of them shows the row.
        ListView generated = Site.fragmentList(day, R.id.xlv_data_search, "A1号楼A1-资料");
        assertTrue(Site.shows(Site.rowView(generated, "A1号楼A1-资料"), "A1号楼巡视记录"));
        assertTrue(Site.shows(Site.rowView(generated, "A1号楼A1-资料"), "孙总监"));
        Site.tap(generated, "A1号楼A1-资料");
        // The intent is only inspected; the PDF screen is never launched.
        Intent pdf = AppTest.nextStarted(day);
        assertEquals(BasePDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("A1号楼巡视记录", pdf.getStringExtra("pdf_name"));
        assertTrue(pdf.getStringExtra("url_path").endsWith("/rqjlzs/template/site/xunshi.pdf"));
    }

    /** The screen turned: the restored 历史资料 tab still lists the unit project's day. */
    @Test
    public void turnedScreenKeepsItsDay() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        Intent intent = dayIntent(R.id.iv_sczl, "1号楼", 2025, 6, 20);
        // The screen is built from the intent by AppTest.turned instead of AppTest.follow, which
        // is why dayIntent exists apart from day.
        DataManagementMainActivity day = AppTest.turned(DataManagementMainActivity.class, intent);
        // The tab is chosen on the screen that came back after the turn.
        day.findViewById(R.id.btn_history_data).performClick();
        // The wait is the whole check: fragmentList returns only once a fragment's list shows
        // 平行检查记录.
        Site.fragmentList(day, R.id.xlv_data_search, "平行检查记录");
    }

    /** The 历史资料 tab: the seeded 平行检查记录 (mime_type "9", a spreadsheet) downloads and opens as one. */
    @Test
    public void opensAHistorySpreadsheet() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        DataManagementMainActivity day = (DataManagementMainActivity) day(R.id.iv_sczl, "1号楼", 2025, 6, 20);
        day.findViewById(R.id.btn_history_data).performClick();
        Site.tap(Site.fragmentList(day, R.id.xlv_data_search, "平行检查记录"), "平行检查记录");
        // Tapping the history row starts the file list screen, which is followed to reach its
        // image grid.
        BaseShowFileListActivity files = (BaseShowFileListActivity) AppTest.follow(AppTest.nextStarted(day));
        GridView grid = (GridView) files.findViewById(R.id.gv_base_img_show);
        // The first cell is drawn fresh by the adapter rather than taken from the grid, and its
        // iv_base image is clicked.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_base).performClick();
        Intent open = AppTest.nextStarted(files);
        assertEquals("application/vnd.ms-excel", open.getType());
        assertTrue(open.getData().getPath().endsWith("pingxing.xls"));
        // A non-empty file at the intent's path shows that the download had finished before the
        // open intent was sent.
        assertTrue(new File(open.getData().getPath()).length() > 0);
    }

    /** Search by person, form type and unit project; the results show a submitted form's record. */
    @Test
    public void searchesRecords() throws Exception {
        // This record's address "A1-检索" keeps its row apart from records that other tests submit.
        Site.failedForm("A1-检索");
        ImageDataProListActivity units = AppTest.open(ImageDataProListActivity.class, new Intent().putExtra("type", "1"));
        Site.tapRight(units);
        SearchDataActivity search = (SearchDataActivity) AppTest.follow(AppTest.nextStarted(units));

        // Each choice below follows the same order: open the chooser, take its intent, choose,
        // then hand the result back to search through handBack.
        search.findViewById(R.id.rl_renyuan).performClick();
        Intent toPeople = AppTest.nextStarted(search);
        ProjectPeopleActivity people = (ProjectPeopleActivity) AppTest.follow(toPeople);
        // person waits for the people list to load before it returns the row that is clicked.
        person(people, "孙总监").findViewById(R.id.rl_child).performClick();
        AppTest.handBack(search, toPeople, people);
        assertEquals("孙总监", ((TextView) search.findViewById(R.id.tv_renyuan)).getText().toString());

        search.findViewById(R.id.rl_chart_type).performClick();
        Intent toTypes = AppTest.nextStarted(search);
        ProjectChartTypeActivity types = (ProjectChartTypeActivity) AppTest.follow(toTypes);
        Site.tap((ListView) types.findViewById(R.id.lv_base_listview), "巡视记录");
        // On the form type screen the right title button confirms the chosen row.
        Site.tapRight(types);
        AppTest.handBack(search, toTypes, types);

        search.findViewById(R.id.ll_project).performClick();
        Intent toProjects = AppTest.nextStarted(search);
        ProjectListActivity projects = (ProjectListActivity) AppTest.follow(toProjects);
        Site.tap((ListView) projects.findViewById(R.id.lv_project), "A1号楼");
        Site.tapRight(projects);
        AppTest.handBack(search, toProjects, projects);
        assertTrue(Site.shows(search.findViewById(R.id.ll_project_list), "A1号楼"));

        search.findViewById(R.id.ll_search).performClick();
        SearchDataListActivity results = (SearchDataListActivity) AppTest.follow(AppTest.nextStarted(search));
        ListView rows = (ListView) results.findViewById(R.id.xlv_data_search);
        // Results are matched by the unit project name plus address of the record that failedForm
        // submitted.
        assertTrue(Site.shows(Site.rowView(rows, "A1号楼A1-检索"), "A1号楼巡视记录"));
    }

    /**
     * Opened from a day's documents the search keeps that unit project and day; choosing no form type or
     * no unit project shows the code's messages.
     */
    @Test
    public void searchFromDayKeepsProjectAndNeedsChoices() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        // Giving time and project_id imitates opening the search from a day's documents.
        SearchDataActivity search = AppTest.open(SearchDataActivity.class,
                new Intent().putExtra("time", "1750348800").putExtra("project_id", "1"));
        // With a time given, the time row is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.rl_time).getVisibility());
        search.findViewById(R.id.ll_search).performClick();
        Intent toResults = AppTest.nextStarted(search);
        assertEquals("1", toResults.getStringExtra("project_id"));
        assertEquals("1750348800", toResults.getStringExtra("startTime"));
        // startTime and endTime both carry the same value, so the search is limited to the given
        // day's time.
        assertEquals("1750348800", toResults.getStringExtra("endTime"));

        ProjectChartTypeActivity types = AppTest.open(ProjectChartTypeActivity.class);
        // Confirming with no form type chosen is refused with a toast.
        Site.tapRight(types);
        assertEquals("请选择表单类型", AppTest.toast());
        ProjectListActivity projects = AppTest.open(ProjectListActivity.class);
        // Site.row only waits for the row and selects nothing, so the confirm below meets an empty
        // selection.
        Site.row((ListView) projects.findViewById(R.id.lv_project), "1号楼");
        Site.tapRight(projects);
        assertEquals("选中数据不能为空", AppTest.toast());
    }

    /** The project's reference folder opens, its PDF downloads and opens in the viewer. */
    @Test
    public void downloadsAndOpensReference() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        // is_from_project true opens the project's reference folders.
        ReferenceDataActivity top = AppTest.open(ReferenceDataActivity.class, new Intent().putExtra("is_from_project", true));
        Site.rowView((ListView) top.findViewById(R.id.lv_base_listview), "项目技术文件").performClick();
        Intent toFolder = AppTest.nextStarted(top);
        // The folder's id travels as parent_reference_id, and the same activity shows the folder's
        // contents.
        assertEquals("501", toFolder.getStringExtra("parent_reference_id"));
        ReferenceDataActivity folder = (ReferenceDataActivity) AppTest.follow(toFolder);
        final ListView files = (ListView) folder.findViewById(R.id.lv_base_listview);
        // The right icon starts the download; tv_look becomes visible once the file is on the
        // phone.
        Site.rowView(files, "施工组织设计.pdf").findViewById(R.id.iv_right_icon).performClick();
        // rowView redraws the row on every poll, so each check sees the adapter's current state
        // and not an old view.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Site.rowView(files, "施工组织设计.pdf").findViewById(R.id.tv_look).getVisibility() == View.VISIBLE;
            }
        });
        Site.rowView(files, "施工组织设计.pdf").findViewById(R.id.tv_look).performClick();
        Intent viewer = AppTest.nextStarted(folder);
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer receives a local file path, and the test waits until that file has content.
        final File pdf = new File(viewer.getStringExtra("path"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pdf.length() > 0;
            }
        });
    }

    /** A folder's row that the list reuses for a file opens nothing when the file is tapped. */
    @Test
    public void reusedFolderRowOpensNoFolder() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        ReferenceDataActivity top = AppTest.open(ReferenceDataActivity.class);
        ListView list = (ListView) top.findViewById(R.id.lv_base_listview);
        // The folder row is drawn first so that it can be passed back as a recycled view.
        View folderRow = Site.rowView(list, "法律法规");
        // Site.row gives the file's position; passing folderRow as convertView makes the adapter
        // reuse a folder's row for the file, as ListView recycling does.
        list.getAdapter().getView(Site.row(list, "监理工作手册.docx"), folderRow, list).performClick();
        // No activity was started, so tapping the reused row opens no folder.
        assertEquals(null, shadowOf(top).getNextStartedActivity());
    }

    /** 影像资料 → a unit project → a marked day → the day's photos (grid, then list) → one photo's details. */
    @Test
    public void browsesPhotoRecords() throws Exception {
        Site.enter(AppTest.DIRECTOR);
        ImageDataCheckItemActivity photos = (ImageDataCheckItemActivity) day(R.id.iv_yxzl, "1号楼", 2025, 6, 20);

        // PullToRefreshGridView wraps the real GridView, which getRefreshableView returns.
        final GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.gv_base_gv)).getRefreshableView();
        // The photos load asynchronously; exactly two are expected for this day.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 2;
            }
        });
        assertTrue(Site.shows(grid.getAdapter().getView(0, null, grid), "钢筋规格"));
        // The right title button switches the photos from the grid to the list.
        Site.tapRight(photos);
        ListView list = (ListView) photos.findViewById(R.id.xlv_list);
        assertTrue(Site.shows(Site.rowView(list, "1号楼4层"), "合格"));

        // performItemClick with position 0 opens the first photo, the one whose check item is
        // 钢筋规格.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        final ImageDataDetailActivity detail = (ImageDataDetailActivity) AppTest.follow(AppTest.nextStarted(photos));
        // The details arrive after the screen opens, so the description is awaited before the
        // other fields are read.
        Site.waitText(detail.findViewById(R.id.tv_des), "钢筋绑扎牢固");
        assertEquals("李总代", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_name_people));
        assertEquals("钢筋规格", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_check_item));
        assertEquals("1号楼4层", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_location));
        assertEquals("合格", AppTest.textOf(detail.getWindow().getDecorView(), R.id.tv_hege));
    }

    /** Waits for the person among ProjectPeopleActivity's units and returns their row. */
    private static View person(ProjectPeopleActivity people, final String name) {
        // Groups of this expandable list are units and their children are people.
        final ExpandableListView units = (ExpandableListView) people.findViewById(R.id.elv_getusersofprojectgroupbyunit);
        // A one-element array lets the anonymous Callable hand the found row back.
        final View[] row = new View[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ExpandableListAdapter adapter = units.getExpandableListAdapter();
                // The adapter is null until the list is filled; the loop then ends at once and
                // returns false so that waitFor polls again.
                for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                    for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                        // Children are drawn fresh through the adapter, so it does not matter
                        // whether their group is expanded.
                        View view = adapter.getChildView(g, c, false, null, units);
                        if (Site.shows(view, name)) {
                            row[0] = view;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // The row is set once waitFor returns.
        return row[0];
    }
}
