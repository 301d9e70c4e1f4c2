/*
 * Holds one page of task search results in which every value is a String, the paging counters
 * included, and tasks is a List of Task rows.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class DataSearchTaskListInfo implements Serializable{
	public String totalRecorder;
	public String curPage;
	public String totalPage;
	public List<Task> tasks;
	/**
	 * Task is an inner, non-static class, so each instance belongs to an enclosing
	 * DataSearchTaskListInfo, and serializing a Task also serializes that outer object.
	 */
	public class Task implements Serializable{
		public String project_task_id;
		public String name;
		public String code_name;
		public String task_st;
		public String is_finish;
		public String required_doc_status;
		public String real_finish_time;
		public String expected_end_time;
		public String link_task_id;
		public String is_recheck;
		public String task_code_attr_id;
		
	}
}
