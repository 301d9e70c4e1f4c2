/*
 * Shows one of six work sections of a project in a header and lets the user swap to another
 * section through an animated menu of the five remaining sections, drawn over a blurred backdrop.
 * onCreate reads the section index and the user's unit type, fills the five menu items from the
 * parallel title and image arrays, and initView paints the header, shows the section's fragment
 * and prepares a bitmap from a per-section layout that StackBlurManager blurs when the menu opens.
 * Tapping a menu item runs exchange, which animates the item and the header's copy icon across
 * each other; startChange then swaps currentPosition with the item's tag and calls initView again.
 * The flag field records whether the menu is open, so back closes the menu before it leaves the
 * screen.
 */
package com.mellezo.ejianli.ui.dailymanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellezo.R;
import com.mellezo.ejianli.bean.BackCountBean;
import com.mellezo.ejianli.ui.dailymanager.stackblur.StackBlurManager;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UserTools;
import com.mellezo.ejianli.view.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All clickable views register this activity as their listener, and onClick dispatches on the view
 * id.
 */
public class ProjectWorkActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout ll_back;
    private ImageView iv_icon_bg;
    private ImageView iv_icon;
    private RelativeLayout copy_rl_icon;
    private ImageView copy_iv_icon_bg;
    private ImageView copy_iv_icon;
    private TextView tv_title;
    /**
     * Index 0 to 5 of the section in the header; it indexes titles, titlesSecond, images and
     * imagesSecond, and is exchanged with a menu item's tag on each swap.
     */
    private int currentPosition;
    private String project_id;
    private String token;

    private FrameLayout menuLayout;

    /**
     * Rebuilt by every setBitmap over the new bitmap; onClick asks it for the blurred backdrop
     * when the menu opens.
     */
    private StackBlurManager stackBlurManager;
    /**
     * Drawing cache of the inflated section layout; setBitmap recycles the previous one before
     * taking a new one.
     */
    private Bitmap bitmap;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    /**
     * Fragments added to fl_content, kept so that initView can hide them all before showing the
     * one for the current section.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private EngineerMonitoringFragment monitoringFragment;
    private LinearLayout ll_item_1;
    private LinearLayout ll_item_2;
    private LinearLayout ll_item_3;
    private LinearLayout ll_item_4;
    private LinearLayout ll_item_5;
    /**
     * True while the menu is open; onBackPressed reads it to close the menu instead of finishing.
     */
    private boolean flag;
    private String unit_id;
    private String Sname;
    private String projectInfo;
    private BackCountBean backCountBean;
    private String system;
    /**
     * The user's unit type as text: 1, 7 and 8 select titles and images, while 2, 3, 4 and 6
     * select the Second arrays. Any other value leaves the menu items untagged.
     */
    private String unit_tupe;
    private String project_group_name;
    /**
     * Section indexes not shown in the header, in ascending order; initPosition maps the i-th
     * entry onto ll_item_(i+1).
     */
    private List<Integer> positions = new ArrayList<>();
    /**
     * Entry n is the title of section n, parallel to images; titlesSecond differs at indexes 1 and
     * 2, and imagesSecond differs only at index 2.
     */
    private String[] titles = {"项目现场办公", "工程过程管控", "市场营销管理", "成本动态管理", "竣工验收管理", "前期工作管控"};
    private String[] titlesSecond = {"项目现场办公", "工程过程监控", "监理互联", "成本动态管理", "竣工验收管理", "前期工作管控"};
    private int[] images = {R.drawable.icon1_manager, R.drawable.icon2_manager, R.drawable.icon3_manager, R.drawable.icon4_manager, R.drawable.icon5_manager, R.drawable.icon6_manager};
    private int[] imagesSecond = {R.drawable.icon1_manager, R.drawable.icon2_manager, R.drawable.icon3_manager_supervision, R.drawable.icon4_manager, R.drawable.icon5_manager, R.drawable.icon6_manager};
    private int[] imageBg = {R.drawable.icon1_manager_bg, R.drawable.icon2_manager_bg, R.drawable.icon3_manager_bg, R.drawable.icon4_manager_bg, R.drawable.icon5_manager_bg, R.drawable.icon6_manager_bg};
    private RelativeLayout rl_icon;
    private RelativeLayout rl_top;
    private RelativeLayout rl_menu_top;
    private TextView copy_tv_title;
    /**
     * The five menu items in the same order as ll_item_1 to ll_item_5, walked by showItem and by
     * the show and hide animations.
     */
    private List<LinearLayout> layouts = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setImgTransparent(this);
        }
        setContentView(R.layout.activity_project_work);
        // setVersionData must run before bindViews, because it finds rl_icon, which bindViews
        // gives a click listener; fetchIntent must run before initPosition and initView, which
        // read currentPosition and unit_tupe.
        setVersionData();
        fetchIntent();
        bindViews();
        initPosition();
        initView();
    }

    /**
     * Removes the header's section from positions and writes the remaining five onto the menu
     * items: the section index as tag, its icon on child 0 and its title on child 1. Because
     * remove gets an int, it removes by index, which matches the value only because positions
     * starts as 0 to 5. Example: currentPosition 2 leaves [0,1,3,4,5], so for unit type 1
     * ll_item_3 gets tag 3 and the title titles[3].
     */
    private void initPosition() {
        positions.remove(currentPosition);
        for (int i = 0; i < positions.size(); i++) {
            switch (i) {
                case 0:
                    // A unit type in neither group falls through both branches and leaves the item
                    // without a tag; exchange then just closes the menu.
                    if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                        ll_item_1.setTag(positions.get(i));
                        ll_item_1.getChildAt(0).setBackgroundResource(images[positions.get(i)]);
                        TextView textView = (TextView) ll_item_1.getChildAt(1);

                        textView.setText(titles[positions.get(i)]);
                    } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                        ll_item_1.setTag(positions.get(i));
                        ll_item_1.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                        TextView textView = (TextView) ll_item_1.getChildAt(1);

                        textView.setText(titlesSecond[positions.get(i)]);
                    }
                    break;
                case 1:
                    if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                        ll_item_2.setTag(positions.get(i));
                        ll_item_2.getChildAt(0).setBackgroundResource(images[positions.get(i)]);
                        TextView textView = (TextView) ll_item_2.getChildAt(1);

                        textView.setText(titles[positions.get(i)]);
                    } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                        ll_item_2.setTag(positions.get(i));
                        ll_item_2.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                        TextView textView = (TextView) ll_item_2.getChildAt(1);

                        textView.setText(titlesSecond[positions.get(i)]);
                    }
                    break;
                case 2:
                    if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                        ll_item_3.setTag(positions.get(i));
                        ll_item_3.getChildAt(0).setBackgroundResource(images[positions.get(i)]);
                        TextView textView = (TextView) ll_item_3.getChildAt(1);

                        textView.setText(titles[positions.get(i)]);
                    } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                        ll_item_3.setTag(positions.get(i));
                        ll_item_3.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                        TextView textView = (TextView) ll_item_3.getChildAt(1);

                        textView.setText(titlesSecond[positions.get(i)]);
                    }
                    break;
                case 3:
                    if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                        ll_item_4.setTag(positions.get(i));
                        ll_item_4.getChildAt(0).setBackgroundResource(images[positions.get(i)]);
                        TextView textView = (TextView) ll_item_4.getChildAt(1);

                        textView.setText(titles[positions.get(i)]);
                    } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                        ll_item_4.setTag(positions.get(i));
                        ll_item_4.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                        TextView textView = (TextView) ll_item_4.getChildAt(1);

                        textView.setText(titlesSecond[positions.get(i)]);
                    }
                    break;
                case 4:
                    if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                        ll_item_5.setTag(positions.get(i));
                        ll_item_5.getChildAt(0).setBackgroundResource(images[positions.get(i)]);
                        TextView textView = (TextView) ll_item_5.getChildAt(1);

                        textView.setText(titles[positions.get(i)]);
                    } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                        ll_item_5.setTag(positions.get(i));
                        ll_item_5.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                        TextView textView = (TextView) ll_item_5.getChildAt(1);

                        textView.setText(titlesSecond[positions.get(i)]);
                    }
                    break;
            }
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {

        // Runs from onCreate and again after every swap in startChange, so each call opens a fresh
        // transaction, hides the known fragments and repaints the header for currentPosition.
        manager = getSupportFragmentManager();
        //开启事务
        transaction = manager.beginTransaction();
        // Hiding first leaves only the fragment shown below visible; sections other than 1 add no
        // fragment, so none of the fragments added here stays showing for them.
        hideFragment(transaction);
        switch (currentPosition) {
            case 0:
                //项目现场办公
                rl_top.setBackgroundResource(R.color.project_work);
                iv_icon.setBackgroundResource(R.drawable.icon1_manager);
                iv_icon_bg.setBackgroundResource(R.drawable.icon1_manager_bg);
                copy_iv_icon.setBackgroundResource(R.drawable.icon1_manager);
                copy_iv_icon_bg.setBackgroundResource(R.drawable.icon1_manager_bg);
                rl_menu_top.setBackgroundResource(R.drawable.project_top_bg);
                tv_title.setText("项目现场办公");
                copy_tv_title.setText("项目现场办公");
                // Rebuilds the blur source from the new section's layout, so the menu backdrop
                // matches the header.
                setBitmap();
                break;
            case 1:
                //工程过程管控
                rl_top.setBackgroundResource(R.color.engineer_monitor);
                iv_icon.setBackgroundResource(R.drawable.icon2_manager);
                iv_icon_bg.setBackgroundResource(R.drawable.icon2_manager_bg);
                copy_iv_icon.setBackgroundResource(R.drawable.icon2_manager);
                copy_iv_icon_bg.setBackgroundResource(R.drawable.icon2_manager_bg);
                rl_menu_top.setBackgroundResource(R.drawable.engineer_top_bg);
                tv_title.setText("工程过程管控");
                copy_tv_title.setText("工程过程管控");
                // The monitoring fragment is created and added only once, then recorded in
                // fragments, so later calls hide or show it instead of adding a duplicate.
                if (monitoringFragment == null) {
                    monitoringFragment = EngineerMonitoringFragment.newInstance();
                    transaction.add(R.id.fl_content, monitoringFragment);
                    fragments.add(monitoringFragment);
                } else {
                    transaction.show(monitoringFragment);
                }
                setBitmap();
                break;
            case 2:
                // For unit types 2, 3, 4 and 6, section 2 is the 监理互联 entry: only the copy icon is
                // set, and the header and blur source keep what they had before.
                if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                    //市场营销管理
                    rl_top.setBackgroundResource(R.color.market_manage);
                    iv_icon.setBackgroundResource(R.drawable.icon3_manager);
                    iv_icon_bg.setBackgroundResource(R.drawable.icon3_manager_bg);
                    copy_iv_icon.setBackgroundResource(R.drawable.icon3_manager);
                    copy_iv_icon_bg.setBackgroundResource(R.drawable.icon3_manager_bg);
                    rl_menu_top.setBackgroundResource(R.drawable.market_top_bg);
                    tv_title.setText("市场营销管理");
                    copy_tv_title.setText("市场营销管理");
                    setBitmap();
                } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe)) {
                    //监理互联
                    copy_iv_icon.setBackgroundResource(R.drawable.icon3_manager_supervision);
                    copy_iv_icon_bg.setBackgroundResource(R.drawable.icon3_manager_bg);
                }
                break;
            case 3:
                //成本动态管理
                rl_top.setBackgroundResource(R.color.cost_manage);
                iv_icon.setBackgroundResource(R.drawable.icon4_manager);
                iv_icon_bg.setBackgroundResource(R.drawable.icon4_manager_bg);
                copy_iv_icon.setBackgroundResource(R.drawable.icon4_manager);
                copy_iv_icon_bg.setBackgroundResource(R.drawable.icon4_manager_bg);
                rl_menu_top.setBackgroundResource(R.drawable.cost_top_bg);
                tv_title.setText("成本动态管理");
                copy_tv_title.setText("成本动态管理");
                setBitmap();
                break;
            case 4:
                //竣工验收管理
                rl_top.setBackgroundResource(R.color.completion_manage);
                iv_icon.setBackgroundResource(R.drawable.icon5_manager);
                iv_icon_bg.setBackgroundResource(R.drawable.icon5_manager_bg);
                copy_iv_icon.setBackgroundResource(R.drawable.icon5_manager);
                copy_iv_icon_bg.setBackgroundResource(R.drawable.icon5_manager_bg);
                rl_menu_top.setBackgroundResource(R.drawable.completion_top_bg);
                tv_title.setText("竣工验收管理");
                copy_tv_title.setText("竣工验收管理");
                setBitmap();
                break;
            case 5:
                // Unit type 6 gets the same copy-icon-only handling for this section; every other
                // type paints the full header and blur source.
                if ("6".equals(unit_tupe)) {
                    //前期工作管控
                    copy_iv_icon.setBackgroundResource(R.drawable.icon6_manager);
                    copy_iv_icon_bg.setBackgroundResource(R.drawable.icon6_manager_bg);
                } else {
                    //前期工作管控
                    rl_top.setBackgroundResource(R.color.pre_control);
                    iv_icon.setBackgroundResource(R.drawable.icon6_manager);
                    iv_icon_bg.setBackgroundResource(R.drawable.icon6_manager_bg);
                    copy_iv_icon.setBackgroundResource(R.drawable.icon6_manager);
                    copy_iv_icon_bg.setBackgroundResource(R.drawable.icon6_manager_bg);
                    rl_menu_top.setBackgroundResource(R.drawable.pre_top_bg);
                    tv_title.setText("前期工作管控");
                    copy_tv_title.setText("前期工作管控");
                    setBitmap();
                }
                break;
        }
        // Committing after the switch applies the hide and the add or show as one transaction.
        transaction.commit();
    }

    //隐藏所有fragment

    private void hideFragment(FragmentTransaction transaction) {
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
    }

    /**
     * Finds the views that setVersionData did not, and routes the back button, both icons, the
     * menu layout and the five items to onClick.
     */
    private void bindViews() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_icon_bg = (ImageView) findViewById(R.id.iv_icon_bg);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        copy_rl_icon = (RelativeLayout) findViewById(R.id.copy_rl_icon);
        copy_iv_icon_bg = (ImageView) findViewById(R.id.copy_iv_icon_bg);
        copy_iv_icon = (ImageView) findViewById(R.id.copy_iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);

        menuLayout = (FrameLayout) findViewById(R.id.menu_layout);
        ll_item_1 = (LinearLayout) findViewById(R.id.ll_item_1);
        ll_item_2 = (LinearLayout) findViewById(R.id.ll_item_2);
        ll_item_3 = (LinearLayout) findViewById(R.id.ll_item_3);
        ll_item_4 = (LinearLayout) findViewById(R.id.ll_item_4);
        ll_item_5 = (LinearLayout) findViewById(R.id.ll_item_5);
        layouts.add(ll_item_1);
        layouts.add(ll_item_2);
        layouts.add(ll_item_3);
        layouts.add(ll_item_4);
        layouts.add(ll_item_5);

        ll_back.setOnClickListener(this);
        // rl_icon comes from setVersionData; it would still be null here if that call ran after
        // this one.
        rl_icon.setOnClickListener(this);
        copy_rl_icon.setOnClickListener(this);
        // onClick has no case for menu_layout, so this listener only makes the backdrop consume
        // taps instead of passing them to the views beneath.
        menuLayout.setOnClickListener(this);
        ll_item_1.setOnClickListener(this);
        ll_item_2.setOnClickListener(this);
        ll_item_3.setOnClickListener(this);
        ll_item_4.setOnClickListener(this);
        ll_item_5.setOnClickListener(this);
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing, while initPosition, initView and setBitmap
        // work with indexes 0 to 5.
        currentPosition = intent.getIntExtra("position", -1);
        project_id = intent.getStringExtra("projectId");
        token = SpUtils.getInstance(this).get("token", null);
        unit_id = intent.getStringExtra("unit_id");
        Sname = intent.getStringExtra("Sname");
        projectInfo = intent.getStringExtra("projectInfo");
        system = intent.getStringExtra("system");
        // Appending an empty string turns the unit type into text, so it can be compared with the
        // string literals used throughout.
        unit_tupe = UserTools.getUser(this).getUnit_type() + "";
        // Reads the same Sname extra as Sname above.
        project_group_name = intent.getStringExtra("Sname");
        backCountBean = (BackCountBean) intent.getSerializableExtra("backCountBean");
    }

    private void setVersionData() {
        // Seeds every section index from 0 to 5; initPosition later removes the one shown in the
        // header.
        positions.add(0);
        positions.add(1);
        positions.add(2);
        positions.add(3);
        positions.add(4);
        positions.add(5);

        // These four views are found here rather than in bindViews because the pre-Lollipop
        // adjustment below needs them.
        rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_menu_top = (RelativeLayout) findViewById(R.id.rl_menu_top);
        copy_tv_title = (TextView) findViewById(R.id.copy_tv_title);

        // Below Lollipop, onCreate skips the transparent status bar, and these raw pixel values
        // replace the header's height and padding and the margins of the icon and the copy title.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
            layoutParams.height = 300;
            rl_top.setLayoutParams(layoutParams);
            rl_top.setPadding(0, 0, 0, 0);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl_icon.getLayoutParams();
            layoutParams1.setMargins(0, 200, 0, 0);
            rl_icon.setLayoutParams(layoutParams1);

            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) copy_tv_title.getLayoutParams();
            layoutParams2.setMargins(0, 20, 0, 0);
            copy_tv_title.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Renders the section's layout off screen into a bitmap and wraps it in a StackBlurManager;
     * the blur itself is computed later, when rl_icon is tapped. The view is measured without
     * constraints and then laid out at the full screen size, so its drawing cache spans the
     * display.
     */
    private void setBitmap() {
        View view = null;
        // Each section has its own layout resource, chosen by the same index as the header.
        switch (currentPosition) {
            case 0:
                view = LayoutInflater.from(this).inflate(R.layout.project_bitmap, null);
                break;
            case 1:
                view = LayoutInflater.from(this).inflate(R.layout.engineer_bitmap, null);
                break;
            case 2:
                view = LayoutInflater.from(this).inflate(R.layout.market_bitmap, null);
                break;
            case 3:
                view = LayoutInflater.from(this).inflate(R.layout.cost_bitmap, null);
                break;
            case 4:
                view = LayoutInflater.from(this).inflate(R.layout.completion_bitmap, null);
                break;
            case 5:
                view = LayoutInflater.from(this).inflate(R.layout.pre_bitmap, null);
                break;
        }
        // 开启视图的cache
        view.setDrawingCacheEnabled(true);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        int screenHeight = metric.heightPixels; // 屏幕高度（像素）
        view.layout(0, 0, screenWidth, screenHeight);
        // Clearing the menu background before recycling the old bitmap stops the menu from drawing
        // the previous section's blurred image.
        menuLayout.setBackgroundDrawable(null);
        if (bitmap != null) {
            bitmap.recycle();
        }
        // Kept until the next setBitmap recycles it.
        bitmap = view.getDrawingCache();
        stackBlurManager = null;
        stackBlurManager = new StackBlurManager(bitmap); // 进行模糊处理

    }

    /**
     * 去掉菜单中的自己和返回键做菜单的关闭
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                ActivityCompat.finishAfterTransition(this);
                break;
            case R.id.copy_rl_icon:
                // Tapping the copy icon while the menu is open closes it; rl_icon reappears only
                // when the hide animation ends.
                hideMenu();
                flag = false;
                break;
            case R.id.rl_icon:
                //这个图标
                showMenu();
                // The header icon is hidden while the menu shows; copy_rl_icon stands in its place
                // until hideMenu's end listener restores it.
                rl_icon.setVisibility(View.GONE);
                //设置模糊
                Drawable drawable = new BitmapDrawable(stackBlurManager.process(100));
                menuLayout.setBackgroundDrawable(drawable);
                flag = true;
                break;
            case R.id.ll_item_1:
                // flag is cleared before the swap starts, so a back press during the animation
                // finishes the activity rather than closing the menu again.
                flag = false;
                exchange(v);
                break;
            case R.id.ll_item_2:
                flag = false;
                exchange(v);
                break;
            case R.id.ll_item_3:
                flag = false;
                exchange(v);
                break;
            case R.id.ll_item_4:
                flag = false;
                exchange(v);
                break;
            case R.id.ll_item_5:
                flag = false;
                exchange(v);
                break;
        }
    }

    /**
     * Swaps a tapped menu item with the header section. The item slides onto the copy icon while
     * the copy icon slides onto the item, both over 400 ms, and the data swap waits for the item's
     * animation to end. Offsets come from screen positions, so both views are measured in one
     * frame. Example: a copy icon at (500, 300) and an item icon at (200, 900) give dx -300 and dy
     * 600, so the item moves by (300, -600) and the copy icon by (-300, 600).
     */
    private void exchange(View view) {

        final LinearLayout ll_item = (LinearLayout) view;
        final ImageView childAt = (ImageView) ll_item.getChildAt(0);
        int[] locations = new int[2];
        copy_iv_icon.getLocationOnScreen(locations);
        int copyIvX = locations[0];
        int copyIvY = locations[1];
        final int[] itemLocations = new int[2];
        childAt.getLocationOnScreen(itemLocations);
        int itemX = itemLocations[0];
        int itemY = itemLocations[1];
        final float dx = itemX - copyIvX;
        final float dy = itemY - copyIvY;
        // 两张图片互换
        TranslateAnimation translateAnimation = new TranslateAnimation(0, -dx, 0, -dy);
        translateAnimation.setDuration(400);
        ll_item.startAnimation(translateAnimation);
        // Attached after startAnimation, the listener still gets onAnimationStart, since the
        // animation only begins on the next drawn frame.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((TextView) ll_item.getChildAt(1)).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Object tag = ll_item.getTag();
                // A null tag means initPosition skipped this item because the unit type matched
                // neither group; the title is restored and the menu closes without a swap.
                if (tag == null) {
                    ll_item.getChildAt(1).setVisibility(View.VISIBLE);
                    hideMenu();
                    return;
                }
                int position = (int) tag;
                // The header section's icon goes onto the item before the branches run; the 前期工作管控
                // branch below sets it back.
                ll_item.getChildAt(0).setBackgroundResource((isSecond() ? imagesSecond : images)[currentPosition]);


                TextView textView = (TextView) ll_item.getChildAt(1);

                // The branches read the item's title, which still names the tapped section because
                // only startChange rewrites it.
                if ("1".equals(unit_tupe) || "7".equals(unit_tupe) || "8".equals(unit_tupe)) {
                    //甲方
                    startChange(position, textView);
                } else if ("2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe)) {
                    if ("监理互联".equals(textView.getText().toString().trim())) {
                        //监理互联页面
                        startSupervisionIntent(position, textView);
                    } else {
                        startChange(position, textView);
                    }
                } else if ("6".equals(unit_tupe)) {
                    if ("监理互联".equals(textView.getText().toString().trim())) {
                        //监理互联页面
                        startSupervisionIntent(position, textView);
                    } else if ("前期工作管控".equals(textView.getText().toString().trim())) {
                        //前期工作管控
                        ll_item.getChildAt(0).setBackgroundResource(imagesSecond[position]);
                        textView.setVisibility(View.VISIBLE);
                        hideMenu();
                    } else {
                        startChange(position, textView);
                    }
                }

            }

            private void startSupervisionIntent(int position, TextView textView) {
            }

            // Completes the swap: the item takes the old header section as its title and tag,
            // currentPosition takes the item's section, and initView repaints the header. Example:
            // with header 0 and item tag 3, the item ends up tagged 0 with titles[0], and the
            // header shows section 3.
            private void startChange(int position, TextView textView) {
                textView.setText((isSecond() ? titlesSecond : titles)[currentPosition]);
                textView.setVisibility(View.VISIBLE);

                int temp = currentPosition;
                currentPosition = position;
                ll_item.setTag(temp);
                initView();
                hideMenu();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // 第一个ImageView 动画
        translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        translateAnimation.setDuration(400);
        // The copy icon moves by (dx, dy) onto the item's icon, mirroring the item's move; it has
        // no listener, so only the item's animation drives the swap.
        copy_iv_icon.startAnimation(translateAnimation);

    }


    /** Unit types 2, 3, 4 and 6 name the sections with titlesSecond and imagesSecond. */
    private boolean isSecond() {
        return "2".equals(unit_tupe) || "3".equals(unit_tupe) || "4".equals(unit_tupe) || "6".equals(unit_tupe);
    }

    /**
     * Fades the menu in over 400 ms while each item spins twice and flies out from copy_rl_icon's
     * center to its own place, overshooting at the end. Titles stay hidden during the flight and
     * the end listener shows them.
     */
    private void showMenu() {
        menuLayout.setVisibility(View.VISIBLE);
        // menuLayout alpha：0-->1
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(400);
        menuLayout.startAnimation(alphaAnimation);
        // values
        List<Animator> animList = new ArrayList<Animator>();
        // item-->720
        showItem(false);
        int len = layouts.size();
        for (int i = 0; i < len; i++) {
            animList.add(createShowItemAnimator(layouts.get(i)));
        }


        // start animation_item
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                showItem(true);
                menuLayout.setVisibility(View.VISIBLE);
            }
        });
        animSet.start();

    }

    /**
     * Reverses showMenu: the menu fades out, titles are hidden, and each item spins back and moves
     * onto copy_rl_icon's center with an anticipate curve. playTogether starts all animators at
     * once, so the reversed list order does not stagger them. The end listener hides menuLayout
     * and brings back rl_icon.
     */
    private void hideMenu() {
        // menuLayout alpha：1-->0
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(400);
        menuLayout.startAnimation(alphaAnimation);
        // values
        List<Animator> animList = new ArrayList<Animator>();
        // item-->720
        showItem(false);
        for (int i = layouts.size() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(layouts.get(i)));
        }


        // start animation_item
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        animSet.setInterpolator(new AnticipateInterpolator());
        animSet.playTogether(animList);
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                menuLayout.setVisibility(View.GONE);
                rl_icon.setVisibility(View.VISIBLE);
            }
        });
        animSet.start();

    }

    /**
     * Toggles only child 1, the title; INVISIBLE keeps the title's space, so the items do not
     * shift their layout.
     */
    private void showItem(boolean show) {
        int len = layouts.size();
        for (int i = 0; i < len; i++) {
            LinearLayout item = layouts.get(i);
            if (show) {
                item.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                item.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * dx and dy are the offset from the item's center to copy_rl_icon's center, taken from
     * getLeft, getRight, getTop and getBottom; the translation runs from that offset to 0, so the
     * item starts over the icon. Example: icon left 300 and right 500 give center 400, item left
     * 100 and right 200 give center 150, so dx is 250 and the item starts 250 px to the right. A
     * rotation of 0 to 720 degrees is two full turns.
     */
    private Animator createShowItemAnimator(View item) {
        // position
        int copyCenterX = (copy_rl_icon.getRight() - copy_rl_icon.getLeft()) / 2 + copy_rl_icon.getLeft();
        int copyCenterY = (copy_rl_icon.getBottom() - copy_rl_icon.getTop()) / 2 + copy_rl_icon.getTop();
        int centerX = (item.getRight() - item.getLeft()) / 2 + item.getLeft();
        int centerY = (item.getBottom() - item.getTop()) / 2 + item.getTop();
        float dx = copyCenterX - centerX;
        float dy = copyCenterY - centerY;
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0f), AnimatorUtils.translationY(dy, 0f));
        return anim;
    }

    /**
     * Uses the same offset as createShowItemAnimator but runs it from 0 to the offset, with the
     * rotation going from 720 back to 0.
     */
    private Animator createHideItemAnimator(final View item) {
        // position
        int copyCenterX = (copy_rl_icon.getRight() - copy_rl_icon.getLeft()) / 2 + copy_rl_icon.getLeft();
        int copyCenterY = (copy_rl_icon.getBottom() - copy_rl_icon.getTop()) / 2 + copy_rl_icon.getTop();
        int centerX = (item.getRight() - item.getLeft()) / 2 + item.getLeft();
        int centerY = (item.getBottom() - item.getTop()) / 2 + item.getTop();
        final float dx = copyCenterX - centerX;
        final float dy = copyCenterY - centerY;
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item, AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0, dx), AnimatorUtils.translationY(0, dy));
        // Resetting the translation at the end puts the item back at its layout position while the
        // menu is hidden; showMenu's animator starts from the offset regardless.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item.setTranslationX(0f);
                item.setTranslationY(0f);
            }
        });
        return anim;

    }

    @Override
    public void onBackPressed() {
        if (flag) {
            flag = false;
            hideMenu();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
