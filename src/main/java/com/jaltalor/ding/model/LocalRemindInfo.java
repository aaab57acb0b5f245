/*
 * A plain holder for a locally saved reminder. All values are strings, so callers parse begintime
 * and notifyCron themselves.
 */
package com.jaltalor.ding.model;

/**
 * 本地保存的提醒，开机后据此重设闹钟。begintime 为 yyyy-MM-dd HH:mm，notifyCron 为间隔毫秒。
 */
public class LocalRemindInfo {

	private String id;
	private String content;
	private String begintime;
	/**
	 * Held as text, so a caller must convert it to a number before using it as an interval.
	 */
	private String notifyCron;
	private String title;
	/**
	 * The ring tone to play when the reminder fires.
	 */
	private String ring;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getNotifyCron() {
		return notifyCron;
	}

	public void setNotifyCron(String notifyCron) {
		this.notifyCron = notifyCron;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRing() {
		return ring;
	}

	public void setRing(String ring) {
		this.ring = ring;
	}
}
