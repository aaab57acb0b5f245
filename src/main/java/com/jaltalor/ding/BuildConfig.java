package com.jaltalor.ding;

public final class BuildConfig {

	/** 表示当前app为调试模式 */
	public static final boolean DEBUG = true;

}
