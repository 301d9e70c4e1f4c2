/*
 * Reply of the access-control attendance summary: an error code and, under msg, one entry per
 * department with its id, name and count.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 门禁考勤部门汇总 (getKaoQinDeptCollect)
 */
public class GetKaoQinDeptCollectBean {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public List<CollectBean> collect;

		public List<CollectBean> getCollect() {
			return collect;
		}

		public static class CollectBean {
			/**
			 * Department id as text, unlike the int ids of the other replies.
			 */
			public String DeptID;
			public String DeptName;
			/**
			 * The counted number for this department.
			 */
			public int Count;

			public String getDeptID() {
				return DeptID;
			}

			public String getDeptName() {
				return DeptName;
			}

			public int getCount() {
				return Count;
			}
		}
	}
}
