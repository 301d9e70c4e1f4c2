/*
 * Wraps a list of user types; user_type_id is an int and is_checked starts false, unlike the
 * String name and level.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetUserTypes implements Serializable {

	public List<UserType> userTypes;

	public class UserType implements Serializable {
		public int user_type_id;
		public String name;
		public String level;
		public boolean is_checked;

	}

}
