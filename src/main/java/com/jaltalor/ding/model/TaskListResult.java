/*
 * Result of a paged task query: inherited status and message, plus paging info and the tasks on
 * that page. Either may be null.
 */
package com.jaltalor.ding.model;

import java.util.List;

/**
 * 按页取到的任务。
 */
public class TaskListResult extends BasicResult {

	private Page page;
	private List<Task> taskList;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<Task> getTaskList() {
		return taskList;
	}

	public void setTaskList(List<Task> taskList) {
		this.taskList = taskList;
	}
}
