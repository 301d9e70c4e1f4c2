/*
 * Robolectric tests of the company screens. During registration, pick() fills three cascading
 * company fields, and a user type must be chosen before Next passes the choices on. Another screen
 * shows a company's profile, its projects and its people. pick() types into a field, polls the
 * latest popup window until its ListView offers the wanted name in tv_msg, taps it and checks the
 * field. Next's intent carries the user type and the chosen project company as string extras.
 */
package com.mellezo.ejianli.project;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.base.details.CompanyDeatils;
import com.mellezo.ejianli.ui.ProjectCompanyInfo;
import com.mellezo.ejianli.ui.UserRegisteredActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A user's company during registration, and a company's details. */
@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

    /** Group, then its city company, then its project company, and a user type; Next passes them on. */
    @Test
    public void fillInCompanyAndUserType() {
        // Starts from AppTest.fresh() instead of a login.
        AppTest.fresh();
        ProjectCompanyInfo info = AppTest.open(ProjectCompanyInfo.class);
        // The three fields are filled in order, group, then city, then project, each by a typed
        // prefix and the full name picked from the drop-down.
        pick(info, R.id.et_group_company, "华东", "华东地产集团");
        pick(info, R.id.et_city_company, "上", "华东地产上海公司");
        pick(info, R.id.et_project_company, "浦", "华东地产浦东项目公司");
        // Tapping the user type's label shows its check icon.
        info.findViewById(R.id.tv_zjl_project).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_zjl_project).getVisibility());
        info.findViewById(R.id.btn_next).performClick();
        Intent next = AppTest.nextStarted(info);
        // Next starts UserRegisteredActivity with string extras user_type_id "801" and unit_id
        // "103".
        assertEquals(UserRegisteredActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("801", next.getStringExtra("user_type_id"));
        assertEquals("103", next.getStringExtra("unit_id"));
    }

    /** Next before a user type is chosen. */
    @Test
    public void nextNeedsAUserType() {
        AppTest.fresh();
        ProjectCompanyInfo info = AppTest.open(ProjectCompanyInfo.class);
        // With no user type chosen, Next only shows a toast.
        info.findViewById(R.id.btn_next).performClick();
        assertEquals("请先选择用户类型", AppTest.toast());
    }

    /** Types into the field, waits for its drop-down to offer name and taps it. */
    public static void pick(ProjectCompanyInfo info, int field, String typed, final String name) {
        AppTest.text(info, field, typed);
        // One-element arrays let the anonymous Callable pass the list and position back out. The
        // position stays -1 until a match is found.
        final ListView[] list = new ListView[1];
        final int[] row = {-1};
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest popup is read anew on each poll, since the drop-down may not be shown
                // yet after typing.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                if (popup != null && popup.isShowing() && popup.getContentView() instanceof ListView) {
                    list[0] = (ListView) popup.getContentView();
                    // A null adapter ends the loop at once, and the poll returns false and tries
                    // again.
                    for (int i = 0; list[0].getAdapter() != null && i < list[0].getAdapter().getCount(); i++) {
                        if (name.equals(AppTest.textOf(Steps.row(list[0], i), R.id.tv_msg))) {
                            row[0] = i;
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // The click goes to the row's tv_msg view rather than the list item.
        Steps.row(list[0], row[0]).findViewById(R.id.tv_msg).performClick();
        // The field now holds the full picked name, not the typed prefix.
        assertEquals(name, AppTest.textOf(info.getWindow().getDecorView(), field));
    }

    /** A project company's profile (its group and city company), the projects its people work on, and its people. */
    @Test
    public void lookAtACompany() {
        Steps.login(Steps.APPLICANT, null);
        // Opens the details of unit "103" through the unitId extra.
        CompanyDeatils company = AppTest.open(CompanyDeatils.class, new Intent().putExtra("unitId", "103"));
        ViewPager pager = (ViewPager) company.findViewById(R.id.vPager);
        android.support.v4.app.FragmentPagerAdapter pages = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        // Page 0 is the profile. Its description text marks that the load finished before the
        // other fields are compared.
        final View profile = pages.getItem(0).getView();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "浦东河畔住宅项目的建设单位".equals(AppTest.textOf(profile, R.id.tv_unit_desc));
            }
        });
        assertEquals("华东地产集团", AppTest.textOf(profile, R.id.tv_group_unit));
        assertEquals("华东地产上海公司", AppTest.textOf(profile, R.id.tv_city_unit));
        assertEquals("华东地产浦东项目公司", AppTest.textOf(profile, R.id.tv_project_unit));
        assertEquals("http://pd.huadong.example", AppTest.textOf(profile, R.id.tv_website));
        // Pages 1 and 2 list the company's projects and its people; each list is polled until the
        // expected row shows.
        ListView projects = (ListView) pages.getItem(1).getView().findViewById(R.id.comdetails_frag_listView1);
        Steps.waitRow(projects, R.id.tv_project_name, "示例河畔监理项目");
        ListView people = (ListView) pages.getItem(2).getView().findViewById(R.id.lv_company_people);
        int row = Steps.waitRow(people, R.id.tv_project_name, "魏建设");
        assertEquals("职务:建设单位代表", AppTest.textOf(Steps.row(people, row), R.id.tv_project_area));
    }
}
