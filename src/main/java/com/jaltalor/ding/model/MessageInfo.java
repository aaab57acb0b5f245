/*
 * Holds one notification's id, title, text, tid and read flag. It has getters only, with no
 * setters and no constructor.
 */
package com.jaltalor.ding.model;

/**
 * 一条通知信息（表 dinMessageInfo，暂时不用）。
 */
public class MessageInfo {

	private String msgId;
	private String title;
	private String message;
	private String tid;
	private boolean isRead;

	public String getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public String getTid() {
		return tid;
	}

	public boolean isRead() {
		return isRead;
	}
}
