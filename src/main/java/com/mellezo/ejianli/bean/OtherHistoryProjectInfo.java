/*
 * Holds a paged list of groups under an int errcode and a MsgEntity, with each GroupsEntity
 * carrying names, an image string, int ids and int start and end times. The classes only store and
 * return values; nothing checks that curPage lies within totalPage or that the length of groups
 * matches totalRecorder.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 该用户历史项目信息
 */
public class OtherHistoryProjectInfo {

	private int errcode;

	private MsgEntity msg;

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
		private int totalRecorder;

		private int curPage;

		private int totalPage;

		/**
		 * The list passed to setGroups is kept as is, so getGroups returns that same object, and a
		 * null stays null.
		 */
		private List<GroupsEntity> groups;

		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}

		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}

		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}

		public void setGroups(List<GroupsEntity> groups) {
			this.groups = groups;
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

		public List<GroupsEntity> getGroups() {
			return groups;
		}

		public static class GroupsEntity {
			private String img1;
			/**
			 * start_time and end_time are ints with no check that start comes before end, and
			 * neither can hold a value above 2147483647.
			 */
			private int end_time;
			private String name;
			private int start_time;
			/**
			 * project_group_id and unit_id are ints here, while ProjectGroupResut keeps
			 * project_group_id as a String.
			 */
			private int project_group_id;
			private int unit_id;
			private String unit_name;

			public void setImg1(String img1) {
				this.img1 = img1;
			}

			public void setEnd_time(int end_time) {
				this.end_time = end_time;
			}

			public void setName(String name) {
				this.name = name;
			}

			public void setStart_time(int start_time) {
				this.start_time = start_time;
			}

			public void setProject_group_id(int project_group_id) {
				this.project_group_id = project_group_id;
			}

			public void setUnit_id(int unit_id) {
				this.unit_id = unit_id;
			}

			public void setUnit_name(String unit_name) {
				this.unit_name = unit_name;
			}

			public String getImg1() {
				return img1;
			}

			public int getEnd_time() {
				return end_time;
			}

			public String getName() {
				return name;
			}

			public int getStart_time() {
				return start_time;
			}

			public int getProject_group_id() {
				return project_group_id;
			}

			public int getUnit_id() {
				return unit_id;
			}

			public String getUnit_name() {
				return unit_name;
			}

		}
	}
}
