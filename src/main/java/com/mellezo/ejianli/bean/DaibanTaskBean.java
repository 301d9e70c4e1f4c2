/*
 * Maps a paged task list using public fields only: errcode, then a MsgBean with the paging
 * counters and a List of TasksBean rows.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 待办 任务列表json
 */
public class DaibanTaskBean {


    public int errcode;
    public MsgBean msg;

    public static class MsgBean {

        public int totalRecorder;
        public int totalPage;
        public int curPage;
        public List<TasksBean> tasks;

        public static class TasksBean {

            public int user_task_id;
            public String name;
            public int assign_time;
            public String project_name;
            public String code_name;
            /**
             * is_finish, required_doc_status and manager_confirmed are ints, so an absent value
             * reads 0, the same as an explicit 0.
             */
            public int is_finish;
            public int required_doc_status;
            public int manager_confirmed;
            public int intoType;
            public int project_task_id;
        }
    }
}
