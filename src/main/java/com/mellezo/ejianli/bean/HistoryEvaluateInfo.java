/*
 * Models a paged list of appraisals: msg carries curPage, totalPage, totalRecorder and the
 * appraisals list, and errcode sits beside it. Every class here only stores and returns values
 * through getters and setters. Static nesting lets MsgEntity and AppraisalsEntity be built on
 * their own. Unset ints read 0 and unset objects read null.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class HistoryEvaluateInfo {

	private MsgEntity msg;
	private int errcode;

	public void setMsg(MsgEntity msg) {
		this.msg = msg;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public MsgEntity getMsg() {
		return msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public static class MsgEntity {

		/**
		 * Paging fields start at 0, and nothing here checks that curPage stays within totalPage,
		 * so curPage 3 with totalPage 2 is stored as given.
		 */
		private int totalRecorder;
		private int curPage;
		private int totalPage;
		/**
		 * Stays null until setAppraisals runs, and getAppraisals returns the stored list itself
		 * rather than a copy.
		 */
		private List<AppraisalsEntity> appraisals;

		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}

		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}

		public void setAppraisals(List<AppraisalsEntity> appraisals) {
			this.appraisals = appraisals;
		}

		public int getTotalRecorder() {
			return totalRecorder;
		}

		public int getCurPage() {
			return curPage;
		}

		public int getTotalPage() {
			return totalPage;
		}

		public List<AppraisalsEntity> getAppraisals() {
			return appraisals;
		}

		public static class AppraisalsEntity {

			/**
			 * A plain int with no bounds check, so any value passed to setAppraise_star is kept
			 * unchanged.
			 */
			private int appraise_star;
			private int appraiser_unit_id;
			private String appraise_content;
			private String appraiser_name;
			private String appraiser_title;
			private String project_group_name;
			private String appraiser_unit_name;
			/**
			 * Held as an int, so it stores only values within the int range.
			 */
			private int appraise_time;
			private int appraiser_user_id;

			public void setAppraise_star(int appraise_star) {
				this.appraise_star = appraise_star;
			}

			public void setAppraiser_unit_id(int appraiser_unit_id) {
				this.appraiser_unit_id = appraiser_unit_id;
			}

			public void setAppraise_content(String appraise_content) {
				this.appraise_content = appraise_content;
			}

			public void setAppraiser_name(String appraiser_name) {
				this.appraiser_name = appraiser_name;
			}

			public void setAppraiser_title(String appraiser_title) {
				this.appraiser_title = appraiser_title;
			}

			public void setProject_group_name(String project_group_name) {
				this.project_group_name = project_group_name;
			}

			public void setAppraiser_unit_name(String appraiser_unit_name) {
				this.appraiser_unit_name = appraiser_unit_name;
			}

			public void setAppraise_time(int appraise_time) {
				this.appraise_time = appraise_time;
			}

			public void setAppraiser_user_id(int appraiser_user_id) {
				this.appraiser_user_id = appraiser_user_id;
			}

			public int getAppraise_star() {
				return appraise_star;
			}

			public int getAppraiser_unit_id() {
				return appraiser_unit_id;
			}

			public String getAppraise_content() {
				return appraise_content;
			}

			public String getAppraiser_name() {
				return appraiser_name;
			}

			public String getAppraiser_title() {
				return appraiser_title;
			}

			public String getProject_group_name() {
				return project_group_name;
			}

			public String getAppraiser_unit_name() {
				return appraiser_unit_name;
			}

			public int getAppraise_time() {
				return appraise_time;
			}

			public int getAppraiser_user_id() {
				return appraiser_user_id;
			}
		}
	}
}
