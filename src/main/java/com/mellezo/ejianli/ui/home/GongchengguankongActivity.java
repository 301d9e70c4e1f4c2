/*
 * Shows the project process-control module and an animated menu for jumping to the other five home
 * modules. onCreate reads the module position and the to-do counts from the Intent, binds views in
 * two steps, and fills the five menu items with every module except the current one. It then runs
 * a fragment transaction that, for position 4, styles the header and adds or shows the
 * EngineerMonitoringFragment. Tapping rl_icon spins the items out from copy_rl_icon, and
 * copy_rl_icon or the back key folds them back in; flag records whether the menu is open. Tapping
 * an item starts that module's activity and finishes this one.
 */
package com.mellezo.ejianli.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.mellezo.ejianli.base.details.ToDoListActivity;
import com.mellezo.ejianli.ui.dailymanager.EngineerMonitoringFragment;
import com.mellezo.ejianli.ui.dailymanager.StatusBarUtil;
import com.mellezo.ejianli.ui.dynamicmanagement.DynamicManagementActivity;
import com.mellezo.ejianli.ui.gongchengzhuangtai.GongChengGaiKuangMainActivity;
import com.mellezo.ejianli.ui.imagedata.ImageDataProListActivity;
import com.mellezo.ejianli.ui.statistics.StatisticsActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.view.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程过程管控界面，带可展开的模块菜单
 */

public class GongchengguankongActivity extends FragmentActivity implements View.OnClickListener{
    // 工程过程管控Fragment
    private EngineerMonitoringFragment monitoringFragment;
    // 返回按钮及菜单中每个模块的条目
    private LinearLayout ll_back,ll_item_1,ll_item_2,ll_item_3,ll_item_4,ll_item_5;
    // Fragment集合
    private ArrayList<Fragment> fragments = new ArrayList<>();
    // 位置管理
    private List<Integer> positions = new ArrayList<>();
    // 当前对应的位置
    private int currentPosition;
    /**
     * Fetched again on each initView call.
     */
    private FragmentManager manager;
    /**
     * A new transaction is begun on each initView call and committed at the end of that call.
     */
    private FragmentTransaction transaction;
    /**
     * The copy_ views get the same icon resources and title that initView sets on the header
     * views; exchange animates a tapped item toward copy_iv_icon.
     */
    private ImageView iv_icon,iv_icon_bg,copy_iv_icon,copy_iv_icon_bg;
    private TextView tv_title,copy_tv_title;
    /**
     * rl_icon opens the menu and is hidden while the menu is open; rl_top and rl_menu_top get the
     * module's colours in initView.
     */
    private RelativeLayout rl_icon,rl_top,rl_menu_top;
    // 菜单标题
    private String [] titles = {"工程概况 ","资料管理 ","管理动态 ",
            "统计 ","工程过程管控 ","待办 "};
    /**
     * Menu labels by module position 0 to 5: initPosition reads labels from this array, and
     * exchange reads them from titles.
     */
    private String [] titlesSecond = {"工程概况 ","资料管理 ","管理动态 ",
            "统计 ","工程过程管控 ","待办 "};
    // 图标数组
    private int[] images = {R.drawable.gongchenggaikuang,R.drawable.ziliaoguanli,R.drawable.guanlizhuangtai,
            R.drawable.tongji,R.drawable.gongchengguochengguankong,R.drawable.daiban};
    /**
     * Menu icons by module position, used by initPosition; exchange uses images instead.
     */
    private int[] imagesSecond = {R.drawable.gongchenggaikuang,R.drawable.ziliaoguanli,R.drawable.guanlizhuangtai,
            R.drawable.tongji,R.drawable.gongchengguochengguankong,R.drawable.daiban};//图标
    /**
     * showMenu makes this overlay visible, and hideMenu sets it GONE once its item animators end.
     */
    private FrameLayout menuLayout;
    // 菜单是否现在展示或者展开的状态
    private boolean flag;
    /**
     * 菜单条目的展示
     */
    private List<LinearLayout> layouts = new ArrayList<>();
    private String noticeCount = null;
    private String recheckCount = null;
    private String sceneCount = null;
    /**
     * Latest snapshot from setBitmap, recycled before the next one replaces it.
     */
    private Bitmap bitmap;
    /**
     * Tapping it closes the menu, and its centre is the point the menu items fly out from and back
     * to.
     */
    private RelativeLayout copy_rl_icon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //5.0以上设置透明状态栏
            StatusBarUtil.setImgTransparent(this);
        }
        setContentView(R.layout.activity_project_work);
        fetchIntent();          // 获取Intent上面的传值
        // Must run before bindViews, because it binds rl_icon, which bindViews gives a listener,
        // and it fills positions before initPosition removes from it.
        setVersionData();       // 版本适配属性设置
        bindViews();            // 界面控件初始化
        // Needs currentPosition from fetchIntent and the item views from bindViews.
        initPosition();         // 初始化显示的位置
        initView();             // 初始化数据，展示当前位置的界面
    }
    // 去掉当前位置后，用剩余位置填充菜单条目
    private void initPosition() {
        // remove(int) removes by index, and positions holds 0..5 at equal indices, so this drops
        // the current module; for example, 4 leaves [0,1,2,3,5]. The position extra must lie in
        // 0..5, otherwise this call throws IndexOutOfBoundsException.
        positions.remove(currentPosition);
        // The five remaining positions go in order to ll_item_1..ll_item_5, so with current 4,
        // ll_item_5 gets the tag, icon and label of position 5. In each item, child 0 is the icon
        // and child 1 the label.
        for (int i = 0; i < positions.size(); i++) {
            switch (i) {
                case 0:
                    ll_item_1.setTag(positions.get(i));
                    ll_item_1.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                    TextView tv_title = (TextView) ll_item_1.getChildAt(1);
                    tv_title.setText(titlesSecond[positions.get(i)]);
                    break;
                case 1:
                    ll_item_2.setTag(positions.get(i));
                    ll_item_2.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                    TextView tv_title2 = (TextView) ll_item_2.getChildAt(1);
                    tv_title2.setText(titlesSecond[positions.get(i)]);
                    break;
                case 2:
                    ll_item_3.setTag(positions.get(i));
                    ll_item_3.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                    TextView tv_title3 = (TextView) ll_item_3.getChildAt(1);
                    tv_title3.setText(titlesSecond[positions.get(i)]);
                    break;
                case 3:
                    ll_item_4.setTag(positions.get(i));
                    ll_item_4.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                    TextView tv_title4 = (TextView) ll_item_4.getChildAt(1);
                    tv_title4.setText(titlesSecond[positions.get(i)]);
                    break;
                case 4:
                    ll_item_5.setTag(positions.get(i));
                    ll_item_5.getChildAt(0).setBackgroundResource(imagesSecond[positions.get(i)]);
                    TextView tv_title5 = (TextView) ll_item_5.getChildAt(1);
                    tv_title5.setText(titlesSecond[positions.get(i)]);
                    break;
                default:
                    break;
            }
        }
    }
    private void initView() {
        manager = getSupportFragmentManager();
        // 开启一个Fragment事务
        transaction = manager.beginTransaction();
        // 先隐藏所有的Fragment
        hideFragment(transaction);
        // Only position 4 is styled and given a fragment; for any other value the committed
        // transaction only hides the fragments already added.
        switch (currentPosition) {
            case 4:
                rl_top.setBackgroundResource(R.color.engineer_monitor);
                iv_icon.setBackgroundResource(R.drawable.icon2_manager);
                iv_icon_bg.setBackgroundResource(R.drawable.icon2_manager_bg);
                copy_iv_icon.setBackgroundResource(R.drawable.icon2_manager);
                copy_iv_icon_bg.setBackgroundResource(R.drawable.icon2_manager_bg);
                rl_menu_top.setBackgroundResource(R.drawable.engineer_top_bg);
                tv_title.setText("工程过程管控");
                copy_tv_title.setText("工程过程管控");
                // The fragment is created and added once and recorded in fragments so hideFragment
                // can hide it; later calls just show it again.
                if (monitoringFragment == null) {
                    monitoringFragment = EngineerMonitoringFragment.newInstance();
                    transaction.add(R.id.fl_content, monitoringFragment);
                    fragments.add(monitoringFragment);
                } else {
                    transaction.show(monitoringFragment);
                }
                // The snapshot is rebuilt each time position 4 is shown.
                setBitmap();
                break;
        }
        // 提交事务
        transaction.commit();
    }

    /**
     * Hides every fragment added so far, so only the one shown afterward in the same transaction
     * stays visible.
     */
    private void hideFragment(FragmentTransaction transaction) {
        for (Fragment f : fragments) {
            transaction.hide(f);
        }
    }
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
        // layouts keeps all five items in menu order; showMenu, hideMenu and showItem walk this
        // list.
        layouts.add(ll_item_1);
        ll_item_2.setVisibility(View.VISIBLE);
        ll_item_3.setVisibility(View.VISIBLE);
        ll_item_4.setVisibility(View.VISIBLE);
        layouts.add(ll_item_2);
        layouts.add(ll_item_3);
        layouts.add(ll_item_4);
        layouts.add(ll_item_5);
        
        ll_back.setOnClickListener(this);
        // rl_icon was bound in setVersionData, so that call has to come first or this throws
        // NullPointerException.
        rl_icon.setOnClickListener(this);
        copy_rl_icon.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        
        ll_item_1.setOnClickListener(this);
        ll_item_2.setOnClickListener(this);
        ll_item_3.setOnClickListener(this);
        ll_item_4.setOnClickListener(this);
        ll_item_5.setOnClickListener(this);
       
    }

    private void fetchIntent() {
        // Defaults to -1 when the extra is absent, a value initPosition cannot accept.
        currentPosition = getIntent().getIntExtra("position",-1);
        noticeCount = getIntent().getStringExtra("noticeCount");
        recheckCount = getIntent().getStringExtra("recheckCount");
        sceneCount = getIntent().getStringExtra("sceneCount");
    }
    
    private void setVersionData() {
        // One entry per module, matching the indices of titles and images.
        positions.add(0);
        positions.add(1);
        positions.add(2);
        positions.add(3);
        positions.add(4);
        positions.add(5);
        rl_icon = (RelativeLayout) findViewById(R.id.rl_icon);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        rl_menu_top = (RelativeLayout) findViewById(R.id.rl_menu_top);
        copy_tv_title = (TextView) findViewById(R.id.copy_tv_title);
        // Applies only on the devices where onCreate skipped the transparent status bar. Height,
        // padding and margins here are raw pixels, not scaled by screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以下设置
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
            params.height = 300;
            rl_top.setLayoutParams(params);
            rl_top.setPadding(0,0,0,0);
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) rl_icon.getLayoutParams();
            params1.setMargins(0,200,0,0);
            rl_icon.setLayoutParams(params1);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) copy_tv_title.getLayoutParams();
            params2.setMargins(0,20,0,0);
            copy_tv_title.setLayoutParams(params2);
        }
    }

   

    /**
     * Inflates the snapshot layout for currentPosition, forces it to full-screen size, and keeps
     * its drawing cache in bitmap. currentPosition must be 0..5, otherwise viewBitmap stays null.
     */
    private void setBitmap() {
        View viewBitmap = null;
        switch (currentPosition){
            case 0:
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.project_bitmap,null);
                break;
            case 1:
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.engineer_bitmap,null);
                break;
            case 2:
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.market_bitmap,null);
                break;
            case 3:
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.cost_bitmap,null);
                break;
            case 4: // 工程过程管控
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.completion_bitmap,null);
                break;
            case 5:
                viewBitmap = LayoutInflater.from(this).inflate(R.layout.pre_bitmap,null);
                break;
        }
        // Enabled before getDrawingCache, so that call returns a bitmap rendered from the view.
        viewBitmap.setDrawingCacheEnabled(true);
        viewBitmap.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));// 先测量，view.layout()才有效
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度
        // Forces the view to exactly the screen's pixel size, for example 1080 by 1920, whatever
        // size measure chose.
        viewBitmap.layout(0,0,width,height);
        menuLayout.setBackgroundDrawable(null);
        //生成快照前先将之前的快照删除
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = viewBitmap.getDrawingCache();
    }

    @Override
    public void onClick(View v) {
        // Items are dispatched by view id, not by the tag initPosition stored. The targets match
        // the labels that are set when position 4 was removed; for example, ll_item_3 shows
        // position 2 and opens DynamicManagementActivity.
        switch (v.getId()) {
            case R.id.ll_back:
                // Lets a return transition run on API 21 and above; on older versions it simply
                // finishes.
                ActivityCompat.finishAfterTransition(this);
                break;
            case R.id.copy_rl_icon:
                hideMenu();
                flag = false;
                break;
            case R.id.ll_item_3:
                Intent guanlidongtai = new Intent(GongchengguankongActivity.this,DynamicManagementActivity.class);
                startActivity(guanlidongtai);
                // Each module switch finishes this screen, so it drops off the back stack.
                finish();
                break;
            case R.id.ll_item_4: //统计
                Intent tongji = new Intent(GongchengguankongActivity.this,StatisticsActivity.class);
                startActivity(tongji);
                finish();
                break;
            case R.id.ll_item_5:
                // Role id from SpUtils, 0 when absent. Only 102 and 103 may open the to-do list;
                // any other value gets a toast.
                int project_user_type_id = SpUtils.getInstance(GongchengguankongActivity.this).getInt("project_user_type_id",0);
                if (102 == project_user_type_id || 103 == project_user_type_id){
                    Intent daiban = new Intent(GongchengguankongActivity.this,ToDoListActivity.class);
                    if (noticeCount!=null){
                        daiban.putExtra("noticeCount",noticeCount);
                    }
                    if (recheckCount!= null){
                        daiban.putExtra("recheckCount",recheckCount);
                    }
                    if (sceneCount!=null){
                        daiban.putExtra("sceneCount",sceneCount);
                    }
                    startActivity(daiban);
                    finish();
                }else {
                    ToastUtils.longmsg(GongchengguankongActivity.this,"您没有权限");
                }
                break;
            case R.id.ll_item_2:
                Intent ziliaoguanli = new Intent(GongchengguankongActivity.this,ImageDataProListActivity.class);
                // Same type value that ZiliaoguanliActivity passes for its upload entry.
                ziliaoguanli.putExtra("type", "1");
                startActivity(ziliaoguanli);
                finish();
                break;
            case R.id.ll_item_1:
                Intent intent = new Intent(GongchengguankongActivity.this,GongChengGaiKuangMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_icon:
                showMenu();
                // Stays hidden until hideMenu's animators end and make it visible again.
                rl_icon.setVisibility(View.GONE);
                // Lets onBackPressed close the menu before leaving the screen.
                flag = true;
                break;
            default:
                break;

        }
    
    }

    /**
     * 改变图标
     * @param view
     */
    private void exchange(final View view) {
        // Swaps the tapped item with the current module. For 400 ms the item slides onto
        // copy_iv_icon while copy_iv_icon slides onto the item. When that ends, the item takes the
        // current module's icon, label and position, and the tapped position becomes current.
        final LinearLayout ll_item = (LinearLayout) view;
        final ImageView childAt = (ImageView) ll_item.getChildAt(0);
        // 获取目标位置
        int[] locationCopy = new int[2];
        copy_iv_icon.getLocationOnScreen(locationCopy);
        int copyX = locationCopy[0];
        int copyY = locationCopy[1];
        // 获取当前位置
        int[] location = new int[2];
        childAt.getLocationOnScreen(location);
        int sourceX = location[0];
        int sourceY = location[1];
        // Example: an item icon at (100, 900) and the copy at (500, 300) give deltaX -400 and
        // deltaY 600, so the item moves by (400, -600) and the copy by (-400, 600).
        float deltaX = sourceX - copyX;
        float deltaY = sourceY - copyY;
        // 先让当前点击的图标动
        TranslateAnimation animation = new TranslateAnimation(0, -deltaX, 0, -deltaY);
        animation.setDuration(400);
        // TranslateAnimation moves only the drawing, not the layout, so both views are drawn in
        // their laid-out places again after 400 ms.
        ll_item.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // 隐藏文字
                TextView tv = (TextView) ll_item.getChildAt(1);
                tv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // 第一个动画播放结束之后执行改变图标的操作
                int position = (int) ll_item.getTag();
                // 改变图标
                ll_item.getChildAt(0).setBackgroundResource(images[currentPosition]);
                // 替换标题
                TextView tv = (TextView) ll_item.getChildAt(1);
                startChange(position, tv);
            }

            /**
             * 动画播放结束后改变标题和图标
             * 
             * @param position
             * @param tv
             */
            private void startChange(int position, TextView tv) {
                tv.setText(titles[currentPosition]);
                // 显示文字
                tv.setVisibility(View.VISIBLE);
                // 交换position
                int temp;
                // Example: current 4 and tag 0 become tag 4 and current 0; initView for position 0
                // then only hides the fragments.
                temp = currentPosition;
                currentPosition = position;
                ll_item.setTag(temp);
                initView();
                hideMenu();
            }
        });
        // 板块移动, 和上层ImageView同时运动!
        TranslateAnimation copyAnim = new TranslateAnimation(0, deltaX, 0, deltaY);
        copyAnim.setDuration(400);
        copy_iv_icon.startAnimation(copyAnim);
    }

    /**
     * 显示菜单
     */
    private void showMenu() {
        // Made visible before the fade starts, so the fade-in can be seen.
        menuLayout.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(400);
        menuLayout.startAnimation(alphaAnim);

        List<Animator> animList = new ArrayList<>();
        // 先隐藏所有文字
        showItem(false);
        int len = layouts.size();
        for (int i = 0; i < len; i++) {
            animList.add(createShowItemAnimator(layouts.get(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        // Overshoot makes each item pass its spot and settle back.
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

    // 隐藏菜单界面
    private void hideMenu() {
        // Both this fade and the item animators last 400 ms; the overlay only becomes GONE when
        // the item set ends.
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(400);
        menuLayout.startAnimation(alphaAnim);
        List<Animator> animList = new ArrayList<Animator>();
        showItem(false);
        // Items are added last to first, but playTogether starts them all at the same moment.
        for (int i = layouts.size() - 1; i >= 0; i--) {
            animList.add(createHideItemAnimator(layouts.get(i)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400);
        // Anticipate pulls each item back briefly before it moves to the centre.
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
     * INVISIBLE keeps the label's space, so the item's size and layout bounds do not change while
     * the labels are hidden.
     */
    private void showItem(boolean isShowed) {
        int len = layouts.size();
        for (int i = 0; i < len; i++) {
            LinearLayout itemView = layouts.get(i);
            if (isShowed) { // 显示文字
                itemView.getChildAt(1).setVisibility(View.VISIBLE);
            } else {
                itemView.getChildAt(1).setVisibility(View.INVISIBLE);
            }
        }
    }

    private Animator createShowItemAnimator(View item) {
        float dx, dy;
        // Centres come from layout bounds in parent coordinates. The item starts offset onto
        // copy_rl_icon's centre and returns to its laid-out spot while spinning two turns; for
        // example, copy centre (540, 300) and item centre (340, 700) give dx 200 and dy -400.
        int copy_left = copy_rl_icon.getLeft()
                + (copy_rl_icon.getRight() - copy_rl_icon.getLeft()) / 2;
        int copy_top = copy_rl_icon.getTop()
                + (copy_rl_icon.getBottom() - copy_rl_icon.getTop()) / 2;
        int left = item.getLeft() + (item.getRight() - item.getLeft()) / 2;
        int top = item.getTop() + (item.getBottom() - item.getTop()) / 2;
        dx = copy_left - left;
        dy = copy_top - top;
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item,
                AnimatorUtils.rotation(0f, 720f),
                AnimatorUtils.translationX(dx, 0),
                AnimatorUtils.translationY(dy, 0));
        return anim;
    }

    /**
     * Mirror of createShowItemAnimator: it ends with the item on copy_rl_icon's centre and spins
     * back from 720 to 0 degrees.
     */
    private Animator createHideItemAnimator(final View item) {
        float dx, dy;
        int copy_left = copy_rl_icon.getLeft()
                + (copy_rl_icon.getRight() - copy_rl_icon.getLeft()) / 2;
        int copy_top = copy_rl_icon.getTop()
                + (copy_rl_icon.getBottom() - copy_rl_icon.getTop()) / 2;
        int left = item.getLeft() + (item.getRight() - item.getLeft()) / 2;
        int top = item.getTop() + (item.getBottom() - item.getTop()) / 2;
        dx = copy_left - left;
        dy = copy_top - top;
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(item,
                AnimatorUtils.rotation(720f, 0f),
                AnimatorUtils.translationX(0, dx),
                AnimatorUtils.translationY(0, dy));
        anim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the offset once the fold ends, so the item is back at its laid-out place
                // for the next showMenu.
                item.setTranslationX(0);
                item.setTranslationY(0);
            }
        });
        return anim;

    }

    // 监听返回键
    @Override
    public void onBackPressed() {
        // When flag is true the menu is open, so the back key closes it instead of leaving.
        if (flag){
            flag = false;
            hideMenu();
        }else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
