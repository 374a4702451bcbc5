/*
 * Tests showPay and the Google Play checkout against the stub server, with a Robolectric-bound
 * stub standing in for the billing service. order opens ChargeActivity for product 魔神, and orderId
 * waits for the order number the server assigns. googlePay presses the Google button and waits for
 * either a purchase intent or the activity closing. purchased then feeds a Play result back by
 * reflection. Payment listener reports are checked as strings such as "paid 6" or "unpaid code
 * message", and server.isPaid shows whether the order was settled.
 */
package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.game.lxsdk.ui.ChargeActivity;
import com.game.lxsdk.ui.GoogleActivity;
import com.game.lxsdk.util.DimensionUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class PaymentTest extends SdkTestBase {
	private LXSDKManager sdk() {
		return LXSDKManager.getInstance(app);
	}

	private ChargeActivity order(String money) {
		sdk().showPay(app, "role1", money, "1", "魔神", "金币", "透传参数", "zl_06", paymentListener);
		return next(ChargeActivity.class);
	}

	private static String orderId(ChargeActivity charge) {
		waitFor(() -> view(charge, "tv_orderid") != null);
		// The order id follows the label 订单号：, so the text is cut after that label's length.
		return text(charge, "tv_orderid").substring("订单号：".length());
	}

	/** Google Play as a test supplies it: a buy intent for whatever is asked, and consumption. */
	private void bindBilling() {
		// Without this binding no service answers the bind, which is the case
		// withoutABillingServiceNothingIsPaid covers.
		IInAppBillingService.Stub billing = new IInAppBillingService.Stub() {
			public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
				Bundle bundle = new Bundle();
				// Every SKU gets the same pending intent; FLAG_IMMUTABLE is required for
				// PendingIntent on newer Android versions.
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
				return bundle;
			}

			public int consumePurchase(int api, String pkg, String token) {
				return 0;
			}
		};
		// Robolectric serves the stub for the Play billing bind intent aimed at
		// com.android.vending.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), billing);
	}

	private GoogleActivity googlePay(ChargeActivity charge) {
		orderId(charge);
		click(charge, "btn_google_pay");
		GoogleActivity google = next(GoogleActivity.class);
		waitFor(() -> shadowOf(google).getLastIntentSenderRequest() != null || google.isFinishing());
		return google;
	}

	/** The purchase result Google Play hands back. */
	private static void purchased(GoogleActivity google, String payload, String product) throws Exception {
		// developerPayload carries the order id and productId the SKU, and both must match the
		// order. A foreign payload or another product is reported unpaid with -1.
		JSONObject purchase = new JSONObject().put("productId", product).put("purchaseToken", "ptoken")
				.put("developerPayload", payload).put("orderId", "GPA.1").put("purchaseState", 0);
		Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "signature");
		// onActivityResult is protected, so reflection calls it directly with the result Play
		// would return.
		ReflectionHelpers.callInstanceMethod(google, "onActivityResult", ClassParameter.from(int.class, 1008),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
	}

	@Test
	public void showPayRefusesWhenNotLoggedInForBadAmountsAndOffline() {
		// Each refusal is only a toast and starts no activity: first not logged in, then an amount
		// that is too large or not a whole number, then no network.
		sdk().showPay(app, "role1", "6", "1", "魔神", "金币", "", "zl_06", paymentListener);
		assertEquals("请先登录！", toast());
		register("payer01");
		sdk().showPay(app, "role1", "99999999999", "1", "魔神", "金币", "", "zl_06", paymentListener);
		assertEquals("请输入金额,金额为数字", toast());
		sdk().showPay(app, "role1", "1.5", "1", "魔神", "金币", "", "zl_06", paymentListener);
		assertEquals("请输入金额,金额为数字", toast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		sdk().showPay(app, "role1", "6", "1", "魔神", "金币", "", "zl_06", paymentListener);
		assertEquals("网络连接错误，请检查网络", toast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void orderShowsAmountProductAndOrderIdAndBackLeaves() {
		register("payer02");
		ChargeActivity charge = order("6");
		assertTrue(orderId(charge).startsWith("LX"));
		assertEquals("订单金额：6", text(charge, "tv_amount"));
		assertEquals("商品名称:魔神", text(charge, "tv_product_name"));
		click(charge, "tv_back");
		assertTrue(charge.isFinishing());
	}

	@Test
	public void failedOrderReportsCode2AndCloses() {
		register("payer03");
		// An amount of 0 makes the order fail: it is reported unpaid with code 2 and the charge
		// screen closes.
		ChargeActivity charge = order("0");
		waitForReport();
		assertEquals("[unpaid 2 下单失败]", reports.toString());
		assertTrue(charge.isFinishing());
	}

	@Test
	public void withoutABillingServiceNothingIsPaid() {
		register("payer04");
		ChargeActivity charge = order("6");
		GoogleActivity google = googlePay(charge);
		assertTrue(google.isFinishing());
		assertTrue(charge.isFinishing());
		assertTrue(reports.isEmpty());
		// With no billing service bound, both screens close, nothing is reported and the order
		// stays unpaid.
		assertFalse(server.isPaid(orderId(charge)));
	}

	@Test
	public void googlePlayPurchaseIsNotifiedAndPaid() throws Exception {
		register("payer05");
		bindBilling();
		ChargeActivity charge = order("6");
		GoogleActivity google = googlePay(charge);
		purchased(google, orderId(charge), "zl_06");
		// A matching purchase reports paid with the amount, closes both screens and settles the
		// order on the server.
		assertEquals("[paid 6]", reports.toString());
		assertTrue(google.isFinishing());
		assertTrue(charge.isFinishing());
		waitFor(() -> server.isPaid(orderId(charge)));
	}

	@Test
	public void purchaseOfAnotherOrderOrProductIsNotPaid() throws Exception {
		register("payer06");
		bindBilling();
		ChargeActivity charge = order("6");
		purchased(googlePay(charge), "LX-other", "zl_06");
		purchased(googlePay(charge), orderId(charge), "zl_99");
		assertEquals("[unpaid -1 充值失败, unpaid -1 充值失败]", reports.toString());
		assertFalse(server.isPaid(orderId(charge)));
	}

	@Test
	public void backOnGooglePayCancels() {
		register("payer07");
		bindBilling();
		ChargeActivity charge = order("6");
		GoogleActivity google = googlePay(charge);
		// Back on the Google screen reports a user cancel with -1 and closes the charge screen
		// too.
		google.onBackPressed();
		assertEquals("[unpaid -1 用户取消充值！]", reports.toString());
		assertTrue(charge.isFinishing());
	}

	@Test
	public void roleDataIsUploadedForTheLoggedInAccount() throws Exception {
		register("player08");
		// The first argument is the number the server files the role data under, here 2.
		sdk().submitExtendData(2, new JSONObject().put("role", "令狐一冲").put("grade", "99"));
		waitFor(() -> server.role("player08", 2) != null);
		assertEquals("令狐一冲", new JSONObject(server.role("player08", 2)).getString("role"));
	}

	@Test
	public void setIsPortraitTurnsTheSdkScreens() {
		register("player09");
		// 0 turns the SDK screens to landscape and 1 to portrait; in landscape the pay panel is
		// half the screen width.
		sdk().setIsPortrait(0);
		Activity login = showLogin(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
		ChargeActivity charge = order("6");
		orderId(charge);
		assertEquals(DimensionUtil.getWidth(app) / 2, view(charge, "ll_charge_pay").getLayoutParams().width);
		sdk().setIsPortrait(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, showLogin(true).getRequestedOrientation());
	}
}
