/*
 * Registers accounts and resets a password through the real screens against server.Store.
 * Registered checks the name, phone, SMS code and passwords; RegisterNextActivity picks company
 * and post from list screens; BackPasswordActivity resets a forgotten password. SMS codes are read
 * back with AppTest.smsCode after the screen asks the server to send one. The helper pick drives
 * each list screen started for a result and hands the result back by hand. Each test uses its own
 * phone number so that the users it creates do not collide.
 */
package com.mellezo.ejianli.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.BackPasswordActivity;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.RegisterNextActivity;
import com.mellezo.ejianli.ui.Registered;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering an account, resetting a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registersAndWaitsForApproval() throws Exception {
        // A phone no other test uses, so the user it creates is found by phone below.
        String phone = "13900000051";
        Login login = AppTest.open(Login.class);
        login.findViewById(R.id.tv_regist).performClick();
        Registered registered = (Registered) AppTest.follow(AppTest.nextStarted(login));
        AppTest.text(registered, R.id.et_user_name, "新注册");
        AppTest.text(registered, R.id.et_phone_forget, phone);
        // The code must be requested before it can be read back and typed.
        registered.findViewById(R.id.btn_check_forget).performClick();
        AppTest.text(registered, R.id.et_check__forget, AppTest.smsCode(phone));
        AppTest.text(registered, R.id.et_password_forget, "abc123");
        AppTest.text(registered, R.id.et_password2_forget, "abc123");
        registered.findViewById(R.id.btn_next).performClick();
        AppTest.waitForToast("验证身份成功！");
        RegisterNextActivity next = (RegisterNextActivity) AppTest.follow(AppTest.nextStarted(registered));

        // Each select row starts a list screen for a result, which pick works and answers.
        next.findViewById(R.id.ll_select_fb_unit).performClick();
        pick(next, "示例建筑分包公司");
        assertEquals("示例建筑分包公司", AppTest.textOf(next.getWindow().getDecorView(), R.id.tv_xm_unit_name));
        next.findViewById(R.id.ll_select_gangwei).performClick();
        pick(next, "施工员");
        next.findViewById(R.id.bt_finish).performClick();
        AppTest.waitForToast("注册成功");

        JsonObject user = server.Store.find("users", "phone", phone);
        assertEquals("新注册", user.get("name").getAsString());
        // A new user waits with status 0; the picked company and post are saved as unit_id 4 and
        // user_type_id 301.
        assertEquals(0, user.get("status").getAsInt());
        assertEquals(4, user.get("unit_id").getAsInt());
        assertEquals(301, user.get("user_type_id").getAsInt());
        login = AppTest.open(Login.class);
        AppTest.text(login, R.id.et_username, phone);
        AppTest.text(login, R.id.et_password, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // Status 0 is refused at login.
        AppTest.waitForToast("用户未审核");
    }

    @Test
    public void anotherCompanyDropsThePost() throws Exception {
        String phone = "13900000054";
        Registered registered = AppTest.open(Registered.class);
        AppTest.text(registered, R.id.et_phone_forget, phone);
        // Registered only sends the code here; RegisterNextActivity is opened directly with the
        // extras Registered would hand it.
        registered.findViewById(R.id.btn_check_forget).performClick();
        RegisterNextActivity next = AppTest.open(RegisterNextActivity.class, AppTest.extras(
                "phone", phone, "phone_code", AppTest.smsCode(phone), "name", "换公司", "password", "abc123"));
        next.findViewById(R.id.ll_select_fb_unit).performClick();
        pick(next, "示例建筑分包公司");
        next.findViewById(R.id.ll_select_gangwei).performClick();
        pick(next, "施工员");
        // Picking a group company after the post replaces the unit and clears the post, which the
        // asserts see as unit 2 and type 0.
        next.findViewById(R.id.ll_select_jt_unit).performClick();
        pick(next, "示例置业集团");
        next.findViewById(R.id.bt_finish).performClick();
        AppTest.waitForToast("注册成功");
        JsonObject user = server.Store.find("users", "phone", phone);
        assertEquals(2, user.get("unit_id").getAsInt());
        assertEquals(0, user.get("user_type_id").getAsInt());
    }

    @Test
    public void registrationChecks() {
        Registered registered = AppTest.open(Registered.class);
        // With the form empty, next checks the name first, and the code button checks the phone.
        registered.findViewById(R.id.btn_next).performClick();
        assertEquals("当前用户名不能为空", AppTest.toast());
        registered.findViewById(R.id.btn_check_forget).performClick();
        assertEquals("电话不能为空", AppTest.toast());
        AppTest.text(registered, R.id.et_user_name, "新注册");
        AppTest.text(registered, R.id.et_phone_forget, "13900000052");
        // No code was requested for this phone, so once the passwords match the server refuses
        // 0000.
        AppTest.text(registered, R.id.et_check__forget, "0000");
        AppTest.text(registered, R.id.et_password_forget, "abc123");
        AppTest.text(registered, R.id.et_password2_forget, "abc124");
        registered.findViewById(R.id.btn_next).performClick();
        assertEquals("两次输入的密码不一致", AppTest.toast());
        AppTest.text(registered, R.id.et_password2_forget, "abc123");
        registered.findViewById(R.id.btn_next).performClick();
        // The server's refusal is awaited, not read at once.
        AppTest.waitForToast("验证失败，请重新验证！");
    }

    @Test
    public void resetsForgottenPassword() throws Exception {
        String phone = "13800000002";
        Login login = AppTest.open(Login.class);
        login.findViewById(R.id.tv_miss_pwd).performClick();
        BackPasswordActivity reset = (BackPasswordActivity) AppTest.follow(AppTest.nextStarted(login));
        reset.findViewById(R.id.btn_check_forget).performClick();
        assertEquals("手机号不能为空", AppTest.toast());
        AppTest.text(reset, R.id.et_phone_forget, phone);
        reset.findViewById(R.id.btn_check_forget).performClick();
        String code = AppTest.smsCode(phone);
        // Picks a code sure to differ from the real one: 0001 if the real code is 0000, otherwise
        // 0000.
        AppTest.text(reset, R.id.et_check__forget, code.equals("0000") ? "0001" : "0000");
        AppTest.text(reset, R.id.et_password_forget, "654321");
        AppTest.text(reset, R.id.et_password2_forget, "654322");
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals("两次密码不一致", AppTest.toast());
        AppTest.text(reset, R.id.et_password2_forget, "654321");
        reset.findViewById(R.id.btn_next).performClick();
        // The wrong code is refused by the server, after the local check on the passwords has
        // passed.
        AppTest.waitForToast("验证码错误");
        AppTest.text(reset, R.id.et_check__forget, code);
        reset.findViewById(R.id.btn_next).performClick();
        AppTest.waitForToast("修改成功");
        assertEquals(Login.class.getName(), AppTest.nextStarted(reset).getComponent().getClassName());
        try {
            assertEquals("2", AppTest.login(phone, "654321").getStringExtra("chatUserName"));
        } finally {
            // Writes the password field back so other tests can log in as user 2 again.
            server.Store.find("users", "phone", phone).addProperty("password", "e14fcd72fc01736928c70c08a0328de5");
        }
    }

    /** Opens the list screen that from started for a result, ticks the row named name, confirms and hands the result back. */
    static void pick(Activity from, String name) throws Exception {
        // The intent is taken from the caller's started-for-result list so that handBack can match
        // the result to its request.
        final Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity list = AppTest.follow(request);
        final ListView lv = (ListView) list.findViewById(R.id.lv_base_listview);
        // The list fills asynchronously, so the test waits until it has rows.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with a null convertView, so its label can be
            // read even if it is not on screen.
            TextView row = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name_base_item_select);
            if (name.equals(row.getText().toString())) {
                // There is no break, so every row with that name gets clicked.
                lv.performItemClick(row, i, i);
            }
        }
        // The title bar's right text confirms the pick and finishes the list screen.
        list.findViewById(R.id.frame_right1_text).performClick();
        assertTrue(list.isFinishing());
        // handBack delivers the list's result to the caller, which Robolectric does not do by
        // itself.
        AppTest.handBack(from, request, list);
    }
}
