package com.mellezo.ejianli.site;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.datapicker.MonthDateView;
import com.mellezo.ejianli.ui.siteManagement.AddTemplateActivity;
import com.mellezo.ejianli.ui.siteManagement.SiteManagementMainActivity;
import com.mellezo.ejianli.ui.siteManagement.TempleteAddPicActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the site tests share: entering a project as a user, the phone's location switch, list rows and forms,
 * and a form with failed items submitted through the app for the other areas' tests.
 */
public class Site {

    /** Seeded 孙总监 (102), whose only project group 501 has one unit project with a form in its open task 501. */
    static final String CHIEF = "13800000501";
    /** Seeded 周总代 (103), whose only project group 502 has B1号楼 and B2号楼; its open task 502 has a form for B1号楼 only. */
    static final String DEPUTY = "13800000502";
    /** Seeded 李总代 (103) of project group 1 (示例花园一期), who looks after 2号楼 and 3号楼. */
    static final String LI = "13800000002";
    /** The right button of the app's dialogs (去开启, 拍照, 是). */
    static final int YES = DialogInterface.BUTTON_POSITIVE;

    /** Logs in and makes the user's project group the current project, as the project list leaves it. */
    static void enter(String loginid) {
        AppTest.login(loginid, "123456");
        AppTest.currentProject(CHIEF.equals(loginid) ? "501" : DEPUTY.equals(loginid) ? "502" : "1",
                CHIEF.equals(loginid) ? "示例现场巡查一期" : DEPUTY.equals(loginid) ? "示例现场巡查二期" : "示例花园一期监理项目",
                DEPUTY.equals(loginid) || LI.equals(loginid) ? 103 : 102, 0);
    }

    /** Switches the phone's location (GPS and network) on or off. */
    static void location(boolean on) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Waits until the list has a row showing text and returns its adapter position. */
    public static int row(final ListView list, final String text) {
        final int[] found = {-1};
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                found[0] = position(list, text);
                return found[0] >= 0;
            }
        });
        return found[0];
    }

    /** The adapter position of the first row showing text now, or -1. */
    public static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && shows(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** The row showing text, as the list's adapter draws it. */
    public static View rowView(ListView list, String text) {
        int position = row(list, text);
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the list row showing text as a user would. */
    public static void tap(ListView list, String text) {
        int position = row(list, text);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the view shows text. */
    static void waitText(final View view, final String text) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(view, text);
            }
        });
    }

    /** The message of the dialog on screen; button (DialogInterface.BUTTON_POSITIVE etc.) is then tapped. */
    static String answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** Waits until the form (elv_note) has its groups, then returns the row of item child of group. */
    static View item(final Activity form, int group, int child) {
        final ExpandableListView list = (ExpandableListView) form.findViewById(R.id.elv_note);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getChildView(group, child, false, null, list);
    }

    /**
     * Fills the basic items of form 主体结构巡查表 (the weather comes filled): the time picked as now, the
     * first constructor offered and the address.
     */
    static void fillBasics(Activity form, String address) throws InterruptedException {
        item(form, 0, 1).findViewById(R.id.iv_templete_time).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        // the pick item ignores a tap within a second of the last one (PreventDoubleClickUtil)
        Thread.sleep(1100);
        item(form, 0, 2).findViewById(R.id.ll_type_five).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && shadowOf(dialog).getView() instanceof ListView;
            }
        });
        ListView names = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        ((EditText) item(form, 0, 3).findViewById(R.id.et_address)).setText(address);
    }

    /**
     * As 孙总监 (group 501 current afterwards): submits a form of 主体结构巡查表 for A1号楼 at address whose
     * 1.2.1 钢筋间距 and 1.2.2 模板垂直度 fail, with photos described address+"钢筋间距偏大" and
     * address+"模板垂直度超差", as a new task, then submits that task for review; returns the task's name.
     * The test must not have logged in before (Login would sign that account in again).
     */
    public static String failedForm(String address) throws Exception {
        enter(CHIEF);
        location(true);
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, AppTest.extras("scene_template_id", "501",
                "project_id", "501", "project_name", "A1号楼", "template_name", "主体结构巡查表"));
        fillBasics(form, address);
        String[] problems = {"钢筋间距偏大", "模板垂直度超差"};
        for (int child = 0; child < 2; child++) {
            View item = item(form, 1, child);
            item.findViewById(R.id.tv_no_standard).performClick();
            item.findViewById(R.id.iv_add_pic).performClick();
            Intent toPhotos = AppTest.nextStarted(form);
            TempleteAddPicActivity photos = (TempleteAddPicActivity) AppTest.follow(toPhotos);
            ListView list = camera(photos);
            ((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.et_content)).setText(address + problems[child]);
            photos.findViewById(R.id.tv_submit).performClick();
            AppTest.handBack(form, toPhotos, photos);
        }
        form.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("成功");
        String taskId = shadowOf(form).getResultIntent().getStringExtra("scene_task_id");
        SiteManagementMainActivity site = AppTest.open(SiteManagementMainActivity.class, AppTest.extras("scene_task_id", taskId, "status", "2"));
        row((ListView) site.findViewById(R.id.slv_today_tasks), "A1号楼+" + address);
        final TextView submit = (TextView) site.findViewById(R.id.tv_submit);
        submit.performClick();
        waitText(submit, "待审核");
        synchronized (Store.class) {
            return Store.text(Store.find("scene_tasks", "scene_task_id", taskId), "task_name");
        }
    }

    /** Takes a photo through the screen's camera choice (the phone has its SD card); returns the photo list once it shows it. */
    static ListView camera(TempleteAddPicActivity photos) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final ListView list = (ListView) photos.findViewById(R.id.lv_add_pic);
        final int before = list.getAdapter().getCount();
        photos.findViewById(R.id.iv_add_pic).performClick();
        assertEquals("选择图片方式", answer(YES));
        Intent camera = AppTest.nextStarted(photos);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == before + 1;
            }
        });
        return list;
    }

    /** The stored item of the server's form list whose sequence is given. */
    static JsonObject serverItem(JsonObject list, String sequence) {
        for (JsonElement group : list.getAsJsonArray("tamplateDesc")) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("second_level")) {
                if (sequence.equals(Store.text(item.getAsJsonObject(), "sequence"))) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The server's form list of task taskId whose address is address, or null. */
    static JsonObject serverList(int taskId, String address) {
        for (JsonElement item : Store.list("scene_task_lists")) {
            JsonObject list = item.getAsJsonObject();
            if (String.valueOf(taskId).equals(Store.text(list, "scene_task_id")) && address.equals(Store.text(list, "result"))) {
                return list;
            }
        }
        return null;
    }

    /** Taps the right button of the base title bar, shown as an icon or a text. */
    static void tapRight(Activity activity) {
        View icon = activity.findViewById(R.id.frame_right1_icon);
        (icon.getVisibility() == View.VISIBLE ? icon : activity.findViewById(R.id.frame_right1_text)).performClick();
    }

    /** Moves the calendar (ClanderViewActivity) to year/month with its arrows, waits for its marked days and taps day. */
    static void openDay(Activity calendar, int year, int month, int day) throws Exception {
        TextView title = (TextView) calendar.findViewById(R.id.date_text);
        for (int i = 0; i < 600 && !title.getText().toString().equals(year + "年" + month + "月"); i++) {
            String[] shown = title.getText().toString().split("[年月]");
            boolean later = Integer.parseInt(shown[0]) * 12 + Integer.parseInt(shown[1]) > year * 12 + month;
            calendar.findViewById(later ? R.id.rl_left : R.id.rl_right).performClick();
        }
        final MonthDateView days = (MonthDateView) calendar.findViewById(R.id.monthDateView);
        final Field marks = MonthDateView.class.getDeclaredField("daysHasThingList");
        marks.setAccessible(true);
        final int wanted = day;
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((java.util.List<?>) marks.get(days)).contains(wanted);
            }
        });
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1;
        float x = (index % 7 + 0.5f) * days.getWidth() / 7f;
        float y = (index / 7 + 0.5f) * days.getHeight() / 6f;
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Waits until one of the activity's fragments has a list (listId) showing text, and returns that list. */
    static ListView fragmentList(final FragmentActivity activity, final int listId, final String text) {
        final ListView[] found = new ListView[1];
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                    View list = fragment.getView() == null ? null : fragment.getView().findViewById(listId);
                    if (list instanceof ListView && position((ListView) list, text) >= 0) {
                        found[0] = (ListView) list;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }
}
