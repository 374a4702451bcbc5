/*
 * Holds device fields imeil, deviceinfo and userua as plain strings.
 */
package com.game.lxsdk.domain;

public class DeviceMsg {
	
	public String imeil;
	public String deviceinfo;
	public String userua;
}
