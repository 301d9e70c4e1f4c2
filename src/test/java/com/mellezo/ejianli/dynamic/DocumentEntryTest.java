/*
 * Opens the document-management entry as the director and taps each of its three icons, checking
 * the screen each one starts and its "type" extra. It then checks that another account's entry
 * hides the site-management icon.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.view.View;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.home.ZiliaoguanliActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataProListActivity;
import com.mellezo.ejianli.ui.siteManagement.SiteManagementMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The document-management entry. */
@RunWith(RobolectricTestRunner.class)
public class DocumentEntryTest {

    @Test
    public void opensUploadImagesAndSiteManagement() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        ZiliaoguanliActivity entry = AppTest.open(ZiliaoguanliActivity.class);
        assertEquals("示例花园一期监理项目", AppTest.textOf(entry.getWindow().getDecorView(), R.id.frame_title));
        int[] views = {R.id.iv_sczl, R.id.iv_yxzl, R.id.iv_drwtj};
        Class<?>[] screens = {ImageDataProListActivity.class, ImageDataProListActivity.class, SiteManagementMainActivity.class};
        String[] types = {"1", "2", null};
        // views, screens and types are parallel arrays read at the same index. The two image-data
        // icons differ only by type "1" or "2", and site management sends no type, so
        // getStringExtra gives null.
        for (int i = 0; i < views.length; i++) {
            entry.findViewById(views[i]).performClick();
            Intent next = shadowOf(entry).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }
    }

    @Test
    public void builderRepresentativeHasNoSiteManagement() throws Exception {
        // This login id selects a seeded user whose role does not get site management.
        Dyn.enter("13800000005");
        ZiliaoguanliActivity entry = AppTest.open(ZiliaoguanliActivity.class);
        assertEquals(View.GONE, entry.findViewById(R.id.iv_drwtj).getVisibility());
    }
}
