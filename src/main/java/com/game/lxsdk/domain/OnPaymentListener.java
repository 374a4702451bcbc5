/*
 * The two outcomes of a payment: success info or an error message.
 */
package com.game.lxsdk.domain;

public interface OnPaymentListener {
	public void paymentSuccess(PaymentCallbackInfo payment);

	public void paymentError(PaymentErrorMsg payment);
}
