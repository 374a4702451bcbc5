package com.game.lxsdk.domain;

import com.game.lxsdk.LXSDKService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user a login or registration request is made for. buildJson uses the keys of the sign-in
 * payload: a account, b password, d game id, e imeil, f agent, g app id, h deviceinfo.
 */
public class UserInfo implements JsonParseInterface {
	
	public String username;
	public String password;
	public String imeil;
	public String deviceinfo;
	public String agent;
	public String token;

	public String getShotName() {
		return "u";
	}

	public void parseJson(JSONObject json) {
		username = json.optString("a", null);
		password = json.optString("b", null);
		imeil = json.optString("e", null);
		agent = json.optString("f", null);
		deviceinfo = json.optString("h", null);
	}

	public JSONObject buildJson() {
		JSONObject json = deviceInfoToJson();
		try {
			json.put("a", username);
			json.put("b", password);
			json.put("d", LXSDKService.gameid);
			json.put("f", agent);
			json.put("g", LXSDKService.appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/** The device keys alone: e imeil, h deviceinfo. */
	public JSONObject deviceInfoToJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("e", imeil);
			json.put("h", deviceinfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
