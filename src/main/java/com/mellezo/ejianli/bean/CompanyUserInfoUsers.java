package com.mellezo.ejianli.bean;

/**
 * 公司人员 (one row of CompanyUserInfoMsg.users)
 */
public class CompanyUserInfoUsers {
	public int user_id;
	public String name;
	public String user_pic;
	public String title;
}
