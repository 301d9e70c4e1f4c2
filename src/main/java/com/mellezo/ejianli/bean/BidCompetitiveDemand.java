/*
 * Holds the requirement counts of a bid listing, a level plus seven per-category counts, as plain
 * ints set by the constructor or by setters. It implements Serializable, so it can be written with
 * Java serialization.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;

/**
 * 投标要求
 */
public class BidCompetitiveDemand implements Serializable {
	private int tj_num;
	private int other_num;
	private int sn_num;
	private int zly_num;
	private int aq_num;
	private int level;
	private int jd_num;
	private int jl_num;

	public BidCompetitiveDemand() {
		super();
	}

	/**
	 * The parameter order matches toString but not the field declarations. All eight are ints, so
	 * two swapped arguments compile without error and land in the wrong fields.
	 */
	public BidCompetitiveDemand(int level, int zly_num, int jd_num, int aq_num, int sn_num, int other_num, int jl_num,
			int tj_num) {
		super();
		this.level = level;
		this.zly_num = zly_num;
		this.jd_num = jd_num;
		this.aq_num = aq_num;
		this.sn_num = sn_num;
		this.other_num = other_num;
		this.jl_num = jl_num;
		this.tj_num = tj_num;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getZly_num() {
		return zly_num;
	}

	public void setZly_num(int zly_num) {
		this.zly_num = zly_num;
	}

	public int getJd_num() {
		return jd_num;
	}

	public void setJd_num(int jd_num) {
		this.jd_num = jd_num;
	}

	public int getAq_num() {
		return aq_num;
	}

	public void setAq_num(int aq_num) {
		this.aq_num = aq_num;
	}

	public int getSn_num() {
		return sn_num;
	}

	public void setSn_num(int sn_num) {
		this.sn_num = sn_num;
	}

	public int getOther_num() {
		return other_num;
	}

	public void setOther_num(int other_num) {
		this.other_num = other_num;
	}

	public int getJl_num() {
		return jl_num;
	}

	public void setJl_num(int jl_num) {
		this.jl_num = jl_num;
	}

	public int getTj_num() {
		return tj_num;
	}

	public void setTj_num(int tj_num) {
		this.tj_num = tj_num;
	}

	@Override
	public String toString() {
		// Prints the counts in constructor order; an instance built with the empty constructor
		// prints all eight as 0.
		return "BidCompetitiveDemand [level=" + level + ", zly_num=" + zly_num + ", jd_num=" + jd_num + ", aq_num="
				+ aq_num + ", sn_num=" + sn_num + ", other_num=" + other_num + ", jl_num=" + jl_num + ", tj_num="
				+ tj_num + "]";
	}
	
	
}
