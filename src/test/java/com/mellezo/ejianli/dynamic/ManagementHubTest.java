/*
 * Checks the management-dynamics hub list: its seven row labels, the screen and "position" extra
 * that rows 1 to 6 start, and that row 0 only shows a toast.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.widget.ListView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.AddressMainActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.DynamicManagementActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.JianChaTongJiActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.NewDetailActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.RenYuanHuoYueActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.WorkPathActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The management-dynamics hub. */
@RunWith(RobolectricTestRunner.class)
public class ManagementHubTest {

    @Test
    public void eachRowOpensItsFunction() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        DynamicManagementActivity hub = AppTest.open(DynamicManagementActivity.class);
        ListView list = (ListView) hub.findViewById(R.id.lv_management);
        assertEquals(Arrays.asList("考勤", "轨迹", "监理人员与单位工程对应详情", "施工单位与单位工程对应详情",
                "项目通讯录", "人员活跃度", "检查项统计"), Dyn.column(list, R.id.tv_item_name));
        // screens and positions are indexed by row - 1, because row 0 starts nothing. The two
        // detail rows share NewDetailActivity and differ only by position "1" or "2"; the others
        // send no position.
        Class<?>[] screens = {WorkPathActivity.class, NewDetailActivity.class, NewDetailActivity.class,
                AddressMainActivity.class, RenYuanHuoYueActivity.class, JianChaTongJiActivity.class};
        String[] positions = {null, "1", "2", null, null, null};
        for (int row = 1; row <= 6; row++) {
            Dyn.click(list, row);
            // Reading the next started intent also removes it, so each pass of the loop sees only
            // the intent of its own row.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[row - 1].getName(), next.getComponent().getClassName());
            assertEquals(positions[row - 1], next.getStringExtra("position"));
        }
    }

    @Test
    public void attendanceRowIsNotOpenYet() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        DynamicManagementActivity hub = AppTest.open(DynamicManagementActivity.class);
        Dyn.click((ListView) hub.findViewById(R.id.lv_management), 0);
        assertEquals("暂未开通", AppTest.toast());
        // null proves the not-yet-open row started no activity besides showing its toast.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }
}
