/*
 * Wraps a list of attendance applications, each holding who applied, for which unit, when, and the
 * is_agree value, all as Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceApplys implements Serializable {

	public List<Apply> applys;

	public class Apply implements Serializable {
		public String is_agree;
		public String apply_time;
		public String apply_user_name;
		public String apply_id;
		public String apply_unit_name;
		public String apply_user_id;
	}

}
