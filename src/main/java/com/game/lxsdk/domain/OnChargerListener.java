/*
 * A serializable callback that reports whether a charge succeeded or failed, with the money
 * amount.
 */
package com.game.lxsdk.domain;

import java.io.Serializable;

public interface OnChargerListener extends Serializable {
	public void chargerSuccess(double money);

	public void chargerFail(String msg, double money);
}
