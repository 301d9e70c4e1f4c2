/*
 * Drives the Login screen: plain and automatic login through AppTest, refused input and account
 * states, and switching the server from the address popup. It also opens the introduction PDF,
 * which BasePDFActivity hands to the MuPDF viewer. The helpers at the end do the repeated UI
 * steps. loginAs fills in the login id with the fixed password 123456 and taps login. pickServer
 * opens the server popup and taps the row with the given label. latestPopup reads Robolectric's
 * most recent PopupWindow, which holds both the server list and the rejection reason.
 */
package com.mellezo.ejianli.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.BasePDFActivity;
import com.mellezo.ejianli.ui.Login;
import com.mellezo.ejianli.ui.Registered;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in, picking the server, the platform introduction PDF. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndReachesMain() {
        // AppTest.login returns the intent that Login started after a successful login.
        Intent main = AppTest.login(AppTest.DIRECTOR, "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(sp.get("token", null));
        // The account status "1" is saved next to the token.
        assertEquals("1", sp.get("status", null));
    }

    /** A saved login (autologin YES, status 1) logs in again by itself when Login opens. */
    @Test
    public void savedLoginLogsInAgain() {
        AppTest.login("13800000003", "123456");
        // The first login saved autologin and status, so the new Login starts MainActivity without
        // any tap.
        Login login = AppTest.open(Login.class);
        Intent main = AppTest.nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", main.getStringExtra("chatUserName"));
    }

    @Test
    public void wrongOrEmptyInputIsRefused() {
        Login login = AppTest.open(Login.class);
        // Both fields empty: the screen refuses before sending anything, and the toast is read at
        // once.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名密码不能为空", AppTest.toast());
        AppTest.text(login, R.id.et_username, AppTest.DIRECTOR);
        AppTest.text(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password is answered by the server, so the toast is waited for.
        AppTest.waitForToast("密码错误");
    }

    /** Not yet approved (0), illegal (3): a message; rejected (2): the reason and a way to apply again. */
    @Test
    public void accountStatusDecides() throws Exception {
        // One Login screen serves all three accounts, since each loginAs overwrites both fields.
        Login login = AppTest.open(Login.class);
        loginAs(login, "13800000006");
        AppTest.waitForToast("用户未审核");
        loginAs(login, "13800000008");
        AppTest.waitForToast("非法用户");
        loginAs(login, "13800000007");
        // The rejected account is answered with a popup rather than a toast, so the test polls
        // until a latest popup exists.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latestPopup() != null;
            }
        });
        View popup = latestPopup().getContentView();
        assertEquals("身份证照片不清晰", AppTest.textOf(popup, R.id.tv_reason));
        // The apply-again link in the popup starts Registered.
        popup.findViewById(R.id.tv_allpy_again).performClick();
        assertEquals(Registered.class.getName(), AppTest.nextStarted(login).getComponent().getClassName());
    }

    /** The picked address re-points every ConstantUtils URL; picking the first one again restores them. */
    @Test
    public void pickServerRepointsUrls() {
        Login login = AppTest.open(Login.class);
        // The default server label is shown before any pick.
        assertEquals("外网正式", AppTest.textOf(login.getWindow().getDecorView(), R.id.tv_fuwuqiaddress));
        pickServer(login, "外网测试");
        try {
            assertEquals("外网测试", AppTest.textOf(login.getWindow().getDecorView(), R.id.tv_fuwuqiaddress));
            // Both the API and page URLs now use the test address's host, port and path.
            assertEquals("http://www.server.example:8080/rqjlzs_test/api/login", ConstantUtils.login);
            assertEquals("http://www.server.example:8080/rqjlzs_test/template/about/legalinstrument.html",
                    ConstantUtils.legalInstrument);
            loginAs(login, AppTest.DIRECTOR);
            // The test address is not answered here, so login ends with the timeout toast.
            AppTest.waitForToast("连接超时，请检查网络");
        } finally {
            // Switched back in finally so later tests reach the normal server.
            pickServer(login, "外网正式");
        }
        assertEquals("http://www.server.example:8070/rqjlzs/api/login", ConstantUtils.login);
    }

    @Test
    public void showsPlatformIntroduction() throws Exception {
        Login login = AppTest.open(Login.class);
        login.findViewById(R.id.tv_shuomingshu).performClick();
        Activity pdf = AppTest.follow(AppTest.nextStarted(login));
        assertTrue(pdf instanceof BasePDFActivity);
        // BasePDFActivity prepares a file and starts MuPDFActivity with its path and name instead
        // of showing it itself.
        Intent viewer = AppTest.nextStarted(pdf);
        assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("平台简介", viewer.getStringExtra("pdf_name"));
        byte[] file = Files.readAllBytes(new File(viewer.getStringExtra("path")).toPath());
        // The bytes are read as ISO-8859-1 so that each byte maps to one char, and a PDF file
        // begins with "%PDF".
        assertTrue(new String(file, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    static PopupWindow latestPopup() {
        // Robolectric keeps the most recently shown popup on the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void loginAs(Login login, String loginid) {
        // Every seeded test account uses the password 123456.
        AppTest.text(login, R.id.et_username, loginid);
        AppTest.text(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
    }

    static void pickServer(Login login, String name) {
        login.findViewById(R.id.tv_fuwuqiaddress).performClick();
        PopupWindow popup = latestPopup();
        ViewGroup rows = (ViewGroup) popup.getContentView().findViewById(R.id.ll_parent_base_popup);
        // Rows are matched by their label, not their position; a missing label fails the test
        // instead of tapping nothing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_item_base_popup)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
