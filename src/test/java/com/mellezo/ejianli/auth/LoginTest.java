package com.mellezo.ejianli.auth;

import android.content.Intent;

import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void logsInAndReachesMain() {
        Intent main = AppTest.login(AppTest.DIRECTOR, "123456");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        assertNotNull(sp.get("token", null));
        assertEquals("1", sp.get("status", null));
    }
}
