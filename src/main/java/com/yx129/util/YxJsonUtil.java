/*
 * Reads typed JSON fields without throwing: a missing key, a JSON null, a value of the wrong type
 * or a null object all give the default.
 */
package com.yx129.util;

import org.json.JSONObject;

/**
 * 读取JSON字段，缺少或出错时返回默认值
 */
public class YxJsonUtil {

	public static String getString(JSONObject json, String key, String defaultValue) {
		try {
			return json.isNull(key) ? defaultValue : json.getString(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static int getInt(JSONObject json, String key, int defaultValue) {
		try {
			// Numeric strings such as "100" also succeed, because JSONObject.getInt coerces them.
			return json.isNull(key) ? defaultValue : json.getInt(key);
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
