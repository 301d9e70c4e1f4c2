package com.mellezo.ejianli.bean;

/**
 * A friend invitation received through the chat SDK, kept in the local invite table.
 */
public class InviteMessage {
	private int id;
	private String from;
	private long time;
	private String reason;
	private InviteMesageStatus status;
	private String groupId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * null for a friend invitation; no group invitation is stored.
	 */
	public String getGroupId() {
		return groupId;
	}

	public enum InviteMesageStatus {
		/** 收到好友邀请，未处理 */
		BEINVITEED,
		/** 已同意 */
		AGREED,
		/** 已拒绝 */
		REFUSED
	}
}
