/*
 * Holds a response made of one errcode plus a msg that wraps a list of per-day attendance records.
 * The three nested levels mirror the JSON nesting. Each record carries its date split into year,
 * month and day, together with clock, rule and count data. The class only stores values; nothing
 * here checks or derives them.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class AttendanceDayRecord {

    /**
     * Kept as an int, unlike the String errcode of AttendanceDetails, so a mapper that meets
     * non-numeric text for this key fails on this field.
     */
    private int errcode;
    private AttendanceDayRecord.MsgBean msg;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public AttendanceDayRecord.MsgBean getMsg() {
        return msg;
    }

    public void setMsg(AttendanceDayRecord.MsgBean msg) {
        this.msg = msg;
    }

    /**
     * Static so a mapper can build it without an enclosing AttendanceDayRecord; the list stays
     * null when the key is absent.
     */
    public static class MsgBean {
        private List<AttendanceDayRecord.MsgBean.AttendancesBean> attendances;

        public List<AttendanceDayRecord.MsgBean.AttendancesBean> getAttendances() {
            return attendances;
        }

        public void setAttendances(List<AttendanceDayRecord.MsgBean.AttendancesBean> attendances) {
            this.attendances = attendances;
        }

        public static class AttendancesBean {

            /**
             * Numeric fields keep the Java default 0 unless set, so a record with no day value
             * reads as day 0 and cannot be told apart from a real 0.
             */
            private int attendance_id;
            private int user_id;
            private int year;
            private int month;
            private int day;
            /**
             * Typed as Object so any JSON value fits. With Gson a string arrives as String, a
             * number as Double, an object as a map, and null stays null, so callers must check the
             * runtime type before casting.
             */
            private Object status;
            private int project_group_id;
            private String name;
            private int working_time;
            private int total_attendance;
            /**
             * Same Object typing as status, so the form of the clock values is decided by the
             * reply, not by this class.
             */
            private Object clock_in;
            private Object clock_out;
            /**
             * Also Object; a nested rule object would come through as a map rather than as a typed
             * bean.
             */
            private Object rule;
            private int day_of_week;
            private int out_attendance;

            public int getTotal_attendance() {
                return total_attendance;
            }

            public void setTotal_attendance(int total_attendance) {
                this.total_attendance = total_attendance;
            }

            public Object getStatus() {
                return status;
            }

            public void setStatus(Object status) {
                this.status = status;
            }

            public int getWorking_time() {
                return working_time;
            }

            public void setWorking_time(int working_time) {
                this.working_time = working_time;
            }

            public int getOut_attendance() {
                return out_attendance;
            }

            public void setOut_attendance(int out_attendance) {
                this.out_attendance = out_attendance;
            }

            public int getDay_of_week() {
                return day_of_week;
            }

            public void setDay_of_week(int day_of_week) {
                this.day_of_week = day_of_week;
            }

            public Object getClock_out() {
                return clock_out;
            }

            public void setClock_out(Object clock_out) {
                this.clock_out = clock_out;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getRule() {
                return rule;
            }

            public void setRule(Object rule) {
                this.rule = rule;
            }

            public int getMonth() {
                return month;
            }

            public void setMonth(int month) {
                this.month = month;
            }

            public int getProject_group_id() {
                return project_group_id;
            }

            public void setProject_group_id(int project_group_id) {
                this.project_group_id = project_group_id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public int getYear() {
                return year;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public int getAttendance_id() {
                return attendance_id;
            }

            public void setAttendance_id(int attendance_id) {
                this.attendance_id = attendance_id;
            }

            public int getDay() {
                return day;
            }

            public void setDay(int day) {
                this.day = day;
            }

            public Object getClock_in() {
                return clock_in;
            }

            public void setClock_in(Object clock_in) {
                this.clock_in = clock_in;
            }
        }
    }
}
