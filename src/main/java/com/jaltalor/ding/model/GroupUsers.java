/*
 * A friend record that also knows which group it belongs to.
 */
package com.jaltalor.ding.model;

/**
 * 分组里的一个成员：Friend 的字段加上所属分组 gid。
 */
public class GroupUsers extends Friend {

	private String gid;

	public GroupUsers() {
		super();
	}

	/**
	 * Inherited fields go through Friend's setters, and only gid is assigned directly, because it
	 * is the one field declared here.
	 */
	public GroupUsers(String id, String name, String uid, String gid, String remark, String loginName, String tel,
			String image) {
		super();
		setId(id);
		setName(name);
		setUid(uid);
		this.gid = gid;
		setRemark(remark);
		setLoginName(loginName);
		setTel(tel);
		setImage(image);
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}
}
