/*
 * Holds a project list under errcode and msg, each row with a project id and a name.
 */
package com.mellezo.ejianli.bean.jiaodi;

import java.io.Serializable;
import java.util.List;

public class UnJiaodiList {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {
        public List<ProjectsBean> projects;

        public static class ProjectsBean implements Serializable {
            public String project_id;
            public String name;
            /**
             * isSelect starts false on each new row and is the only field here with a default.
             */
            public boolean isSelect = false;
        }
    }
}
