package com.mellezo.ejianli.bean;

/**
 * Reply of an apply request: errcode and the message text to show.
 */
public class ProHitchInfoBean {
	public int errcode;
	public String msg;

	public String getMsg() {
		return msg;
	}
}
