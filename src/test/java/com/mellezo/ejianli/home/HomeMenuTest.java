package com.mellezo.ejianli.home;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.AppTest;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.fragment.ProjectFragment;
import com.mellezo.ejianli.fragment.daiban.DaibanNoticeFragment;
import com.mellezo.ejianli.fragment.daiban.RecheckTaskFragment;
import com.mellezo.ejianli.fragment.daiban.SceneManageFragment;
import com.mellezo.ejianli.ui.ProjectListActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.view.CircleMenuLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home menu, switching the current project, the to-do overview. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @After
    public void waitForAnswers() throws Exception {
        AppTest.waitForAnswers();
    }

    /** The chief supervisor's six-item menu with the to-do red dot; the to-do item opens the list. */
    @Test
    public void menuShowsProjectAndOpensToDo() throws Exception {
        final MainActivity main = Home.main(AppTest.DIRECTOR);
        final View home = Home.page(main, 0).getView();
        final CircleMenuLayout menu = (CircleMenuLayout) home.findViewById(R.id.clm_menulayout);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例花园一期监理项目".equals(AppTest.textOf(home, R.id.frame_title)) && menu.getChildCount() == 7;
            }
        });
        // The menu is rebuilt once the project list answers; the to-do count is asked for after it.
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) ((LinearLayout) menu.getChildAt(6)).getChildAt(1)).getCompoundDrawables()[2] != null;
            }
        });
        menu.getChildAt(6).performClick();
        Intent intent = AppTest.nextStarted(main);
        assertEquals(ToDoListActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.hasExtra("sceneCount") && intent.hasExtra("noticeCount") && intent.hasExtra("recheckCount"));
    }

    /** The supervisor (104) gets the four-item menu and no to-do count. */
    @Test
    public void supervisorMenuHasFourItems() throws Exception {
        MainActivity main = Home.main("13800000003");
        final CircleMenuLayout menu = (CircleMenuLayout) Home.page(main, 0).getView().findViewById(R.id.clm_menulayout);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("project_group_id", null))
                        && menu.getChildCount() == 5;
            }
        });
        assertEquals("统计 ", ((TextView) ((LinearLayout) menu.getChildAt(4)).getChildAt(1)).getText().toString());
    }

    /** The title-left icon opens the project list; the picked project becomes the current one. */
    @Test
    public void switchProject() throws Exception {
        MainActivity main = Home.main(AppTest.DIRECTOR);
        final View home = Home.page(main, 0).getView();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "示例花园一期监理项目".equals(AppTest.textOf(home, R.id.frame_title));
            }
        });
        home.findViewById(R.id.frame_left1_icon).performClick();
        Intent intent = AppTest.nextStarted(main);
        Activity list = AppTest.follow(intent);
        assertEquals(ProjectListActivity.class, list.getClass());
        ProjectFragment projects = Home.fragment((ProjectListActivity) list, ProjectFragment.class);
        Home.tapRow((ListView) projects.getView().findViewById(R.id.xlv), "示例大厦监理项目");
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        assertEquals("示例大厦监理项目", AppTest.textOf(home, R.id.frame_title));
        assertEquals("2", SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("project_group_id", null));
    }

    /** The chief supervisor's three tabs count and list the to-do items of the current project. */
    @Test
    public void toDoTabsCountAndList() {
        Home.login(AppTest.DIRECTOR, "2", "示例大厦监理项目", 102);
        Intent intent = new Intent().putExtra("sceneCount", "0").putExtra("noticeCount", "0").putExtra("recheckCount", "0");
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class, intent);
        final TabLayout tabs = (TabLayout) todo.findViewById(R.id.tab_layout);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge(tabs, 0).equals("1") && badge(tabs, 1).equals("1") && badge(tabs, 2).equals("1");
            }
        });
        assertEquals("通知", AppTest.textOf(tabs.getTabAt(1).getCustomView(), R.id.tab_text));
        // Swiping to the next page selects its tab.
        ((ViewPager) todo.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(Home.hasRow(list(Home.fragment(todo, SceneManageFragment.class).getView()), "大厦桩基巡查"));
        assertTrue(Home.hasRow(list(Home.fragment(todo, DaibanNoticeFragment.class).getView()), "TZ-101关于大厦桩基检测的通知"));
        assertTrue(Home.hasRow(list(Home.fragment(todo, RecheckTaskFragment.class).getView()), "大厦主楼+桩基承台"));
    }

    /** Opened before the home page knows the counts, the tabs show the counts their lists bring. */
    @Test
    public void toDoTabsWithoutCountsShowBadges() {
        Home.login(AppTest.DIRECTOR, "2", "示例大厦监理项目", 102);
        final TabLayout tabs = (TabLayout) AppTest.open(ToDoListActivity.class).findViewById(R.id.tab_layout);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge(tabs, 0).equals("1") && badge(tabs, 1).equals("1") && badge(tabs, 2).equals("1");
            }
        });
        for (int i = 0; i < 3; i++) {
            assertTrue(tabs.getTabAt(i).getCustomView().findViewById(R.id.rl_number_tab_item).isShown());
        }
    }

    /** Leaving the to-do list before its lists arrive, then opening it again: the lists show. */
    @Test
    public void leaveToDoBeforeListsArrive() {
        Home.login(AppTest.DIRECTOR, "2", "示例大厦监理项目", 102);
        Intent intent = new Intent().setClassName("com.mellezo", ToDoListActivity.class.getName());
        synchronized (Store.class) {
            // the server answers only once the first screen is gone
            Robolectric.buildActivity(ToDoListActivity.class, intent).setup().pause().stop().destroy();
        }
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        final ListView scenes = list(Home.fragment(todo, SceneManageFragment.class).getView());
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Home.hasRow(scenes, "大厦桩基巡查");
            }
        });
    }

    /** Leaving the home screen before the to-do count arrives: the late answer is dropped. */
    @Test
    public void leaveHomeBeforeToDoCountArrives() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, Home.login(AppTest.DIRECTOR)).setup();
        final MainActivity main = controller.get();
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ViewPager) main.findViewById(R.id.main_viewpager)).getAdapter() != null && Home.page(main, 0).isResumed();
            }
        });
        AppTest.waitForAnswers();
        synchronized (Store.class) {
            // the count is asked for again on resume; the server answers only once the home screen is gone
            controller.pause().resume().pause().stop().destroy();
        }
        AppTest.waitForAnswers();
    }

    /** The screen turned: the restored pages still show the lists and switch to the map. */
    @Test
    public void turnedProjectListSwitchesToTheMap() {
        Home.login(AppTest.DIRECTOR, "1", "示例花园一期监理项目", 102);
        final ProjectListActivity list = AppTest.turned(ProjectListActivity.class, new Intent());
        ProjectFragment projects = Home.fragment(list, ProjectFragment.class);
        final ListView rows = (ListView) projects.getView().findViewById(R.id.xlv);
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Home.hasRow(rows, "示例大厦监理项目");
            }
        });
        projects.getView().findViewById(R.id.iv_change_map).performClick();
        assertEquals(2, ((ViewPager) list.findViewById(R.id.vp)).getCurrentItem());
    }

    /** The screen turned: the restored recheck page still lists the project's tasks. */
    @Test
    public void turnedToDoListKeepsTheRechecks() {
        Home.login(AppTest.DIRECTOR, "2", "示例大厦监理项目", 102);
        ToDoListActivity todo = AppTest.turned(ToDoListActivity.class, new Intent());
        final ListView rechecks = list(Home.fragment(todo, RecheckTaskFragment.class).getView());
        AppTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Home.hasRow(rechecks, "大厦主楼+桩基承台");
            }
        });
    }

    /** Roles other than the chief supervisor have no notice tab. */
    @Test
    public void deputyHasNoNoticeTab() {
        Home.login("13800000002", "1", "示例花园一期监理项目", 103);
        ToDoListActivity todo = AppTest.open(ToDoListActivity.class);
        TabLayout tabs = (TabLayout) todo.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("复检任务", AppTest.textOf(tabs.getTabAt(1).getCustomView(), R.id.tab_text));
    }

    static String badge(TabLayout tabs, int index) {
        return AppTest.textOf(tabs.getTabAt(index).getCustomView(), R.id.tv_number);
    }

    static ListView list(View page) {
        return (ListView) page.findViewById(R.id.xlv_base);
    }
}
