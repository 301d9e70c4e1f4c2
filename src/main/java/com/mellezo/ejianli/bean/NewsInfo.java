/*
 * Maps the getNewsByid reply: an errcode plus a msg wrapping a single notice with its title,
 * content and start time, the start time kept as a string.
 */
package com.mellezo.ejianli.bean;

/**
 * 公告详情 (getNewsByid)
 */
public class NewsInfo {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public NewsBean news;

		public NewsBean getNews() {
			return news;
		}

		public static class NewsBean {
			public String title;
			public String content;
			public String validate_startTime;

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getValidate_startTime() {
				return validate_startTime;
			}
		}
	}
}
