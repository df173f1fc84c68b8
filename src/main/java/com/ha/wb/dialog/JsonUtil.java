package com.ha.wb.dialog;

public class JsonUtil {
	private static com.a.a.e gson = new com.a.a.e();

	/**
	 * The null checks recreate the shared instance if the field is ever cleared.
	 */
	public static <T> T fromJson(String json, Class<T> classOfT) {
		if (gson == null) {
			gson = new com.a.a.e();
		}
		return gson.a(json, classOfT);
	}

	public static String toJson(Object src) {
		if (gson == null) {
			gson = new com.a.a.e();
		}
		return gson.a(src);
	}

	public JsonUtil() {
	}

}
