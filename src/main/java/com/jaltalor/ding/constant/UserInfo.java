/*
 * Plain holder for user identity fields; it declares no constructor and no accessors.
 */
package com.jaltalor.ding.constant;

public class UserInfo {
	private String uid;
	private String image;
	private String token;
	private String name;
	private String tel;
	private String loginName;

}
