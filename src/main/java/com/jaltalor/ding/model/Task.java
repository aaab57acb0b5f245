/*
 * One task row as the client holds it. Every scalar field is a string, plus three nested objects:
 * the reminder intervals, the button state and the per-status counts. Besides plain getters and
 * setters, three convenience getters read straight through statusCount. A Task therefore needs
 * statusCount set before those are called, or they throw NullPointerException. None of the setters
 * validate or copy anything.
 */
package com.jaltalor.ding.model;

import java.util.List;

/**
 * 一个任务（列表中的一行），字段都是字符串。notifyCron 至少一项，btn、statusCount 不为 null。
 * isRed、isNetwrok、isHandle、notifyTime 是本地标记。
 */
public class Task {

	private String id;
	private String uid;
	private String uname;
	private String title;
	private String content;
	private String status;
	private String tstatus;
	private String mtype;
	private String begintime;
	private String createtime;
	private String updatetime;
	private String tid;
	private String ttid;
	private String tuid;
	private String tuname;
	private String timage;
	private String send_status;
	private String send_id;
	/**
	 * isRed, isNetwrok and isHandle are strings like the server fields, so callers compare them
	 * with equals, not as booleans.
	 */
	private String isRed;
	/**
	 * s1 to s4 are four extra string fields with plain accessors; nothing in this class reads
	 * them.
	 */
	private String s1;
	private String s2;
	private String s3;
	private String s4;
	private String isNetwrok;
	private String isHandle;
	private String ring;
	private String notifyTime;
	/**
	 * Each Time holds one interval string. The at-least-one rule from the class comment is not
	 * checked by the setter, so whoever fills the task must keep it.
	 */
	private List<Time> notifyCron;
	private Btn btn;
	/**
	 * Read without a null check by getCompeletsize, getGiveupsize and getRefusesize.
	 */
	private StatusCount statusCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTstatus() {
		return tstatus;
	}

	public void setTstatus(String tstatus) {
		this.tstatus = tstatus;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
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

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getTtid() {
		return ttid;
	}

	public void setTtid(String ttid) {
		this.ttid = ttid;
	}

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public String getTuname() {
		return tuname;
	}

	public void setTuname(String tuname) {
		this.tuname = tuname;
	}

	public String getTimage() {
		return timage;
	}

	public void setTimage(String timage) {
		this.timage = timage;
	}

	public String getSend_status() {
		return send_status;
	}

	public void setSend_status(String send_status) {
		this.send_status = send_status;
	}

	public String getSend_id() {
		return send_id;
	}

	public void setSend_id(String send_id) {
		this.send_id = send_id;
	}

	public String getIsRed() {
		return isRed;
	}

	public void setIsRed(String isRed) {
		this.isRed = isRed;
	}

	public String getS1() {
		return s1;
	}

	public void setS1(String s1) {
		this.s1 = s1;
	}

	public String getS2() {
		return s2;
	}

	public void setS2(String s2) {
		this.s2 = s2;
	}

	public String getS3() {
		return s3;
	}

	public void setS3(String s3) {
		this.s3 = s3;
	}

	public String getS4() {
		return s4;
	}

	public void setS4(String s4) {
		this.s4 = s4;
	}

	public String getIsNetwrok() {
		return isNetwrok;
	}

	public void setIsNetwrok(String isNetwrok) {
		this.isNetwrok = isNetwrok;
	}

	public String getIsHandle() {
		return isHandle;
	}

	public void setIsHandle(String isHandle) {
		this.isHandle = isHandle;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}

	public String getNotifyTime() {
		return notifyTime;
	}

	public void setNotifyTime(String notifyTime) {
		this.notifyTime = notifyTime;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this task.
	 */
	public List<Time> getNotifyCron() {
		return notifyCron;
	}

	/**
	 * Keeps the caller's list by reference; later changes to that list show up here.
	 */
	public void setNotifyCron(List<Time> notifyCron) {
		this.notifyCron = notifyCron;
	}

	public Btn getBtn() {
		return btn;
	}

	public void setBtn(Btn btn) {
		this.btn = btn;
	}

	public StatusCount getStatusCount() {
		return statusCount;
	}

	public void setStatusCount(StatusCount statusCount) {
		this.statusCount = statusCount;
	}

	// 三个数目取自 statusCount
	public String getCompeletsize() {
		// No null check: if statusCount is null, this throws NullPointerException.
		return statusCount.getCompeletsize();
	}

	/**
	 * Same delegation and null rule as getCompeletsize.
	 */
	public String getGiveupsize() {
		return statusCount.getGiveupsize();
	}

	/**
	 * Same delegation and null rule as getCompeletsize.
	 */
	public String getRefusesize() {
		return statusCount.getRefusesize();
	}
}
