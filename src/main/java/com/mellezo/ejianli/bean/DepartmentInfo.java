/*
 * Reply of the department request: an error code and, under msg, the project's departments, each
 * an id with a name.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 项目部门 (getDepartments)
 */
public class DepartmentInfo {
	public int errcode;
	public MsgEntity msg;

	public MsgEntity getMsg() {
		return msg;
	}

	public static class MsgEntity {
		public List<DepartmentEntity> departments;

		public List<DepartmentEntity> getDepartments() {
			return departments;
		}

		public static class DepartmentEntity {
			/**
			 * Server id of the department.
			 */
			public int department_id;
			public String department_name;

			public int getDepartment_id() {
				return department_id;
			}

			public String getDepartment_name() {
				return department_name;
			}
		}
	}
}
