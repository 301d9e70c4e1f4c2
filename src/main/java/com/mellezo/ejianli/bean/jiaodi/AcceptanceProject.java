/*
 * Holds a list of projects with acceptance id, project id, name and status; Project is a
 * non-static inner class, so each instance belongs to an enclosing AcceptanceProject.
 */
package com.mellezo.ejianli.bean.jiaodi;

import java.io.Serializable;
import java.util.List;

public class AcceptanceProject implements Serializable {

    public List<Project> projects;

    public class Project implements Serializable {
        public String acceptance_id;
        public String project_id;
        public String name;
        public String status;
    }
}
