/*
 * Holds the msg object of the getKaoQinEmployees reply: a list of employees, each with an ID, a
 * name and a department name, all kept as strings and read through plain getters.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 门禁考勤人员 (getKaoQinEmployees): the msg object of the reply.
 */
public class KaoQinEmployeesBean {
	public List<EmployeesBean> employees;

	public List<EmployeesBean> getEmployees() {
		return employees;
	}

	public static class EmployeesBean {
		public String EmployeeID;
		public String EmployeeName;
		public String DeptName;

		public String getEmployeeID() {
			return EmployeeID;
		}

		public String getEmployeeName() {
			return EmployeeName;
		}

		public String getDeptName() {
			return DeptName;
		}
	}
}
