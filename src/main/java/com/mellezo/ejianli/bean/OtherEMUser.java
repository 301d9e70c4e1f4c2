/*
 * Adds a pic String to EaseUser; the username goes straight to the EaseUser constructor, and pic
 * stays null until set.
 */
package com.mellezo.ejianli.bean;

import com.easemob.easeui.domain.EaseUser;

/**
 * 环信用户
 */
public class OtherEMUser extends EaseUser {
	private String pic;

	public OtherEMUser(String username) {
		super(username);
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
