/*
 * Wraps a list of tasks, each with only a count and an expected_time String.
 */
package com.mellezo.ejianli.bean;

import java.io.Serializable;
import java.util.List;

public class GetTipsTasks implements Serializable {

	public List<Task> tasks;

	public class Task implements Serializable {
		public String count;
		public String expected_time;

	}
}
