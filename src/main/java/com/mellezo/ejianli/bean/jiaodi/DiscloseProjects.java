/*
 * Holds a list of projects with disclose id, project id, name and two statuses; Project is a
 * non-static inner class, so each instance belongs to an enclosing DiscloseProjects.
 */
package com.mellezo.ejianli.bean.jiaodi;

import java.io.Serializable;
import java.util.List;

public class DiscloseProjects implements Serializable {

    public List<Project> projects;

    public class Project implements Serializable {
        public String disclose_id;
        public String project_id;
        public String name;
        public String project_status;
        public String status;
    }
}
