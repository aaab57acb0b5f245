/*
 * Single string t holding one reminder interval, with a plain getter and setter.
 */
package com.jaltalor.ding.model;

/**
 * 提醒间隔 t（毫秒，字符串）。
 */
public class Time {

	private String t;

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
