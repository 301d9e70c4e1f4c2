/*
 * Serializable holder of a public PhoneBookUser list. PhoneBookUser is an inner, non-static class,
 * so each instance needs an enclosing PhoneBookInfoUsers.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录用户信息
 *
 */
public class PhoneBookInfoUsers implements Serializable {
	public List<PhoneBookUser> users;

	public class PhoneBookUser implements Serializable {
		public String user_pic;
		public String name;
		public String loginid;
		public int is_friend;
		public int user_id;
	}

}
