/*
 * Covers a pending notice on project 1. openNotice logs in with role 102, taps the notice row by
 * its code in the to-do list's notice tab, and returns the opened details screen after checking
 * that its operate bar is visible. One test passes the notice with a drawn signature and an
 * opinion, and another deletes it. A third logs in with role 103, opens a details screen directly
 * and submits it. Results are read back from the Store's notices table through stored.
 */
package com.mellezo.ejianli.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.fragment.daiban.DaibanNoticeFragment;
import com.mellezo.ejianli.fragment.daiban.NoticeDetailsViewActivity;
import com.mellezo.ejianli.ui.BaseSignatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Reading a pending notice, signing it with an opinion, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    /** The chief supervisor opens a pending notice from the to-do list's notice tab. */
    static Activity openNotice(String code) throws Exception {
        Home.login(AppTest.DIRECTOR, "1", "示例花园一期监理项目", 102);
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        ListView list = (ListView) Home.fragment(todo, DaibanNoticeFragment.class).getView().findViewById(R.id.xlv_base);
        Home.tapRow(list, code);
        Activity notice = AppTest.follow(AppTest.nextStarted(todo));
        // tv_pass and tv_reject sit in this bar, so the tests that press them need it visible for
        // role 102.
        assertEquals(View.VISIBLE, notice.findViewById(R.id.ll_operate).getVisibility());
        return notice;
    }

    /**
     * Returns one field, as Store.text gives it, of the notice whose scene_generate_id is id.
     */
    static String stored(int id, String key) {
        return Store.text(Store.find("notices", "scene_generate_id", id), key);
    }

    /** Without a stored signature the user draws one; it is sent with the opinion. */
    @Test
    public void signNoticeWithOpinion() throws Exception {
        // An empty signature is stored first, under the Store class lock, so the pass dialog has
        // none to use and its sign icon leads to drawing one.
        synchronized (Store.class) {
            Store.find("users", "user_id", 1).addProperty("signature", "");
        }
        final Activity notice = openNotice("TZ-001");
        notice.findViewById(R.id.tv_pass).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_sign_icon).performClick();
        Intent draw = AppTest.nextStarted(notice);
        assertEquals(BaseSignatureActivity.class.getName(), draw.getComponent().getClassName());
        // A 20x10 PNG is written and its path is returned in the "path" extra, the form in which
        // the app receives the drawn signature.
        File sign = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sign.png");
        FileOutputStream out = new FileOutputStream(sign);
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(notice).receiveResult(draw, Activity.RESULT_OK, new Intent().putExtra("path", sign.getPath()));
        ((EditText) dialog.findViewById(R.id.edt_reject_reason)).setText("同意，按通知执行");
        // The opinion is typed after the signature result has come back and before tv_ok, so both
        // go out in one request.
        dialog.findViewById(R.id.tv_ok).performClick();
        // waitFinished holds until the notice screen closes; the toast and Store are read only
        // after that.
        AppTest.waitFinished(notice);
        assertEquals("成功", AppTest.toast());
        assertEquals("1", stored(1, "status"));
        assertEquals("同意，按通知执行", stored(1, "idea"));
        assertEquals("1", stored(1, "sign_user"));
        // The stored sign value is a key of Store.files, so a non-null entry means the image bytes
        // were uploaded.
        assertNotNull(Store.files.get(stored(1, "sign")));
    }

    /** The chief supervisor deletes a pending notice. */
    @Test
    public void deleteNotice() throws Exception {
        Activity notice = openNotice("TZ-002");
        notice.findViewById(R.id.tv_reject).performClick();
        AppTest.waitFinished(notice);
        assertEquals("删除成功", AppTest.toast());
        // Deleting removes the record, so find must return null rather than a record with a
        // changed status.
        assertNull(Store.find("notices", "scene_generate_id", 2));
    }

    /** The deputy (103) gets the submit bar, which confirms the notice without an opinion. */
    @Test
    public void deputySubmitsWithoutOpinion() {
        // Role 103 is passed, so the operate bar must be hidden and the submit bar ll_tijiao used
        // instead.
        Home.login("13800000002", "1", "示例花园一期监理项目", 103);
        // The details screen is opened directly from an Intent carrying notice id 5, a type, a
        // page address and a title.
        Intent intent = new Intent().putExtra("scene_generate_id", "5").putExtra("type", "2")
                .putExtra("url", "http://www.server.example:8070/rqjlzs/notice/2.html").putExtra("title", "关于工地扬尘治理的通知");
        NoticeDetailsViewActivity notice = AppTest.open(NoticeDetailsViewActivity.class, intent);
        assertEquals(View.GONE, notice.findViewById(R.id.ll_operate).getVisibility());
        notice.findViewById(R.id.ll_tijiao).performClick();
        AppTest.waitFinished(notice);
        assertEquals("1", stored(5, "status"));
        // No opinion is entered on this path, so idea must be stored as an empty string.
        assertEquals("", stored(5, "idea"));
    }
}
