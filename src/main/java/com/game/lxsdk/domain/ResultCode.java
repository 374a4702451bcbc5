package com.game.lxsdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply: {"code": int, "msg": string, "data": {...}}, code 1 meaning success. data is kept
 * as its JSON text.
 */
public class ResultCode implements JsonParseInterface {
	
	public int code;
	public String msg;
	public String data;

	public String getShotName() {
		return "rc";
	}

	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		code = json.optInt("code", 0);
		msg = json.optString("msg", "");
		data = json.isNull("data") ? null : json.optString("data");
	}

	/** Order replies carry the same fields as every other reply. */
	public void parseAlipayJson(JSONObject json) {
		parseJson(json);
	}

	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("msg", msg);
			json.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
