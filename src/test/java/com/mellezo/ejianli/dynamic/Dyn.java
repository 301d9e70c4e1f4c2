package com.mellezo.ejianli.dynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.ui.siteManagement.AddTemplateActivity;
import com.mellezo.ejianli.ui.personnel.Calendar.CalendarView;
import com.mellezo.ejianli.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests of this area share: entering a project as a user, a submitted form, list rows and calendar days. */
class Dyn {

    /** Logs in and lets MainActivity keep the user's first project group as the current project. */
    static void enter(String loginid) throws Exception {
        final MainActivity main = (MainActivity) AppTest.follow(AppTest.login(loginid, "123456"));
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Util.getCurrentProject(main) != null;
            }
        });
        main.finish();
    }

    /**
     * Fills 室外燃气管道巡查表 for a unit project of the current project on the form screen, as the
     * template list opens it: the depth (2.2.1) is measured, the pass/fail items are left unmarked; then submits it.
     */
    static void submitForm(String projectId, String projectName, String depth) {
        AddTemplateActivity form = AppTest.open(AddTemplateActivity.class, AppTest.extras("scene_template_id", "2",
                "project_id", projectId, "project_name", projectName, "template_name", "室外燃气管道巡查表"));
        final ExpandableListView items = (ExpandableListView) form.findViewById(R.id.elv_note);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        ((EditText) items.getExpandableListAdapter().getChildView(0, 0, false, null, items).findViewById(R.id.et_address)).setText(depth);
        form.findViewById(R.id.tv_submit).performClick();
        AppTest.waitForToast("成功");
    }

    /** The rows of the list's adapter (headers included), each as its own view. */
    static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The text of view id in each row that has it. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            View view = row.findViewById(id);
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Turns the calendar to the month of the date and taps its day. */
    static void tapDay(CalendarView calendar, int year, int month0, int day) {
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        TextView title = (TextView) header.getChildAt(1);
        String wanted = year + "年" + (month0 + 1) + "月";
        Calendar now = Calendar.getInstance();
        View arrow = header.getChildAt((year * 12 + month0) < (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH)) ? 0 : 2);
        while (!wanted.equals(title.getText().toString())) {
            arrow.performClick();
        }
        for (int r = 2; r < calendar.getChildCount(); r++) {
            ViewGroup line = (ViewGroup) calendar.getChildAt(r);
            for (int c = 0; c < line.getChildCount(); c++) {
                TextView cell = (TextView) line.getChildAt(c);
                if (String.valueOf(day).equals(cell.getText().toString())) {
                    cell.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no day " + day);
    }
}
