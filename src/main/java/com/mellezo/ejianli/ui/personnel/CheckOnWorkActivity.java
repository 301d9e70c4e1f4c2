/*
 * Hosts the attendance screen: two WorkFragment pages in a pager, built with types "1" and "2" and
 * switched by the btn_work and btn_out buttons. onCreate must run fetchIntent before
 * initViewPager, because the page constructors take the ids it reads. It must run bindViews before
 * bindListener and initViewPager, because both use the bound views. A toolbar pop-up menu is
 * filled according to the user's role. SendMessageValue, the CallBackValue hook, uses a department
 * count to choose between that menu's icon and the rl_more shortcut. Activity results go to both
 * pages, unless result code 10004 closes the screen.
 */
package com.mellezo.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mellezo.R;
import com.mellezo.ejianli.ui.BaseActivity;
import com.mellezo.ejianli.utils.CallBackValue;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.BasePopWindow;
import com.mellezo.ejianli.view.MainViewPager;

import java.util.ArrayList;
import java.util.List;

public class CheckOnWorkActivity extends BaseActivity implements CallBackValue {
    private RelativeLayout iv_back_design_change;
    private Button btn_work, btn_out;
    private ImageView iv_add_design_change;
    private MainViewPager vp_change;
    private RelativeLayout rl_more;

    /**
     * Kept so that activity results can be forwarded to both pages; they are the same objects the
     * adapter serves from fragments.
     */
    WorkFragment workFragment1, workFragment2;
    String user_id, manager, personal_management_id, attence_on;
    private String project_group_id, user_level, unit_type, unit_manager_id;
    /**
     * Page order for the adapter: index 0 is workFragment1 (type "1") and index 1 is workFragment2
     * (type "2").
     */
    private ArrayList<WorkFragment> fragments = new ArrayList<WorkFragment>();
    private String token, unit_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setViewLoad(R.layout.activity_checkon_work, R.id.rl_head_chage, R.id.vp_change);
        fetchIntent();
        bindViews();
        bindListener();
        initViewPager();
    }


    /**
     * Runs once per onCreate, so the list ends up with two pages. It marks btn_work as selected to
     * match page 0, which is shown first.
     */
    private void initViewPager() {
        workFragment1 = findOrCreatePage(0, "1");
        workFragment2 = findOrCreatePage(1, "2");
        fragments.add(workFragment1);
        fragments.add(workFragment2);
        DesignChangeAdapter designChangeAdapter = new DesignChangeAdapter(getSupportFragmentManager());
        vp_change.setAdapter(designChangeAdapter);
        selectedButton(btn_work);
        vp_change.setCurrentItem(0);
    }

    private WorkFragment findOrCreatePage(int position, String type) {
        // Reuses the page the fragment manager restored after recreation, if there is one.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp_change.getId() + ":" + position);
        if (f instanceof WorkFragment) {
            return (WorkFragment) f;
        }
        // FragmentPagerAdapter only calls getItem for a position whose tagged fragment is absent,
        // so a restored page is the one actually on screen. A new instance here takes the intent
        // values, so fetchIntent must already have run.
        return new WorkFragment(project_group_id, manager, personal_management_id, attence_on, type);
    }

    /**
     * Project, manager and unit-manager ids come from the launching intent; user and unit data
     * come from SpUtils. getStringExtra yields null for a missing extra. user_id falls back to an
     * empty string, and the other stored values fall back to null.
     */
    private void fetchIntent() {
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        manager = intent.getStringExtra("manager");
        personal_management_id = intent.getStringExtra("personal_management_id");
        user_id = SpUtils.getInstance(context).getString("user_id", "");
        attence_on = intent.getStringExtra("attence_on");
        token = SpUtils.getInstance(context).get("token", null);
        unit_id = SpUtils.getInstance(context).get("unit_id", null);
        user_level = SpUtils.getInstance(context).get("userlevel", null);
        unit_type = SpUtils.getInstance(context).get("unit_type", null);
        unit_manager_id = intent.getStringExtra("unit_manager_id");

    }

    /**
     * Serves pages straight from the fragments list, so the list order is the swipe order and
     * getCount is the list size.
     */
    class DesignChangeAdapter extends FragmentPagerAdapter {

        public DesignChangeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void bindListener() {
        btn_work.setOnClickListener(this);
        btn_out.setOnClickListener(this);
        iv_back_design_change.setOnClickListener(this);
        iv_add_design_change.setOnClickListener(this);
        rl_more.setOnClickListener(this);
    }

    private void bindViews() {
        btn_work = (Button) findViewById(R.id.btn_work);
        btn_out = (Button) findViewById(R.id.btn_out);
        iv_back_design_change = (RelativeLayout) findViewById(R.id.iv_back_design_change);
        iv_add_design_change = (ImageView) findViewById(R.id.iv_add);
        vp_change = (MainViewPager) findViewById(R.id.vp_change);
        rl_more = (RelativeLayout) findViewById(R.id.rl_more);
    }

    /**
     * The header buttons switch pages by index and keep the button highlight in step with the
     * page. rl_more opens the record list directly with request code 10001, the same screen and
     * code as the first pop-up entry.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add:
                showChoosePW();
                break;
            case R.id.iv_back_design_change:
                finish();
                break;
            case R.id.btn_work:
                selectedButton(btn_work);
                vp_change.setCurrentItem(0);
                break;
            case R.id.btn_out:
                selectedButton(btn_out);
                vp_change.setCurrentItem(1);
                break;
            case R.id.rl_more:
                Intent intent = new Intent(this, CheckOnWorkNoteActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
                break;
        }
    }

    /**
     * Builds three lists that BasePopWindow receives side by side, so each entry's label, icon and
     * listener must be added together and in the same order. The first two entries, records and
     * attendance query, are always present. Later entries depend on unit_type, user_level and
     * whether user_id equals unit_manager_id.
     */
    private void showChoosePW() {
        //展示PopWindow
        List<String> list = new ArrayList<>();
        List<Integer> iconList = new ArrayList<>();
        List<View.OnClickListener> listenerList = new ArrayList<>();
        list.add("我的记录");
        list.add("考勤查询");
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckOnWorkActivity.this, CheckOnWorkNoteActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
            }
        });
        listenerList.add(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CheckOnWorkActivity.this, CheckOnWorkQueryActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
            }
        });
        iconList.add(R.drawable.work_my_record);
        iconList.add(R.drawable.work_see);
        // For unit types "1", "7" or "8" at level "1", the unit manager also gets the approval
        // entry, and every such user gets the application-record entry. Example: unit_type "7",
        // level "1" and user_id equal to unit_manager_id give four entries.
        if ((unit_type.equals("1") || unit_type.equals("7") || unit_type.equals("8")) && user_level.equals("1")) {
            if (unit_manager_id.equals(user_id)) {
                list.add("申请批准");
                listenerList.add(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, UnitPermissionApplicationActivity.class);
                        startActivity(intent);
                    }
                });
                iconList.add(R.drawable.jurisdiction);
            }
            list.add("我的申请");
            listenerList.add(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PermissionApplicationRecordActivity.class);
                    startActivity(intent);
                }
            });
            iconList.add(R.drawable.application_record);
        } else if (unit_type.equals("4") && user_level.equals("2")) {
            // In this branch, and in the following branch for any other level "1" user, only the
            // unit manager gains an entry, the approval one. Users matching no branch see just the
            // first two entries.
            if (unit_manager_id.equals(user_id)) {
                if (unit_manager_id.equals(user_id)) {
                    list.add("申请批准");
                    listenerList.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UnitPermissionApplicationActivity.class);
                            startActivity(intent);
                        }
                    });
                    iconList.add(R.drawable.jurisdiction);
                }
            }
        } else if (user_level.equals("1")) {
            if (unit_manager_id.equals(user_id)) {
                if (unit_manager_id.equals(user_id)) {
                    list.add("申请批准");
                    listenerList.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UnitPermissionApplicationActivity.class);
                            startActivity(intent);
                        }
                    });
                    iconList.add(R.drawable.jurisdiction);
                }
            }
        }
        BasePopWindow pw = new BasePopWindow(context, list, iconList, listenerList, 3, 0, 0);
        pw.setTextColor(getResources().getColor(R.color.white));
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_change_pw));
        pw.showPopupWindow(iv_add_design_change);
    }

    /**
     * 改变按钮选中状态
     */
    private void selectedButton(Button button) {
        // Both buttons are cleared and turned blue first, so exactly one button ends up selected
        // with white text.
        btn_work.setSelected(false);
        btn_out.setSelected(false);
        btn_work.setTextColor(getResources().getColor(R.color.font_blue));
        btn_out.setTextColor(getResources().getColor(R.color.font_blue));
        button.setSelected(true);
        button.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 10004 from a child screen closes this screen too. Any other result, whatever its
        // request code, is passed to both pages, which initViewPager has set.
        if (resultCode == 10004) {
            finish();
        } else {
            workFragment1.onActivityResult(requestCode, resultCode, data);
            workFragment2.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void SendMessageValue(Object strValue) {
        // The value must be an Integer holding the department count; any other type fails the
        // cast.
        int departNumber = (int) strValue;
        UtilLog.e("tag", "部门的数量" + departNumber);
        // Managers of the project or unit, level "2" users in unit type "4", and level "1" users
        // outside unit type "4" always get the pop-up icon. Other users get it only when they have
        // departments; with a count of 0, the icon is hidden and rl_more is shown instead.
        // Example: level "2", unit type "3", not a manager, count 0 shows rl_more.
        if (manager.equals(user_id) || unit_manager_id.equals(user_id)
                || (user_level.equals("2") && unit_type.equals("4"))
                || (user_level.equals("1") && !unit_type.equals("4"))) {
            iv_add_design_change.setVisibility(View.VISIBLE);
            rl_more.setVisibility(View.GONE);
        } else {
            if (departNumber == 0) {
                iv_add_design_change.setVisibility(View.GONE);
                rl_more.setVisibility(View.VISIBLE);
            } else {
                iv_add_design_change.setVisibility(View.VISIBLE);
                rl_more.setVisibility(View.GONE);
            }
        }
    }
}
