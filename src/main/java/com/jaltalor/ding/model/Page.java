/*
 * Paging numbers kept as strings, so page checks compare text, not values: "3" equals "3", but
 * "03" would not. Nothing here parses or validates them.
 */
package com.jaltalor.ding.model;

/**
 * 分页信息，都是字符串（调用处用 pageNo.equals(totalPages) 比较）。
 */
public class Page {

	private String pageNo;
	private String totalPages;
	private String totalCount;

	public String getPageNo() {
		return pageNo;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}

	public String getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(String totalPages) {
		this.totalPages = totalPages;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
}
