/*
 * Home screen that shows a circular menu chosen by the role code (project_user_type_id) and
 * isadmin flag stored in SpUtils, and opens a screen for each menu item. initView reads the role,
 * binds views, sets the title and menu from stored values, wires menu clicks, then asks the server
 * for the user's project groups. On success the first group is saved as the current project and
 * the menu is rebuilt. For roles 102 and 103 a to-do count request shows or clears a red dot on
 * the to-do item; it runs on resume and after the project load. A project picked in
 * ProjectListActivity comes back through onActivityResult, which rebuilds the menu only when the
 * stored project id changed.
 */
package com.mellezo.ejianli.base.details;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mellezo.R;
import com.mellezo.ejianli.MainActivity;
import com.mellezo.ejianli.bean.ProjectGroupResut;
import com.mellezo.ejianli.fragment.BaseFragment;
import com.mellezo.ejianli.ui.ProjectListActivity;
import com.mellezo.ejianli.ui.datamanagement.ReferenceDataActivity;
import com.mellezo.ejianli.ui.dynamicmanagement.DynamicManagementActivity;
import com.mellezo.ejianli.ui.gongchengzhuangtai.GongChengGaiKuangMainActivity;
import com.mellezo.ejianli.ui.home.GongchengguankongActivity;
import com.mellezo.ejianli.ui.home.ZiliaoguanliActivity;
import com.mellezo.ejianli.ui.statistics.StatisticsActivity;
import com.mellezo.ejianli.utils.ConstantUtils;
import com.mellezo.ejianli.utils.JsonUtils;
import com.mellezo.ejianli.utils.SpUtils;
import com.mellezo.ejianli.utils.ToastUtils;
import com.mellezo.ejianli.utils.Util;
import com.mellezo.ejianli.utils.UtilLog;
import com.mellezo.ejianli.view.CircleMenuLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragment extends BaseFragment {
    private View view;
    private RelativeLayout ll_project_content, circle_bg, id_circle_menu_item_center;
    private LinearLayout ll_project;
    private CircleMenuLayout clm_menulayout;
    private int project_user_type_id;
    private String project_group_id;
    private View view_bottom;
    /**
     * Last parsed to-do counts. It stays null until a getToDoNum response with errcode 200
     * arrives; menu positions 4 and 5 read it to pass counts on to the next screen.
     */
    private ToDoNumInfo toDoNumInfo;
    private ImageView iv_todo;
    /**
     * 监理：
     */
    private String[] zongjian = new String[]{
            "工程概况 ", "资料管理 ", "管理动态 ", "统计 ", "工程过程管控 ", "待办事项 "};
    /**
     * Parallel to zongjian: the icon at index i goes with the label at index i. This six-item menu
     * is used for roles 102 and 103, and itemClick positions 0 to 5 follow this order.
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
    /**
     * Four icons parallel to jianlilingdao. This menu is used for roles 101 and 104, for admins,
     * and as the fallback for unmatched roles.
     */
    private int[] jianlilingdaoImgs = new int[]{
            R.drawable.gongchenggaikuang,
            R.drawable.ziliaoguanli,
            R.drawable.guanlizhuangtai,
            R.drawable.tongji};
    //总监理员需要工程概况，资料管理，管理动态，统计
    private String[] jiafanglingdao = new String[]{
            "工程概况 ", "资料管理 ", "管理动态 ", "统计 "};
    /**
     * Same four entries as jianlilingdaoImgs, used for role 201.
     */
    private int[] jiafanglingdaoImgs = new int[]{
            R.drawable.gongchenggaikuang,
            R.drawable.ziliaoguanli,
            R.drawable.guanlizhuangtai,
            R.drawable.tongji};

    /**
     * Sent to ProjectListActivity as a Serializable extra; the cast works because the field holds
     * an ArrayList.
     */
    private List<ProjectGroupResut.MsgBean.PgsBean> projectList = new ArrayList<>();
    /**
     * Request code for the project picker; onActivityResult matches on it.
     */
    private final int TO_PROJECT_LIST = 0;
    /**
     * Read from SpUtils key "isadmin". A value of 1 selects the four-item menu for any role other
     * than 102 and 103.
     */
    private int is_admin;

    @Override
    public View initView() {
        // bindViews must run before initDatas because initCicleView writes into clm_menulayout.
        // getFirstProject runs last, so the menu is first built from stored values and rebuilt
        // once the server answers.
        view = createViewTitleAndLoad(R.layout.fragment_home_page);
        fetchIntent();
        bindViews();
        initDatas();
        bindListener();
        getFirstProject();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The role is read again on every resume, so a role saved after the fragment was built
        // decides whether the to-do count is fetched.
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);
        if (project_user_type_id == 102 || project_user_type_id == 103) {//是总监或者总监代表
            getToDoNum();
        }
    }

    /**
     * 从选择界面回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current project and menu unchanged.
        if (requestCode == TO_PROJECT_LIST && Activity.RESULT_OK == resultCode) {
            // Id and name of the project saved by the picker. A null id leaves the title and menu
            // as they were.
            String linshi_project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
            String project_group_name = SpUtils.getInstance(context).get("proname", null);
            if (linshi_project_group_id != null) {
                // Choosing the project that is already shown skips the title and menu rebuild.
                if (!linshi_project_group_id.equals(project_group_id)) {
                    project_group_id = linshi_project_group_id;
                    setBaseTitle(project_group_name);
                    initCicleView();
                }
            }
        }
    }

    /**
     * 请求待办事项接口
     */
    private void getToDoNum() {
        String token = SpUtils.getInstance(context).get("token", null);
        /**
         * 发送请求
         */
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // project_group_id comes from SpUtils and is null when no project has been stored yet.
        params.addQueryStringParameter("project_group_id", project_group_id);

        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSceneTaskCount, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("tag", "返回错误" + arg1);
                arg0.printStackTrace();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A response can arrive after the fragment has left its activity; getResources
                // would then throw, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", "成功" + responseInfo.result.toString());
                    if (Integer.parseInt(errcode) == 200) {
                        // Unlike getFirstProject, only the "msg" string is parsed here, as JSON
                        // holding a "result" object with the counts.
                        toDoNumInfo = JsonUtils.ToGson(msg, ToDoNumInfo.class);
                        // Counts arrive as strings. For example, "9" gives 9 > 0 and shows the
                        // dot, while "0" or a missing count clears it.
                        if (toDoNumInfo.result.count != null && Integer.parseInt(toDoNumInfo.result.count) > 0) {//显示红点
                            Drawable drawable = getResources().getDrawable(R.drawable.daily_manage_red_point);
                            /// 这一步必须要做,否则不会显示.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            // Assumes child 6 of CircleMenuLayout is the to-do entry and that its
                            // label is the second child of that LinearLayout. Reordering the menu
                            // or changing how CircleMenuLayout builds its children breaks this
                            // lookup.
                            TextView tv_daiban = (TextView) ((LinearLayout) clm_menulayout.getChildAt(6)).getChildAt(1);
                            tv_daiban.setCompoundDrawables(null, null, drawable, null);
                        } else {
                            ((TextView) ((LinearLayout) clm_menulayout.getChildAt(6)).getChildAt(1)).setCompoundDrawables(null, null, null, null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onLeft1Click() {
        super.onLeft1Click();
        Intent intent = new Intent(context, ProjectListActivity.class);
        intent.putExtra("projectList", (Serializable) projectList);
        // The picked project is not returned in the Intent. onActivityResult reads it back from
        // SpUtils.
        startActivityForResult(intent, TO_PROJECT_LIST);
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        Intent intent = new Intent(context, ReferenceDataActivity.class);
        // Flag that tells ReferenceDataActivity it was opened from the project home page.
        intent.putExtra("is_from_project", true);
        startActivity(intent);
    }

    /**
     * 设置点击事件
     */
    private void bindListener() {
        // pos is the index into the menu arrays passed to setMenuItemIconsAndTexts, so every menu
        // variant shares the same meaning for positions 0 to 3.
        clm_menulayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            /**
             * 中心点击
             * @param view
             */
            @Override
            public void itemCenterClick(View view) {

            }

            /**
             * 每个选项的点击事件
             * 注意总监与总监，甲方，建设方和监理的差异性
             * @param view
             * @param pos
             */
            @Override
            public void itemClick(View view, int pos) {
                Intent intent = null;
                if (pos == 0) {//工程概况
                    intent = new Intent(context, GongChengGaiKuangMainActivity.class);
                    startActivity(intent);
                } else if (pos == 1) {//资料管理
                    // Every branch opens ZiliaoguanliActivity, so the role checks do not change
                    // the result for position 1. The same holds for positions 2 and 3.
                    if (project_user_type_id == 102 || project_user_type_id == 103 || project_user_type_id == 101 || project_user_type_id == 104 || is_admin == 1) {
                        intent = new Intent(context, ZiliaoguanliActivity.class);
                        startActivity(intent);
                    } else if (project_user_type_id == 201) {//201

                        intent = new Intent(context, ZiliaoguanliActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(context, ZiliaoguanliActivity.class);
                        startActivity(intent);
                    }
                } else if (pos == 2) {//管理动态
                    if (project_user_type_id == 102 || project_user_type_id == 103 || project_user_type_id == 101 || project_user_type_id == 104 || is_admin == 1) {
                        intent = new Intent(context, DynamicManagementActivity.class);
                        startActivity(intent);
                    } else if (project_user_type_id == 201) {//201

                        intent = new Intent(context, DynamicManagementActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(context, DynamicManagementActivity.class);
                        startActivity(intent);
                    }
                } else if (pos == 3) {//统计
                    if (project_user_type_id == 102 || project_user_type_id == 103 || project_user_type_id == 101 || project_user_type_id == 104 || is_admin == 1) {
                        intent = new Intent(context, StatisticsActivity.class);
                        startActivity(intent);
                    } else if (project_user_type_id == 201) {//201

                        intent = new Intent(context, StatisticsActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(context, StatisticsActivity.class);
                        startActivity(intent);
                    }
                } else if (pos == 4) {//工程过程管控
                    // Only roles 102 and 103 reach GongchengguankongActivity; for other roles a
                    // click at position 4 does nothing.
                    if (project_user_type_id == 102 || project_user_type_id == 103) {
                        UtilLog.e("tag", "工程过程管控");
                        intent = new Intent(context, GongchengguankongActivity.class);
                        intent.putExtra("position", 4);
                        // Each count is added only after a successful to-do fetch and only when
                        // that field is non-null, so the receiving screen must handle missing
                        // extras.
                        if (toDoNumInfo != null && toDoNumInfo.result.noticeCount != null)
                            intent.putExtra("noticeCount", toDoNumInfo.result.noticeCount);
                        if (toDoNumInfo != null && toDoNumInfo.result.recheckCount != null)
                            intent.putExtra("recheckCount", toDoNumInfo.result.recheckCount);
                        if (toDoNumInfo != null && toDoNumInfo.result.sceneCount != null)
                            intent.putExtra("sceneCount", toDoNumInfo.result.sceneCount);
                        startActivity(intent);
                    }
                } else if (pos == 5) {//代办
                    // Only roles 102 and 103 get the to-do list; every other role gets a
                    // no-permission toast.
                    if (project_user_type_id == 102 || project_user_type_id == 103) {
                        intent = new Intent(context, ToDoListActivity.class);
                        if (toDoNumInfo != null && toDoNumInfo.result.noticeCount != null)
                            intent.putExtra("noticeCount", toDoNumInfo.result.noticeCount);
                        if (toDoNumInfo != null && toDoNumInfo.result.recheckCount != null)
                            intent.putExtra("recheckCount", toDoNumInfo.result.recheckCount);
                        if (toDoNumInfo != null && toDoNumInfo.result.sceneCount != null)
                            intent.putExtra("sceneCount", toDoNumInfo.result.sceneCount);
                        startActivity(intent);
                    } else {

                        ToastUtils.longmsg(context, "您没有权限");


                    }
                }
            }
        });
    }

    private void initDatas() {
        // This default title is replaced by the stored project name in initCurrentProject whenever
        // one exists.
        setBaseTitle("项目管理");
        setLeft1Icon(R.drawable.home_left);
        setRight1ResouceId(R.drawable.new_cankao);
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
        // The role and admin flag are re-read on every rebuild, so values saved by
        // Util.saveProjectInfo or the picker take effect.
        project_user_type_id = SpUtils.getInstance(context).get("project_user_type_id", 0);
        is_admin = SpUtils.getInstance(context).get("isadmin", 0);
        UtilLog.e("tag", "project_user_type_id" + project_user_type_id);
        // loadSuccess is called only when a role is stored. With role 0 the menu is still set, but
        // the load state is not switched to success here.
        if (project_user_type_id != 0) {
            UtilLog.e("tag", "有职位");
            loadSuccess();
            // Worked example: role 104 with isadmin 0 gets the four-item jianlilingdao menu, and
            // role 102 gets all six items.
            if (project_user_type_id == 102 || project_user_type_id == 103) {

                clm_menulayout.setMenuItemIconsAndTexts(zongjianImgs, zongjian);
            } else if (project_user_type_id == 101 || project_user_type_id == 104 || is_admin == 1) {
                clm_menulayout.setMenuItemIconsAndTexts(jianlilingdaoImgs, jianlilingdao);

            } else if (project_user_type_id == 201) {

                clm_menulayout.setMenuItemIconsAndTexts(jiafanglingdaoImgs, jiafanglingdao);
            } else {
                clm_menulayout.setMenuItemIconsAndTexts(jianlilingdaoImgs, jianlilingdao);

            }

        } else {
            // Here the role is 0, so neither 101, 104 nor 201 can match. Every path in this block
            // sets the jianlilingdao menu.
            if (project_user_type_id == 101 || project_user_type_id == 104 || is_admin == 1) {
                clm_menulayout.setMenuItemIconsAndTexts(jianlilingdaoImgs, jianlilingdao);

            } else if (project_user_type_id == 201) {
                clm_menulayout.setMenuItemIconsAndTexts(jiafanglingdaoImgs, jiafanglingdao);

            } else {
                clm_menulayout.setMenuItemIconsAndTexts(jianlilingdaoImgs, jianlilingdao);

            }
            UtilLog.e("tag", "没有职位");
        }
    }

    private void initCurrentProject() {
        // May be null before any project has been saved; getToDoNum then sends a null
        // project_group_id.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        String project_grou_name = SpUtils.getInstance(context).get("proname", null);
        if (project_grou_name != null) {
            setBaseTitle(project_grou_name);
        }
    }

    /**
     * 获取项目列表
     */

    private void getFirstProject() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String token = SpUtils.getInstance(context).get("token", null);
        params.addHeader("Authorization", token);
        // Requests only the first page of 20 groups with status "1"; the first group returned
        // becomes the current project.
        params.addQueryStringParameter("pageIndex", String.valueOf(1));
        params.addQueryStringParameter("pageSize", String.valueOf(20));
        params.addQueryStringParameter("status", "1");
        UtilLog.e("获取项目信息传参", params.getQueryStringParams() + "");
        // The progress dialog is dismissed in both callbacks. In onSuccess it is dismissed before
        // parsing, so a JSON error does not leave it showing.
        final Dialog dialog = Util.createProgressDialog(context, "");
        Util.showDialog(dialog, context);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyProjectGroups, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                UtilLog.e("获取项目信息tag", "返回错误" + arg1);
                dialog.dismiss();
                arg0.printStackTrace();
                // On network failure the screen is rebuilt from whatever SpUtils already holds.
                initDatas();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", "项目信息" + responseInfo.result.toString());
                    if (Integer.parseInt(errcode) == 200) {
                        // The whole response is parsed again into ProjectGroupResut, because the
                        // groups sit under msg.pgs.
                        ProjectGroupResut result = JsonUtils.ToGson(responseInfo.result, ProjectGroupResut.class);
                        if (result.msg.pgs != null && result.msg.pgs.size() > 0) {
                            // The save comes before initDatas because initDatas reads the title,
                            // project id and role back from SpUtils.
                            Util.saveProjectInfo(context, result.msg.pgs.get(0));
                            initDatas();
                            // initDatas rebuilt the menu items, so the to-do red dot is asked for again.
                            if (project_user_type_id == 102 || project_user_type_id == 103) {
                                getToDoNum();
                            }
                        } else {
                            // An empty or missing group list shows the no-data state and leaves
                            // the menu as it was.
                            loadNoData();
                        }
                    } else if (Integer.parseInt(errcode) == 4011) {
                        ((MainActivity) getActivity()).toLogin();
                    } else {
                        initDatas();
                        ToastUtils.shortgmsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 封装的待办数量结构体
     */
    class ToDoNumInfo {

        /**
         * count : 9
         * recheckCount : 3
         * noticeCount : 3
         * sceneCount : 3
         */

        public ResultBean result;

        /**
         * All counts are strings in the JSON. getToDoNum parses count with Integer.parseInt, and
         * the other three are passed on as strings.
         */
        public class ResultBean {
            public String count;
            public String recheckCount;
            public String noticeCount;
            public String sceneCount;
        }
    }

}
