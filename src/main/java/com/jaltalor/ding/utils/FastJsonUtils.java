/*
 * Wraps fastjson parsing and serialization. getResult returns null instead of throwing when
 * parsing fails, after logging the exception and the raw input.
 */
package com.jaltalor.ding.utils;

import com.alibaba.fastjson.JSON;

public class FastJsonUtils {

	/**
	 * The methods below do not log under this tag; they use "FastJSON" and "JSONERROR".
	 */
	public static final String TAG = "FastJsonTools";

	/**
	 * 获取一个返回实体类，解析错误数据会记录。
	 * 
	 * @param jsonString	需要解析的字符串
	 * @param cls			具体的实体类
	 * @return				返回一个实体类数据
	 */
	public static <T> T getResult(String jsonString, Class<T> cls) {
		T t = null;
		try {
			t = JSON.parseObject(jsonString, cls);
		} catch (Exception e) {
			Logger.e("FastJSON", e.toString());
			Logger.e("JSONERROR", jsonString);
		}
		return t;
	}
	/**
	 * 将一个对象转成string
	 * @param obj 待转对象
	 * @return 返回json字符串
	 */
	public static String getJSONString(Object obj){
		return JSON.toJSONString(obj);
	}
}
