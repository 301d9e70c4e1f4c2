/*
 * Holds a list of PhoneBookInfoUsers, each with its own PhoneBookUser list, so entries sit two
 * lists deep.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 通讯录用户信息msg
 *
 */
public class PhoneBookInfoMsg {

	private List<PhoneBookInfoUsers> users;

	public PhoneBookInfoMsg() {
		super();
	}

	public PhoneBookInfoMsg(List<PhoneBookInfoUsers> users) {
		super();
		this.users = users;
	}

	public List<PhoneBookInfoUsers> getUsers() {
		return users;
	}

	public void setUsers(List<PhoneBookInfoUsers> users) {
		this.users = users;
	}

	@Override
	public String toString() {
		// Uses the list's own toString; a null list prints as PhoneBookInfoMsg [users=null].
		return "PhoneBookInfoMsg [users=" + users + "]";
	}

}
