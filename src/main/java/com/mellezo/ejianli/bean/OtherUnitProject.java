/*
 * Holds a paged list of groups under an int errcode and a MsgEntity. It has the same paging fields
 * as OtherHistoryProjectInfo, but its GroupsEntity keeps only three Strings, with no ids or times.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 该用户单位项目信息
 */
public class OtherUnitProject {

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
		private int totalRecorder;
		private int curPage;
		private int totalPage;

		/**
		 * Stored by reference: the list given to setGroups is the one getGroups returns, and it is
		 * null until set.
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

		/**
		 * img1, area and name all default to null, and the getters do no trimming or fallback.
		 */
		public static class GroupsEntity {
			private String img1;
			private String area;
			private String name;

			public void setImg1(String img1) {
				this.img1 = img1;
			}

			public void setArea(String area) {
				this.area = area;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getImg1() {
				return img1;
			}

			public String getArea() {
				return area;
			}

			public String getName() {
				return name;
			}
		}
	}
}
