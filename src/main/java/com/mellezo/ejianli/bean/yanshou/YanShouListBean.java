/*
 * Holds an acceptance list under errcode and msg, each row with an id, an int status, the insert
 * time as a string, the user name and the project name.
 */
package com.mellezo.ejianli.bean.yanshou;

import java.util.List;

//验收
public class YanShouListBean {


    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public List<AcceptancesBean> acceptances;

        public static class AcceptancesBean {
            public String acceptance_id;
            public int status;
            public String insert_time;
            public String user_name;
            public String project_name;
        }
    }
}
