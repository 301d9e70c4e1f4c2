/*
 * Holds a list of units under errcode and msg, each with an int id, a name and an int type; rows
 * are Serializable.
 */
package com.mellezo.ejianli.bean.notice;

import java.io.Serializable;
import java.util.List;

public class NoticeCompanyBean {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public List<UnitsBean> units;

        public static class UnitsBean implements Serializable {
            public int unit_id;
            public String name;
            public int type;
            /**
             * isSelect starts false on each new row.
             */
            public boolean isSelect = false;
        }
    }
}
