/*
 * Declares an empty public class with no fields or methods.
 */
package com.jaltalor.ding.utils;

public class JpushUtils {
}
