package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 可申请加入的项目 (getCanApplyProjects)
 */
public class CanProApplyBean {
	public int errcode;
	public MsgBean msg;

	public MsgBean getMsg() {
		return msg;
	}

	public static class MsgBean {
		public List<ProjectsBean> projects;

		public List<ProjectsBean> getProjects() {
			return projects;
		}

		/**
		 * Serializable: the picked project is handed back as "apply_pro_info".
		 */
		public static class ProjectsBean implements Serializable {
			public int project_group_id;
			public String name;
			/**
			 * Local selection state of the list, not sent by the server.
			 */
			public boolean isSelect;

			public int getProject_group_id() {
				return project_group_id;
			}

			public String getName() {
				return name;
			}
		}
	}
}
