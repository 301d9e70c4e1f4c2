/*
 * Drives the project address book under Robolectric after entering a project as the director.
 * page() clicks a section button, finds that page's fragment by its pager tag and waits for the
 * list adapter, and tap() opens the popup of a named row. The tests check which contacts each page
 * lists, that a restored page keeps its list after the screen turns, and that search filters one
 * page. They also check that the popup's call and message actions start dial and SMS intents only
 * when the contact has a number.
 */
package com.mellezo.ejianli.dynamic;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.ui.dynamicmanagement.AddressMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project address book. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {

    /** The list of the page that the button shows, once its contacts have arrived. */
    private static ListView page(AddressMainActivity book, int button, int index) {
        book.findViewById(button).performClick();
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
        // index must be the page the button selects; a wrong index gives null and getView()
        // throws.
        Fragment page = book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_month + ":" + index);
        final ListView list = (ListView) page.getView().findViewById(R.id.xlv_base);
        // The adapter is set only once the contacts arrive, so reading rows before this wait would
        // meet a null adapter.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /** Taps the row of the name and returns the popup it opens. */
    private static PopupWindow tap(ListView list, String name) {
        // The +1 turns an index in the name column into an adapter position: column() leaves out
        // the one leading row that has no tv_name. An absent name gives indexOf -1, so position 0
        // is clicked.
        Dyn.click(list, Dyn.column(list, R.id.tv_name).indexOf(name) + 1);
        // The popup is the latest one the application shadow recorded, so it must be read straight
        // after the click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The screen turned: each restored page still lists its own kind of contacts. */
    @Test
    public void turnedScreenKeepsEachPagesContacts() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        AddressMainActivity book = AppTest.turned(AddressMainActivity.class, new Intent());
        // Page 1 is read from the returned activity's fragment manager, so the restored fragment
        // must show the builders' list, not page 0's.
        assertEquals(Arrays.asList("周经理", "吴技术", "郑安全"), Dyn.column(page(book, R.id.btn_shigong, 1), R.id.tv_name));
    }

    @Test
    public void findsAContactAndCallsIt() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        AddressMainActivity book = AppTest.open(AddressMainActivity.class);
        assertEquals(Arrays.asList("张总监", "李总代", "王监理"), Dyn.column(page(book, R.id.btn_jianli, 0), R.id.tv_name));
        final ListView builders = page(book, R.id.btn_shigong, 1);
        assertEquals(Arrays.asList("周经理", "吴技术", "郑安全"), Dyn.column(builders, R.id.tv_name));

        // The same page fragment is fetched again to reach its search field, which sits outside
        // the list view.
        View page = book.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_month + ":1").getView();
        ((TextView) page.findViewById(R.id.et_address)).setText("技术");
        page.findViewById(R.id.tv_search).performClick();
        // The search answer arrives later and replaces the three rows, so the wait is on the row
        // count dropping to one.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Dyn.column(builders, R.id.tv_name).size() == 1;
            }
        });
        assertEquals(Arrays.asList("技术负责人"), Dyn.column(builders, R.id.tv_position));

        PopupWindow popup = tap(builders, "吴技术");
        assertEquals("拨号至13900000012", AppTest.textOf(popup.getContentView(), R.id.tv_call));
        popup.getContentView().findViewById(R.id.tv_call).performClick();
        // getNextStartedActivity consumes the recorded intent, so the next read returns the SMS
        // intent rather than this one again.
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000012", call.getDataString());
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        assertEquals("smsto:13900000012", shadowOf(book).getNextStartedActivity().getDataString());
    }

    @Test
    public void contactWithoutPhoneCannotBeCalled() throws Exception {
        Dyn.enter(AppTest.DIRECTOR);
        AddressMainActivity book = AppTest.open(AddressMainActivity.class);
        PopupWindow popup = tap(page(book, R.id.btn_shigong, 1), "郑安全");
        popup.getContentView().findViewById(R.id.tv_call).performClick();
        popup.getContentView().findViewById(R.id.tv_send).performClick();
        // Neither tap may start an activity for a contact without a number; null means nothing was
        // recorded.
        assertNull(shadowOf(book).getNextStartedActivity());
    }
}
