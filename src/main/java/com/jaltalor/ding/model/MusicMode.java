/*
 * Pairs a ringtone title with a flag that marks whether it is the chosen option. Both can be read
 * and set.
 */
package com.jaltalor.ding.model;

/**
 * 一个铃声选项及是否选中。
 */
public class MusicMode {

	private String title;
	private boolean ischoose;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isIschoose() {
		return ischoose;
	}

	public void setIschoose(boolean ischoose) {
		this.ischoose = ischoose;
	}
}
