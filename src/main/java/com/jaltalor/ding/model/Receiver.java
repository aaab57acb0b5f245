/*
 * Serializable bean for one task receiver's id, name, image, remark, phone and status. Being
 * Serializable lets it be put into an Intent extra.
 */
package com.jaltalor.ding.model;

import java.io.Serializable;

/**
 * 任务的一个接收者，随 Intent 传递。status: "0" 完成, "1" 进行中, "-1" 拒绝, "-2" 撤销, "-3" 放弃。
 */
public class Receiver implements Serializable {

	private String uid;
	private String uname;
	private String image;
	private String remark;
	private String tel;
	/**
	 * Kept as a string, so codes such as "-1" or "-3" are matched with equals, never parsed as
	 * numbers.
	 */
	private String status;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
