/*
 * Holds one page of recheck tasks: record and page counts, the current page, and a list of rows,
 * each Serializable so a single row can be handed on by itself.
 */
package com.mellezo.ejianli.bean.daiban;

import java.io.Serializable;
import java.util.List;

public class RecheckTaskBean implements Serializable {

    public int totalRecorder;
    public int totalPage;
    public int curPage;
    public List<TaskListsBean> taskLists;

    public static class TaskListsBean implements Serializable{

        public String status;
        public String project_name;
        public String scene_recheck_task_id;
        public String scene_task_info_id;
        public String task_user_name;
        public String address;
        public String alias;
        public String date;
    }
}
