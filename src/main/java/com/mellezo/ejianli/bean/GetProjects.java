/*
 * Wraps a list of projects, each with an identifier, a name, five further String fields and an
 * ischecked flag that defaults to false.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetProjects implements Serializable {

	public List<ProjectInfo> projects;

	public class ProjectInfo implements Serializable {

		public String project_id;
		public String name;

		public String medium_pressure;
		public String crossing;
		public String pocket_watch;
		public String pressure_regulating;
		public String valve_well;
		public boolean ischecked;
	}

}
