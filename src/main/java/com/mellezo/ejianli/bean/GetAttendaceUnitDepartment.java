/*
 * Wraps a list of departments, each with its identifier, name, manager and status; every value,
 * the personnel count included, is kept as a String.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendaceUnitDepartment implements Serializable {

	public List<DepartmentBean> departments;

	public class DepartmentBean implements Serializable {
		public String department_id;
		public String department_name;
		public String manager_id;
		public String manager_name;
		public String status;
		public String personnel_number;
	}
	
	
}
