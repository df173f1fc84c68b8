package com.ha.wb.dialog;

public class JsonUtil {
	private static com.google.gson.Gson gson = new com.google.gson.Gson();

	/**
	 * The null checks recreate the shared instance if the field is ever cleared.
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		if (gson == null) {
			gson = new com.google.gson.Gson();
		}
		return gson.fromJson(json, classOfT);
	}

	public static String toJson(Object src) {
		if (gson == null) {
			gson = new com.google.gson.Gson();
		}
		return gson.toJson(src);
	}

	public JsonUtil() {
	}

}
