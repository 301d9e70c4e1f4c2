/*
 * Only the msg object of the my-info reply, holding the user; unlike the other replies it has no
 * error code.
 */
package com.mellezo.ejianli.bean;

/**
 * 我的信息 (getMyInfo): the msg object of the reply.
 */
public class GetMeInfoNew {
	public UserBean user;

	public UserBean getUser() {
		return user;
	}

	public static class UserBean {
		public int user_id;
		/**
		 * The unit id is kept as text while the user id is an int.
		 */
		public String unit_id;
		public String user_pic;
		public String name;
		public String unit_name;
		public String user_type_name;
		/**
		 * Phone number as text.
		 */
		public String phone;

		public int getUser_id() {
			return user_id;
		}

		public String getUnit_id() {
			return unit_id;
		}

		public String getUser_pic() {
			return user_pic;
		}
	}
}
