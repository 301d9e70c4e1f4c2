/*
 * Wraps a list of application records with unit name, applicant name, time and is_agree, all as
 * Strings and without logic.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceApplysRecord implements Serializable {

	public List<ApplyRecord> applyRecords;

	public class ApplyRecord implements Serializable {
		public String is_agree;
		public String applied_unit_name;
		public String apply_time;
		public String apply_name;
	}
}
