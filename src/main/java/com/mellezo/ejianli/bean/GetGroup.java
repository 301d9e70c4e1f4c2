/*
 * Holds one group with its details and member list; every group field, counts included, is a
 * String, and each member carries an ischecked flag that starts false.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetGroup implements Serializable {

	public Group group;

	public class Group implements Serializable {
		public String title;
		public String create_time;
		public String users_count;
		public String user_id;
		public String group_id;
		public String is_show;
		public String max_users_count;
		public String em_group_id;
		public String comment;
		public String group_name;

		public List<User> users;

		public class User implements Serializable {
			public String user_id;
			public String name;
			public String user_pic;
			public boolean ischecked;
		}

	}

}
