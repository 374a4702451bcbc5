/*
 * Demo screen that drives the SDK. onCreate gets the shared LXSDKManager, whose first call starts
 * the SDK service and its init work, then sets portrait mode and wires a login button and a pay
 * button to onClick. Login opens the SDK login screen and, on success, submits sample role data.
 * Pay reads an amount from the text field and opens the payment screen. Both report their results
 * in toasts, and the signing key hash is written to the debug log at startup.
 */
package com.game.lxsdk;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.lxsdk.domain.LoginErrorMsg;
import com.game.lxsdk.domain.LogincallBack;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.OnPaymentListener;
import com.game.lxsdk.domain.PaymentCallbackInfo;
import com.game.lxsdk.domain.PaymentErrorMsg;
import com.game.lxsdk.util.MResource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class LXSDKActivity extends Activity implements View.OnClickListener {
	private Button btn_login;
	private Button btn_charger;
	private EditText et_money;
	private TextView tv_msg;
	/**
	 * Public; holds the singleton that LXSDKManager.getInstance returns for the whole process.
	 */
	public LXSDKManager sdkmanager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is fetched before setContentView, so service start, device info collection
		// and the init request are under way before the layout appears.
		sdkmanager = LXSDKManager.getInstance(this);
		sdkmanager.setIsPortrait(1);
		setContentView(MResource.getIdByName(getApplication(), "layout", "sdk_sdk"));

		// View ids are looked up by resource type and name through MResource rather than through R
		// constants.
		btn_login = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "btn_login"));
		btn_charger = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "btn_charger"));
		tv_msg = (TextView)findViewById(MResource.getIdByName(getApplication(), "id", "tv_msg"));
		et_money = (EditText)findViewById(MResource.getIdByName(getApplication(), "id", "et_money"));


		btn_login.setOnClickListener(this);
		btn_charger.setOnClickListener(this);
		logKeyHash();
	}

	// Logs the SHA key hash of each signing certificate
	private void logKeyHash() {
		// Hashes each certificate's bytes with SHA and logs the Base64 text. If the package is not
		// found or SHA is unavailable, the empty catch blocks end the method quietly and nothing
		// more is logged.
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.game.lxsdk", PackageManager.GET_SIGNATURES);
			for (Signature sign : packageInfo.signatures) {
				MessageDigest sh = MessageDigest.getInstance("SHA");
				sh.update(sign.toByteArray());
				String key = Base64.encodeToString(sh.digest(), Base64.DEFAULT);
				Log.d("KeyHash:", key);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public void onClick(View v) {
		// Buttons are matched by view id, so a click from any other view does nothing.
		if (btn_login != null && btn_login.getId() == v.getId()) {
			sdkmanager.showLogin(this, true, new OnLoginListener() {
				
				public void loginSuccess(LogincallBack callback) {
					Log.i("mytest", "mytest=====");
					Toast.makeText(getApplication(), "token:" + callback.token + " logintime:" + callback.logintime + " username:" + callback.username, Toast.LENGTH_LONG).show();
					try{
						JSONObject data = new JSONObject();
						data.put("service", "游戏一区-逍遥谷");
						data.put("role", "令狐一冲");
						data.put("grade", "99");
						// Runs only after a successful login. Type 1 and the three keys go to
						// submitExtendData, which sends them on a worker thread; a JSON failure is
						// swallowed.
						LXSDKManager.getInstance(LXSDKActivity.this).submitExtendData(1,data);
					}catch(Exception e){
						
					}
				}
				
				public void loginError(LoginErrorMsg login) {
					Toast.makeText(getApplication(), "code:" + login.code + " msg:" + login.msg, Toast.LENGTH_LONG).show();
				}
			});
		} else if (btn_charger != null && btn_charger.getId() == v.getId()) {
			String money = et_money.getText().toString().trim();
			// A blank field falls back to an amount of "1". Any other text is passed on unchanged,
			// and showPay rejects anything that is not all digits.
			if(TextUtils.isEmpty(money) || "".equals(money)){
				money = "1";
			}
			
			sdkmanager.showPay(this, "roleid", money, "1", "魔神", "金币", "透传参数", "zl_06", new OnPaymentListener() {
				
				public void paymentSuccess(PaymentCallbackInfo payment) {
					Toast.makeText(getApplication(), "充值金额数：" + payment.money + " 消息提示：" + payment.msg, Toast.LENGTH_LONG).show();
				}
				
				public void paymentError(PaymentErrorMsg payment) {
					Toast.makeText(getApplication(), "充值失败：" + "code:" + payment.code + "  ErrorMsg:" + payment.msg + "  预充值的金额：" + payment.money, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
