package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * One form (chart) type of the record search, with its tick state.
 */
public class ChartTypeBean implements Serializable {
	private String type;
	private String name;
	private boolean check;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
