/*
 * Robolectric tests for the people and unit screens: friend search, a person's project history and
 * appraisals, unit details and picture replacement, project parties, a full-size picture, and
 * rating project personnel. As in the group tests, each test signs in through Contacts, opens or
 * follows activities through AppTest, polls with AppTest.waitFor, and compares row texts and Store
 * records. rows joins the texts of a list's data rows so that tests can search them with contains
 * and indexOf, and waitList waits for an adapter. openUnit and takePhotoFor are used in sequence.
 * The first opens a unit screen in its clickable mode and waits for its data. The second answers
 * that screen's camera request with a bitmap.
 */
package com.mellezo.ejianli.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.addresslist.CompanyUserDetail;
import com.mellezo.ejianli.addresslist.HistoryEvaluate;
import com.mellezo.ejianli.addresslist.InterestedParty;
import com.mellezo.ejianli.addresslist.OtherHistoryProject;
import com.mellezo.ejianli.addresslist.PersonDetail;
import com.mellezo.ejianli.addresslist.PersonDetailByPhone;
import com.mellezo.ejianli.addresslist.SearchFriends;
import com.mellezo.ejianli.base.details.CompanyDeatils;
import com.mellezo.ejianli.ui.EvaluationActivity;
import com.mellezo.ejianli.ui.InProjectBIGPicture;
import com.mellezo.ejianli.ui.ProjectRelatedPersonnel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search, a person's projects and appraisals, units and their photos, project ratings. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    @After
    public void closeMain() throws Exception {
        // Runs after each test, including tests that only call Contacts.login.
        Contacts.close();
    }

    /** The search row filters my friends by name; a match opens the person. */
    @Test
    public void searchFriends() throws Exception {
        Activity main = Contacts.main(AppTest.DIRECTOR, "1");
        main.findViewById(R.id.rl_addresslist).performClick();
        // The address list must show its five rows before the search row is clicked.
        Contacts.waitRows((ListView) main.findViewById(R.id.lv_addresslist), 5);
        main.findViewById(R.id.ll_search).performClick();
        SearchFriends search = (SearchFriends) AppTest.follow(shadowOf(main).getNextStartedActivity());
        AppTest.text(search, R.id.et_search, "王");
        // Typing into the search field opens a popup whose content view is itself the list of
        // matches.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView matches = (ListView) popup.getContentView();
        // Only one friend matches "王".
        assertEquals(1, matches.getAdapter().getCount());
        assertEquals("王监理|", Contacts.texts(Contacts.row(matches, 0)));
        matches.performItemClick(null, 0, 0);
        // The match hands over otherUserId "3", and the search screen closes itself.
        assertEquals("3", shadowOf(search).getNextStartedActivity().getStringExtra("otherUserId"));
        assertTrue(search.isFinishing());
    }

    /** The projects a person is in, then those finished. */
    @Test
    public void otherProjects() throws Exception {
        Contacts.login("13800000003");
        PersonDetail card = FriendsTest.personDetail("1");
        card.findViewById(R.id.rl_history_project).performClick();
        final OtherHistoryProject projects = (OtherHistoryProject) AppTest.follow(shadowOf(card).getNextStartedActivity());
        final ListView list = (ListView) projects.findViewById(R.id.lv_history_project);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the in-progress list, which fills in later. Each row holds project and
                // company, each followed by the separator.
                return rows(list).contains("示例大厦监理项目");
            }
        });
        assertTrue(rows(list).contains("示例花园一期监理项目|示例监理有限公司|"));
        // The plaza project is finished, so it is absent from the first list.
        assertFalse(rows(list).contains("示例广场监理项目"));
        assertEquals("没有更多数据了", AppTest.textOf(projects.getWindow().getDecorView(), R.id.tv_foot_loading));
        // The button switches to finished projects. The wait below also requires the 大厦 project to
        // be gone, so the list is replaced, not added to.
        projects.findViewById(R.id.btn_history_project).performClick();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).contains("示例广场监理项目") && !rows(list).contains("示例大厦监理项目");
            }
        });
    }

    /** The appraisals a person received, newest first. */
    @Test
    public void evaluationHistory() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        // Here otherUserId holds a phone number, not a numeric user id.
        PersonDetailByPhone card = AppTest.open(PersonDetailByPhone.class, new Intent().putExtra("otherUserId", "13800000003"));
        FriendsTest.waitText(card, R.id.tv_other_username_person_detail, "王监理");
        card.findViewById(R.id.rl_history_evaluate).performClick();
        HistoryEvaluate history = (HistoryEvaluate) AppTest.follow(shadowOf(card).getNextStartedActivity());
        final ListView list = (ListView) history.findViewById(R.id.lv_history_evaluate);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // A row holds the appraiser's name and title separated by two spaces, then company,
        // project and comment.
        assertTrue(rows(list).contains("李总代  总监代表|示例监理有限公司|示例花园一期监理项目|验收资料规范|"));
        // rows keeps the adapter order, so the lower index of 验收资料规范 shows it is listed above
        // 旁站记录完整.
        assertTrue(rows(list).indexOf("验收资料规范") < rows(list).indexOf("旁站记录完整"));
    }

    /** A company user's card opens the unit with its contacts; identity papers stay hidden. */
    @Test
    public void viewCompany() throws Exception {
        Contacts.login(AppTest.DIRECTOR);
        final PersonDetailByPhone card = AppTest.open(PersonDetailByPhone.class, new Intent().putExtra("otherUserId", "13800000004"));
        FriendsTest.waitText(card, R.id.tv_other_username_person_detail, "赵领导");
        card.findViewById(R.id.rl_personal_msg).performClick();
        Intent intent = shadowOf(card).getNextStartedActivity();
        // The unit screen is reached with unit_id "1", the company user's unit.
        assertEquals("1", intent.getStringExtra("unit_id"));
        CompanyUserDetail unit = (CompanyUserDetail) AppTest.follow(intent);
        FriendsTest.waitText(unit, R.id.tv_conpany_name, "示例监理有限公司");
        assertEquals("赵领导", AppTest.textOf(unit.getWindow().getDecorView(), R.id.tv_person_name));
        assertEquals("13800000004", AppTest.textOf(unit.getWindow().getDecorView(), R.id.tv_phone_number));
        assertEquals("91310000000000001A", AppTest.textOf(unit.getWindow().getDecorView(), R.id.tv_organization_code));
        assertEquals("021-60000001", AppTest.textOf(unit.getWindow().getDecorView(), R.id.tv_unit_telphone));
        // The identity-document section is GONE, not merely INVISIBLE.
        assertEquals(View.GONE, unit.findViewById(R.id.rl_identity_document).getVisibility());
    }

    /** The unit's administrator replaces the unit's picture with a photo. */
    @Test
    public void replaceCompanyImage() {
        // Account 13800000005 is unit 5's administrator; the non-admin case follows in the next
        // test.
        Contacts.login("13800000005");
        takePhotoFor(openUnit("5"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "修改成功".equals(AppTest.toast());
            }
        });
        String img = Store.find("units", "unit_id", "5").get("img").getAsString();
        // The stored picture becomes an uploaded file URL: any host, the /rqjlzs/upload/ path, and
        // a numeric .jpg name.
        assertTrue(img, img.matches("http://.*/rqjlzs/upload/\\d+\\.jpg"));
    }

    /** Others may not change a unit's pictures. */
    @Test
    public void replaceCompanyImageNotAdmin() {
        Contacts.login(AppTest.DIRECTOR);
        takePhotoFor(openUnit("1"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "修改失败".equals(AppTest.toast());
            }
        });
    }

    /** The units of a project's members. */
    @Test
    public void projectParties() {
        Contacts.login(AppTest.DIRECTOR);
        InterestedParty parties = AppTest.open(InterestedParty.class, new Intent().putExtra("projectid", "1"));
        final ListView list = (ListView) parties.findViewById(R.id.lv_interested_party);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertTrue(rows(list).contains("监理公司|示例监理有限公司|"));
        assertTrue(rows(list).contains("示例地产项目公司|"));
        // 示例置业集团 must not be listed for project 1.
        assertFalse(rows(list).contains("示例置业集团"));
    }

    /** A certificate photo full-size; the close text ends the screen. */
    @Test
    public void bigPicture() throws Exception {
        // Writes a real 300×200 PNG into the cache directory, so the screen has a file to decode
        // from the path it is given.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "certificate.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        final InProjectBIGPicture picture = AppTest.open(InProjectBIGPicture.class, new Intent().putExtra("imageUrl", photo.getPath()));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView image = (ImageView) picture.findViewById(R.id.inproject_big_photo);
                // A width of 300 can only come from the written file, so the wait proves the file
                // was decoded and shown.
                return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 300;
            }
        });
        picture.findViewById(R.id.picture_finish).performClick();
        assertTrue(picture.isFinishing());
    }

    /** Stars are chosen per person; the comment button opens the comment screen for that row. */
    @Test
    public void rateProjectPeople() throws Exception {
        Contacts.main(AppTest.DIRECTOR, "1");
        ProjectRelatedPersonnel people = AppTest.open(ProjectRelatedPersonnel.class);
        ListView list = (ListView) people.findViewById(R.id.project_related_listView1);
        waitList(list);
        // Takes the first row unless it begins with 张总监, and row 1 in that case; for example, rows
        // beginning "张总监|" then "王监理|" give row 1.
        int row = rows(list).startsWith("张总监") ? 1 : 0;
        View person = Contacts.row(list, row);
        assertEquals(View.VISIBLE, person.findViewById(R.id.relate_start_layout).getVisibility());
        // Clicking the third star turns it to employee_start2 while the fourth stays
        // employee_start1, so the stars light up only to the one clicked.
        person.findViewById(R.id.project_relate_img3).performClick();
        assertEquals(R.drawable.employee_start2, shadowOf(person.findViewById(R.id.project_relate_img3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.employee_start1, shadowOf(person.findViewById(R.id.project_relate_img4).getBackground()).getCreatedFromResId());
        person.findViewById(R.id.project_relate_img6).performClick();
        Intent comment = shadowOf(people).getNextStartedActivity();
        assertEquals(EvaluationActivity.class.getName(), comment.getComponent().getClassName());
        // The comment screen receives the list position of the row, so it knows whom the comment
        // is for.
        assertEquals(row, comment.getIntExtra("position", -1));
    }

    /** A company account may not comment. */
    @Test
    public void rateProjectPeopleAsCompany() throws Exception {
        Contacts.main("13800000004", "4");
        ProjectRelatedPersonnel people = AppTest.open(ProjectRelatedPersonnel.class);
        ListView list = (ListView) people.findViewById(R.id.project_related_listView1);
        waitList(list);
        // Clicking the comment button is refused for the company account with a toast, and the
        // click is allowed before any star is chosen.
        Contacts.row(list, 0).findViewById(R.id.project_relate_img6).performClick();
        assertEquals("公司用户不能评论", AppTest.toast());
    }

    /** A unit's projects and staff rows. */
    @Test
    public void companyPages() {
        Contacts.login(AppTest.DIRECTOR);
        CompanyDeatils company = AppTest.open(CompanyDeatils.class, new Intent().putExtra("unitId", "1"));
        final ListView projects = (ListView) company.findViewById(R.id.comdetails_frag_listView1);
        final ListView staff = (ListView) company.findViewById(R.id.lv_company_people);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both lists must count more than one entry before the rows are read.
                return projects.getCount() > 1 && staff.getCount() > 1;
            }
        });
        assertTrue(rows(projects).contains("示例花园一期监理项目|"));
        assertTrue(rows(staff).contains("张总监|职务:总监理工程师|"));
    }

    /** The texts of all rows (footers aside), built by the list's adapter. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // getCount includes header and footer views, so the loop starts after the headers and
        // stops before the footers. For example, 1 header, 3 rows and 1 footer give a count of 5,
        // so i runs from 1 to 3. With no adapter the result is "". Each row ends with a newline.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(Contacts.texts(Contacts.row(list, i))).append('\n');
        }
        return sb.toString();
    }

    /**
     * Waits for the adapter only; the rows may still be empty.
     */
    static void waitList(final ListView list) {
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
    }

    private static CompanyUserDetail openUnit(String unitId) {
        // The display and clickable extras open the unit screen in the mode whose picture row
        // accepts clicks.
        final CompanyUserDetail unit = AppTest.open(CompanyUserDetail.class, new Intent().putExtra("display", "1")
                .putExtra("clickable", "1").putExtra("unit_id", unitId));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A non-empty company name means the unit's data has arrived.
                return AppTest.textOf(unit.getWindow().getDecorView(), R.id.tv_conpany_name).length() > 0;
            }
        });
        return unit;
    }

    /** Head picture, "拍照", and the camera hands back its picture. */
    private static void takePhotoFor(CompanyUserDetail unit) {
        // Set before the click, so any code that checks external storage sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Drains activities already started for a result, so the one read after the click is the
        // camera's.
        while (shadowOf(unit).getNextStartedActivityForResult() != null) {
        }
        unit.findViewById(R.id.rl_headicon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is the "拍照" choice.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the dialog click, so the camera activity has been started before
        // it is read.
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(unit).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // Returns RESULT_OK with a 120×90 bitmap under "data", the extra a camera result carries
        // its picture in.
        shadowOf(unit).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
    }
}
