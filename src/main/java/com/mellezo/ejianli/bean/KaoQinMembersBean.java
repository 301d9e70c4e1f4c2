/*
 * Maps the getKaoQinMembers reply, which is an errcode beside a msg object. The msg names the
 * attendance manager and lists the members, each with a user id, name, picture and unit name.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 门禁考勤成员与管理员 (getKaoQinMembers)
 */
public class KaoQinMembersBean {
	/**
	 * errcode is read straight from the public field, since only msg has a getter.
	 */
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public ManagerBean manager;
		public List<MembersBean> members;

		public ManagerBean getManager() {
			return manager;
		}

		public List<MembersBean> getMembers() {
			return members;
		}

		public static class ManagerBean {
			public String name;

			public String getName() {
				return name;
			}
		}

		/**
		 * Serializable: the member list is passed on as "listobj".
		 */
		public static class MembersBean implements Serializable {
			public int user_id;
			public String name;
			public String user_pic;
			public String unit_name;

			public int getUser_id() {
				return user_id;
			}

			public String getName() {
				return name;
			}

			public String getUser_pic() {
				return user_pic;
			}

			public String getUnit_name() {
				return unit_name;
			}
		}
	}
}
