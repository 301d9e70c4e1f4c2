/*
 * Wraps a list of units, each carrying its own list of users. Users nest inside the unit class,
 * keep a unit_id of their own, and have an ischecked flag that starts false.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetUsersOfProjectGroupByUnit implements Serializable {
	public List<Unit> units;

	public class Unit implements Serializable {

		public String unit_id;
		public String unit_name;
		public String unit_type_seq;
		public String type;

		public List<User> users;

		public class User implements Serializable {
			public String user_id;
			public String level;
			public String name;
			public String user_pic;
			public String title;
			public String unit_id;
			public String user_type_id;
			public boolean ischecked;
		}
	}
}
