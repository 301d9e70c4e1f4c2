/*
 * Holds one file record in eight private fields, reachable through getters and setters. A record
 * is built either empty or with every field at once, and it prints all fields through toString.
 */
package com.mellezo.ejianli.bean;

public class MonthlyMtDetailsInfoFiles {

	private int measurement_id;
	private int measurement_mime_id;
	private String name;
	private int insert_time;
	private int user_id;
	private String mime;
	private int type;
	private int is_reply;

	/**
	 * Leaves the ints at 0 and name and mime at null until setters run.
	 */
	public MonthlyMtDetailsInfoFiles() {

	}

	/**
	 * Arguments map one to one onto fields in declared order. Swapping two int arguments, such as
	 * user_id and type, still compiles but stores each value under the other's name.
	 */
	public MonthlyMtDetailsInfoFiles(int measurement_id, int measurement_mime_id, String name, int insert_time, int user_id, String mime, int type, int is_reply) {

		this.measurement_id = measurement_id;
		this.measurement_mime_id = measurement_mime_id;
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.mime = mime;
		this.type = type;
		this.is_reply = is_reply;
	}

	public int getMeasurement_id() {
		return measurement_id;
	}

	public void setMeasurement_id(int measurement_id) {
		this.measurement_id = measurement_id;
	}

	public int getMeasurement_mime_id() {
		return measurement_mime_id;
	}

	public void setMeasurement_mime_id(int measurement_mime_id) {
		this.measurement_mime_id = measurement_mime_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getInsert_time() {
		return insert_time;
	}

	public void setInsert_time(int insert_time) {
		this.insert_time = insert_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(int is_reply) {
		this.is_reply = is_reply;
	}

	/**
	 * Lists every field in declared order. A null name or mime prints as the text null instead of
	 * throwing, since string concatenation converts null that way.
	 */
	@Override
	public String toString() {
		return "MonthlyMtDetailsInfoFiles [measurement_id=" + measurement_id + ", measurement_mime_id=" + measurement_mime_id + ", name=" + name + ", insert_time=" + insert_time
				+ ", user_id=" + user_id + ", mime=" + mime + ", type=" + type + ", is_reply=" + is_reply + "]";
	}

}
