package com.game.lxsdk.util;

import org.json.JSONObject;

public class JsonUtil {
	/** True when the key is missing or holds JSON null. */
	public static boolean isNull(JSONObject json, String key) {
		return json.isNull(key);
	}
}
