/*
 * Holds one bid listing record: ids and names of the project, group, city and unit, location text,
 * two prices, four int time fields, image strings and a nested BidCompetitiveDemand with
 * requirement counts. It can be built empty and filled through setters, or filled in one call by
 * the long constructor, and toString prints every field. Unlike the demand it holds, this class
 * does not implement Serializable, so Java serialization of it fails as it stands.
 */
package com.mellezo.ejianli.bean;

public class BidCompetitive {
	
	//总价
	private double total_price;
	//单价
	private double unit_price;
	/**
	 * Budget is text while total_price and unit_price are doubles, so the budget cannot take part
	 * in arithmetic without parsing.
	 */
	private String pro_name;
	private String budget;
	private String city_name;
	/**
	 * Each unit appears as an id plus a name in separate fields, and nothing keeps the two
	 * consistent.
	 */
	private int groupUnitId;
	private String project_name;
	private int projectUnitId;
	private int cityUnitId;
	/**
	 * status and is_open are plain ints with no range enforced; any value a caller or reply
	 * supplies is kept.
	 */
	private int status;
	private String street;
	private String project_image;
	private int is_open;
	private String cityUnitName;
	private String period;
	/**
	 * The four time fields are ints capped at 2147483647, so a millisecond timestamp cannot be
	 * stored in them.
	 */
	private int project_end_dt;
	private int project_start_dt;
	private String area;
	private String district_name;
	private int end_time;
	private int project_invitation_id;
	private String groupUnitName;
	private String project_plan;
	private int start_time;
	private int user_id;
	private String projectUnitName;
	/**
	 * project_image, project_image1 and project_image2 are three independent strings; nothing
	 * keeps them in step.
	 */
	private String project_image1;
	private String project_image2;
	/**
	 * Holds a reference, not a copy: getDemand and setDemand share the same object with the
	 * caller, and toString prints it through BidCompetitiveDemand.toString, or as null when unset.
	 */
	private BidCompetitiveDemand demand;
	
	/**
	 * Leaves every number at 0 and every reference at null, which is the state a reflective mapper
	 * starts from before it sets fields.
	 */
	public BidCompetitive() {
		super();
	}

	/**
	 * The parameter order matches toString but not the field declarations: the two prices,
	 * declared first, come fourteenth and fifteenth, right after period. Many neighbours share a
	 * type, such as start_time and user_id, so swapped arguments compile without error and store
	 * values in the wrong fields.
	 */
	public BidCompetitive(String pro_name, String budget, String city_name, int groupUnitId, String project_name,
			int projectUnitId, int cityUnitId, int status, String street, String project_image, int is_open,
			String cityUnitName, String period, double total_price, double unit_price, 
			int project_end_dt, int project_start_dt, String area, String district_name, 
			int end_time, int project_invitation_id, String groupUnitName, 
			String project_plan, int start_time, int user_id, String projectUnitName, 
			String project_image1, String project_image2, BidCompetitiveDemand demand) {
		super();
		this.pro_name = pro_name;
		this.budget = budget;
		this.city_name = city_name;
		this.groupUnitId = groupUnitId;
		this.project_name = project_name;
		this.projectUnitId = projectUnitId;
		this.cityUnitId = cityUnitId;
		this.status = status;
		this.street = street;
		this.project_image = project_image;
		this.is_open = is_open;
		this.cityUnitName = cityUnitName;
		this.period = period;
		this.total_price = total_price;
		this.unit_price = unit_price;
		this.project_end_dt = project_end_dt;
		this.project_start_dt = project_start_dt;
		this.area = area;
		this.district_name = district_name;
		this.end_time = end_time;
		this.project_invitation_id = project_invitation_id;
		this.groupUnitName = groupUnitName;
		this.project_plan = project_plan;
		this.start_time = start_time;
		this.user_id = user_id;
		this.projectUnitName = projectUnitName;
		this.project_image1 = project_image1;
		this.project_image2 = project_image2;
		this.demand = demand;
	}

	/**
	 * Accessors store and return values exactly as given, with no checks or conversion.
	 */
	public double getTotal_price() {
		return total_price;
	}

	public void setTotal_price(double total_price) {
		this.total_price = total_price;
	}

	public double getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(double unit_price) {
		this.unit_price = unit_price;
	}

	public String getPro_name() {
		return pro_name;
	}

	public void setPro_name(String pro_name) {
		this.pro_name = pro_name;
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

	public int getGroupUnitId() {
		return groupUnitId;
	}

	public void setGroupUnitId(int groupUnitId) {
		this.groupUnitId = groupUnitId;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public int getProjectUnitId() {
		return projectUnitId;
	}

	public void setProjectUnitId(int projectUnitId) {
		this.projectUnitId = projectUnitId;
	}

	public int getCityUnitId() {
		return cityUnitId;
	}

	public void setCityUnitId(int cityUnitId) {
		this.cityUnitId = cityUnitId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProject_image() {
		return project_image;
	}

	public void setProject_image(String project_image) {
		this.project_image = project_image;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}

	public String getCityUnitName() {
		return cityUnitName;
	}

	public void setCityUnitName(String cityUnitName) {
		this.cityUnitName = cityUnitName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getProject_end_dt() {
		return project_end_dt;
	}

	public void setProject_end_dt(int project_end_dt) {
		this.project_end_dt = project_end_dt;
	}

	public int getProject_start_dt() {
		return project_start_dt;
	}

	public void setProject_start_dt(int project_start_dt) {
		this.project_start_dt = project_start_dt;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}

	public int getEnd_time() {
		return end_time;
	}

	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getProject_invitation_id() {
		return project_invitation_id;
	}

	public void setProject_invitation_id(int project_invitation_id) {
		this.project_invitation_id = project_invitation_id;
	}

	public String getGroupUnitName() {
		return groupUnitName;
	}

	public void setGroupUnitName(String groupUnitName) {
		this.groupUnitName = groupUnitName;
	}

	public String getProject_plan() {
		return project_plan;
	}

	public void setProject_plan(String project_plan) {
		this.project_plan = project_plan;
	}

	public int getStart_time() {
		return start_time;
	}

	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getProjectUnitName() {
		return projectUnitName;
	}

	public void setProjectUnitName(String projectUnitName) {
		this.projectUnitName = projectUnitName;
	}

	public String getProject_image1() {
		return project_image1;
	}

	public void setProject_image1(String project_image1) {
		this.project_image1 = project_image1;
	}

	public String getProject_image2() {
		return project_image2;
	}

	public void setProject_image2(String project_image2) {
		this.project_image2 = project_image2;
	}

	/**
	 * Returns the shared demand object, so changing it also changes this record's demand.
	 */
	public BidCompetitiveDemand getDemand() {
		return demand;
	}

	public void setDemand(BidCompetitiveDemand demand) {
		this.demand = demand;
	}

	@Override
	public String toString() {
		// Lists fields in constructor order, with demand last through its own toString; null
		// strings print as null.
		return "BidCompetitive [pro_name=" + pro_name + ", budget=" + budget + ", city_name=" + city_name
				+ ", groupUnitId=" + groupUnitId + ", project_name=" + project_name + ", projectUnitId=" + projectUnitId
				+ ", cityUnitId=" + cityUnitId + ", status=" + status + ", street=" + street + ", project_image="
				+ project_image + ", is_open=" + is_open + ", cityUnitName=" + cityUnitName + ", period=" + period
				+ ", total_price=" + total_price + ", unit_price=" + unit_price + ", project_end_dt=" + project_end_dt
				+ ", project_start_dt=" + project_start_dt + ", area=" + area + ", district_name=" + district_name
				+ ", end_time=" + end_time + ", project_invitation_id=" + project_invitation_id + ", groupUnitName="
				+ groupUnitName + ", project_plan=" + project_plan + ", start_time=" + start_time + ", user_id="
				+ user_id + ", projectUnitName=" + projectUnitName + ", project_image1=" + project_image1
				+ ", project_image2=" + project_image2 + ", demand=" + demand + "]";
	}

}
