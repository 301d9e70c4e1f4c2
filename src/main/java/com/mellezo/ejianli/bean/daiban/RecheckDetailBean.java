/*
 * Holds the detail of one recheck task, wrapped in recheckDetails: place, project, user, alias,
 * times and two media lists, one of recheck media carrying their own id and one of the task's own
 * media with content. Every class here implements Serializable, so a whole instance can travel in
 * an Intent extra or Bundle as long as its lists are serializable.
 */
package com.mellezo.ejianli.bean.daiban;

import java.io.Serializable;
import java.util.List;

public class RecheckDetailBean implements Serializable {

    public DetailBean recheckDetails;

    public static class DetailBean implements Serializable {

        public String address;
        public String checked;
        public String project_name;
        public String scene_recheck_task_id;
        public String scene_task_info_id;
        public String task_user_name;
        public String alias;
        public String recheck_time;
        public String date;
        public List<RecheckMimeBean> recheckMimes;
        public List<TaskMimeBean>    taskMimes;

        public static class RecheckMimeBean implements Serializable{

            public String mime;
            public String scene_recheck_mime_id;
            public String type;
            public String name;
        }

        public static class TaskMimeBean implements Serializable{

            public String name;
            public String content;
            public String type;
            public String mime;
        }
    }
}
