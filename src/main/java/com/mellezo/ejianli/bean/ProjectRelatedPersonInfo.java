/*
 * Holds a list of user entries as errcode, then ProjectRelatePersonMsg, then
 * ProjectRelatePersonUsers. Each level has a full constructor beside its no-argument one, so an
 * instance can be built either empty or in one call. The three toString methods chain: the outer
 * one prints errcode and msg, msg prints its users list, and each user prints its nine fields.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 项目相关人员信息
 *
 */
public class ProjectRelatedPersonInfo {

	private int errcode;
	private ProjectRelatePersonMsg msg;

	public ProjectRelatedPersonInfo() {

	}

	public ProjectRelatedPersonInfo(int errcode, ProjectRelatePersonMsg msg) {
		super();
		this.errcode = errcode;
		this.msg = msg;
	}

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public ProjectRelatePersonMsg getMsg() {
		return msg;
	}

	public void setMsg(ProjectRelatePersonMsg msg) {
		this.msg = msg;
	}

	@Override
	public String toString() {
		// A null msg prints as the text null: errcode 0 with no msg gives errcode=0, msg=null.
		return "errcode=" + errcode + ", msg=" + msg;
	}

	public static class ProjectRelatePersonMsg {
		/**
		 * The list passed in through the constructor or setUsers is kept by reference, not copied.
		 */
		private List<ProjectRelatePersonUsers> users;

		public ProjectRelatePersonMsg() {
			super();
		}

		public ProjectRelatePersonMsg(List<ProjectRelatePersonUsers> users) {
			super();
			this.users = users;
		}

		public List<ProjectRelatePersonUsers> getUsers() {
			return users;
		}

		public void setUsers(List<ProjectRelatePersonUsers> users) {
			this.users = users;
		}

		@Override
		public String toString() {
			return "users=" + users;
		}

		public static class ProjectRelatePersonUsers {
			private String title;
			/**
			 * The spelling user_projec_status carries into getUser_projec_status and
			 * setUser_projec_status, so renaming it changes the bean property name.
			 */
			private int user_projec_status;
			private int appraise_count;
			private int can_appraise;
			private String name;
			/**
			 * appraise_score is a String here, unlike the float of the same name in OtherUserInfo,
			 * so any numeric use needs parsing.
			 */
			private String appraise_score;
			private String text;
			private int user_id;
			/**
			 * can_appraise_time is an int, and nothing in this class checks it against
			 * can_appraise.
			 */
			private int can_appraise_time;

			public ProjectRelatePersonUsers() {
				super();
			}

			/**
			 * Parameters run in field declaration order. name, appraise_score and text are
			 * adjacent Strings, so swapping them still compiles and silently stores the values in
			 * the wrong fields.
			 */
			public ProjectRelatePersonUsers(String title,
					int user_projec_status, int appraise_count,
					int can_appraise, String name, String appraise_score,
					String text, int user_id, int can_appraise_time) {
				super();
				this.title = title;
				this.user_projec_status = user_projec_status;
				this.appraise_count = appraise_count;
				this.can_appraise = can_appraise;
				this.name = name;
				this.appraise_score = appraise_score;
				this.text = text;
				this.user_id = user_id;
				this.can_appraise_time = can_appraise_time;
			}

			public int getCan_appraise_time() {
				return can_appraise_time;
			}

			public void setCan_appraise_time(int can_appraise_time) {
				this.can_appraise_time = can_appraise_time;
			}

			public String getText() {
				return text;
			}

			public void setText(String text) {
				this.text = text;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public int getUser_projec_status() {
				return user_projec_status;
			}

			public void setUser_projec_status(int user_projec_status) {
				this.user_projec_status = user_projec_status;
			}

			public int getAppraise_count() {
				return appraise_count;
			}

			public void setAppraise_count(int appraise_count) {
				this.appraise_count = appraise_count;
			}

			public int getCan_appraise() {
				return can_appraise;
			}

			public void setCan_appraise(int can_appraise) {
				this.can_appraise = can_appraise;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getAppraise_score() {
				return appraise_score;
			}

			public void setAppraise_score(String appraise_score) {
				this.appraise_score = appraise_score;
			}

			public int getUser_id() {
				return user_id;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			/**
			 * Prints all nine fields in declaration order, with null Strings shown as null.
			 */
			@Override
			public String toString() {
				return "ProjectRelatePersonUsers [title=" + title
						+ ", user_projec_status=" + user_projec_status
						+ ", appraise_count=" + appraise_count
						+ ", can_appraise=" + can_appraise + ", name=" + name
						+ ", appraise_score=" + appraise_score + ", text="
						+ text + ", user_id=" + user_id
						+ ", can_appraise_time=" + can_appraise_time + "]";
			}

		}
	}
}
