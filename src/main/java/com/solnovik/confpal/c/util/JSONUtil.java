package com.solnovik.confpal.c.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	/**
	 * Returns the JSON object in str, or null when str is null or not a JSON object.
	 */
	public static JSONObject getJSONObject(String str) {
		if (str == null) {
			return null;
		}
		try {
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}
}
