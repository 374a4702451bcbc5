/*
 * The two outcomes a login flow reports: success with LogincallBack, or error.
 */
package com.game.lxsdk.domain;

public interface OnLoginListener {
	public void loginSuccess(LogincallBack callback);

	public void loginError(LoginErrorMsg error);
}
