/*
 * Maps the project user replies of getProjectUsers and getCanJoinProjectUsers: an errcode plus a
 * msg with a page count and one page of users. Each user carries server fields (ids, name, type,
 * unit sequence and admin level) and two local flags. Type name, type id and admin have setters,
 * so the list can be edited in place before the users are passed on.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 项目人员 (getProjectUsers, getCanJoinProjectUsers)
 */
public class PersonInfoBean {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public int totalPage;
		public List<UsersBean> users;

		public int getTotalPage() {
			return totalPage;
		}

		public List<UsersBean> getUsers() {
			return users;
		}

		/**
		 * admin: 0 普通人员, 1 管理员, 2 超级管理员. Serializable: the ticked users are passed on as
		 * "select_bean".
		 */
		public static class UsersBean implements Serializable {
			public int user_id;
			public int user_project_id;
			public String user_name;
			public String user_type_name;
			/**
			 * Integer rather than int, so unlike the other ids it can hold null instead of
			 * defaulting to 0.
			 */
			public Integer user_type_id;
			public int unit_type_seq;
			public int admin;
			/**
			 * Local list state, not sent by the server: ticked, and admin changed here.
			 */
			public boolean isSelect;
			public boolean ad_change;

			public int getUser_id() {
				return user_id;
			}

			public int getUser_project_id() {
				return user_project_id;
			}

			public String getUser_name() {
				return user_name;
			}

			public String getUser_type_name() {
				return user_type_name;
			}

			public void setUser_type_name(String user_type_name) {
				this.user_type_name = user_type_name;
			}

			public Integer getUser_type_id() {
				return user_type_id;
			}

			public void setUser_type_id(Integer user_type_id) {
				this.user_type_id = user_type_id;
			}

			public int getUnit_type_seq() {
				return unit_type_seq;
			}

			public int getAdmin() {
				return admin;
			}

			public void setAdmin(int admin) {
				this.admin = admin;
			}
		}
	}
}
