/*
 * Singleton entry point of the SDK. The first getInstance call keeps its Context and starts
 * LXSDKService. It copies the DES key, IV and k values onto LXSDKService's static fields and runs
 * init, which collects device info, reads game and app ids and, when online, fetches start-up
 * config whose logo and float-ball images are loaded into LXSDKService.imginfo. showLogin and
 * showPay place their listeners in static fields of LoginActivity and ChargeActivity and start
 * those screens; showPay also needs LXSDKService.isLogin to be true. submitExtendData posts role
 * data on a thread pool.
 */
package com.game.lxsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.game.lxsdk.domain.DesDeclaration;
import com.game.lxsdk.domain.DeviceMsg;
import com.game.lxsdk.domain.LoadImgInfo;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.OnPaymentListener;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.ui.ChargeActivity;
import com.game.lxsdk.ui.LoginActivity;
import com.game.lxsdk.util.CrashHandler;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.ImageCache;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.NetworkImpl;
import com.game.lxsdk.util.ThreadPoolManager;
import com.game.lxsdk.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class LXSDKManager {
	private static LXSDKManager instance;
	private static Context acontext;

	static {
		// Loads the native library lx_game once, when the class is first used, before any instance
		// exists.
		System.loadLibrary("lx_game");
	}

	public void setIsPortrait(int isPortrait){
		LXSDKService.isPortrait = isPortrait;
	}

	/**
	 * Runs once, from getInstance. The key material is copied onto LXSDKService before init()
	 * runs, so it is already in place when init starts its server request.
	 */
	private LXSDKManager(Context context) {
		LXSDKService.startService(context);
		Logger.msg("inde===");
		LXSDKService.desDeclaration = new DesDeclaration();
		LXSDKService.keyValue = LXSDKService.desDeclaration.getKeyValue();
		LXSDKService.iv = LXSDKService.desDeclaration.getIv();
		LXSDKService.k = LXSDKService.desDeclaration.getK();
		Logger.msg("init===");
		init();

		Logger.msg("end===");
	}

	/**
	 * 对外的实例化接口。
	 *
	 * @param context
	 * @return
	 */
	public static synchronized LXSDKManager getInstance(Context context) {
		Logger.msg("实例化");
		// Calling off the main thread is only logged, not refused; construction still goes ahead.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			Logger.msg("实例化失败,未在主线程调用");
		}
		// The first caller's Context becomes acontext, which init, showLogin and submitExtendData
		// use; later calls return the same instance.
		if (instance == null) {
			acontext = context;
			instance = new LXSDKManager(context);
		}
		if (acontext == null) {
			acontext = context;
		}
		return instance;
	}

	private void init() {
		// Starts LXSDKService through an Intent here as well; the constructor's startService call
		// does so only when the service is not found running.
		Intent gservice = new Intent(acontext, LXSDKService.class);
		acontext.startService(gservice);

		// 捕获异常信息
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(acontext, "");

		TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);
		DeviceMsg dm = new DeviceMsg();
		// 获得手机IMEI码(注意，pad上获取不了手机号码，pad上该值为null)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {              //6以上
			// On API 23 and above, without READ_PHONE_STATE, and on API 29 and above, where apps
			// may not read the IMEI, placeholder text replaces the IMEI and the phone number.
			// deviceinfo reads "<number>||<model>||android<release>", for
			// example "无手机||Pixel||android9".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				dm.imeil = "无法获取用户IMEIL";
				dm.deviceinfo = "无手机||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;// 哪款手机终端
			}else{
				dm.imeil = tm.getDeviceId();
				// 获得手机号码(注意，pad上获取不了手机号码，pad上该值为null)
				dm.deviceinfo = tm.getLine1Number() + "||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;// 哪款手机终端
			}
		}else{
			dm.imeil = tm.getDeviceId();
			// 获得手机号码(注意，pad上获取不了手机号码，pad上该值为null)
			dm.deviceinfo = tm.getLine1Number() + "||" + Build.MODEL + "||android" + Build.VERSION.RELEASE;// 哪款手机终端


		}
		// The user agent and Util.getGameAndAppId run before the network check, so they are set
		// even offline and before the request below reads LXSDKService.appid.
		dm.userua = Util.getUserUa(acontext);
		LXSDKService.dm = dm;
		Util.getGameAndAppId(acontext);

		// Offline, init stops after a toast. No config request is made and imginfo stays unset, so
		// no images are loaded.
		if (!NetworkImpl.isNetWorkConneted(acontext)) {
			Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		new AsyncTask<Void, Void, ResultCode>() {

			// Runs on a background thread. A null or empty reply gives code -1 with a
			// connection-error message. A JSON parse error or a missing "code" key, which makes
			// getString throw, makes it return null.
			protected ResultCode doInBackground(Void... params) {
				ResultCode rs = null;
				try {
					rs = new ResultCode();
					String msg = GetDataImpl.getInstance(acontext).getInit(LXSDKService.appid);
					if (msg == null || "".equals(msg)) {
						rs.code = -1;
						rs.msg = "连接服务异常";
						return rs;
					}

					JSONObject jsons = new JSONObject(msg);
					String cod = jsons.getString("code");
					rs.code = JsonUtil.isNull(jsons, "code") ? 0 : jsons.getInt("code");
					rs.msg = JsonUtil.isNull(jsons, "msg") ? "" : jsons.getString("msg");
					// The string form of code is compared, so "1" and 1 both match; only then are
					// the image URLs taken from keys a and b of data, and a missing key becomes
					// "". Example: {"code":1,"msg":"ok","data":{"a":"u1"}} gives rs.code 1,
					// logo_url "u1" and float_url "".
					if (cod != null && "1".equals(cod)) {
						if (!JsonUtil.isNull(jsons, "data")) {
							String datajson = jsons.getString("data");
							JSONObject data = new JSONObject(datajson);
							LoadImgInfo imginfo = new LoadImgInfo();
							// 存放url
							imginfo.logo_url = JsonUtil.isNull(data, "a") ? "" : data.getString("a");
							imginfo.float_url = JsonUtil.isNull(data, "b") ? "" : data.getString("b");
							LXSDKService.imginfo = imginfo;
						}

					}
					return rs;

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ResultCode result) {
				super.onPostExecute(result);
				if (result == null || result.code == 1) {
					if (LXSDKService.imginfo == null) {
						return;
					}
					String logo_url = LXSDKService.imginfo.logo_url;		//启动图片头像
					String float_url = LXSDKService.imginfo.float_url;		//浮球图片

					if (logo_url != null && !"".equals(logo_url)) {				//如果 logo地址不为空
						// Both the bitmap returned now and the one later passed to the callback
						// are stored when non-null, so the logo is set whichever path delivers it.
						Bitmap bitmap = ImageCache.getBitmap(logo_url, acontext, new ImageCache.ImageCallBack() {
							public void LoadImageFromIntenet(Bitmap bitmap) {
								if (bitmap != null) {
									LXSDKService.imginfo.logo = bitmap;
								}
							}
						});
						if (bitmap != null) {
							LXSDKService.imginfo.logo = bitmap;
						}
					}
					// The float-ball image uses the same two-way store as the logo.
					if (float_url != null && !"".equals(float_url)) {
						Bitmap bitmap = ImageCache.getBitmap(float_url, acontext, new ImageCache.ImageCallBack() {
							public void LoadImageFromIntenet(Bitmap bitmap) {
								if (bitmap != null) {
									LXSDKService.imginfo.float_img = bitmap;
								}
							}
						});
						if (bitmap != null) {
							LXSDKService.imginfo.float_img = bitmap;
						}
					}
				} else

				{
					Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT)
							.show();
				}

			}
		}.execute();

	}

	/**
	 * 调用登录接口
	 * isShowQuikLogin 是否展示快速登录
	 */
	public void showLogin(Context context, boolean isShowQuikLogin, final OnLoginListener loginlistener) {
		// The listener goes into a static field of LoginActivity before the screen starts, and a
		// later call replaces it.
		LoginActivity.loginlistener = loginlistener;
		Logger.msg("testmsg====sdkManaget---调用登录接口");
		// Offline only adds a toast; the login screen still opens with the same extra.
		// FLAG_ACTIVITY_NEW_TASK is required because acontext need not be an Activity.
		if (!NetworkImpl.isNetWorkConneted(acontext)) {
			Toast.makeText(acontext, "网络连接错误，请检查网络", Toast.LENGTH_SHORT)
					.show();
			Intent intent = new Intent(acontext, LoginActivity.class);
			intent.putExtra("isShowQuikLogin", isShowQuikLogin);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须为新的activity
			acontext.startActivity(intent);
			return;
		}
		// 设置是否显示快速登录
		Intent intent = new Intent(acontext, LoginActivity.class);
		intent.putExtra("isShowQuikLogin", isShowQuikLogin);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须为新的activity
		acontext.startActivity(intent);
	}

	/**
	 * 调用第三方的支付接口
	 *
	 * @param roleid
	 *            角色id
	 * @param money
	 *            充值的金额
	 * @param serverid
	 *            服务id
	 * @param productname
	 *            产品名称
	 * @param productdesc
	 *            产品描述
	 * @param attach
	 *            透传参数。由用户自定义上传用户充值的相关信息。
	 */
	public void showPay(Context context, String roleid, String money, String serverid, String productname,
			String productdesc, String attach,String productId, final OnPaymentListener paymentListener) {
		// The checks run in order: network, login state, then amount. The first to fail shows a
		// toast, and then no screen opens and the listener is not stored.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!LXSDKService.isLogin) {
			Toast.makeText(context, "请先登录！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(context, "网络连接错误，请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only digits are accepted, so "0" passes. A value above 2147483647 is refused like any
		// other bad amount.
		if (money == null || "".equals(money) || !money.matches("[0-9]+")) {
			Toast.makeText(context, "请输入金额,金额为数字", Toast.LENGTH_SHORT).show();
			return;
		}

		int recharge_money;
		try {
			// Example: "0012" passes the pattern and parses to 12, which is sent as an int extra.
			recharge_money = Integer.parseInt(money);
		} catch (NumberFormatException e) {
			Toast.makeText(context, "请输入金额,金额为数字", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(context, ChargeActivity.class);
		// The listener is stored before the activity starts, replacing any earlier one.
		ChargeActivity.paymentListener = paymentListener;
		intent.putExtra("roleid", roleid);
		intent.putExtra("money", recharge_money);
		intent.putExtra("serverid", serverid);
		intent.putExtra("productname", productname);
		intent.putExtra("productdesc", productdesc);
		// fcallbackurl is always sent as an empty string.
		intent.putExtra("fcallbackurl", "");
		intent.putExtra("attach", attach);
		intent.putExtra("productId", productId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 必须为新的activity
		context.startActivity(intent);
	}
	/**
	 * 提交用戶信息
	 * @param type
	 * @param data
	 */
	public void submitExtendData(final int type,final JSONObject data){
		// setGameInfo runs on a pool thread, so the caller's thread does not wait for it.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			
			@Override
			public void run() {
				GetDataImpl.getInstance(acontext).setGameInfo(type, data);
				
			}
		});
	}

}
