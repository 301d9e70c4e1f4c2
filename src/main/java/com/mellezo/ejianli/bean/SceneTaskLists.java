/*
 * Holds a scene task's finish, id and status strings plus a list of Task entries, each carrying an
 * AddTelmplateCaChe.
 */
package com.mellezo.ejianli.bean;

import com.mellezo.ejianli.ui.siteManagement.AddTelmplateCaChe;

import java.io.Serializable;
import java.util.List;

public class SceneTaskLists implements Serializable {
    public String finish;
    public String scene_task_id;
    public String status;
    public List<Task> taskLists;

    public class Task implements Serializable {
        /**
         * Java serialization of a Task also writes this field, so it must be null or Serializable.
         */
        public AddTelmplateCaChe addTelmplateCaChe;
        public String bao_id;
        public String create_user_name;
        public String id;
        public String insert_time;
        public String project_name;
        public String result;
        public String scene_task_list_id;
        public String template_name;
    }
}
