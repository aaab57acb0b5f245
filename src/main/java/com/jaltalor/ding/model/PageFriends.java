/*
 * Result of a paged user search: the inherited status and message, plus page info and that page's
 * list of User.
 */
package com.jaltalor.ding.model;

import java.util.List;

/**
 * 按页搜索到的用户。
 */
public class PageFriends extends BasicResult {

	private Page page;
	private List<User> users;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
