/*
 * Holds a single unit_manager object whose fields, the attendance switches and identifiers
 * included, are all Strings; no value is parsed or checked here.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

public class GetAttendanceUnitManager implements Serializable {

	public UnitManager unit_manager;

	public class UnitManager implements Serializable {
		public String manager;
		public String project_group_id;
		public String kq_on;
		public String open_users;
		public String kq_auth;
		public String insert_time;
		public String unit_id;
		public String attendance_on;
		public String personal_management_id;
	}
	
	
}
