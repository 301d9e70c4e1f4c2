/*
 * Holds one tender file record: ids tying it to an invitation, a user and a unit, a name, an int
 * insert time, a mime string and two int type codes. It comes with an empty and a full
 * constructor, plain accessors and a toString that prints every field.
 */
package com.mellezo.ejianli.bean;

public class BidTenders {

	/**
	 * All ids and both type codes are ints with no range checks; an unset field holds 0, so 0
	 * cannot mark a real id apart from an unset one.
	 */
	private int tender_mime_id;
	private int project_invitation_id;
	private int tender_type;
	private String name;
	/**
	 * An int, so the time it records is capped at 2147483647.
	 */
	private int insert_time;
	private int user_id;
	private int unit_id;
	private String mime;
	private int type;

	public BidTenders() {
		super();
	}

	/**
	 * Parameters run in field order; seven of the nine are ints, so swapped int arguments compile
	 * without error.
	 */
	public BidTenders(int tender_mime_id, int project_invitation_id, int tender_type, String name, int insert_time,
			int user_id, int unit_id, String mime, int type) {
		super();
		this.tender_mime_id = tender_mime_id;
		this.project_invitation_id = project_invitation_id;
		this.tender_type = tender_type;
		this.name = name;
		this.insert_time = insert_time;
		this.user_id = user_id;
		this.unit_id = unit_id;
		this.mime = mime;
		this.type = type;
	}

	public int getTender_mime_id() {
		return tender_mime_id;
	}

	public void setTender_mime_id(int tender_mime_id) {
		this.tender_mime_id = tender_mime_id;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public int getTender_type() {
		return tender_type;
	}

	public void setTender_type(int tender_type) {
		this.tender_type = tender_type;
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

	public int getUnit_id() {
		return unit_id;
	}

	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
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

	@Override
	public String toString() {
		return "BidTenders [tender_mime_id=" + tender_mime_id + ", project_invitation_id=" + project_invitation_id
				+ ", tender_type=" + tender_type + ", name=" + name + ", insert_time=" + insert_time + ", user_id="
				+ user_id + ", unit_id=" + unit_id + ", mime=" + mime + ", type=" + type + "]";
	}
	
}
