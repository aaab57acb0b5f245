/*
 * Friend request built on Friend. The long constructor passes the ten shared fields to Friend's
 * constructor, then applies the seven request fields (sq_*, issq, updatetime, status) through
 * inherited setters. Friend's constructor does not take those seven.
 */
package com.jaltalor.ding.model;

/**
 * 一条好友请求。Friend 已有全部 17 个字段（含 sq_*、issq、status、updatetime）。
 */
public class NewFriendAuth extends Friend {

	public NewFriendAuth() {
		super();
	}

	public NewFriendAuth(String id, String uid, String fid, String createtime, String inviterid, String remark,
			String loginName, String name, String tel, String image, String sq_loginName, String sq_name,
			String sq_tel, String sq_image, String issq, String updatetime, String status) {
		super(id, uid, fid, createtime, inviterid, remark, loginName, name, tel, image);
		setSq_loginName(sq_loginName);
		setSq_name(sq_name);
		setSq_tel(sq_tel);
		setSq_image(sq_image);
		setIssq(issq);
		setUpdatetime(updatetime);
		setStatus(status);
	}
}
