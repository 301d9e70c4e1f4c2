/*
 * Holds one post's details as flat public fields plus a list of attached items in mimes.
 * prais_number and viewed_number are ints while the other counts are Strings, so only those two
 * read 0 when unset.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetSmBBSDetails implements Serializable {

	public String bbs_id;
	public int prais_number;
	public String user_name;
	public String tread_number;
	public String mime_number;
	public String file_name;
	public String sm_name;
	public String insert_time;
	public String post_content;
	public String user_id;
	public String is_praise;//是否赞
	public String is_collect;//是否收藏
	public String project_group_name;
	public String post_name;
	public String reply_number;
	public String user_pic;
	public int viewed_number;
	
	public List<Mime> mimes;
	
	public class Mime implements Serializable{
		public String type;
		public String insert_time;
		public String mime_name;
		public String mime;
	}
}
