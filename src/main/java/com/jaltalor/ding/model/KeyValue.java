/*
 * The fields are public and there are no setters, so callers assign key and value directly.
 */
package com.jaltalor.ding.model;

/**
 * 一个键和它的值（通讯录里的一段：标题和好友列表）。
 */
public class KeyValue<K, V> {

	public K key;
	public V value;

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
