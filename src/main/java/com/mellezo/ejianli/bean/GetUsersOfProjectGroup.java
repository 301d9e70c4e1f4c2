/*
 * Wraps a flat list of users, each with its type and unit identifiers and names as Strings, with
 * no grouping by unit.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetUsersOfProjectGroup implements Serializable {
	public List<User> users;

	public class User implements Serializable {
		public String user_id;
		public String name;
		public String user_type_name;
		public String unit_id;
		public String unit_name;
		public String users;
		public String user_type_id;
		public String user_pic;
	}

}
