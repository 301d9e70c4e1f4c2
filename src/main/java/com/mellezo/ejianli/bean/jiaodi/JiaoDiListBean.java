/*
 * Holds a disclose list under errcode and msg; only the row class DisclosesBean is Serializable,
 * so a row can be handed on but the whole reply cannot.
 */
package com.mellezo.ejianli.bean.jiaodi;

import java.io.Serializable;
import java.util.List;

public class JiaoDiListBean {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public List<DisclosesBean> discloses;

        public static class DisclosesBean implements Serializable {
            public String disclose_id;
            public String insert_time;
            public String user_name;
            public String project_name;
        }
    }
}
