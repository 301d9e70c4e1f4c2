/*
 * Holds a single application record nested as errcode, then MsgBean, then ApplyBean, each level a
 * plain bean whose getters return what the setters stored. Reading the record takes
 * getMsg().getApply(), and a null at either step throws NullPointerException. ApplyBean keeps
 * names as Strings, and keeps ids, a status, an apply time and unit type values as ints.
 */
package com.mellezo.ejianli.bean;

public class ProApplyInfoBean {

	private MsgBean msg;

	/**
	 * errcode defaults to 0 and nothing here interprets it.
	 */
	private int errcode;

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgBean getMsg() {
		return msg;
	}

	public void setMsg(MsgBean msg) {
		this.msg = msg;
	}

	public static class MsgBean {

		private ApplyBean apply;

		public ApplyBean getApply() {
			return apply;
		}

		public void setApply(ApplyBean apply) {
			this.apply = apply;
		}

		/**
		 * Strings such as user_name, unit_name and pg_name default to null, while each int field
		 * defaults to 0, which cannot be told apart from an explicit 0.
		 */
		public static class ApplyBean {
			private String unit_user_type_name;
			private String user_name;
			/**
			 * apply_time is an int, so it holds at most 2147483647; any wider value has to be
			 * dealt with before it is set.
			 */
			private int apply_time;
			private int user_project_id;
			private String unit_name;
			private String pg_name;
			private String user_type_name;
			private int status;
			private int user_type_id;
			private int unit_type;
			private int unit_type_seq;

			public int getUnit_type() {
				return unit_type;
			}

			public void setUnit_type(int unit_type) {
				this.unit_type = unit_type;
			}

			public int getUnit_type_seq() {
				return unit_type_seq;
			}

			public void setUnit_type_seq(int unit_type_seq) {
				this.unit_type_seq = unit_type_seq;
			}

			public int getUser_type_id() {
				return user_type_id;
			}

			public void setUser_type_id(int user_type_id) {
				this.user_type_id = user_type_id;
			}

			public int getApply_time() {
				return apply_time;
			}

			public void setApply_time(int apply_time) {
				this.apply_time = apply_time;
			}

			public String getUser_type_name() {
				return user_type_name;
			}

			public void setUser_type_name(String user_type_name) {
				this.user_type_name = user_type_name;
			}

			public String getUser_name() {
				return user_name;
			}

			public void setUser_name(String user_name) {
				this.user_name = user_name;
			}

			public int getUser_project_id() {
				return user_project_id;
			}

			public void setUser_project_id(int user_project_id) {
				this.user_project_id = user_project_id;
			}

			public int getStatus() {
				return status;
			}

			public void setStatus(int status) {
				this.status = status;
			}

			public String getUnit_user_type_name() {
				return unit_user_type_name;
			}

			public void setUnit_user_type_name(String unit_user_type_name) {
				this.unit_user_type_name = unit_user_type_name;
			}

			public String getUnit_name() {
				return unit_name;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			public String getPg_name() {
				return pg_name;
			}

			public void setPg_name(String pg_name) {
				this.pg_name = pg_name;
			}
		}
	}
}
