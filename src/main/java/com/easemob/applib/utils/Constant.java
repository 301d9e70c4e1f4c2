/*
 * Holds string keys and integer codes as public static final constants, grouped by feature in
 * nested static classes such as ApplyPro and Admin. Extending EaseConstant lets callers reach that
 * class's static constants through Constant as well. Nothing here is created or changed at
 * runtime, so each value matters only by equality with what other code stores or compares.
 */
package com.easemob.applib.utils;

import com.easemob.easeui.EaseConstant;

public class Constant extends EaseConstant {

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String CHAT_ROBOT = "item_robots";
    public static final String TO_MY_MANAGE = "to_my_manage";
    public static final String FROM_COMMON = "from_common";

    public static final String ACCOUNT_REMOVED = "account_removed";
    public static final String ACCOUNT_CONFLICT = "conflict";
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";

    public static class RequestHeader {
        public static final String AUTHORIZATION = "Authorization";
    }

    /**
     * Integer codes 1 to 5 are distinct within this group; the string fields after them are names,
     * not codes.
     */
    public static class StartAct {
        public static final int TO_PROAPPLY_LIST = 1;
        public static final int TO_ADJUST_POST = 2;
        public static final int TO_BASE_TITLE = 3;
        public static final int TO_UNITLIST = 4;
        public static final int TO_COMPANY_LIST = 5;
        /**
         * Differs from the outer INTO_TYPE only in letter case, "into_type" against "INTO_TYPE",
         * so the two are separate keys and a value put under one is not found under the other.
         */
        public static final String INTO_TYPE = "into_type";
        public static final String FROM_MEASURE_HUIZONG = "from_measure_huizong";
        public static final String SELECT_CENG_HU = "select_ceng";
        public static final String FROM_INFORM_REPORT = "from_inform_report";
    }

    public static class ApplyPro {
        public static final String MY_APPLY_DETAIL = "my_apply_detail";//我的申请详情
        public static final String APPLY_PRO_INFO = "apply_pro_info";//申请的项目单位
        public static final String USER_PROJECT_ID = "user_project_id";//用户和项目的对应id
        /**
         * Status codes are 0, 1 and 3; no constant here names 2.
         */
        public static final int APPLY_SUCCESS = 1;
        public static final int APPLY_ING = 0;
        public static final int APPLY_FAIED = 3;
        public static final String APPROVE_LIST = "approve_list";//审批列表的数据
        public static final String APPLY_STATUS = "apply_status";//申请的审批状态

        /**
         * Decision codes reuse 0 and 1 from the status codes above, so the value alone does not
         * tell a decision from a status.
         */
        public static final int AGREE_APPROVE = 1;
        public static final int DISAGREE_APPROVE = 0;
    }

    public static class Companyinfo {
        public static final String COMPANY_INFO = "company_info";//公司详细信息
    }

    public static final String JIAODI_DETAIL = "jiaodi_detail";
    public static final String YANSHOU_DETAIL = "yanshou_detail";

    public static final String JUDGE_ZILIAO_CONFIRM = "judge_ziliao_confirm";

    public static final String SELECT_BEAN = "select_bean";//选择单个bean

    public static class Admin {
        public static final String ADD_ADMIN = "add_admin";
        public static final String DELETE_ADMIN = "delete_admin";

        /**
         * Levels rise with rank: 0 common staff, 1 administrator, 2 super administrator.
         */
        public static final int AD_SUPPER_ADMIN = 2;//超级管理员
        public static final int AD_ADMIN = 1;//管理员
        public static final int AD_COMMON = 0;//普通人员
    }

    public static final String PROJECT_ID = "project_id";
    public static final String STOREY_ID = "storey_id";
    public static final String UNIT_ID = "unit_id";

    public static final int FIRST_INTO_TASKMANAGE = 1;//第一次进入任务管理选择项目单位

    public static final String INTO_TYPE = "INTO_TYPE";//测量发布，测量任务进入的类型

    public static final int ENGINEERSTATE_FIRST_INTO = 2;//工序发布第一次的跳转

    /**
     * Value 5 is also StartAct.TO_COMPANY_LIST, and CODE_DRAW_FILE's 3 is also
     * StartAct.TO_BASE_TITLE, so a bare int does not say which of these constants produced it.
     */
    public static final int TO_SELECT_CENG = 5;

    public static final int WORK_COMMUNCTION = 4;


    public static final int CODE_DRAW_FILE = 3;//任务书导出图纸

    public static final String USER_ID = "user_id";//测量发布，返回的userId

    public static final String DAIBAN_TYPE = "daiban_type";//待办待阅的类型
    public static final String DAIBAN_TYPE_ID = "daiban_type_id";//待办的type_id

    public static final String USER_INFO="user_info";//个人信息
}
