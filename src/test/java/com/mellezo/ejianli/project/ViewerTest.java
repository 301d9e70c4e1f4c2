/*
 * Exercises the shared viewer screens, mostly after AppTest.fresh: the text editor and its result,
 * file grids that download a PDF into the MuPDF viewer, a web page, the downloadable user manual
 * with its path check, and the reference tab inside MainActivity. Screens are opened with Intent
 * extras as their callers would pass them. Results are read from the Intents the screens start or
 * return. The list and find helpers build single-item extras and locate views in dialogs and
 * screens that have no known id.
 */
package com.mellezo.ejianli.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.BaseEditActivity;
import com.mellezo.ejianli.ui.BasePDFActivity;
import com.mellezo.ejianli.ui.BasePdfSignListActivity;
import com.mellezo.ejianli.ui.BaseShowFileListActivity;
import com.mellezo.ejianli.ui.BaseShowWebViewActivity;
import com.mellezo.ejianli.ui.DownDocumentActivity;
import com.mellezo.ejianli.ui.datamanagement.ReferenceDataActivity;
import com.mellezo.ejianli.utils.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text editor, file and PDF viewers, web pages, the manual and reference material. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    /**
     * Base of the file URLs given to the file screens; both PDF tests append
     * template/about/instructions.pdf to it.
     */
    static final String FILES = "http://www.server.example:8070/rqjlzs/";

    /** An editable text comes back as edited. */
    @Test
    public void editALongText() {
        AppTest.fresh();
        // isEditable turns on editing and the confirm text; content is the starting text.
        BaseEditActivity edit = AppTest.open(BaseEditActivity.class, new Intent()
                .putExtra("isEditable", true).putExtra("title", "驳回原因").putExtra("content", "资料不全"));
        assertEquals("资料不全", AppTest.textOf(edit.getWindow().getDecorView(), R.id.et_base_edittext));
        // AppTest.text replaces the field's text before confirming.
        AppTest.text(edit, R.id.et_base_edittext, "资料不全，补充见证记录");
        Steps.right1(edit);
        assertTrue(edit.isFinishing());
        // The edited text returns as the content extra.
        assertEquals("资料不全，补充见证记录", shadowOf(edit).getResultIntent().getStringExtra("content"));
    }

    /** An emptied text is not returned; a read-only text cannot be edited. */
    @Test
    public void editedTextMustNotBeEmpty() {
        AppTest.fresh();
        BaseEditActivity edit = AppTest.open(BaseEditActivity.class, new Intent().putExtra("isEditable", true).putExtra("content", "x"));
        // Emptying the text makes confirming fail with a toast, and the editor stays open.
        AppTest.text(edit, R.id.et_base_edittext, "");
        Steps.right1(edit);
        assertEquals("编辑的内容不能为空", AppTest.toast());
        assertFalse(edit.isFinishing());
        // Without isEditable, the field is disabled and the confirm text is gone.
        BaseEditActivity view = AppTest.open(BaseEditActivity.class, new Intent().putExtra("content", "只读"));
        assertFalse(view.findViewById(R.id.et_base_edittext).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.frame_right1_text).getVisibility());
    }

    /** A PDF in a file list is downloaded and opened in the PDF viewer. */
    @Test
    public void browseAFileList() throws Exception {
        AppTest.fresh();
        // urlList and nameList are parallel, so index 0 pairs the PDF's URL with its shown name.
        BaseShowFileListActivity files = AppTest.open(BaseShowFileListActivity.class, new Intent().putExtra("type", 4)
                .putStringArrayListExtra("urlList", list(FILES + "template/about/instructions.pdf"))
                .putStringArrayListExtra("nameList", list("平台简介.pdf")));
        GridView grid = (GridView) files.findViewById(R.id.gv_base_img_show);
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("平台简介.pdf", AppTest.textOf(cell, R.id.base_file_name));
        cell.findViewById(R.id.iv_base).performClick();
        // The cell starts BasePDFActivity, which in turn starts MuPDFActivity with a local path to
        // the downloaded file.
        BasePDFActivity pdf = (BasePDFActivity) AppTest.follow(AppTest.nextStarted(files));
        Intent viewer = Steps.started(pdf, MuPDFActivity.class);
        byte[] bytes = Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath());
        // A PDF file begins with the four bytes %PDF.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("平台简介.pdf", viewer.getStringExtra("pdf_name"));
    }

    /** A signed PDF is downloaded and opened for signing; its path and file id go back to the caller. */
    @Test
    public void openASignedPdf() throws Exception {
        AppTest.fresh();
        BasePdfSignListActivity pdfs = AppTest.open(BasePdfSignListActivity.class, new Intent()
                .putStringArrayListExtra("urlList", list(FILES + "template/about/instructions.pdf"))
                .putStringArrayListExtra("nameList", list("签字版.pdf"))
                .putStringArrayListExtra("fileIdList", list("31"))
                .putExtra("isSingList", new ArrayList<Boolean>(Arrays.asList(true))));
        GridView grid = (GridView) pdfs.findViewById(R.id.gv_base_img_show);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_base).performClick();
        // Tapping a signed PDF shows a dialog of choices, and row 1 is download and open.
        Dialog choice = ShadowDialog.getLatestDialog();
        ListView ways = find(choice.getWindow().getDecorView(), ListView.class);
        assertEquals("下载并打开", AppTest.textOf(ways.getAdapter().getView(1, null, ways), R.id.tv_base_item_tv));
        // Row 1 is clicked with position 1 and id 1.
        ways.performItemClick(ways.getAdapter().getView(1, null, ways), 1, 1);
        Intent started = Steps.started(pdfs, MuPDFActivity.class);
        MuPDFActivity viewer = (MuPDFActivity) AppTest.follow(started);
        // The viewer's first Button in tree order is tapped to return the file, and handBack then
        // passes its result to the list.
        find(viewer.getWindow().getDecorView(), Button.class).performClick();
        AppTest.handBack(pdfs, started, viewer);
        assertTrue(pdfs.isFinishing());
        Intent result = shadowOf(pdfs).getResultIntent();
        assertEquals("31", result.getStringExtra("fileId"));
        // The copy is saved under a /dhyt/file/ folder with the name from nameList.
        assertTrue(result.getStringExtra("path").endsWith("/dhyt/file/签字版.pdf"));
        assertTrue(new File(result.getStringExtra("path")).length() > 0);
    }

    /** The legal terms page. */
    @Test
    public void viewAWebPage() {
        AppTest.fresh();
        BaseShowWebViewActivity web = AppTest.open(BaseShowWebViewActivity.class, new Intent()
                .putExtra("url", ConstantUtils.legalInstrument).putExtra("title", "法律条款"));
        assertEquals("法律条款", AppTest.textOf(web.getWindow().getDecorView(), R.id.frame_title));
        WebView page = (WebView) web.findViewById(R.id.wv_base_webview);
        // The page loads exactly the URL passed in the url extra.
        assertEquals(ConstantUtils.legalInstrument, shadowOf(page).getLastLoadedUrl());
        // JavaScript must be enabled on this page.
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    /** The user manual is downloaded, then opened in a Word viewer. */
    @Test
    public void downloadTheUserManual() throws Exception {
        AppTest.fresh();
        // name and type together give the saved file, instructionmanual.docx in external storage.
        final DownDocumentActivity down = AppTest.open(DownDocumentActivity.class, new Intent()
                .putExtra("url", ConstantUtils.instructionManual).putExtra("type", "docx").putExtra("name", "instructionmanual"));
        down.findViewById(R.id.btn_down).performClick();
        // btn_open appears only when the download has finished.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return down.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE;
            }
        });
        File manual = new File(Environment.getExternalStorageDirectory(), "instructionmanual.docx");
        assertTrue(new String(Files.readAllBytes(manual.toPath()), StandardCharsets.UTF_8).startsWith("E-Jianli user manual"));
        down.findViewById(R.id.btn_open).performClick();
        Intent open = shadowOf(down).getNextStartedActivity();
        // Opening sends ACTION_VIEW with the Word MIME type and the saved path, so another app
        // shows the file.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/msword", open.getType());
        assertEquals(manual.getPath(), open.getData().getPath());
    }

    /** A document name that leads out of the storage folder. */
    @Test
    public void manualStaysInStorage() {
        AppTest.fresh();
        DownDocumentActivity down = AppTest.open(DownDocumentActivity.class, new Intent()
                .putExtra("url", ConstantUtils.instructionManual).putExtra("type", "docx").putExtra("name", "../manual"));
        down.findViewById(R.id.btn_down).performClick();
        assertEquals("路径失效", AppTest.toast());
    }

    /** The reference tab: a folder opens its level, a file is downloaded and then opened. */
    @Test
    public void browseReferenceMaterial() throws Exception {
        final MainActivity main = (MainActivity) AppTest.follow(Steps.login(Steps.APPLICANT, null));
        final ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewpager);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        main.findViewById(R.id.rl_ckzl).performClick();
        // Page 3 of the main pager is the reference list once rl_ckzl is tapped.
        ListView list = (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.lv_base_listview);
        View folderRow = Steps.row(list, Steps.waitRow(list, R.id.tv_reference_data, "法律法规"));
        folderRow.performClick();
        Intent folder = Steps.started(main, ReferenceDataActivity.class);
        // A folder row starts ReferenceDataActivity one level down: parent id 1, level 2.
        assertEquals("1", folder.getStringExtra("parent_reference_id"));
        assertEquals("2", folder.getStringExtra("level"));

        // The same list also holds a file row.
        final int row = Steps.waitRow(list, R.id.tv_reference_data, "监理工作手册.docx");
        final ListView files = list;
        // The right icon downloads the file, and tv_look appears in that row when it is done.
        Steps.row(list, row).findViewById(R.id.iv_right_icon).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Steps.row(files, row).findViewById(R.id.tv_look).getVisibility() == View.VISIBLE;
            }
        });
        // A folder's row reused for a file opens nothing.
        list.getAdapter().getView(row + list.getHeaderViewsCount(), folderRow, list).performClick();
        // The folder's row was passed as convertView so the adapter reused it for the file.
        // Clicking it must start nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        Steps.row(list, row).findViewById(R.id.tv_look).performClick();
        // A cls of null matches only an Intent without a component, meaning the file opens in
        // another app.
        Intent open = Steps.started(main, null);
        assertEquals("application/msword", open.getType());
        // The opened file is the downloaded copy of the reference handbook.
        assertTrue(new File(open.getData().getPath()).getPath().endsWith("template/reference/handbook.docx"));
    }

    /**
     * Returns a one-item ArrayList, because putStringArrayListExtra requires that type.
     */
    private static ArrayList<String> list(String item) {
        return new ArrayList<String>(Arrays.asList(item));
    }

    /** The first view of that type in the tree. */
    private static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first with children in order, testing the root itself first, and returns
        // null when no view in the tree has the type.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
