/*
 * Base of the server reply models. Subclasses add their payload fields next to status, message and
 * change.
 */
package com.jaltalor.ding.model;

/**
 * 服务器返回的公共部分：status 为 "success" 时成功，message 给用户看；change 只有 isDataChange 返回。
 * 不要加 id：子类 LoginResult、UserDataCount 由 xUtils 按 id 存储。
 */
public class BasicResult {

	/**
	 * Callers compare it with "success"; any other value is treated as failure.
	 */
	private String status;
	private String message;
	private String change;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}
}
