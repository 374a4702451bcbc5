/*
 * An error record of code, money and message; ChargeActivity sends it to paymentError.
 */
package com.game.lxsdk.domain;

public class PaymentErrorMsg {
	
	public int code;
	
	public int money;
	
	public String msg;
}
