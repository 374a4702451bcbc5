/*
 * Runs a charge flow. It reads role, server, amount and product extras from the launching intent
 * and requests an order on a background thread. On success it shows ChargeMainView; on failure it
 * reports to paymentListener and closes. Both listeners are static, so callers must set them
 * before starting this activity. In the charge view, the back controls pop the view stack, and the
 * Google pay button starts GoogleActivity with the order id and sign received here.
 */
package com.game.lxsdk.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.OnChargerListener;
import com.game.lxsdk.domain.OnPaymentListener;
import com.game.lxsdk.domain.PaymentErrorMsg;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.util.ActivityTaskManager;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.MResource;
import com.game.lxsdk.view.ChargeMainView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ChargeActivity extends BaseActivity {
	
	/**
	 * Handed to ChargeMainView when the view is built.
	 */
	public static OnChargerListener Chargerlistener;
	
	/**
	 * Must be non-null when ordering fails, because the failure path calls it directly.
	 */
	public static OnPaymentListener paymentListener;
	
	private ChargeMainView charge;
	
	private String roleid;
	/**
	 * Comes from the "money" extra; it is 0 when that extra is missing.
	 */
	private int charge_money;
	private String serverid;
	/**
	 * pay_money, orderId and paySign are filled from keys b, a and c of the order response.
	 */
	private String pay_money;
	private String orderId;
	private String paySign;
	private String productname;
	private String productdesc;
	private String fcallbackurl; 
	private String productId;
	private String attach;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		roleid = intent.getStringExtra("roleid");
		serverid = intent.getStringExtra("serverid");
		charge_money = intent.getIntExtra("money", 0);
		productname = intent.getStringExtra("productname");
		productdesc = intent.getStringExtra("productdesc");
		fcallbackurl = intent.getStringExtra("fcallbackurl");
		attach = intent.getStringExtra("attach");
		productId = intent.getStringExtra("productId");
		ActivityTaskManager.getInstance().putActivity("ChargeActivity", this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The order request runs off the UI thread, and onPostExecute then updates the UI on the
		// main thread.
		new AsyncTask<Void, Void, ResultCode>() {
			
			@Override
			protected void onPostExecute(ResultCode result) {
				try {
					// Failures while closing the loading dialog are only logged, so the result is
					// still handled.
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 means the order was created; a null result or any other code takes the
				// failure path.
				if(result != null&&result.code == 1){
					JSONObject jsonObj;
					// Keys are read in the order a, c, b; if one is missing, the fields read
					// before it keep their values, the rest stay null, and the view is still
					// built.
					try {
						jsonObj = new JSONObject(result.data);
						orderId = jsonObj.getString("a");
						paySign = jsonObj.getString("c");
						pay_money = jsonObj.getString("b");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					charge = new ChargeMainView(ChargeActivity.this,Chargerlistener,orderId);
					charge.setBackOnlist(onclick);
					// This becomes the only view on the stack, so back then finishes the activity.
					pushView2Stack(charge.getContentView());
				}else{
					// Reports code 2 with zero money and closes the activity.
					PaymentErrorMsg msg = new PaymentErrorMsg();
					msg.code = 2;
					msg.msg = "下单失败";
					msg.money = 0;
					paymentListener.paymentError(msg);
					finish();
				}
			}

			@Override
			protected ResultCode doInBackground(Void... params) {
				// Reads LXSDKService.userinfo and LXSDKService.dm, which must already be set, or
				// this throws.
				return GetDataImpl.getInstance(ChargeActivity.this).GetOrderid("paytype", charge_money, LXSDKService.userinfo.username,roleid, serverid, LXSDKService.gameid, "orderid", LXSDKService.dm.imeil, LXSDKService.appid, LXSDKService.agentid,productname,productdesc,fcallbackurl,attach);
			}
		}.execute();
	}
	
	private View.OnClickListener onclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Resource ids are looked up by name on every click.
			if (v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "tv_back")
					|| v.getId() == MResource
							.getIdByName(ChargeActivity.this, "id", "tv_charge_title")) {
				// Both branches pop: below the top this returns to the previous view, and at the
				// top it finishes the activity.
				if (!isTop()) {
					popViewFromStack();
				}else{
					popViewFromStack();
				}
			}else if (v.getId() == MResource.getIdByName(ChargeActivity.this, "id", "btn_google_pay")) {
				Intent i = new Intent(ChargeActivity.this, GoogleActivity.class);
				i.putExtra("roleid", roleid);
				i.putExtra("money", charge_money);
				i.putExtra("serverid", serverid);
				i.putExtra("productname", productname);
				i.putExtra("productdesc", productdesc);
				i.putExtra("fcallbackurl", "");
				i.putExtra("attach", attach);
				i.putExtra("productId", productId);
				// Passes on the order id and sign from the server response, so GoogleActivity
				// works on this same order.
				i.putExtra("orderId", orderId);
				i.putExtra("paytoken", paySign);
				// NEW_TASK lets the activity be started with this flag regardless of the caller's
				// task.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	};
	
	
	@Override
	public void onBackPressed() {
		// Pops the view stack the same way the back controls do.
		if (!isTop()) {
			popViewFromStack();
		}else{
			popViewFromStack();
		}
	}
	/**
	 * Passes key-up events on unchanged.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
