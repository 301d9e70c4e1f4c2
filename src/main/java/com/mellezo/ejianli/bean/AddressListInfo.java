/*
 * Reply of the friend-list request: an error code and, under msg, the friends with id, name,
 * picture and title. Each friend also carries a local tick flag used by the add and invite
 * screens.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 好友列表 (getfriends_url)
 */
public class AddressListInfo {
	/**
	 * Status code of the reply, kept as sent by the server.
	 */
	public int errcode;
	public MsgEntity msg;

	public MsgEntity getMsg() {
		return msg;
	}

	public static class MsgEntity {
		public List<FriendsEntity> friends;

		public List<FriendsEntity> getFriends() {
			return friends;
		}

		public static class FriendsEntity {
			/**
			 * Server user id of the friend.
			 */
			public int user_id;
			public String name;
			public String user_pic;
			public String title;
			/**
			 * Local tick state of the add/invite lists, not sent by the server.
			 */
			public boolean isChecked;

			public int getUser_id() {
				return user_id;
			}

			public String getName() {
				return name;
			}

			public String getUser_pic() {
				return user_pic;
			}

			public String getTitle() {
				return title;
			}

			/**
			 * Getter named after the field as it stands; returns the local tick flag.
			 */
			public boolean getisChecked() {
				return isChecked;
			}

			public void setChecked(boolean isChecked) {
				this.isChecked = isChecked;
			}
		}
	}
}
