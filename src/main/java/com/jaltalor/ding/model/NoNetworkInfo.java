/*
 * Plain bean of three strings: id, status and remark. Each has a getter and setter with no checks,
 * so any of them may be null.
 */
package com.jaltalor.ding.model;

/**
 * 无网络时记下的任务状态修改，有网后再提交；也用来接收 updateTask 的返回。
 */
public class NoNetworkInfo {

	private String id;
	private String status;
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
