/*
 * Holds one comment: its text, an int evaluation_value and an int userId, set either through the
 * three-argument constructor or through the setters.
 */
package com.mellezo.ejianli.bean;

public class Comments {
	private String text;
	private int evaluation_value;
	/**
	 * Spelled in camelCase while evaluation_value uses snake_case, so any mapping by name must use
	 * exactly these two spellings.
	 */
	private int userId;
	public Comments() {
		super();
	}
	public Comments(String text, int evaluation_value, int userId) {
		super();
		this.text = text;
		this.evaluation_value = evaluation_value;
		this.userId = userId;
	}
	public int getUserId() {
		return userId;
	}
	public int getEvaluation_value() {
		return evaluation_value;
	}
	public void setEvaluation_value(int evaluation_value) {
		this.evaluation_value = evaluation_value;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	@Override
	public String toString() {
		return "Comments [text=" + text + ", evaluation_value="
				+ evaluation_value + ", userId=" + userId + "]";
	}
	
}
