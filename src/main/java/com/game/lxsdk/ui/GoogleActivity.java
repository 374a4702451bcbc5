/*
 * Runs one in-app purchase for the SDK. On create it reads the order details from the launching
 * intent, binds the Play billing service and calls pay(). pay() registers the payment with the SDK
 * server on a background task. If the server answers with code 1 and an order id is present,
 * payTask() requests a buy intent and launches it. onActivityResult checks the returned purchase
 * against the stored order and product, notifies the server, reports success or failure to
 * ChargeActivity.paymentListener, consumes the purchase and finishes this screen together with
 * ChargeActivity.
 */
package com.game.lxsdk.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.PaymentCallbackInfo;
import com.game.lxsdk.domain.PaymentErrorMsg;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.util.ActivityTaskManager;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.util.ThreadPoolManager;
import com.game.lxsdk.view.ChargeMainView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleActivity extends BaseActivity {
	private String paytoken;
	private String roleid;
	private String serverid;
	private Context ctx;
	private String productname;
	private String productdesc;
	private String fcallbackurl;
	private String attach;
	private String productId;
	private String orderid;
	/**
	 * Falls back to 0 when the intent has no "money" extra. It is reported in every success and
	 * error callback and sent to the server as key g.
	 */
	private int charge_money;
	private String rsa_private_key;// 秘钥
	/**
	 * Filled in by mServiceConn once the asynchronous bind completes, and reset to null on
	 * disconnect. payTask and the consume thread call through it.
	 */
	IInAppBillingService mService;
	/**
	 * Request code for the purchase flow. onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int RQF_PAY = 1008;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is looked up by name at runtime through MResource, not taken from a
		// generated R constant.
		this.setContentView(MResource.getIdByName(this, "layout", "lx_sdk_pay"));
		ctx = this.getApplicationContext();
		Intent it = getIntent();
		serverid = it.getStringExtra("serverid");
		charge_money = it.getIntExtra("money", 0);
		productname = it.getStringExtra("productname");
		productdesc = it.getStringExtra("productdesc");
		fcallbackurl = it.getStringExtra("fcallbackurl");
		attach = it.getStringExtra("attach");
		productId = it.getStringExtra("productId");
		orderid = it.getStringExtra("orderId");
		roleid = it.getStringExtra("roleid");
		paytoken=it.getStringExtra("paytoken");
		
		//调用googel
		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the bind intent explicit, which bindService requires on newer
		// Android releases for implicit service actions.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
		// The bind started above finishes asynchronously. pay() only reaches payTask later, from
		// onPostExecute after the server round trip.
		pay();

	}

	public void pay() {
		// The dialog stays up until onPostExecute dismisses it, on both the success and the error
		// path.
		DialogUtil.showDialog(this, "正在努力的加载...");
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode data = null;
				try {
					// This is a blocking network call, so it runs in doInBackground. If it throws,
					// data stays null.
					data = GetDataImpl.getInstance(ctx).googlePay("alipay",
							charge_money, LXSDKService.userinfo.username,
							roleid, serverid, LXSDKService.gameid, orderid,
							LXSDKService.dm.imeil, LXSDKService.appid,
							LXSDKService.agentid, productname, productdesc,
							fcallbackurl, attach,paytoken);
				} catch (Exception e) {
					// After this failure the task still returns null, so onPostExecute also takes
					// its error branch and shows the default toast.
					GoogleActivity.this.finish();
					ActivityTaskManager.getInstance().removeActivity(
							"ChargeActivity");
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				try {

					DialogUtil.dismissDialog();
					// Only code 1 counts as success. Any other code, or a null result, goes to the
					// else branch.
					if (result != null && result.code == 1) {
						if (result.data != null && !"".equals(result.data)) {
							JSONObject json = new JSONObject(result.data);
							// When the response has data, the value under key "b" is stored. An
							// empty string is kept when JsonUtil.isNull reports that key missing.
							rsa_private_key = JsonUtil.isNull(json, "b") ? "" : json
									.getString("b");
						}

						// The order id checked here is the one from the launching intent, not from
						// the server response.
						if (orderid != null && !"".equals(orderid)) {
							payTask();
						} else {
							Toast.makeText(ctx, "订单获取失败", Toast.LENGTH_SHORT).show();
							GoogleActivity.this.finish();
							ActivityTaskManager.getInstance().removeActivity(
									"ChargeActivity");
						}

					} else {
						String msg = "服务端异常请稍候重试！";
						// For example, a null result shows the default message, while a result
						// with code 0 shows the server's own msg.
						msg = (result == null) ? msg : result.msg;
						Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
						GoogleActivity.this.finish();
						ActivityTaskManager.getInstance().removeActivity(
								"ChargeActivity");
					}
				} catch (Exception e) {
					GoogleActivity.this.finish();
					ActivityTaskManager.getInstance().removeActivity(
							"ChargeActivity");
					e.printStackTrace();
				}

			}
		}.execute();
	}

	void payTask() {
		try {
			// Uses billing API version 3 with item type "inapp". The order id is passed as the
			// developer payload, and onActivityResult compares it on return.
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					productId, "inapp", orderid);
			PendingIntent pendingIntent = buyIntentBundle
					.getParcelable("BUY_INTENT");
			try {
				// The reply arrives in onActivityResult under RQF_PAY. The fill-in intent is empty
				// and the flags are all 0.
				startIntentSenderForResult(pendingIntent.getIntentSender(),
						RQF_PAY, new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.msg("kadaj====payresult==goole==" + requestCode);
		if (requestCode == RQF_PAY) {
			// The response code is only logged. Success is decided by resultCode and the contents
			// of the purchase JSON.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

			Logger.msg("kadaj====payresult==responseCode==" + responseCode);
			Logger.msg("kadaj====payresult==dataSignature==" + dataSignature);

			// 付款成功时不再回调失败
			boolean paid = false;
			if (resultCode == RESULT_OK) {

				try {

					JSONObject json = new JSONObject(purchaseData);
					final String purchasedProductId = json
							.getString("productId");
					final String purchaseToken = json.getString("purchaseToken");
					final String developerPayload = json
							.getString("developerPayload");
					final String orderId = json.getString("orderId");
					int purchaseState = json.getInt("purchaseState");

					Logger.msg("kadaj---payresult--json=" + developerPayload
							+ "=" + orderid + "=" + purchaseState + "==="
							+ productId + "=" + purchasedProductId);
					// 分别判断orderId是否相同 productid 是否相同，并判断purchaseState == 0表示付款成功
					if (developerPayload.equals(orderid) && purchaseState == 0
							&& productId.equals(purchasedProductId)) {
						JSONObject jsonExData = new JSONObject();
						jsonExData.put("a", developerPayload);// orderid
						jsonExData.put("b", orderId);// googleOrderid
						jsonExData.put("c", purchasedProductId);
						jsonExData.put("d", purchaseData);
						jsonExData.put("e", dataSignature);
						jsonExData.put("f", LXSDKService.appid);
						jsonExData.put("g", charge_money);
						// The server notification runs on a pool thread and is not awaited, so
						// paymentSuccess is called before the server replies.
						ThreadPoolManager.getInstance().addTask(new Runnable() {

							@Override
							public void run() {
								GetDataImpl
										.getInstance(GoogleActivity.this)
										.GoogleNotify(jsonExData);
							}
						});
						ChargeMainView.ischarge = true;
						PaymentCallbackInfo paymentCallbackInfo = new PaymentCallbackInfo();
						paymentCallbackInfo.money = charge_money;
						paymentCallbackInfo.msg = "充值成功";
						ChargeActivity.paymentListener
								.paymentSuccess(paymentCallbackInfo);
						paid = true;
					}

					//开启线程，消耗订单
					new Thread(new Runnable() {
						@Override
						public void run() {

							int result = 0;
							try {
								result = mService.consumePurchase(3,
										getPackageName(), purchaseToken);

							} catch (RemoteException e) {
								e.printStackTrace();
								result = 0;
							}
							
							Logger.msg("kadaj===response==" + result);

						}
					}).start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This branch covers a cancelled flow, a mismatched purchase and unparsable purchase
			// data, so the listener gets exactly one callback.
			if (!paid) {
				ChargeMainView.ischarge = false;
				PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
				paymentErrorMsg.money = charge_money;
				paymentErrorMsg.msg = "充值失败";
				paymentErrorMsg.code = -1;
				ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
			}
			this.finish();
			ActivityTaskManager.getInstance().removeActivity("ChargeActivity");
		}

	}

	@Override
	public void onBackPressed() {
		// Pressing back is reported as a user cancellation with code -1, and ChargeActivity is
		// closed as well.
		super.onBackPressed();
		ChargeMainView.ischarge = false;
		PaymentErrorMsg paymentErrorMsg = new PaymentErrorMsg();
		paymentErrorMsg.money = charge_money;
		paymentErrorMsg.msg = "用户取消充值！";
		paymentErrorMsg.code = -1;
		ChargeActivity.paymentListener.paymentError(paymentErrorMsg);
		this.finish();
		ActivityTaskManager.getInstance().removeActivity("ChargeActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only while mService is set, that is, after onServiceConnected has run and before
		// any disconnect.
		if (mService != null) {
			unbindService(mServiceConn);
		}

	}

}
