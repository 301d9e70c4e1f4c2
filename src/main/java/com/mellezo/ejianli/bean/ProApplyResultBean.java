/*
 * Maps the getProjectApplys reply: an errcode plus a msg with the total record count and one list
 * of applications, each with a status code, a pg_name and an apply time string.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 我的项目申请 (getProjectApplys)
 */
public class ProApplyResultBean {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public int totalRecorder;
		public List<ApplysBean> applys;

		public int getTotalRecorder() {
			return totalRecorder;
		}

		public List<ApplysBean> getApplys() {
			return applys;
		}

		/**
		 * status: 0 审核中, 1 通过, 3 驳回. Serializable: passed on as "my_apply_detail".
		 */
		public static class ApplysBean implements Serializable {
			public int status;
			public String pg_name;
			/**
			 * Kept as a string; nothing here parses it into a date.
			 */
			public String apply_time;

			public int getStatus() {
				return status;
			}

			public String getPg_name() {
				return pg_name;
			}

			public String getApply_time() {
				return apply_time;
			}
		}
	}
}
