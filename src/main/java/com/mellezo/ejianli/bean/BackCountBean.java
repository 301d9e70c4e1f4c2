/*
 * Holds a set of public int counters, one per item type, read and written directly without
 * accessors; each stays 0 until set, and the class is Serializable.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * 返回一堆数量的bean
 */
public class BackCountBean implements Serializable {

	public int task;
	public int extraTask;
	public int inspection;
	public int accident;
	public int houseDelivery;
	public int actualMeasure;
	public int userLog;
	public int notice;
	public int extraNotice;
	public int meeting;
	public int monthlyPrice;
	public int rm;
	public int sm;
	public int individual;
	public int compAcc;
	public int appConst;
}
