/*
 * Models a response whose msg holds a list of groups, next to an int errcode. Each group is
 * reduced to a name, an em_group_id String and an int group_id. The classes only store and return
 * values, and the nested ones are static so each can stand alone.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

public class MyGroupList {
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
		 * Stays null until setGroups runs, so iterating getGroups on a fresh object throws
		 * NullPointerException.
		 */
		private List<GroupsEntity> groups;

		public void setGroups(List<GroupsEntity> groups) {
			this.groups = groups;
		}

		public List<GroupsEntity> getGroups() {
			return groups;
		}

		public static class GroupsEntity {
			private String group_name;
			private String em_group_id;
			private int group_id;

			public void setGroup_name(String group_name) {
				this.group_name = group_name;
			}

			public void setEm_group_id(String em_group_id) {
				this.em_group_id = em_group_id;
			}

			public void setGroup_id(int group_id) {
				this.group_id = group_id;
			}

			public String getGroup_name() {
				return group_name;
			}

			public String getEm_group_id() {
				return em_group_id;
			}

			public int getGroup_id() {
				return group_id;
			}
		}
	}
}
