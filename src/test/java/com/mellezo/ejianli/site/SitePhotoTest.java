/*
 * Drives the photo screen of an inspection form item under Robolectric, with results read back
 * from the in-process server.Store after submission. The first test walks the whole path: it marks
 * an item not standard, opens the photo screen from it, adds a camera photo with a description,
 * hands the finished screen's result back to the form, submits, and then looks up the item and its
 * photo row in the store. The other two tests open the photo screen directly with intent extras:
 * one checks its refusals and one deletes a stored photo. Each test starts with
 * Site.enter(Site.DEPUTY).
 */
package com.mellezo.ejianli.site;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.siteManagement.AddTemplateActivity;
import com.mellezo.ejianli.ui.siteManagement.TempleteAddPicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.Store.text;

@RunWith(RobolectricTestRunner.class)
public class SitePhotoTest {

    /** A failed item gets a photo from the camera with a description; the submitted form stores both. */
    @Test
    public void attachesPhotoWithDescriptionToFailedItem() throws Exception {
        Site.enter(Site.DEPUTY);
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, new Intent().putExtra("scene_template_id", "501")
                .putExtra("project_id", "502").putExtra("project_name", "B1号楼").putExtra("template_name", "主体结构巡查表")
                .putExtra("scene_task_id", "502"));
        Site.fillBasics(form, "B1-8层");
        View steel = Site.item(form, 1, 0);
        // Marks the item not standard first, so the photo screen is opened for a failed item.
        steel.findViewById(R.id.tv_no_standard).performClick();
        steel.findViewById(R.id.iv_add_pic).performClick();
        Intent toPhotos = AppTest.nextStarted(form);
        // Runs the activity the form actually started, so the photo screen gets the form's own
        // extras.
        TempleteAddPicActivity photos = (TempleteAddPicActivity) AppTest.follow(toPhotos);
        // Row 0 of the returned list is the new camera photo, and its et_content field holds that
        // photo's description.
        ListView list = Site.camera(photos);
        ((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.et_content)).setText("钢筋间距偏大20mm");
        photos.findViewById(R.id.tv_submit).performClick();
        assertTrue(photos.isFinishing());
        // Delivers the photo screen's result to the form, which carries the photo into the form
        // before it is submitted.
        AppTest.handBack(form, toPhotos, photos);
        form.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("成功");

        // Item 1.2.1 is the one shown at group 1, child 0 on the form.
        JsonObject item = Site.serverItem(Site.serverList(502, "B1-8层"), "1.2.1");
        // Checked "2" is the same value the next test passes to the photo screen for a fail.
        assertEquals("2", text(item, "checked"));
        assertEquals("3", text(item, "degree"));
        // The photo row is joined to its item through scene_task_info_id.
        JsonObject photo = photoOf(text(item, "scene_task_info_id"));
        assertEquals("钢筋间距偏大20mm", text(photo, "content"));
        // The stored name is only checked as digits followed by .jpg, for example 1700000000.jpg,
        // so its exact value is not pinned.
        assertTrue(text(photo, "name").matches("\\d+\\.jpg"));
    }

    /** Without a photo, or with a fail's photo lacking its description, the photos are not returned. */
    @Test
    public void photosNeedOneAndAFailsDescription() throws Exception {
        Site.enter(Site.DEPUTY);
        // The screen is opened with checked "2" and no scene_task_info_id, and it starts with no
        // photos.
        TempleteAddPicActivity photos = AppTest.open(TempleteAddPicActivity.class, new Intent().putExtra("checked", "2")
                .putExtra("groupPosition", 1).putExtra("childPosition", 0));
        photos.findViewById(R.id.tv_submit).performClick();
        assertEquals("必须选择上传照片", AppTest.toast());

        // Writes a real 8 by 8 JPEG into the cache dir, so the gallery result points at a file
        // that can be decoded.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        photos.findViewById(R.id.iv_add_pic).performClick();
        // The negative button of the source dialog leads to the gallery, as the ACTION_PICK check
        // below confirms.
        Site.answer(DialogInterface.BUTTON_NEGATIVE);
        Intent gallery = AppTest.nextStarted(photos);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, ((ListView) photos.findViewById(R.id.lv_add_pic)).getAdapter().getCount());
        photos.findViewById(R.id.tv_submit).performClick();
        assertEquals("描述不能为空", AppTest.toast());
        // A refused submit leaves the screen open.
        assertTrue(!photos.isFinishing());
    }

    /** A stored photo of a form not yet submitted is shown, removed on the server and replaced by a new one. */
    @Test
    public void removesStoredPhoto() throws Exception {
        Site.enter(Site.DEPUTY);
        // Scene_task_info_id 516 makes the screen load that item's stored photos, including the
        // row found below.
        TempleteAddPicActivity photos = AppTest.open(TempleteAddPicActivity.class, new Intent().putExtra("checked", "1")
                .putExtra("scene_task_info_id", "516").putExtra("groupPosition", 1).putExtra("childPosition", 1));
        final ListView list = (ListView) photos.findViewById(R.id.lv_add_pic);
        View stored = Site.rowView(list, "模板支撑牢固");
        stored.findViewById(R.id.iv_delete_pic).performClick();
        assertEquals("是否删除", Site.answer(Site.YES));
        // A new camera photo replaces the removed one, so the submit is not refused for having no
        // photo.
        Site.camera(photos);
        photos.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("删除成功");
        assertTrue(photos.isFinishing());
        // Once the delete toast shows, stored photo row 502 is gone from the server.
        assertNull(server.Store.find("scene_task_info_mimes", "scene_task_info_mime_id", 502));
    }

    /**
     * Scans the photo rows in store order and returns the first whose scene_task_info_id equals
     * infoId, or null when none matches.
     */
    private static JsonObject photoOf(String infoId) {
        for (JsonElement item : server.Store.list("scene_task_info_mimes")) {
            if (infoId.equals(text(item.getAsJsonObject(), "scene_task_info_id"))) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }
}
