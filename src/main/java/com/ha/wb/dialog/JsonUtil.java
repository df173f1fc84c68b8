/*
 * Converts between JSON and Java objects through one shared Gson instance, and recreates that
 * instance if the field has been cleared.
 */
package com.ha.wb.dialog;

import com.google.gson.Gson;

public class JsonUtil {
	private static Gson gson = new Gson();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		if (gson == null) {
			gson = new Gson();
		}
		return gson.fromJson(json, classOfT);
	}

	public static String toJson(Object src) {
		if (gson == null) {
			gson = new Gson();
		}
		return gson.toJson(src);
	}

	public JsonUtil() {
	}

}
