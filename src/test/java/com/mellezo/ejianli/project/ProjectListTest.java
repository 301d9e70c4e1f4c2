/*
 * Checks the project switcher. Its pager holds the in-progress list, the finished list and a map
 * page, and picking a project writes it into SpUtils and closes the switcher with RESULT_OK. The
 * map's private marker list and loaded data are read with the reflective field helper, so renaming
 * those fields in ProjectMapFragment breaks this test.
 */
package com.mellezo.ejianli.project;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.mellezo.R;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.fragment.ProjectMapFragment;
import com.mellezo.ejianli.ui.ProjectListActivity;
import com.mellezo.ejianli.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Switching the current project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {

    /**
     * The current project is pinned first among those in progress, and shows on the map; a finished
     * one is picked from the list and becomes current.
     */
    @Test
    public void switchTheCurrentProject() {
        // Project 101 is made current before the switcher opens, so it must be pinned as row 0 of
        // the in-progress list.
        Steps.login(Steps.APPLICANT, "101");
        ProjectListActivity projects = AppTest.open(ProjectListActivity.class);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) projects.findViewById(R.id.vp)).getAdapter();
        ListView running = (ListView) pages.getItem(0).getView().findViewById(R.id.xlv);
        assertEquals(0, Steps.waitRow(running, R.id.tv_base_iv_and_tv, "示例河畔监理项目"));

        // The map page shows the project as a marker at its location, and switches back to the list.
        pages.getItem(0).getView().findViewById(R.id.iv_change_map).performClick();
        // Page 2 is the map page, which the list's map icon switches the pager to.
        final ProjectMapFragment map = (ProjectMapFragment) pages.getItem(2);
        // The marker list is read once. Later checks therefore see only changes made in place to
        // this same list object.
        final List<Marker> markers = field(map, "markers");
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return markers.size() == 1;
            }
        });
        // The single marker must sit at 31.2210, 121.5440.
        assertEquals(new LatLng(31.2210, 121.5440), markers.get(0).getPosition());
        map.getView().findViewById(R.id.iv_change_map).performClick();
        // The map's own toggle returns the pager to page 0.
        assertEquals(0, ((ViewPager) projects.findViewById(R.id.vp)).getCurrentItem());
        // Back on the map, its projects are loaded again, each with one marker.
        final Object loaded = field(map, "msgBean");
        pages.getItem(0).getView().findViewById(R.id.iv_change_map).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return field(map, "msgBean") != loaded;
            }
        });
        // After the reload there is still exactly one marker, so the first visit's marker was not
        // kept beside the new one.
        assertEquals(1, markers.size());

        // The right title button selects the finished list on page 1.
        projects.findViewById(R.id.bt_right).performClick();
        assertTrue(projects.findViewById(R.id.bt_right).isSelected());
        ListView finished = (ListView) pages.getItem(1).getView().findViewById(R.id.xlv);
        Steps.row(finished, Steps.waitRow(finished, R.id.tv_base_iv_and_tv, "示例滨江监理项目")).performClick();
        assertTrue(projects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(projects).getResultCode());
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        // The picked project's id and name become the current project in preferences.
        assertEquals("102", sp.get("project_group_id", null));
        assertEquals("示例滨江监理项目", sp.get("proname", null));
    }

    /**
     * Reads a field declared on the owner's own class; inherited fields are not found. A missing
     * field or denied access is rethrown as an AssertionError carrying the cause.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
