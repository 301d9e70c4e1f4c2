/*
 * Maps the queryNewsLines reply: an errcode plus a msg with a list of notices, each with an id,
 * title, content, start time and int status.
 */
package com.mellezo.ejianli.bean;

import java.util.List;

/**
 * 公告列表 (queryNewsLines)
 */
public class QueryNewsLinesInfo {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public List<NewsBean> news;

		public List<NewsBean> getNews() {
			return news;
		}

		/**
		 * status: 0 进行中, 1 已结束.
		 */
		public static class NewsBean {
			public String news_id;
			public String title;
			public String content;
			public String validate_startTime;
			/**
			 * An int here, while attendance status is a string, so compare it with 0 and 1
			 * directly.
			 */
			public int status;

			public String getNews_id() {
				return news_id;
			}

			public String getTitle() {
				return title;
			}

			public String getContent() {
				return content;
			}

			public String getValidate_startTime() {
				return validate_startTime;
			}

			public int getStatus() {
				return status;
			}
		}
	}
}
