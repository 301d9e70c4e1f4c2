/*
 * Models a paged list of users. The top level holds errcode and a MsgEntity; MsgEntity carries the
 * paging counters and a List of UsersEntity rows with title, name, user_id and user_pic. No class
 * declares a constructor, so each starts empty with only the implicit no-argument one, and every
 * value arrives through a setter.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class CompanyPeople {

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
	/**
	 * totalRecorder, curPage and totalPage are stored independently; nothing keeps curPage within
	 * totalPage or derives totalPage from totalRecorder, so callers must check the bounds
	 * themselves.
	 */
	public static class MsgEntity {
		private int totalRecorder;
		private int curPage;
		private int totalPage;
		private List<UsersEntity> users;
		public void setTotalRecorder(int totalRecorder) {
			this.totalRecorder = totalRecorder;
		}
		public void setCurPage(int curPage) {
			this.curPage = curPage;
		}
		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}
		public void setUsers(List<UsersEntity> users) {
			this.users = users;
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
		/**
		 * Returns the stored list itself, or null if setUsers was never called, so check for null
		 * before iterating.
		 */
		public List<UsersEntity> getUsers() {
			return users;
		}
		public static class UsersEntity {
			private String title;
			private String name;
			private int user_id;
			private String user_pic;
			public void setTitle(String title) {
				this.title = title;
			}
			public void setName(String name) {
				this.name = name;
			}
			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}
			public void setUser_pic(String user_pic) {
				this.user_pic = user_pic;
			}
			public String getTitle() {
				return title;
			}
			public String getName() {
				return name;
			}
			public int getUser_id() {
				return user_id;
			}
			public String getUser_pic() {
				return user_pic;
			}
			
		}
	}
}
