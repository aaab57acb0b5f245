/*
 * Public, mutable width and height, given together by the constructor.
 */
package com.jaltalor.ding.model;

/**
 * 宽和高（像素）。
 */
public class Size {

	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
