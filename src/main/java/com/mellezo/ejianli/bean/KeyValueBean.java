package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * A numeric key with its label, e.g. an approval status and its tab title.
 */
public class KeyValueBean implements Serializable {
	private int key;
	private String value;

	public KeyValueBean(int key, String value) {
		this.key = key;
		this.value = value;
	}

	public int getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
