/*
 * Runs account flows end to end against server.Store: logging in through AppTest, then driving
 * ScanLogin, the settings screen reached from MainActivity's my tab, and the screens that settings
 * screen starts. The settings helpers build on MainTest.main, which signs chat out and logs in
 * fresh. They then tap the my tab and its row and follow the SetUpActivity that was started. Tests
 * that change a shared user's password or phone write the old values back in finally blocks,
 * because later tests log in with those. Results are checked on toasts, the next started activity,
 * SpUtils values and store rows.
 */
package com.mellezo.ejianli.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.FeedBackActivity;
import com.mellezo.ejianli.ui.ForgotPassword;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.ModifyPhoneNumberActivity;
import com.mellezo.ejianli.ui.ScanLogin;
import com.mellezo.ejianli.ui.SetUpActivity;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session end, QR login, and the settings screen reached from the my-page tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Written back into user 4's password field after changesPassword; RegisterTest writes the
     * same string back after its reset.
     */
    static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";

    /** Logs in, opens the my-page tab and its settings row. */
    static SetUpActivity settings(String loginid) throws Exception {
        // Logs in through MainTest.main, then walks to the settings screen from the main shell.
        return settings(MainTest.main(loginid));
    }

    static SetUpActivity settings(MainActivity main) throws Exception {
        // The my tab switches the pager to the my page; its row then starts SetUpActivity, which
        // nextStarted picks up and follow creates.
        main.findViewById(R.id.rl_my).performClick();
        main.findViewById(R.id.rl_evaluation).performClick();
        return (SetUpActivity) AppTest.follow(AppTest.nextStarted(main));
    }

    static SpUtils sp() {
        // Preferences where the app keeps token, status and autologin; tests read them to see what
        // a flow left behind.
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The account signs in elsewhere: the saved token ends, the next request gets 4011 and the app goes to Login. */
    @Test
    public void endedSessionGoesToLogin() throws Exception {
        AppTest.login("13800000005", "123456");
        // Logging the same user in on the server a second time makes the token that AppTest.login
        // saved stale.
        server.Store.login(server.Store.find("users", "loginid", "13800000005"));
        // MainActivity is given the chat credentials as extras, as a login would pass them.
        Intent intent = new Intent().putExtra("chatUserName", "5").putExtra("chatPassword", "123456");
        try {
            MainActivity main = AppTest.open(MainActivity.class, intent);
            AppTest.waitForToast("登陆过期");
            assertEquals(Login.class.getName(), AppTest.nextStarted(main).getComponent().getClassName());
            assertNull(sp().get("token", null));
        } finally {
            // Cleared in finally so cached HTTP answers from this session do not carry into later
            // tests.
            AppTest.clearHttpCache();
        }
    }

    @Test
    public void confirmsAndCancelsQrLogin() throws Exception {
        AppTest.login(AppTest.DIRECTOR, "123456");
        // The PC's login page waits under these QR codes.
        server.Store.list("qr_logins").add(qr("auth-qr-1"));
        server.Store.list("qr_logins").add(qr("auth-qr-2"));
        // ScanLogin takes the scanned code as the uuid extra.
        ScanLogin confirm = AppTest.open(ScanLogin.class, new Intent().putExtra("uuid", "auth-qr-1"));
        confirm.findViewById(R.id.btn_confirm).performClick();
        AppTest.waitForToast("登录成功！");
        assertTrue(confirm.isFinishing());
        JsonObject qr = server.Store.find("qr_logins", "uuid", "auth-qr-1");
        // Confirming sets status 1 and binds the row to the logged-in director's user id, 1.
        assertEquals(1, qr.get("status").getAsInt());
        assertEquals(1, qr.get("user_id").getAsInt());
        // Confirming the same uuid a second time fails, because its row is no longer pending.
        ScanLogin again = AppTest.open(ScanLogin.class, new Intent().putExtra("uuid", "auth-qr-1"));
        again.findViewById(R.id.btn_confirm).performClick();
        AppTest.waitForToast("二维码超时，登陆失败，请刷新页面！");
        ScanLogin cancel = AppTest.open(ScanLogin.class, new Intent().putExtra("uuid", "auth-qr-2"));
        cancel.findViewById(R.id.btn_cancel).performClick();
        AppTest.waitForToast("已取消登录！");
        // Cancelling marks the second row with status 2.
        assertEquals(2, server.Store.find("qr_logins", "uuid", "auth-qr-2").get("status").getAsInt());
    }

    static JsonObject qr(String uuid) {
        // Builds a pending QR row: status 0 until the phone confirms (1) or cancels (2).
        JsonObject qr = new JsonObject();
        qr.addProperty("uuid", uuid);
        qr.addProperty("status", 0);
        return qr;
    }

    @Test
    public void changesPassword() throws Exception {
        SetUpActivity settings = settings("13800000004");
        // layout1 starts ForgotPassword, used here to change the password.
        settings.findViewById(R.id.set_up_activity_layout1).performClick();
        ForgotPassword change = (ForgotPassword) AppTest.follow(AppTest.nextStarted(settings));
        AppTest.text(change, R.id.et_password_forget_old, "111111");
        change.findViewById(R.id.btn_next).performClick();
        // The wrong old password is refused with a toast read at once, before the new passwords
        // are compared.
        assertEquals("原密码有误", AppTest.toast());
        AppTest.text(change, R.id.et_password_forget_old, "123456");
        AppTest.text(change, R.id.et_password_forget, "222222");
        AppTest.text(change, R.id.et_password2_forget, "333333");
        change.findViewById(R.id.btn_next).performClick();
        // With the old password right, mismatched new passwords are refused next.
        assertEquals("两次密码不一致", AppTest.toast());
        AppTest.text(change, R.id.et_password2_forget, "222222");
        change.findViewById(R.id.btn_next).performClick();
        try {
            AppTest.waitForToast("修改成功");
            // On success the app returns to Login and sets autologin to NO, so the next Login asks
            // again.
            assertEquals(Login.class.getName(), AppTest.nextStarted(change).getComponent().getClassName());
            assertEquals("NO", sp().get("autologin", null));
            assertEquals("4", AppTest.login("13800000004", "222222").getStringExtra("chatUserName"));
        } finally {
            // Restores the password field whatever the asserts did, so other tests can still log
            // in as user 4.
            server.Store.find("users", "user_id", 4).addProperty("password", MD5_123456);
        }
    }

    @Test
    public void changesPhoneNumber() throws Exception {
        SetUpActivity settings = settings("13800000003");
        settings.findViewById(R.id.set_up_activity_layout2).performClick();
        ModifyPhoneNumberActivity modify = (ModifyPhoneNumberActivity) AppTest.follow(AppTest.nextStarted(settings));
        // With everything empty the password is checked first.
        modify.findViewById(R.id.bt_confirm).performClick();
        assertEquals("密码不能为空", AppTest.toast());
        String phone = "13900000031";
        AppTest.text(modify, R.id.et_password, "123456");
        AppTest.text(modify, R.id.et_phone_number, phone);
        // Requesting a code makes the server issue one for the new phone; AppTest.smsCode reads it
        // back, so the real code is typed.
        modify.findViewById(R.id.bt_get_yanzhengma).performClick();
        AppTest.text(modify, R.id.et_yanzhengma, AppTest.smsCode(phone));
        modify.findViewById(R.id.bt_confirm).performClick();
        // The row is fetched before waiting so the finally block can restore it even if an assert
        // fails.
        JsonObject user = server.Store.find("users", "user_id", 3);
        try {
            AppTest.waitForToast("修改成功");
            assertTrue(modify.isFinishing());
            assertEquals(phone, user.get("phone").getAsString());
            // Logging in with the new phone shows the login id changed as well, which is why both
            // phone and loginid are restored.
            assertEquals("3", AppTest.login(phone, "123456").getStringExtra("chatUserName"));
        } finally {
            user.addProperty("phone", "13800000003");
            user.addProperty("loginid", "13800000003");
        }
    }

    @Test
    public void sendsFeedback() throws Exception {
        SetUpActivity settings = settings(AppTest.DIRECTOR);
        // layout7 starts the feedback screen.
        settings.findViewById(R.id.set_up_activity_layout7).performClick();
        Activity feedback = AppTest.follow(AppTest.nextStarted(settings));
        assertTrue(feedback instanceof FeedBackActivity);
        AppTest.text(feedback, R.id.feedback_activity_edittext1, "希望增加夜间模式");
        feedback.findViewById(R.id.feedback_activity_btn1).performClick();
        AppTest.waitForToast("反馈成功");
        assertTrue(feedback.isFinishing());
        // The newest feedback is the last element of the store's list.
        JsonObject last = server.Store.list("feedbacks").get(server.Store.list("feedbacks").size() - 1).getAsJsonObject();
        assertEquals("希望增加夜间模式", last.get("content").getAsString());
        assertEquals(1, last.get("user_id").getAsInt());
    }

    @Test
    public void checksForUpdate() throws Exception {
        SetUpActivity settings = settings(AppTest.DIRECTOR);
        assertEquals("1.0", AppTest.textOf(settings.getWindow().getDecorView(), R.id.tv_current_version));
        // layout6 asks the server for an update, and the server reports none.
        settings.findViewById(R.id.set_up_activity_layout6).performClick();
        AppTest.waitForToast("没有新版本");
    }

    @Test
    public void clearsCache() throws Exception {
        MainActivity main = MainTest.main(AppTest.DIRECTOR);
        // A 3 KB file (3 × 1024 = 3072 bytes) is written into the cache directory before the
        // settings screen opens, which then shows 3.00KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image.cache");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3 * 1024]);
        out.close();
        SetUpActivity settings = settings(main);
        assertEquals("3.00KB", AppTest.textOf(settings.getWindow().getDecorView(), R.id.set_up_vlues));
        settings.findViewById(R.id.set_up_clear_data).performClick();
        assertEquals("清除缓存完成", AppTest.toast());
        // Clearing deletes the file, and the label drops to "0K".
        assertFalse(cached.exists());
        assertEquals("0K", AppTest.textOf(settings.getWindow().getDecorView(), R.id.set_up_vlues));
    }

    @Test
    public void switchesRingerMode() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Starting in normal mode is what makes imageView1 appear selected when the screen opens.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        SetUpActivity settings = settings(AppTest.DIRECTOR);
        assertTrue(settings.findViewById(R.id.set_up_activity_imageView1).isSelected());
        settings.findViewById(R.id.set_up_activity_imageView1).performClick();
        // imageView1 sets silent mode and imageView2 sets vibrate; the selection moves to the
        // tapped icon.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        settings.findViewById(R.id.set_up_activity_imageView2).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(settings.findViewById(R.id.set_up_activity_imageView2).isSelected());
        assertFalse(settings.findViewById(R.id.set_up_activity_imageView1).isSelected());
        // leaving the page keeps the mode just chosen
        settings.findViewById(R.id.iv_back).performClick();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logsOut() throws Exception {
        SetUpActivity settings = settings(AppTest.DIRECTOR);
        // MainActivity.instance is read before logging out so that its finishing can be checked
        // afterwards.
        MainActivity main = MainActivity.instance;
        settings.findViewById(R.id.btn_loginout).performClick();
        assertEquals(Login.class.getName(), AppTest.nextStarted(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertNull(sp().get("token", null));
        // Logging out also signs the chat client out, leaving no current user.
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }
}
