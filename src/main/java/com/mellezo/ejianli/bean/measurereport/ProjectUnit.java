/*
 * Holds a list of units under errcode and msg, each with a house_delivery_unit_id and a unit_name,
 * both kept as strings.
 */
package com.mellezo.ejianli.bean.measurereport;

import java.util.List;

public class ProjectUnit {

    public int errcode;

    public MsgBean msg;

    public static class MsgBean {

        public List<UnitsBean> units;

        public static class UnitsBean {
            public String house_delivery_unit_id;
            public String unit_name;
        }
    }
}
