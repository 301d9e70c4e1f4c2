/*
 * Reply of the project-approval list: an error code and, under msg, the page count and one entry
 * per pending application, with the applicant's name, type and apply time.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 项目申请审批列表 (getProjectApproves)
 */
public class ApproveProStatusBean {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		/**
		 * Number of pages the server reports, for paging through the approvals.
		 */
		public int totalPage;
		public List<ApprovesBean> approves;

		public int getTotalPage() {
			return totalPage;
		}

		public List<ApprovesBean> getApproves() {
			return approves;
		}

		public static class ApprovesBean {
			/**
			 * Id of the user-project record this application belongs to.
			 */
			public int user_project_id;
			public String user_name;
			public String user_type_name;
			/**
			 * Apply time as the numeric value the server sends, held as a long.
			 */
			public long apply_time;

			public int getUser_project_id() {
				return user_project_id;
			}

			public String getUser_name() {
				return user_name;
			}

			public String getUser_type_name() {
				return user_type_name;
			}

			public long getApply_time() {
				return apply_time;
			}
		}
	}
}
