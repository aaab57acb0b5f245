/*
 * A result that carries, next to the BasicResult fields, a list of FeedBack entries and the Page
 * they belong to.
 */
package com.jaltalor.ding.model;

import java.util.List;

public class Beans extends BasicResult{

	private List<FeedBack> beans;

	private Page page;

	public List<FeedBack> getBeans() {
		return beans;
	}

	public void setBeans(List<FeedBack> beans) {
		this.beans = beans;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

}
