/*
 * Models a response whose msg holds a list of units, with an int errcode beside it. Each unit is
 * reduced to ints for status, times, ids and type, plus a String name and type name. Every class
 * just stores and returns values through getters and setters. The nested classes are static, so
 * each can be created alone.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class InterestedPartyInfo {
	/**
	 * msg : {"units":[{"status":1,"start_time":0,"unit_id":1,"end_time":0,"name":"316单位","type":0,"unit_type_name":""
	 * ,"project_group_unit_id":3}] } errcode : 0
	 */

	private MsgEntity msg;
	/**
	 * Reads 0 when never set, matching the value in the sample response.
	 */
	private int errcode;

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public static class MsgEntity {
		/**
		 * units : [{"status":1,"start_time":0,"unit_id":1,"end_time":0,"name":"316单位","type":0,
		 * "unit_type_name":"","project_group_unit_id":3}]
		 */

		private List<UnitsEntity> units;

		/**
		 * Keeps the list reference it is given, so later changes to that list show through
		 * getUnits.
		 */
		public void setUnits(List<UnitsEntity> units) {
			this.units = units;
		}

		public List<UnitsEntity> getUnits() {
			return units;
		}

		public static class UnitsEntity {
			/**
			 * status : 1 start_time : 0 unit_id : 1 end_time : 0 name : 316单位 type : 0 unit_type_name : ""
			 * project_group_unit_id : 3
			 */

			private int status;
			/**
			 * start_time and end_time are ints with no ordering check, so an end before the start
			 * is stored as given.
			 */
			private int start_time;
			private int unit_id;
			private int end_time;
			private String name;
			private int type;
			private String unit_type_name;
			private int project_group_unit_id;

			public void setProject_group_unit_id(int project_group_unit_id) {
				this.project_group_unit_id = project_group_unit_id;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public void setEnd_time(int end_time) {
				this.end_time = end_time;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setStart_time(int start_time) {
				this.start_time = start_time;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setUnit_type_name(String unit_type_name) {
				this.unit_type_name = unit_type_name;
			}

			public void setType(int type) {
				this.type = type;
			}

			public int getProject_group_unit_id() {
				return project_group_unit_id;
			}

			public int getStatus() {
				return status;
			}

			public int getEnd_time() {
				return end_time;
			}

			public String getName() {
				return name;
			}

			public int getStart_time() {
				return start_time;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public String getUnit_type_name() {
				return unit_type_name;
			}

			public int getType() {
				return type;
			}
		}
	}
}
