package com.game.lxsdk.domain;

import org.json.JSONObject;

public abstract interface JsonParseInterface {
	public abstract String getShotName();

	public abstract void parseJson(JSONObject paramJSONObject);

	public abstract JSONObject buildJson();
}
