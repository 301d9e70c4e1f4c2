/*
 * Holds one nested result: an int errcode beside a MsgBean that groups a SettingBean of clock
 * settings, a single AttendanceBean record, an int time and a list of DepartmentsBean. Each class
 * is a plain mutable bean whose getters return exactly what the matching setter stored, with no
 * parsing or checks, so unset ints read 0 and unset objects and lists read null. Reaching a
 * setting means chaining getMsg().getSetting(), and a null at any link in that chain throws
 * NullPointerException. Accessor names keep the underscores of the fields, so renaming one changes
 * the bean property name derived from it.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class MyTodayAttendanceInfo {

	/**
	 * errcode is a plain int that nothing in this class examines; it reads 0 until setErrcode is
	 * called.
	 */
	private int errcode;

	private MsgBean msg;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgBean getMsg() {
		return msg;
	}

	public void setMsg(MsgBean msg) {
		this.msg = msg;
	}

	/**
	 * Static nested class, so it can be created on its own with new
	 * MyTodayAttendanceInfo.MsgBean() without an outer instance; all its members start unset.
	 */
	public static class MsgBean {

		private SettingBean setting;

		/**
		 * Unlike the text time fields in SettingBean, this one is an int, so it cannot hold values
		 * above 2147483647.
		 */
		private int time;

		private AttendanceBean attendance;
		/**
		 * setDepartments keeps the caller's list reference, so later changes to that list show
		 * through getDepartments.
		 */
		private List<DepartmentsBean> departments;

		public SettingBean getSetting() {
			return setting;
		}

		public void setSetting(SettingBean setting) {
			this.setting = setting;
		}

		public int getTime() {
			return time;
		}

		public void setTime(int time) {
			this.time = time;
		}

		public AttendanceBean getAttendance() {
			return attendance;
		}

		public void setAttendance(AttendanceBean attendance) {
			this.attendance = attendance;
		}

		public List<DepartmentsBean> getDepartments() {
			return departments;
		}

		public void setDepartments(List<DepartmentsBean> departments) {
			this.departments = departments;
		}

		/**
		 * Times such as start_work_time, off_work_time and update_time are kept as Strings, so any
		 * comparison or arithmetic on them needs parsing by the caller; clock_range, clock_alert
		 * and clock_in_alert are ints with no range enforced.
		 */
		public static class SettingBean {
			private int attendance_setting_id;
			private int project_group_id;
			private String clock_location;
			private int clock_range;
			private String update_time;
			private String start_work_time;
			private String off_work_time;
			private int clock_alert;
			private String work_day;
			private String clock_location_name;
			private int clock_in_alert;
			private String clock_location_address;

			public String getClock_location_address() {
				return clock_location_address;
			}

			public void setClock_location_address(String clock_location_address) {
				this.clock_location_address = clock_location_address;
			}

			public String getStart_work_time() {
				return start_work_time;
			}

			public void setStart_work_time(String start_work_time) {
				this.start_work_time = start_work_time;
			}

			public String getUpdate_time() {
				return update_time;
			}

			public void setUpdate_time(String update_time) {
				this.update_time = update_time;
			}

			public String getOff_work_time() {
				return off_work_time;
			}

			public void setOff_work_time(String off_work_time) {
				this.off_work_time = off_work_time;
			}

			public int getClock_alert() {
				return clock_alert;
			}

			public void setClock_alert(int clock_alert) {
				this.clock_alert = clock_alert;
			}

			public int getAttendance_setting_id() {
				return attendance_setting_id;
			}

			public void setAttendance_setting_id(int attendance_setting_id) {
				this.attendance_setting_id = attendance_setting_id;
			}

			public String getClock_location_name() {
				return clock_location_name;
			}

			public void setClock_location_name(String clock_location_name) {
				this.clock_location_name = clock_location_name;
			}

			public String getWork_day() {
				return work_day;
			}

			public void setWork_day(String work_day) {
				this.work_day = work_day;
			}

			public int getProject_group_id() {
				return project_group_id;
			}

			public void setProject_group_id(int project_group_id) {
				this.project_group_id = project_group_id;
			}

			public String getClock_location() {
				return clock_location;
			}

			public void setClock_location(String clock_location) {
				this.clock_location = clock_location;
			}

			public int getClock_range() {
				return clock_range;
			}

			public void setClock_range(int clock_range) {
				this.clock_range = clock_range;
			}

			public int getClock_in_alert() {
				return clock_in_alert;
			}

			public void setClock_in_alert(int clock_in_alert) {
				this.clock_in_alert = clock_in_alert;
			}
		}

		public static class DepartmentsBean {
			private int department_id;
			private String department_name;

			public int getDepartment_id() {
				return department_id;
			}

			public void setDepartment_id(int department_id) {
				this.department_id = department_id;
			}

			public String getDepartment_name() {
				return department_name;
			}

			public void setDepartment_name(String department_name) {
				this.department_name = department_name;
			}
		}

		/**
		 * clock_in and clock_out are Strings that stay null until set, while attendance_id and
		 * out_attendance are ints that default to 0.
		 */
		public static class AttendanceBean {
			private int attendance_id;
			private String clock_in;
			private String clock_out;
			private int out_attendance;

			public String getClock_out() {
				return clock_out;
			}

			public void setClock_out(String clock_out) {
				this.clock_out = clock_out;
			}

			public int getOut_attendance() {
				return out_attendance;
			}

			public void setOut_attendance(int out_attendance) {
				this.out_attendance = out_attendance;
			}

			public String getClock_in() {
				return clock_in;
			}

			public void setClock_in(String clock_in) {
				this.clock_in = clock_in;
			}

			public int getAttendance_id() {
				return attendance_id;
			}

			public void setAttendance_id(int attendance_id) {
				this.attendance_id = attendance_id;
			}
		}
	}
}
