/*
 * Holds one page of per-user activity: three int paging fields and a list whose entries keep
 * monthly and total counts as Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetStUserActiveLists implements Serializable {

	public int curPage;
	public int totalRecorder;
	public int totalPage;
	
	public List<Active> activeLists;
	
	public class Active implements Serializable{
		public String this_month_active;
		public String user_id;
		public String name;
		public String active_count;
		public String all_reject_count;
		public String all_active_count;
	}
}
