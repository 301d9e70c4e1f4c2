/*
 * Holds one page of documents: curPage, totalPage and totalRecorder are ints for paging, and each
 * entry in documents is a Document whose fields are all Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetDenerateDocuments implements Serializable {

	public int curPage;
	public int totalPage;
	public int totalRecorder;
	
	public List<Document> documents;
	
	public class Document implements Serializable{
		public String mime_type;
		public String scene_generate_id;
		public String insert_time;
		public String user_name;
		public String name;
		public String mime;
		public String project_name;
		public String location;
		public String date;
	}
	
}
