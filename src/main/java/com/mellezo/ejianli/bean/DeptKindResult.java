/*
 * Holds a List of Depart entries, each with a Kind, a KindName and an int count.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class DeptKindResult implements Serializable {
	public List<Depart> kindCollect;
	/**
	 * An inner, non-static class, so serializing a Depart also serializes its enclosing
	 * DeptKindResult.
	 */
	public class Depart implements Serializable {
		//部类型
		public String Kind;
		public String KindName;
		public int count;
	}
}
