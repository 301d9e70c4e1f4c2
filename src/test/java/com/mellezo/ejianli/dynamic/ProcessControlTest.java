/*
 * Checks two module screens opened with a "position" extra. The process-control module shows its
 * page, starts JiaoDiActivity from it, then opens its menu and switches to the dynamics hub while
 * finishing itself. A user without the needed role is refused the to-do module with a toast. The
 * daily-management screen swaps its content fragment when a menu section is tapped.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dailymanager.EngineerMonitoringFragment;
import com.mellezo.ejianli.ui.dailymanager.ProjectWorkActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.DynamicManagementActivity;
import com.mellezo.ejianli.ui.home.GongchengguankongActivity;
import com.mellezo.ejianli.ui.jiaodi.JiaoDiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The process-control module and the daily-management section switcher. */
@RunWith(RobolectricTestRunner.class)
public class ProcessControlTest {

    private static void settle() {
        // Advances the main looper by two seconds, so delayed work posted by the menu taps has run
        // before visibility, titles or fragments are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void processControlShowsItsPageAndSwitchesModule() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        // The position is put as an int extra; a string extra would be a different value for the
        // screen to read.
        Intent intent = new Intent().putExtra("position", 4);
        GongchengguankongActivity module = AppTest.open(GongchengguankongActivity.class, intent);
        assertEquals("工程过程管控", AppTest.textOf(module.getWindow().getDecorView(), R.id.tv_title));
        // The page's views belong to the fragment in fl_content, so its button is reached through
        // the fragment rather than the activity.
        EngineerMonitoringFragment page = (EngineerMonitoringFragment) module.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        page.getView().findViewById(R.id.tv_jiaodi_engineer_monitoring).performClick();
        assertEquals(JiaoDiActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());

        module.findViewById(R.id.rl_icon).performClick();
        settle();
        assertEquals(View.VISIBLE, module.findViewById(R.id.menu_layout).getVisibility());
        // The trailing space is part of the expected label text, so the comparison is exact.
        assertEquals("管理动态 ", ((TextView) ((LinearLayout) module.findViewById(R.id.ll_item_3)).getChildAt(1)).getText().toString());
        module.findViewById(R.id.ll_item_3).performClick();
        assertEquals(DynamicManagementActivity.class.getName(), shadowOf(module).getNextStartedActivity().getComponent().getClassName());
        // Switching module both starts the hub and finishes this screen, so it does not stay under
        // the hub.
        assertTrue(module.isFinishing());
    }

    @Test
    public void toDoModuleNeedsChiefOrDeputy() throws Exception {
        // This login id selects a seeded user whose role is neither chief nor deputy.
        Dyn.enter("13800000003");
        GongchengguankongActivity module = AppTest.open(GongchengguankongActivity.class, new Intent().putExtra("position", 4));
        module.findViewById(R.id.ll_item_5).performClick();
        assertEquals("您没有权限", AppTest.toast());
        assertEquals(null, shadowOf(module).getNextStartedActivity());
    }

    @Test
    public void dailyManagementSwapsSections() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        // Position 1 opens daily management on its process-control section, as the title and
        // fragment checks below expect.
        ProjectWorkActivity work = AppTest.open(ProjectWorkActivity.class, new Intent().putExtra("position", 1));
        assertEquals("工程过程管控", AppTest.textOf(work.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(work.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof EngineerMonitoringFragment);
        work.findViewById(R.id.rl_icon).performClick();
        settle();
        LinearLayout first = (LinearLayout) work.findViewById(R.id.ll_item_1);
        assertEquals("项目现场办公", ((TextView) first.getChildAt(1)).getText().toString());
        first.performClick();
        settle();
        assertEquals("项目现场办公", AppTest.textOf(work.getWindow().getDecorView(), R.id.tv_title));
        // The director's unit is a supervision company (type 4), whose menu names section 1 "工程过程监控".
        assertEquals("工程过程监控", ((TextView) first.getChildAt(1)).getText().toString());
        // The earlier section's fragment is hidden rather than removed, so it is still found in
        // fl_content.
        assertTrue(work.getSupportFragmentManager().findFragmentById(R.id.fl_content).isHidden());
    }
}
