/*
 * A plain holder with no logic. The dates are kept as the strings received, not parsed.
 */
package com.jaltalor.ding.model;

/**
 * 一条意见反馈及回复 back（空为未回复）；xUtils DbUtils 缓存，id 是本地自增主键。
 */
public class FeedBack {

	/**
	 * Local row key, not a server value.
	 */
	private long id;
	private String content;
	private String back;
	private String createtime;
	/**
	 * Kept alongside createtime, as received.
	 */
	private String updatetime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBack() {
		return back;
	}

	public void setBack(String back) {
		this.back = back;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
}
