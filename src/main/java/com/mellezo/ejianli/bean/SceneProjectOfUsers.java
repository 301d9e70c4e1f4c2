/*
 * Holds a list of Project entries, each pairing a name with a project_id kept as a string.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class SceneProjectOfUsers implements Serializable {

    public List<Project> projectLists;

    /**
     * 项目信息
     */
    public class Project implements Serializable {
        public String name;
        public String project_id;
    }
}
