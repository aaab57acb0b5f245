/*
 * Backs one cell of GeneralGridViewAdapter: imageName goes to Tools.setIcon, and choose switches
 * the check mark.
 */
package com.jaltalor.ding.model;

/**
 * 一个内置头像（head1…）及是否选中。
 */
public class GridViewInfo {

	private String imageName;
	private boolean choose;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}
}
