/*
 * Wraps a list of entries pairing a template info identifier with examine and examine_count
 * values, all Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetStPGExamined implements Serializable {
	
	public List<Examined> examinedLists;
	
	public class Examined implements Serializable{
		public String scene_template_info_id;
		public String examine_count;
		public String examine;
	}

}
