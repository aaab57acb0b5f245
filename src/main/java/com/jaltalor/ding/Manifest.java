/*
 * Defines the app's custom permission name for JPush message delivery.
 */
package com.jaltalor.ding;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.jaltalor.ding.permission.JPUSH_MESSAGE";
	}
}
