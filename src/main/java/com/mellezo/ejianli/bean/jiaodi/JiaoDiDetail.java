/*
 * Holds one disclose record under errcode and msg: ids, status, creator and time, plus the project
 * and the name and user of its build, construction, design and supervisor parties.
 */
package com.mellezo.ejianli.bean.jiaodi;

public class JiaoDiDetail {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public int disclose_id;
        public String status;
        public int user_id;
        public String user_name;
        /**
         * insert_time is an int here, while the list beans keep insert_time as a String.
         */
        public int insert_time;
        public int project_id;
        public String project_name;
        public String build_name;
        public String build_user;
        public String construction_name;
        public String construction_user;
        public String design_name;
        public String design_uesr;
        public String supervisor_name;
        public String supervisor_user;
    }
}
