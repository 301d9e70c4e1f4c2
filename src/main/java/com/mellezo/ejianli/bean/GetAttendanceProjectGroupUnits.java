/*
 * Wraps a list of units, each with its identifier, name and an is_apply value kept as a String.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetAttendanceProjectGroupUnits implements Serializable {
	
	public List<Unit>units;
	
	public class Unit implements Serializable{
		public String unit_id;
		public String name;
		public String is_apply;
	}

}
