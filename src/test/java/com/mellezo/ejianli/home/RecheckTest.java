package com.mellezo.ejianli.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.fragment.daiban.RecheckTaskDetailActivity;
import com.mellezo.ejianli.fragment.daiban.RecheckTaskFragment;
import com.mellezo.ejianli.fragment.daiban.SceneManageFragment;
import com.mellezo.ejianli.site.Site;
import com.mellezo.ejianli.ui.yanshou.YanShouAddProActivity;
import com.mellezo.ejianli.ui.yanshou.YanshouProjectListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Recheck tasks from an approved order, completed with photos; a finished task is read-only. */
@RunWith(RobolectricTestRunner.class)
public class RecheckTest {

    /** Opens the current user's pending recheck task of the row from the to-do list, as a newly opened app lists them. */
    static RecheckTaskDetailActivity openTask(String row) throws Exception {
        AppTest.clearHttpCache();
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        ListView list = (ListView) Home.fragment(todo, RecheckTaskFragment.class).getView().findViewById(R.id.xlv_base);
        Home.tapRow(list, row);
        final RecheckTaskDetailActivity task = (RecheckTaskDetailActivity) AppTest.follow(AppTest.nextStarted(todo));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) task.findViewById(R.id.ll_problem)).getChildCount() > 0;
            }
        });
        return task;
    }

    /**
     * Approving an order whose form failed 钢筋间距 and 模板垂直度 makes two recheck
     * tasks and holds up A1号楼's acceptance; finishing both with a photo from the album lets it go on.
     */
    @Test
    public void finishRecheckWithPhoto() throws Exception {
        String name = Site.failedForm("A1-复检");
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        Home.tapRow((ListView) Home.fragment(todo, SceneManageFragment.class).getView().findViewById(R.id.xlv_base), name);
        final Activity order = AppTest.follow(AppTest.nextStarted(todo));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) order.findViewById(R.id.lv)).getCount() > 0;
            }
        });
        order.findViewById(R.id.tv_pass).performClick();
        AppTest.waitFinished(order);
        acceptance();
        AppTest.waitForToast("请先关闭该单位工程的所有不符合项");

        for (int i = 0; i < 2; i++) {
            RecheckTaskDetailActivity task = openTask("A1号楼+A1-复检");
            assertEquals("孙总监", AppTest.textOf(task.findViewById(R.id.ll_all), R.id.tv_check_name));
            assertEquals("不合格", AppTest.textOf(task.findViewById(R.id.ll_all), R.id.tv_check_out));
            assertEquals(Intent.ACTION_PICK, pickFromAlbum(task, "recheck.jpg").getAction());
            assertEquals(1, ((LinearLayout) task.findViewById(R.id.ll_recheck_photo)).getChildCount());
            task.findViewById(R.id.tv_recheck_finish).performClick();
            AppTest.waitFinished(task);
            assertEquals("成功", AppTest.toast());
        }
        assertEquals(YanShouAddProActivity.class.getName(), AppTest.nextStarted(acceptance()).getComponent().getClassName());
    }

    /** Finishing needs a photo: without one the app says so and sends nothing. */
    @Test
    public void finishWithoutPhotoIsRefused() throws Exception {
        Home.login(AppTest.DIRECTOR, "1", "示例花园一期监理项目", 102);
        RecheckTaskDetailActivity task = openTask("5号楼+2层模板");
        task.findViewById(R.id.tv_recheck_finish).performClick();
        assertEquals("请添加图片！", AppTest.toast());
        assertEquals("1", Store.text(Store.find("scene_recheck_tasks", "scene_recheck_task_id", 2), "status"));
    }

    /** The same photo picked twice and one copy deleted: the other copy is still sent. */
    @Test
    public void deleteOneOfTwoSamePhotos() throws Exception {
        Home.login(AppTest.DIRECTOR, "1", "示例花园一期监理项目", 102);
        RecheckTaskDetailActivity task = openTask("3号楼+3层东侧梁板");
        for (String name : new String[]{"a.jpg", "b.jpg", "a.jpg"}) {
            pickFromAlbum(task, name);
        }
        final LinearLayout photos = (LinearLayout) task.findViewById(R.id.ll_recheck_photo);
        photos.getChildAt(0).findViewById(R.id.image_view).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photos.getChildCount() == 2;
            }
        });
        task.findViewById(R.id.tv_recheck_finish).performClick();
        AppTest.waitFinished(task);
        assertEquals(2, Store.find("scene_recheck_tasks", "scene_recheck_task_id", 1).getAsJsonArray("recheckMimes").size());
    }

    /** A finished task shows its result, recheck time and photos, with nothing to send. */
    @Test
    public void finishedTaskIsReadOnly() throws Exception {
        Home.login(AppTest.DIRECTOR, "1", "示例花园一期监理项目", 102);
        Intent intent = new Intent().putExtra("scene_recheck_task_id", "3").putExtra("status", "2");
        final RecheckTaskDetailActivity task = AppTest.open(RecheckTaskDetailActivity.class, intent);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((LinearLayout) task.findViewById(R.id.ll_recheck_photo)).getChildCount() == 1;
            }
        });
        assertEquals("合格", AppTest.textOf(task.findViewById(R.id.ll_all), R.id.tv_check_out));
        assertEquals(View.GONE, task.findViewById(R.id.tv_recheck_finish).getVisibility());
        assertEquals(17, AppTest.textOf(task.findViewById(R.id.ll_all), R.id.tv_recheck_time).length());
    }

    /** Taps A1号楼 in the acceptance list (验收), which checks that it may be accepted, with no answers kept from before. */
    private static YanshouProjectListActivity acceptance() {
        AppTest.clearHttpCache();
        YanshouProjectListActivity list = AppTest.open(YanshouProjectListActivity.class);
        Home.tapRow((ListView) list.findViewById(R.id.xlv_base), "A1号楼");
        return list;
    }

    /** Adds a photo through the title's 相册: the album hands back a picture file of that name. Gives the album's Intent. */
    private static Intent pickFromAlbum(RecheckTaskDetailActivity task, String name) throws Exception {
        task.findViewById(R.id.frame_right1_text).performClick();
        Home.tapText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "相册");
        Intent pick = AppTest.nextStarted(task);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(task).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return pick;
    }
}
