/*
 * Models a response of the form msg plus errcode, where msg holds one group and the group holds
 * its users, each level reached through plain getters and setters. The nested classes are static,
 * so each can be created without an outer instance. Unlike the public-field beans, identifiers,
 * counts and create_time here are ints, while group_name and em_group_id stay Strings.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class GroupDetailInfo {

	/**
	 * Stays null until setMsg is called, so getMsg().getGroup() on a fresh object throws
	 * NullPointerException.
	 */
	private MsgEntity msg;
	/**
	 * Defaults to 0 when never set, so a fresh object reads errcode 0.
	 */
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
		private GroupEntity group;

		public void setGroup(GroupEntity group) {
			this.group = group;
		}

		public GroupEntity getGroup() {
			return group;
		}

		public static class GroupEntity {
			private String group_name;
			private int is_show;
			private String em_group_id;
			private int max_users_count;
			/**
			 * Held as an int, so only values within the int range fit here.
			 */
			private int create_time;
			private int group_id;
			private int users_count;
			private int user_id;
			private String comment;
			/**
			 * The setter stores and the getter returns this same list reference with no copy, so
			 * changes made through either one are seen by both.
			 */
			private List<UsersEntity> users;

			public void setGroup_name(String group_name) {
				this.group_name = group_name;
			}

			public void setIs_show(int is_show) {
				this.is_show = is_show;
			}

			public void setEm_group_id(String em_group_id) {
				this.em_group_id = em_group_id;
			}

			public void setMax_users_count(int max_users_count) {
				this.max_users_count = max_users_count;
			}

			public void setCreate_time(int create_time) {
				this.create_time = create_time;
			}

			public void setGroup_id(int group_id) {
				this.group_id = group_id;
			}

			public void setUsers_count(int users_count) {
				this.users_count = users_count;
			}

			public void setUser_id(int user_id) {
				this.user_id = user_id;
			}

			public void setComment(String comment) {
				this.comment = comment;
			}

			public void setUsers(List<UsersEntity> users) {
				this.users = users;
			}

			public String getGroup_name() {
				return group_name;
			}

			public int getIs_show() {
				return is_show;
			}

			public String getEm_group_id() {
				return em_group_id;
			}

			public int getMax_users_count() {
				return max_users_count;
			}

			public int getCreate_time() {
				return create_time;
			}

			public int getGroup_id() {
				return group_id;
			}

			public int getUsers_count() {
				return users_count;
			}

			public int getUser_id() {
				return user_id;
			}

			public String getComment() {
				return comment;
			}

			public List<UsersEntity> getUsers() {
				return users;
			}

			/**
			 * Each user is reduced to a name, an int user_id and a picture String, each starting
			 * at null or 0.
			 */
			public static class UsersEntity {
				private String name;
				private int user_id;
				private String user_pic;

				public void setName(String name) {
					this.name = name;
				}

				public void setUser_id(int user_id) {
					this.user_id = user_id;
				}

				public void setUser_pic(String user_pic) {
					this.user_pic = user_pic;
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
}
