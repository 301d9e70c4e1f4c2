/*
 * Carries one entry: projectUnitId, project_invitation_id, budget, city_name, project_name,
 * keywords, end_time, projectUnitName and project_image. Field names mix camelCase and snake_case,
 * and any mapping by name must match each spelling exactly. The nine-argument constructor and the
 * setters fill the same fields, and toString prints them in declaration order.
 */
package com.mellezo.ejianli.bean;

public class Competitives {
	private int projectUnitId;
	private int project_invitation_id;
	/**
	 * Held as a String, so any arithmetic on budget needs a parse by the caller.
	 */
	private String budget;
	private String city_name;
	private String project_name;
	private String keywords;
	/**
	 * An int, so it can only hold values up to 2147483647, and it reads 0 when unset.
	 */
	private int end_time;
	private String projectUnitName;
	private String project_image;
	/**
	 * Parameter order is projectUnitId, project_invitation_id, budget, city_name, project_name,
	 * keywords, end_time, projectUnitName, project_image. The four adjacent Strings can be swapped
	 * without a compile error.
	 */
	public Competitives(int projectUnitId,
			int project_invitation_id, String budget, String city_name,
			String project_name, String keywords, int end_time,
			String projectUnitName, String project_image) {
		super();
		this.projectUnitId = projectUnitId;
		this.project_invitation_id = project_invitation_id;
		this.budget = budget;
		this.city_name = city_name;
		this.project_name = project_name;
		this.keywords = keywords;
		this.end_time = end_time;
		this.projectUnitName = projectUnitName;
		this.project_image = project_image;
	}
	public Competitives() {
		super();
	}
	public int getProjectUnitId() {
		return projectUnitId;
	}
	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}
	public int getProject_invitation_id() {
		return project_invitation_id;
	}
	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}
	public String getBudget() {
		return budget;
	}
	public void setBudget(String budget) {
		this.budget = budget;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getKeywords() {
		return keywords;
	}
	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}
	public int getEnd_time() {
		return end_time;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}
	public String getProjectUnitName() {
		return projectUnitName;
	}
	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}
	public String getProject_image() {
		return project_image;
	}
	public void setProject_image(String project_image) {
		this.project_image = project_image;
	}
	@Override
	public String toString() {
		// Prints name=value pairs without a class name or brackets; null Strings appear as null.
		return "projectUnitId=" + projectUnitId
				+ ", project_invitation_id=" + project_invitation_id
				+ ", budget=" + budget + ", city_name=" + city_name
				+ ", project_name=" + project_name + ", keywords=" + keywords
				+ ", end_time=" + end_time + ", projectUnitName="
				+ projectUnitName + ", project_image=" + project_image;
	}
	
}
