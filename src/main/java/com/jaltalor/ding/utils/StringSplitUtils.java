/*
 * Static helpers that split strings on ":" or ";", mask phone numbers, take a string's last
 * character and estimate display width.
 */
package com.jaltalor.ding.utils;

public class StringSplitUtils {
	/**
	 * 返回以冒号分隔的第二段
	 * @param str
	 * @return 冒号后的第一段内容
	 */
	public static String getMessage(String str){
		// str must contain ":" followed by text; otherwise the array has one element and indexing
		// [1] throws. For example, "a:b:c" gives "b".
		return str.split(":")[1];
	}
	/**
	 * 计算字符串长度
	 * @param c
	 * @return
	 */
	public static long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			// Characters 1 to 126 count half and all others count one, then the sum is rounded. So
			// "ab" plus one CJK character is 0.5+0.5+1 = 2, and "abc" is 1.5, which rounds to 2.
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	/**
	 * 截取分号前的第一段
	 * @param str
	 * @return 分号分隔的第一段
	 */
	public static String stringSplit(String str){
		return str.split(";")[0];
	}



	/**
	 * String.split(;)的长度
	 * @return
	 */
	public static int stringSplitNum(String str){
		String[] s = str.split(";");
		// Trailing empty pieces are dropped, so "a;b;" counts 2.
		return s.length;
	}

	/**
	 * 隐藏手机号中间4位
	 * @param phone
	 * @return 隐藏后的手机号
	 */
	public static String phoneHide(String phone){
		String phoneHide = phone;
		// Keeps the first three characters and characters 7 to 10, so "13812345678" becomes
		// "138****5678". Strings of ten characters or fewer come back unchanged.
		if(phone.length()> 10){
			String pre = phone.substring(0,3);
			String end = phone.substring(7,11);
			phoneHide = pre + "****" + end;
		}
		return phoneHide;
	}

	/**
	 * 从字符串里获取dingid数组
	 * @param dingNum
	 * @return
	 */
	public static String[] getDingNum(String dingNum){
		String[] s = dingNum.split(";");
		return s ;
	}

	public static String getLastW(String str){
		if(str!= null && str.length()> 0)
		return (String) str.subSequence(str.length()-1, str.length());
		else
			return "";
	}
}
