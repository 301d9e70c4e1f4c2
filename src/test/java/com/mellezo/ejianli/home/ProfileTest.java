/*
 * Opens another user's profile and a company's details screen directly from Intents after login,
 * then waits for the loaded text or for the error message. openUser sets the otherUserId and
 * card_id extras, and the company tests set unitId. For known ids, the tests check the bound
 * fields, the enlarged certificate photo and the employee tab. For id 999, they check the message
 * the app shows.
 */
package com.mellezo.ejianli.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.base.details.CompanyDeatils;
import com.mellezo.ejianli.base.details.mypager.OtherPersonalInfo;
import com.mellezo.ejianli.ui.InProjectBIGPicture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

/** Another user's profile card, a company's details. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static OtherPersonalInfo openUser(String userId) {
        Home.login(AppTest.DIRECTOR);
        // card_id is fixed at "0" for every user opened here.
        Intent intent = new Intent().putExtra("otherUserId", userId).putExtra("card_id", "0");
        return AppTest.open(OtherPersonalInfo.class, intent);
    }

    /** Name, company and post of the user, whose certificate photo (the served placeholder, 64 wide) opens large. */
    @Test
    public void otherUserProfile() throws Exception {
        final OtherPersonalInfo info = openUser("3");
        // The name appearing is the sign that the profile answer has been bound; the company and
        // the post are read only after it.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "王监理".equals(AppTest.textOf(info.getWindow().getDecorView(), R.id.other_personal_textView1));
            }
        });
        View root = info.getWindow().getDecorView();
        assertEquals("示例监理有限公司", AppTest.textOf(root, R.id.other_personal_textView4));
        assertEquals("监理工程师", AppTest.textOf(root, R.id.other_personal_textView5));
        info.findViewById(R.id.other_iv_diploma1).performClick();
        // follow starts the big-picture screen from the Intent that the diploma click launched.
        final InProjectBIGPicture picture = (InProjectBIGPicture) AppTest.follow(AppTest.nextStarted(info));
        // The wait holds until the ImageView has a BitmapDrawable that is 64 pixels wide, the
        // width of the placeholder the server returns.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Drawable image = ((ImageView) picture.findViewById(R.id.inproject_big_photo)).getDrawable();
                return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap().getWidth() == 64;
            }
        });
    }

    /** An unknown user gives the app's own message. */
    @Test
    public void unknownUserIsReported() {
        openUser("999");
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // AppTest.toast gives the latest toast text, which must be this message for the
                // unknown id.
                return "数据请求不成功".equals(AppTest.toast());
            }
        });
    }

    /** The company's name, type, its group's type and tabs. */
    @Test
    public void companyDetails() {
        Home.login(AppTest.DIRECTOR);
        // The company id is sent as the string extra unitId, "5" here.
        final CompanyDeatils company = AppTest.open(CompanyDeatils.class, new Intent().putExtra("unitId", "5"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例地产项目公司".equals(AppTest.textOf(company.getWindow().getDecorView(), R.id.details_text_1));
            }
        });
        View root = company.getWindow().getDecorView();
        assertEquals("开发商-项目公司", AppTest.textOf(root, R.id.details_text_5));
        assertEquals("集团公司", AppTest.textOf(root, R.id.details_text_2));
        // A click on the employee entry must move the pager to page index 2.
        company.findViewById(R.id.details_employee).performClick();
        assertEquals(2, ((android.support.v4.view.ViewPager) company.findViewById(R.id.vPager)).getCurrentItem());
    }

    /** An unknown company gives the app's own message. */
    @Test
    public void unknownCompanyIsReported() {
        Home.login(AppTest.DIRECTOR);
        AppTest.open(CompanyDeatils.class, new Intent().putExtra("unitId", "999"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // showedToast matches any toast shown so far, not only the latest one.
                return ShadowToast.showedToast("暂时没有此公司任何数据");
            }
        });
    }
}
