/*
 * Stand-in for xUtils 2's BitmapLoadFrom (com.lidroid.xutils.bitmap.callback): where a bitmap came
 * from; this replacement keeps no cache, so always URI.
 */
package com.lidroid.xutils.bitmap.callback;

/**
 * xUtils 2 also has MEMORY_CACHE and DISK_CACHE.
 */
public enum BitmapLoadFrom {
	URI
}
