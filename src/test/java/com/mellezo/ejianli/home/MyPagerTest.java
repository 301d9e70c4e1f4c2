/*
 * Tests the user's own tab, page index 4 of the main activity, against the server package's Store.
 * Every test logs in through Home.main and then calls myPage, which waits until the tab shows the
 * expected name. After that, a test clicks one entry and checks what follows: the started Intent,
 * the avatar dialog and its result, the QR popup, or the data the upload leaves in Store. Tests
 * that change Store before login do so under the Store class lock.
 */
package com.mellezo.ejianli.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.base.details.mypager.PersonInfo;
import com.mellezo.ejianli.ui.DownDocumentActivity;
import com.mellezo.ejianli.ui.LookAutographNetActivity;
import com.mellezo.ejianli.utils.ConstantUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "My" tab: profile, avatar, QR card, signature entry, manual. */
@RunWith(RobolectricTestRunner.class)
public class MyPagerTest {

    /** The "My" tab of the user, once the profile has loaded. */
    static View myPage(MainActivity main, final String name) {
        // The page is taken straight after login, before the profile has been bound, so callers
        // must not read its fields until the wait below returns.
        final View page = Home.page(main, 4).getView();
        // waitFor holds until the callable returns true; the name in tv_name is the sign that the
        // profile answer has reached the view.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(AppTest.textOf(page, R.id.tv_name));
            }
        });
        return page;
    }

    /** The tab and the personal-info screen show the user's own data. */
    @Test
    public void ownProfile() throws Exception {
        MainActivity main = Home.main(AppTest.DIRECTOR);
        View page = myPage(main, "张总监");
        assertEquals("示例监理有限公司", AppTest.textOf(page, R.id.tv_unit_name));
        assertEquals("总监理工程师", AppTest.textOf(page, R.id.tv_leve));
        page.findViewById(R.id.rl_person_info_my).performClick();
        // follow starts the screen from the Intent the click launched, so the PersonInfo views can
        // be read.
        final Activity info = AppTest.follow(AppTest.nextStarted(main));
        assertEquals(PersonInfo.class, info.getClass());
        // The info screen loads its own data, so the test waits for the phone number before
        // reading the company name.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "13800000001".equals(AppTest.textOf(info.getWindow().getDecorView(), R.id.tv_phone_number));
            }
        });
        assertEquals("示例监理有限公司", AppTest.textOf(info.getWindow().getDecorView(), R.id.tv_company_name));
    }

    /** A picture chosen from the album becomes the avatar. */
    @Test
    public void changeAvatarFromAlbum() throws Exception {
        MainActivity main = Home.main("13800000003");
        View page = myPage(main, "王监理");
        // The avatar opens a choice dialog: this test takes the negative button, which leads to
        // the album pick; the camera test takes the positive one.
        page.findViewById(R.id.cir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent pick = AppTest.nextStarted(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 30x30 JPEG is written to the cache directory, so the upload has bytes to send and
        // a length to compare.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The file Uri is handed back to the main activity as the album's RESULT_OK answer.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "上传成功".equals(AppTest.toast());
            }
        });
        // The stored user_pic contains "upload/"; the substring from there is the key under which
        // Store.files keeps the uploaded bytes, and their count must equal the file's length.
        String pic = Store.text(Store.find("users", "user_id", 3), "user_pic");
        assertEquals(photo.length(), Store.files.get(pic.substring(pic.indexOf("upload/"))).length);
    }

    /** The camera needs external storage; without it the app says so. */
    @Test
    public void cameraWithoutStorageIsRefused() throws Exception {
        MainActivity main = Home.main("13800000003");
        View page = myPage(main, "王监理");
        // Storage is marked removed before the click, so the camera branch sees no SD card and
        // must show its toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        page.findViewById(R.id.cir).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "请确认已经插入SD卡".equals(AppTest.toast());
            }
        });
    }

    /** The QR card pops up with the user's code. */
    @Test
    public void showQrCard() throws Exception {
        MainActivity main = Home.main(AppTest.DIRECTOR);
        View page = myPage(main, "张总监");
        page.findViewById(R.id.iv_erweima).performClick();
        // The QR card is a PopupWindow, taken as the latest one the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Bitmap code = ((BitmapDrawable) ((ImageView) popup.getContentView().findViewById(R.id.imageview)).getDrawable()).getBitmap();
        // Only the width is asserted: the code bitmap must be 400 pixels wide.
        assertEquals(400, code.getWidth());
    }

    /** With a stored signature the signature view opens. */
    @Test
    public void signatureEntryOpensStoredSignature() throws Exception {
        // The signature is set under the Store class lock and before login, so the profile the app
        // loads already carries it.
        synchronized (Store.class) {
            Store.find("users", "user_id", 2).addProperty("signature", "http://www.server.example:8070/rqjlzs/template/sign/107.png");
        }
        MainActivity main = Home.main("13800000002");
        View page = myPage(main, "李总代");
        page.findViewById(R.id.rl_autograph_mypager).performClick();
        // Only the started Intent's class is checked; the signature screen itself is not opened.
        assertEquals(LookAutographNetActivity.class.getName(), AppTest.nextStarted(main).getComponent().getClassName());
    }

    /** The manual entry opens the document screen on the manual. */
    @Test
    public void manualOpensDocument() throws Exception {
        MainActivity main = Home.main(AppTest.DIRECTOR);
        View page = myPage(main, "张总监");
        page.findViewById(R.id.rl_book).performClick();
        Intent intent = AppTest.nextStarted(main);
        assertEquals(DownDocumentActivity.class.getName(), intent.getComponent().getClassName());
        // The manual's address comes from ConstantUtils, and the type extra gives the document
        // format as "docx".
        assertEquals(ConstantUtils.instructionManual, intent.getStringExtra("url"));
        assertEquals("docx", intent.getStringExtra("type"));
    }
}
