/*
 * Robolectric tests of project personnel rating and of a person's evaluation history. A colleague
 * gets four stars and a comment, and submitting saves an appraisal that is found in server.Store.
 * A company user is refused before anything is sent. A submit is ignored when the list failed to
 * load. The history screen has a pager of given and received evaluations, whose tab text colours
 * follow the current page.
 */
package com.mellezo.ejianli.project;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.addresslist.PersonDetail;
import com.mellezo.ejianli.ui.EvaluationActivity;
import com.mellezo.ejianli.ui.HistoricalEvaluation;
import com.mellezo.ejianli.ui.ProjectRelatedPersonnel;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Rating the people on my project, and a person's evaluation history. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    /** Four stars and a comment for a colleague; both are kept. */
    @Test
    public void rateAColleague() throws Exception {
        Steps.login(Steps.APPLICANT, "101");
        ProjectRelatedPersonnel people = AppTest.open(ProjectRelatedPersonnel.class);
        ListView list = (ListView) people.findViewById(R.id.project_related_listView1);
        // waitRow returns the colleague's position; Steps.row rebuilds that item's view whenever
        // it is needed.
        int row = Steps.waitRow(list, R.id.project_relate_text1, "陈项管");
        View colleague = Steps.row(list, row);
        assertEquals("总监理工程师", AppTest.textOf(colleague, R.id.project_relate_text2));
        // Tapping project_relate_img4 gives four stars, which is the appraise_star read back at
        // the end.
        colleague.findViewById(R.id.project_relate_img4).performClick();
        // project_relate_img6 starts the comment screen.
        colleague.findViewById(R.id.project_relate_img6).performClick();
        Intent started = AppTest.nextStarted(people);
        EvaluationActivity comment = (EvaluationActivity) AppTest.follow(started);
        AppTest.text(comment, R.id.evalution_edittext1, "会议组织有序");
        // evalution_layout2 confirms the comment. handBack then gives it to the list, whose row
        // shows it.
        comment.findViewById(R.id.evalution_layout2).performClick();
        AppTest.handBack(people, started, comment);
        assertEquals("会议组织有序", AppTest.textOf(Steps.row(list, row), R.id.project_relate_text5));

        // project_related_layout1 submits every rating at once and closes the screen after the
        // reply. The toast counts one rated person.
        people.findViewById(R.id.project_related_layout1).performClick();
        AppTest.waitFinished(people);
        assertEquals("评价完成。。共评价1人", AppTest.toast());
        JsonObject kept = null;
        // Appraisals are scanned for user 101's entry with this comment. If several match, the
        // last one is kept.
        for (JsonElement item : server.Store.list("appraisals")) {
            JsonObject a = item.getAsJsonObject();
            if (a.get("appraiser_user_id").getAsInt() == 101 && "会议组织有序".equals(a.get("appraise_content").getAsString())) {
                kept = a;
            }
        }
        assertNotNull(kept);
        // The saved appraisal rates user 102 with 4 stars.
        assertEquals(102, kept.get("user_id").getAsInt());
        assertEquals(4, kept.get("appraise_star").getAsInt());
    }

    /** A company user (level 10) may not rate. */
    @Test
    public void companyUsersCannotRate() {
        Steps.login("13800000004", "1");
        ProjectRelatedPersonnel people = AppTest.open(ProjectRelatedPersonnel.class);
        // A company user's submit shows a toast instead of sending anything.
        people.findViewById(R.id.project_related_layout1).performClick();
        assertEquals("公司用户不能评论", AppTest.toast());
    }

    /** Submitting when the list could not be loaded sends nothing and keeps the screen. */
    @Test
    public void submitWithoutAList() {
        // Project "999" makes the list load fail, which shows the network error toast.
        Steps.login(Steps.APPLICANT, "999");
        ProjectRelatedPersonnel people = AppTest.open(ProjectRelatedPersonnel.class);
        AppTest.waitForToast("网络访问异常，请连接网络");
        people.findViewById(R.id.project_related_layout1).performClick();
        // With no list, the submit neither sends nor finishes the screen.
        assertFalse(people.isFinishing());
    }

    /** A person's card opens the evaluations they made and received; swiping moves the tab highlight. */
    @Test
    public void seeAPersonsEvaluations() throws Exception {
        Steps.login(Steps.NEWCOMER, null);
        // The card is for user "102"; the name shown on it marks that the load finished.
        final PersonDetail card = AppTest.open(PersonDetail.class, new Intent().putExtra("otherUserId", "102"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppTest.textOf(card.getWindow().getDecorView(), R.id.tv_other_username_person_detail).length() > 0;
            }
        });
        card.findViewById(R.id.rl_history_evaluate).performClick();
        HistoricalEvaluation history = (HistoricalEvaluation) AppTest.follow(AppTest.nextStarted(card));
        ViewPager pager = (ViewPager) history.findViewById(R.id.history_evaluation_vp);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Page 0 lists the evaluations the person gave, in history_evaluation_listView2. Page 1
        // lists those received, in history_evaluation_listView1.
        ListView given = (ListView) pages.getItem(0).getView().findViewById(R.id.history_evaluation_listView2);
        int row = Steps.waitRow(given, R.id.tv_content_history_evaluate, "资料整理及时");
        assertEquals("示例河畔监理项目", AppTest.textOf(Steps.row(given, row), R.id.tv_project_history_evaluate));
        ListView received = (ListView) pages.getItem(1).getView().findViewById(R.id.history_evaluation_listView1);
        row = Steps.waitRow(received, R.id.tv_content_history_evaluate, "协调到位，回复及时");
        // startsWith is used because the appraiser field holds more than the name.
        assertTrue(AppTest.textOf(Steps.row(received, row), R.id.tv_appraiser_history_evaluate).startsWith("冯申请"));

        // Moving to page 1 turns tab rb4 red and leaves rb2 gray.
        pager.setCurrentItem(1);
        assertEquals(Color.RED, ((TextView) history.findViewById(R.id.history_evaluation_rb4)).getCurrentTextColor());
        assertEquals(Color.GRAY, ((TextView) history.findViewById(R.id.history_evaluation_rb2)).getCurrentTextColor());
    }
}
