package com.mellezo.ejianli;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.ui.Login;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the server stand-in, a log-in through the Login screen, and waiting for HTTP callbacks. */
public class AppTest {

    /** Seeded user 张总监 (role 102, admin of project group 1); every seeded password is 123456. */
    public static final String DIRECTOR = "13800000001";

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        server.Server.start();
        intent.setClassName("com.mellezo", cls.getName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the screen and turns the device: the activity is built again, its pages restored from the saved state. */
    public static <T extends Activity> T turned(Class<T> cls, Intent intent) {
        server.Server.start();
        intent.setClassName("com.mellezo", cls.getName());
        T activity = Robolectric.buildActivity(cls, intent).setup().recreate().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Runs the main Looper until the condition holds (HTTP answers arrive on it from background threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits until no HTTP request of the xUtils stand-in runs and the main Looper has handled its
     * answers, so that none reaches the next test's setup after this test's screens are gone.
     */
    public static void waitForAnswers() throws ReflectiveOperationException {
        java.lang.reflect.Field field = com.lidroid.xutils.HttpUtils.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        final java.util.concurrent.ThreadPoolExecutor http = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
        waitFor(() -> http.getActiveCount() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /** Waits for the next screen that the activity starts and returns its Intent. */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Builds the Activity that the Intent names; the manifest must declare it, as a device requires. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        if (org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
            throw new AssertionError("not in the manifest: " + intent.getComponent().getClassName());
        }
        return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Logs in through the Login screen and returns the Intent of MainActivity that it starts. */
    public static Intent login(String loginid, String password) {
        fresh();
        Login login = open(Login.class);
        text(login, R.id.et_username, loginid);
        text(login, R.id.et_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return nextStarted(login);
    }

    /** Makes the project group the current project (status 1, joined), as the project list leaves it. */
    public static void currentProject(String groupId, String name, int role, int admin) {
        ProjectGroupResut.MsgBean.PgsBean project = new ProjectGroupResut.MsgBean.PgsBean();
        project.project_group_id = groupId;
        project.name = name;
        project.user_type_id = role;
        project.admin = admin;
        project.status = 1;
        Util.saveProjectInfo(org.robolectric.RuntimeEnvironment.getApplication(), project);
    }

    /** An Intent with the String extras of the key, value pairs. */
    public static Intent extras(String... pairs) {
        Intent intent = new Intent();
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    public static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void handBack(Activity caller, Intent started, Activity finished) {
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    public static void waitFinished(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast reads text. */
    public static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(toast());
            }
        });
    }

    /**
     * Starts the server; resets static state that outlives a test, as in a newly started app: the
     * xUtils GET cache, and ButterKnife's click debouncing, which an earlier test's dropped
     * main-Looper task would leave off.
     */
    public static void fresh() {
        server.Server.start();
        clearHttpCache();
        try {
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
            // a new process has no local broadcast receivers of an earlier test's activities
            java.lang.reflect.Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DHYTHXSDKHelper.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        // targetSdkVersion 22: the manifest's permissions are granted when the app is installed
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** Forgets the GET answers that the xUtils stand-in keeps for 60 s by URL (a new app process starts without them). */
    public static void clearHttpCache() {
        try {
            java.lang.reflect.Field cache = com.lidroid.xutils.HttpUtils.class.getDeclaredField("CACHE");
            cache.setAccessible(true);
            synchronized (cache.get(null)) {
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The code that the SMSSDK stand-in last "sent" to phone (it logs the code instead of sending an SMS); the screen hears of the sending first. */
    public static String smsCode(String phone) {
        ShadowLooper.idleMainLooper();
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.startsWith("verification code for ") && item.msg.contains(" " + phone + ": ")) {
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }
}
