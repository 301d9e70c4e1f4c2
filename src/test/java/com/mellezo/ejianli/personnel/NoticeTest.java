/*
 * Checks the announcement list and its detail screen, and the HTML reports that
 * DoorWebDepartmentActivity shows for other values of its from extra. The announcement tests open
 * MessageNoticeActivity and follow a row to its detail through the news_id extra. The report tests
 * open the web activity directly and read what it loaded into its WebView through ShadowWebView's
 * last load data.
 */
package com.mellezo.ejianli.personnel;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.personnel.DoorWebDepartmentActivity;
import com.mellezo.ejianli.ui.personnel.MessageNoticeActivity;
import com.mellezo.ejianli.ui.personnel.MessageNoticeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Announcements and the report pages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    @Test
    public void readsAnnouncements() throws Exception {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        MessageNoticeActivity notices = AppTest.open(MessageNoticeActivity.class);
        AdapterView<?> list = (AdapterView<?>) notices.findViewById(R.id.xlv_notice);
        // An open announcement reads 查看详情. An ended one reads 已结束 and also shows its
        // message_notice_over mark.
        assertEquals("查看详情", AppTest.textOf(Personnel.row(list, "平台系统升级公告"), R.id.message_notice_status));
        View ended = Personnel.row(list, "春节放假安排");
        assertEquals("已结束", AppTest.textOf(ended, R.id.message_notice_status));
        assertEquals(View.VISIBLE, ended.findViewById(R.id.message_notice_over).getVisibility());
        Personnel.row(list, "平台系统升级公告").findViewById(R.id.content).performClick();
        // 平台系统升级公告 is announcement 2.
        Intent next = AppTest.nextStarted(notices);
        assertEquals("2", next.getStringExtra("news_id"));
        MessageNoticeDetailActivity detail = (MessageNoticeDetailActivity) AppTest.follow(next);
        View root = detail.getWindow().getDecorView();
        AppTest.waitFor(() -> "平台系统升级公告".equals(AppTest.textOf(root, R.id.tv_message_notice_detail_title)));
        assertEquals("平台将于本周六晚进行系统升级，期间无法登录。", AppTest.textOf(root, R.id.tv_message_notice_detail_content));
        // Only the length is checked, because the date text depends on when the test runs. It must
        // match the "MM-dd HH:mm" shape of 11 characters.
        assertEquals("01-01 00:00".length(), AppTest.textOf(root, R.id.tv_message_notice_detail_date).length());
        assertEquals("公告详情", AppTest.textOf(root, R.id.frame_title));
    }

    @Test
    public void recycledRowOpensItsOwnAnnouncement() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        MessageNoticeActivity notices = AppTest.open(MessageNoticeActivity.class);
        AdapterView<?> list = (AdapterView<?>) notices.findViewById(R.id.xlv_notice);
        View first = Personnel.row(list, "门禁考勤功能上线");
        // The newest first: 3, 2, 1; the row view of the first is reused for the third.
        View third = list.getAdapter().getView(list.getAdapter().getCount() - 2, first, list);
        // The reused view now shows 春节放假安排.
        assertEquals("春节放假安排", AppTest.textOf(third, R.id.message_notice_title));
        third.findViewById(R.id.content).performClick();
        // The click opens announcement 1, the one the reused row now shows, not the one the view
        // first held.
        assertEquals("1", AppTest.nextStarted(notices).getStringExtra("news_id"));
    }

    /**
     * These reports are passed to the WebView as data, not as a URL, so the last load data is
     * read.
     */
    private static ShadowWebView.LoadData page(DoorWebDepartmentActivity web) {
        final WebView view = (WebView) web.findViewById(R.id.webView);
        AppTest.waitFor(() -> shadowOf(view).getLastLoadData() != null);
        return shadowOf(view).getLastLoadData();
    }

    @Test
    public void noticeStatisticsAndLog() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        // June 2024, every specialty: 示例建筑分包公司 got two notices and answered one, 示例地产项目公司 one.
        Intent intent = AppTest.extras("from", "from_inform_report", "project_group_id", "1", "year", "2024", "monthOrWeek", "6");
        // dateType goes in as an int, next to the string extras.
        intent.putExtra("dateType", 1);
        DoorWebDepartmentActivity statics = AppTest.open(DoorWebDepartmentActivity.class, intent);
        assertEquals("通知情况统计表", AppTest.textOf(statics.getWindow().getDecorView(), R.id.frame_title));
        String table = page(statics).data;
        // Each table row shows the unit and then three numbers. For 示例建筑分包公司, 2 notices and 1
        // answered give 2, 1, 1.
        assertTrue(table.contains("<td>示例建筑分包公司</td><td>2</td><td>1</td><td>1</td>"));
        assertTrue(table.contains("<td>示例地产项目公司</td><td>1</td><td>0</td><td>1</td>"));
        // The same intent with reportType 1, unit_id 4 and status 0 yields a log that lists
        // 模板支撑整改通知 but not 基坑支护整改通知.
        intent.putExtra("reportType", 1);
        intent.putExtra("unit_id", "4");
        intent.putExtra("status", 0);
        String log = page(AppTest.open(DoorWebDepartmentActivity.class, intent)).data;
        assertTrue(log.contains("模板支撑整改通知"));
        assertFalse(log.contains("基坑支护整改通知"));
    }

    @Test
    public void showsMeasurementSummary() {
        Personnel.login(AppTest.DIRECTOR, "1", 1);
        String html = "<html><body><table><tr><td>主体结构</td><td>合格率 96%</td></tr></table></body></html>";
        // With from_measure_huizong, the HTML in the result extra is shown as given.
        DoorWebDepartmentActivity web = AppTest.open(DoorWebDepartmentActivity.class,
                AppTest.extras("from", "from_measure_huizong", "result", html));
        assertEquals("汇总统计", AppTest.textOf(web.getWindow().getDecorView(), R.id.frame_title));
        // The loaded data equals the input exactly.
        assertEquals(html, page(web).data);
    }
}
