/*
 * Maps the getMyAttendanceRecord reply: an errcode and a msg holding one month's attendance list,
 * where each entry gives a day of month, an attendance id and a status string.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 我的月考勤记录 (getMyAttendanceRecord)
 */
public class MonthAttendancesInfo {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public List<AttendancesBean> attendances;

		public List<AttendancesBean> getAttendances() {
			return attendances;
		}

		/**
		 * day is the unpadded day of month ("7"); status "0" normal, "1" abnormal.
		 */
		public static class AttendancesBean {
			/**
			 * Unpadded, so Integer.parseInt gives the day number directly.
			 */
			public String day;
			public String attendance_id;
			public String status;

			public String getDay() {
				return day;
			}

			public String getAttendance_id() {
				return attendance_id;
			}

			public String getStatus() {
				return status;
			}
		}
	}
}
