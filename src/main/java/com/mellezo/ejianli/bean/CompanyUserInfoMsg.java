/*
 * Holds one page of company user results: a List of CompanyUserInfoUsers plus the counters
 * totalRecorder, curPage and totalPage. It is either built empty and filled by setters or built in
 * one step with the four-argument constructor; toString prints the list through the list's own
 * toString.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class CompanyUserInfoMsg {
	private List<CompanyUserInfoUsers> users;
	private int totalRecorder;
	private int curPage;
	private int totalPage;
	public CompanyUserInfoMsg() {
		super();
	}
	/**
	 * The list is stored by reference, so later changes to the caller's list are visible through
	 * getUsers.
	 */
	public CompanyUserInfoMsg(List<CompanyUserInfoUsers> users, int totalRecorder,
			int curPage, int totalPage) {
		super();
		this.users = users;
		this.totalRecorder = totalRecorder;
		this.curPage = curPage;
		this.totalPage = totalPage;
	}
	public List<CompanyUserInfoUsers> getUsers() {
		return users;
	}
	public void setUsers(List<CompanyUserInfoUsers> users) {
		this.users = users;
	}
	public int getTotalRecorder() {
		return totalRecorder;
	}
	public void setTotalRecorder(int totalRecorder) {
		this.totalRecorder = totalRecorder;
	}
	public int getCurPage() {
		return curPage;
	}
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}
	public int getTotalPage() {
		return totalPage;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	@Override
	public String toString() {
		// Includes every user through the list's toString, so the length of the output grows with
		// the page size.
		return "CompanyUserInfoMsg [users=" + users + ", totalRecorder="
				+ totalRecorder + ", curPage=" + curPage + ", totalPage="
				+ totalPage + "]";
	}
	
}
