/*
 * Holds one page of tasks: record and page counts, the current page, and rows with id, name, user
 * name and an int status.
 */
package com.mellezo.ejianli.bean.daiban;

import java.util.List;

public class TaskBean {

    public int totalRecorder;
    public int totalPage;
    public int curPage;
    public List<TaskListsBean> taskLists;

    public static class TaskListsBean {

        public String scene_task_id;
        public String task_name;
        public String user_name;
        public int status;
    }
}
