/*
 * Converts between JSON text and objects with fastjson, writing every Date field in DATE_FORMAT.
 */
package com.velnonia.mobilephoneclient.websocket;

import com.alibaba.fastjson.JSON;

/**
 * JSON与对象互转(fastjson)
 */
public class JsonUtil {

	// 日期统一按此格式写出
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static <T> T toObject(String json, Class<T> clazz) {
		// A malformed string, or one that doesn't match clazz, makes fastjson throw.
		return JSON.parseObject(json, clazz);
	}

	public static String toJson(Object object) {
		return JSON.toJSONStringWithDateFormat(object, DATE_FORMAT);
	}
}
