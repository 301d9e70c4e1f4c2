/*
 * Wraps a list of projects, each with a constructor, identifier and name as Strings.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class MyProjects implements Serializable {

	public List<MyProject> projects;

	public class MyProject implements Serializable {

		public String constructor;
		public String project_id;
		public String name;

	}

}
