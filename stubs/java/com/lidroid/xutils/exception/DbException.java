/*
 * Stand-in for xUtils 2's DbException (com.lidroid.xutils.exception): the checked exception of DbUtils.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	/**
	 * Only this constructor; xUtils 2's DbException also takes a message.
	 */
	public DbException(Throwable cause) {
		super(cause);
	}
}
