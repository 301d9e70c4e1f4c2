/*
 * Drives the two registration paths that start on the company screen: a person's form and a
 * company's form, each followed by a certificate-photo screen. At the end it checks what the
 * server Store kept. Both tests begin with companies(). They use nextForResult to follow every
 * screen started for a result, and pickPhoto to answer the gallery request with a temporary file
 * holding PHOTO. assertUploaded then compares the stored file against PHOTO, so the photo is
 * checked byte for byte from pick to server.
 */
package com.mellezo.ejianli.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.CompanyRegistedActivity;
import com.mellezo.ejianli.ui.CompanyRegistedImageActivity;
import com.mellezo.ejianli.project.CompanyTest;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.ProjectCompanyInfo;
import com.mellezo.ejianli.ui.UserRegistedImageActivity;
import com.mellezo.ejianli.ui.UserRegisteredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Person and company registration with certificate photos (from the company screen of registration). */
@RunWith(RobolectricTestRunner.class)
public class RegisterWithPhotosTest {

    /**
     * Content of every picture pickPhoto hands back; assertUploaded compares the server's stored
     * file with these exact bytes.
     */
    static final byte[] PHOTO = "photo of a certificate".getBytes(StandardCharsets.UTF_8);

    @Test
    public void registersPersonWithPhotos() throws Exception {
        // The same number is used to ask for the SMS code, to type it, and later to find the
        // stored user row.
        String phone = "13900000171";
        ProjectCompanyInfo info = companies();
        CompanyTest.pick(info, R.id.et_project_company, "浦", "华东地产浦东项目公司");
        info.findViewById(R.id.tv_zjl_project).performClick();
        info.findViewById(R.id.btn_next).performClick();
        // The form is reached through a start for a result, so nextForResult waits for that record
        // and AppTest.follow opens it.
        UserRegisteredActivity form = (UserRegisteredActivity) AppTest.follow(nextForResult(info));
        // Pressing next on the empty form must be refused with the incomplete-data toast before
        // any field is filled.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("资料不完整,请认真填写", AppTest.toast());
        AppTest.text(form, R.id.et_name_regist, "注册监理");
        AppTest.text(form, R.id.et_born_number_regist, "310101199901010017");
        form.findViewById(R.id.rb_man).performClick();
        AppTest.text(form, R.id.et_phone_number, phone);
        // The code is requested here, and the value typed next is read with AppTest.smsCode for
        // the same phone.
        form.findViewById(R.id.btn_check_number).performClick();
        AppTest.text(form, R.id.et_check_number, AppTest.smsCode(phone));
        AppTest.text(form, R.id.et_password, "abc123");
        AppTest.text(form, R.id.et_password2, "abc123");
        form.findViewById(R.id.btn_next).performClick();
        // Only a form that passed every check starts the photo screen, again for a result.
        UserRegistedImageActivity photos = (UserRegistedImageActivity) AppTest.follow(nextForResult(form));

        pickPhoto(photos, R.id.iv_identity_card1);
        // After one tap on agree the submit is refused with the terms prompt; after a second tap
        // it succeeds, so each tap toggles the agreement.
        photos.findViewById(R.id.iv_agree).performClick();
        photos.findViewById(R.id.btn_submit).performClick();
        assertEquals("请阅读并同意相关服务条款和隐私政策", AppTest.toast());
        photos.findViewById(R.id.iv_agree).performClick();
        photos.findViewById(R.id.btn_submit).performClick();
        // Success is awaited rather than asserted at once, and only then is Login expected as the
        // next screen started.
        AppTest.waitForToast("注册成功");
        assertEquals(Login.class.getName(), AppTest.nextStarted(photos).getComponent().getClassName());

        // The user is looked up in the server Store by the phone typed above; sex is "1" because
        // rb_man was picked.
        JsonObject user = server.Store.find("users", "phone", phone);
        assertEquals("注册监理", user.get("name").getAsString());
        assertEquals("1", user.get("sex").getAsString());
        assertEquals(801, user.get("user_type_id").getAsInt());
        assertEquals("103", user.get("unit_id").getAsString());
        assertEquals(0, user.get("status").getAsInt());
        // The identity photo's field must name a file whose bytes equal PHOTO.
        assertUploaded(user, "identity_card1");
    }

    @Test
    public void registersCompanyWithPhotos() throws Exception {
        ProjectCompanyInfo info = companies();
        info.findViewById(R.id.tv_regist_company).performClick();
        CompanyRegistedActivity form = (CompanyRegistedActivity) AppTest.follow(nextForResult(info));
        // Asking for a code before any phone is typed is refused first.
        form.findViewById(R.id.btn_cheak_number_company).performClick();
        assertEquals("电话号码不能为空", AppTest.toast());
        String phone = "13900000181";
        AppTest.text(form, R.id.et_company_name, "新注册监理公司");
        AppTest.text(form, R.id.et_organization_code, "91310000000000181X");
        AppTest.text(form, R.id.et_legal_person, "冯法人");
        AppTest.text(form, R.id.et_phone_company, "021-60000181");
        AppTest.text(form, R.id.et_login_id, "xinjianli");
        AppTest.text(form, R.id.et_phone_user, phone);
        // With the phone typed but no code or passwords, next is refused as incomplete.
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("资料不完整请重新填写", AppTest.toast());
        form.findViewById(R.id.btn_cheak_number_company).performClick();
        AppTest.text(form, R.id.et_cheak_number, AppTest.smsCode(phone));
        AppTest.text(form, R.id.et_password_company, "abc123");
        // The second password differs in its last character, so next is refused with the mismatch
        // toast; the fix on the following line lets the form pass.
        AppTest.text(form, R.id.et_password_company2, "abc124");
        form.findViewById(R.id.btn_next).performClick();
        assertEquals("两次密码不一致", AppTest.toast());
        AppTest.text(form, R.id.et_password_company2, "abc123");
        form.findViewById(R.id.btn_next).performClick();
        CompanyRegistedImageActivity photos = (CompanyRegistedImageActivity) AppTest.follow(nextForResult(form));

        // Only the first licence photo is picked before pressing next, and registration still
        // succeeds.
        pickPhoto(photos, R.id.iv_license1);
        photos.findViewById(R.id.btn_next).performClick();
        AppTest.waitForToast("注册成功");
        assertEquals(Login.class.getName(), AppTest.nextStarted(photos).getComponent().getClassName());

        JsonObject unit = server.Store.find("units", "name", "新注册监理公司");
        assertEquals(8, unit.get("unit_type_id").getAsInt());
        assertEquals("102", unit.get("parent_unit_id").getAsString());
        assertEquals("冯法人", unit.get("responsible_person").getAsString());
        assertEquals(0, unit.get("auditing_status").getAsInt());
        assertUploaded(unit, "license1");
        // Registering the company also creates a user under the typed login id, tied to the new
        // unit by the same unit_id.
        JsonObject admin = server.Store.find("users", "loginid", "xinjianli");
        assertEquals(10, admin.get("level").getAsInt());
        assertEquals(unit.get("unit_id"), admin.get("unit_id"));
    }

    /** The company screen of registration with the group and its city company picked. */
    static ProjectCompanyInfo companies() {
        // Called first by both tests, before the company screen is opened.
        AppTest.fresh();
        ProjectCompanyInfo info = AppTest.open(ProjectCompanyInfo.class);
        CompanyTest.pick(info, R.id.et_group_company, "华东", "华东地产集团");
        CompanyTest.pick(info, R.id.et_city_company, "上", "华东地产上海公司");
        return info;
    }

    /** Waits for the screen that form starts for a result (after the SMS code is checked). */
    static Intent nextForResult(final Activity form) {
        // A one-element array lets the anonymous Callable hand the found record back, since a
        // captured local must be final.
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppTest.waitFor(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the next recorded start for a result, so the wait repeats until
                // one appears.
                next[0] = shadowOf(form).getNextStartedActivityForResult();
                return next[0] != null;
            }
        });
        return next[0].intent;
    }

    /** Taps the photo, picks "相册" and hands back a gallery picture (the device's part). */
    static void pickPhoto(Activity screen, int photoId) throws Exception {
        screen.findViewById(photoId).performClick();
        // The gallery choice is the latest dialog's negative button; idling the main looper lets
        // the click's work run before the pick request is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real temporary file is written so the screen can read PHOTO's bytes through a file
        // Uri, as it would from a gallery result.
        File picture = File.createTempFile("certificate", ".png");
        Files.write(picture.toPath(), PHOTO);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The item's field holds the address of the uploaded photo, which the server keeps. */
    static void assertUploaded(JsonObject item, String field) {
        String url = item.get(field).getAsString();
        // The Store key is the part of the URL after "/rqjlzs/"; for example ".../rqjlzs/a/b.png"
        // gives "a/b.png".
        assertArrayEquals(PHOTO, server.Store.files.get(url.substring(url.indexOf("/rqjlzs/") + "/rqjlzs/".length())));
    }
}
