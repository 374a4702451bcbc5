/*
 * A plain holder for a login result: a long time, a token and a username.
 */
package com.game.lxsdk.domain;

public class LogincallBack {
	
	public long logintime;
	public String token;
	public String username;
}
