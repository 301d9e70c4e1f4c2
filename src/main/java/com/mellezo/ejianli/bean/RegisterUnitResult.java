/*
 * Serializable list of Unit entries. Unit is an inner non-static class, so creating one needs an
 * enclosing RegisterUnitResult.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class RegisterUnitResult implements Serializable {
	public List<Unit> units;

	public class Unit implements Serializable {

		public int unit_id;
		public String name;
		public int unit_type_id;
		public String unit_type_name;

		public boolean isSelect;
	}

}
