/*
 * Home screen variant for roles 102 and 103 that builds the title and circular menu only from
 * SpUtils, with no server requests. bindListener is empty, so menu items have no click handling
 * here. Roles 102 and 103 get six items, 101 gets four and 201 gets three; every other role,
 * including 0, gets the no-data state. Returning from ProjectListActivity with RESULT_OK rebuilds
 * everything through initDatas.
 */
package com.mellezo.ejianli.base.details;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mellezo.R;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.ProjectListActivity;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//总监总代首页
public class HomeZjldFragment extends BaseFragment {
    private View view;
    private RelativeLayout ll_project_content, circle_bg, id_circle_menu_item_center;
    private LinearLayout ll_project;
    private CircleMenuLayout clm_menulayout;
    private int project_user_type_id;
    private String project_group_id;
    private View view_bottom;
    private ImageView iv_todo;
    /**
     * 监理：
     */
    private String[] zongjian = new String[]{
            "工程概况 ", "资料管理 ", "管理动态 ", "统计 ", "工程过程管控 ", "代办 "};
    /**
     * Parallel to zongjian by index, with six entries.
     */
    private int[] zongjianImgs = new int[]{
            R.drawable.gongchenggaikuang,
            R.drawable.ziliaoguanli,
            R.drawable.guanlizhuangtai,
            R.drawable.tongji,
            R.drawable.gongchengguochengguankong,
            R.drawable.daiban};
    /**
     * 监理：
     */
    private String[] jianlilingdao = new String[]{
            "工程概况 ", "资料管理 ", "管理动态 ", "统计 "};
    private int[] jianlilingdaoImgs = new int[]{
            R.drawable.gongchenggaikuang,
            R.drawable.ziliaoguanli,
            R.drawable.guanlizhuangtai,
            R.drawable.tongji};
    //总监理员需要工程概况，资料管理，管理动态，统计
    private String[] jiafanglingdao = new String[]{
            "工程概况 ", "管理动态 ", "统计 "};
    /**
     * Three icons parallel to jiafanglingdao; this menu has no 资料管理 item.
     */
    private int[] jiafanglingdaoImgs = new int[]{
            R.drawable.gongchenggaikuang,
            R.drawable.guanlizhuangtai,
            R.drawable.tongji};
    //甲方领导需要工程概况，管理动态，统计

    private List<ProjectGroupResut.MsgBean.PgsBean> projectList = new ArrayList<>();
    /**
     * Request code for the project picker, matched in onActivityResult.
     */
    private final int TO_PROJECT_LIST = 0;

    @Override
    public View initView() {
        view = createViewTitleAndLoad(R.layout.fragment_home_page);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        return view;
    }

    @Override
    public void onLeft1Click() {
        super.onLeft1Click();
        Intent intent = new Intent(context, ProjectListActivity.class);
        intent.putExtra("projectList", (Serializable) projectList);
        // The project list screen loads its own lists; a pick comes back through SpUtils.
        startActivityForResult(intent, TO_PROJECT_LIST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unlike HomePageFragment, the title and menu are rebuilt on any RESULT_OK, even when the
        // same project was picked.
        if (requestCode == TO_PROJECT_LIST && Activity.RESULT_OK == resultCode) {
            initDatas();
        }
    }


    private void bindListener() {

    }

    private void initDatas() {
        // The default title stays only when no project name is stored; initCurrentProject replaces
        // it otherwise.
        setBaseTitle("项目管理");
        setLeft1Icon(R.drawable.home_left);
        initCurrentProject();
        initCicleView();
    }

    private void bindViews() {
        ll_project_content = (RelativeLayout) view.findViewById(R.id.ll_project_content);
        ll_project = (LinearLayout) view.findViewById(R.id.ll_project);
        circle_bg = (RelativeLayout) view.findViewById(R.id.circle_bg);
        clm_menulayout = (CircleMenuLayout) view.findViewById(R.id.clm_menulayout);
        id_circle_menu_item_center = (RelativeLayout) view.findViewById(R.id.id_circle_menu_item_center);
        view_bottom = view.findViewById(R.id.view_bottom);
        iv_todo = (ImageView) view.findViewById(R.id.iv_todo);

    }

    private void fetchIntent() {
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);
    }

    /**
     * 102：总监
     * 103：总代
     * 104：监理
     * 201：建设方
     */
    private void initCicleView() {
        // Worked example: role 104 reaches the final else and gets loadNoData, whereas
        // HomePageFragment gives it the four-item menu. There is no isadmin check in this class.
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);
        UtilLog.e("tag", "project_user_type_id" + project_user_type_id);
        if (project_user_type_id != 0) {
            loadSuccess();
            if (project_user_type_id == 102 || project_user_type_id == 103) {

                clm_menulayout.setMenuItemIconsAndTexts(zongjianImgs, zongjian);
            } else if (project_user_type_id == 101) {
                clm_menulayout.setMenuItemIconsAndTexts(jianlilingdaoImgs, jianlilingdao);

            } else if (project_user_type_id == 201) {

                clm_menulayout.setMenuItemIconsAndTexts(jiafanglingdaoImgs, jiafanglingdao);
            } else {
                loadNoData();
            }

        } else {
            loadNoData();
        }
    }

    private void initCurrentProject() {
        // project_group_id is stored but never read elsewhere in this class; only the name changes
        // what is shown.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        String project_grou_name = SpUtils.getInstance(context).get("proname", null);
        if (project_grou_name != null) {
            setBaseTitle(project_grou_name);
        }
    }

}
