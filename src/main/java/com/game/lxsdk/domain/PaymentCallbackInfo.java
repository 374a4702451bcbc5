/*
 * A plain holder pairing an integer money amount with a message.
 */
package com.game.lxsdk.domain;

public class PaymentCallbackInfo {
	
	public int money;

	public String msg;
}
