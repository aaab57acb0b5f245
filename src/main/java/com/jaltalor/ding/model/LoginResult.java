/*
 * Holds the logged-in user's data with BasicResult's status and message. The token and uid
 * identify the session, and the name, phone and image fields fill the profile.
 */
package com.jaltalor.ding.model;

/**
 * 登录用户，xUtils DbUtils 只存一行；id 是本地自增主键。
 */
public class LoginResult extends BasicResult {

	private long id;
	/**
	 * Stored as a string, not a boolean.
	 */
	private String loggedIn;
	private String uid;
	/**
	 * Kept together with uid in the same stored row.
	 */
	private String token;
	/**
	 * Used with nickName to show the user's avatar and name.
	 */
	private String image;
	private String nickName;
	private String loginName;
	private String tel;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(String loggedIn) {
		this.loggedIn = loggedIn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
