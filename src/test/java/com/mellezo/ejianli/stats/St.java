package com.mellezo.ejianli.stats;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.view.TimePickerView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What this area's tests share: log-in as a member of project group 1 in a role, the date popup, private fields. */
final class St {

    /** Logs in as 张总监 and makes group 1 current with the given post (102 chief, 103 deputy, 104 ...). */
    static void login(int role) {
        AppTest.login(AppTest.DIRECTOR, "123456");
        SpUtils sp = SpUtils.getInstance(RuntimeEnvironment.getApplication());
        sp.save("project_group_id", "1");
        sp.save("project_user_type_id", role);
        sp.save("PROJECT_IS_FINISH", false);
    }

    /** Taps the date label, turns the popup's wheel to day (yyyy年MM月dd日) and taps its button (tv_submit or tv_clear). */
    static void pickDate(View label, String day, int button) throws Exception {
        label.performClick();
        View popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TimePickerView picker = (TimePickerView) popup.findViewById(R.id.tpv_base);
        ((TimePickerView.OnTimeChangeListener) field(picker, "listener")).getTime(day);
        popup.findViewById(button).performClick();
    }

    /** The statistics page made with currentIndex index. */
    static Fragment page(FragmentActivity activity, String index) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (index.equals(page.getArguments().getString("currentIndex"))) {
                return page;
            }
        }
        throw new AssertionError("no page " + index);
    }

    static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
