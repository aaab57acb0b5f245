/*
 * Search hit that reuses Friend's fields and adds isfriend. The convenience constructor starts
 * from Friend's empty constructor and sets only login name, name, phone, uid and image.
 */
package com.jaltalor.ding.model;

/**
 * 搜索到的一个用户：Friend 的字段加上 isfriend（"1" 已是好友）。
 */
public class User extends Friend {

	private String isfriend;

	public User() {
		super();
	}

	public User(String isfriend, String loginName, String name, String tel, String uid, String image) {
		super();
		this.isfriend = isfriend;
		setLoginName(loginName);
		setName(name);
		setTel(tel);
		setUid(uid);
		setImage(image);
	}

	public String getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}
}
