/*
 * Pairs a name with a path in a serializable bean that has public fields and no methods.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

public class DesignUpPhotoBean implements Serializable {

	/**
	 * 出图上报 json
	 */
	public String name;
	public String  path;

}
