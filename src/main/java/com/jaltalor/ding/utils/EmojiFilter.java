/*
 * Filters text one UTF-16 unit at a time and never returns null.
 */
package com.jaltalor.ding.utils;

public class EmojiFilter {

	/**
	 * 去掉表情符号（四字节字符、代理字符及常用的符号表情），不返回null
	 */
	public static String filterEmoji(String source) {
		if (source == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) {
			char c = source.charAt(i);
			// Dropping every surrogate removes all characters beyond the Basic Multilingual Plane.
			// 0x2600-0x27BF covers the Miscellaneous Symbols and Dingbats blocks, 0xFE0F is the
			// emoji variation selector and 0x200D the zero-width joiner.
			if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}
