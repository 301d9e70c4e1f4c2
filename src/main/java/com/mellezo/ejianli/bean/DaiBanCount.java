/*
 * Maps the count response shown in the existing comments, using public fields. The five counts in
 * MsgBean are Strings because the sample carries them as quoted values.
 */
package com.mellezo.ejianli.bean;

/**
 * 待办个数json
 */
public class DaiBanCount {


    /**
     * errcode : 0
     * msg : {"total":"3","actual":"1","meeting":"1","task":"2","notice":"0"}
     */

    public int errcode;
    public MsgBean msg;

    public static class MsgBean {
        /**
         * total : 3
         * actual : 1
         * meeting : 1
         * task : 2
         * notice : 0
         */

        public String total;
        /**
         * Arithmetic on these counts needs Integer.parseInt, which throws NumberFormatException on
         * null or non-numeric text.
         */
        public String actual;
        public String meeting;
        public String task;
        public String notice;
    }
}
