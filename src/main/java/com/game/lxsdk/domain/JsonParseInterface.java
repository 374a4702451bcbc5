/*
 * A contract for types that read themselves from, and write themselves to, a JSONObject.
 */
package com.game.lxsdk.domain;

import org.json.JSONObject;

public interface JsonParseInterface {
	public String getShotName();

	public void parseJson(JSONObject json);

	public JSONObject buildJson();
}
