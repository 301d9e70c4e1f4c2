/*
 * Wraps a list of scene tasks, each holding creation, confirmation and rejection details plus a
 * status, all as Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Suppresses the missing serialVersionUID warning for this class and, because the annotation
 * covers enclosed declarations, for Task too.
 */
@SuppressWarnings("serial")
public class GetSceneTasks implements Serializable {
	
	public List<Task> tasks;
	
	public class Task implements Serializable{
		public String confirm_user;
		public String insert_time;
		public String bao_id;
		public String task_name;
		public String reject_user;
		public String insert_user;
		public String date;
		public String confirm_time;
		public String reject_reason;
		public String user_name;
		public String status;
		public String reject_time;
		public String scene_task_id;
		public String project_group_id;
	}
}
