/*
 * Wraps a list of static Node entries; confirm_time is a long and qualified_rate a double, while
 * is_qualified stays a String.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class MeasureStatisticalNodeResult implements Serializable {

	public List<Node> nodes;

	public static class Node implements Serializable {
		public String leader;
		public String actual_measure_task_id;
		public String name;
		public String leader_name;
		public String task_status;
		public long confirm_time;
		public double qualified_rate;
		public String is_qualified; // 1: 合格

	}

}
