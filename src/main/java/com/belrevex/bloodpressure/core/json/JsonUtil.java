/*
 * Thin wrappers over one shared Gson instance. toList builds a parameterised ArrayList<T> type at
 * runtime, so the element class survives erasure.
 */
package com.belrevex.bloodpressure.core.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T toObj(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	/**
	 * @return 总是 java.util.ArrayList
	 */
	public static <T> List<T> toList(String json, Class<T> clazz) {
		return gson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
