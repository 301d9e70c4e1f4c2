/*
 * Serializable result with public fields: a paged PgsBean list whose entries keep
 * project_group_id, loc_lat and loc_lon as Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectGroupResut implements Serializable {

	public MsgBean msg;
	public int errcode;

	public static class MsgBean implements Serializable {

		public int totalRecorder;
		public int curPage;
		public int totalPage;
		public List<PgsBean> pgs;

		public static class PgsBean implements Serializable {

			public int admin;
			public String name;
			public int status;
			public String project_group_id;
			public int user_type_id;
			public String user_type_name;
			public String loc_lat;
			public String loc_lon;

			/**
			 * isSelect is the only field given an initializer, and that value, false, is the same
			 * as Java's default.
			 */
			public boolean isSelect = false;
		}
	}
}
