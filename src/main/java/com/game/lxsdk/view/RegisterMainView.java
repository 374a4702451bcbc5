/*
 * Runs an account-registration screen where the user requests a verification code for an account
 * name and then registers with that code and a password. Sending a code runs a background request.
 * When the server accepts it, the reply stores a session id and name in static fields and a
 * 60-second countdown starts on the send label. Registering reads those static fields, so a
 * successful code request must come first for a session id to be sent. On success the returned
 * credentials are saved locally, the SDK is marked logged in, the login listener is told and the
 * activity finishes.
 */
package com.game.lxsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.db.impl.UserLoginInfodao;
import com.game.lxsdk.domain.LoginErrorMsg;
import com.game.lxsdk.domain.LogincallBack;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.ResultCode;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.JsonUtil;
import com.game.lxsdk.util.Logger;
import com.game.lxsdk.util.MResource;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMainView extends BaseView{
	/**
	 * 进入游戏
	 */
	private Button btn_login_in;
	/**
	 * 输入的用户名
	 */
	private EditText et_user_name;
	private EditText et_user_pwd;
	private EditText et_user_code;

	private TextView tv_send_code;
	/** 用户协议 */
	private LinearLayout ll_user_terms;
	private LinearLayout ll_email_register_back_login;
	private TextView tv_user_register;
	public Activity acontext;
	private OnLoginListener loginListener;
	private SharedPreferences sp;
	/**邮箱验证码*/
	public static String emailcode;
	/**邮箱验证码用户名*/
	public static String rusername;
	/**登录返回sessionid */
	public static String sessionid;
	/**
	 * Counts down 60 seconds in one-second ticks and keeps tv_send_code disabled meanwhile; it is
	 * started only after the server accepts a send-code request.
	 */
	final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(60000, 1000);
	/**
	 * 登录成功后保存的用户名
	 */
	public static String username;
	/**
	 * 登录成功后保存的密码
	 */
	public static String pwd;
	
	/**
	 * Request payload: initData fills in the device details and agent, onClick adds the account
	 * and password, and RegisterAsyTask sends it; after a successful registration this same object
	 * becomes LXSDKService.userinfo.
	 */
	private UserInfo userinfo;

	public RegisterMainView(Activity acontext,
			OnLoginListener loginListener, boolean isFromLXSDK) {
		this.acontext = acontext;
		inflater = (LayoutInflater) acontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loginListener = loginListener;
		// Layout and view ids are resolved by name through MResource; if the layout lacks one of
		// these ids, findViewById returns null and the listener calls below throw.
		content_view = inflater.inflate(
				MResource.getIdByName(acontext, "layout", "lx_sdk_email_register"), null);
		// RegisterAsyTask sets isfirst_install_config to false in this "config" file after a
		// successful registration.
		sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE); 
		ll_user_terms = (LinearLayout) content_view
				.findViewById(MResource.getIdByName(acontext, "id",
						"ll_user_terms"));
		ll_email_register_back_login = (LinearLayout) content_view
				.findViewById(MResource.getIdByName(acontext, "id",
						"ll_email_register_back_login"));
		btn_login_in = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id",
						"btn_login_in"));
		et_user_name=(EditText)content_view.findViewById(MResource.getIdByName(acontext, "id",
				"et_user_name"));
		et_user_code=(EditText)content_view.findViewById(MResource.getIdByName(acontext, "id",
				"et_user_code"));
		et_user_pwd=(EditText)content_view.findViewById(MResource.getIdByName(acontext, "id",
				"et_user_pwd"));
		tv_send_code = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id",
						"tv_send_code"));
		tv_user_register =(TextView)content_view.findViewById(MResource.getIdByName(acontext, "id",
				"tv_user_register"));
		// Only the send-code label and the register button are routed to this view's onClick; the
		// other links react only once setOnClick is called.
		btn_login_in.setOnClickListener(this);
		tv_send_code.setOnClickListener(this);
		// initData runs last because it needs acontext, which is set above.
		initData();
	}
	class MyCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tv_send_code.setClickable(false);
			// The integer division drops the fraction: with 42,300 ms left the label reads "42s";
			// clickability is cleared on every tick so the label stays disabled for the whole run.
			tv_send_code.setText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {
			// Restores the label and clickability once the 60 seconds have passed.
			tv_send_code.setText("发送验证码");
			tv_send_code.setClickable(true);
		}

	}
	private void initData(){
		userinfo = new UserInfo();
		TelephonyManager telephonyManager =(TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);// 取得相关系统服务
		// The device id and line number are read below API 23, or on API 23 to 28 when
		// READ_PHONE_STATE is granted; from API 29 on, or without the permission, placeholder text
		// is sent instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				userinfo.imeil="无法获取用户IMEIL";
				// deviceinfo is three parts joined by "||": the phone number or a placeholder,
				// Build.MODEL, and "android" followed by the release string.
				userinfo.deviceinfo="无手机"+"||"+ Build.MODEL+"||android"+Build.VERSION.RELEASE;
			} else {
				userinfo.imeil=telephonyManager.getDeviceId();
				userinfo.deviceinfo=telephonyManager.getLine1Number()+"||"+ Build.MODEL+"||android"+Build.VERSION.RELEASE;
			}
		} else {
			userinfo.imeil=telephonyManager.getDeviceId();
			userinfo.deviceinfo=telephonyManager.getLine1Number()+"||"+ Build.MODEL+"||android"+Build.VERSION.RELEASE;
		}
		// agentid is copied at this moment, so a later change to LXSDKService.agentid has no
		// effect until initData runs again.
		userinfo.agent=LXSDKService.agentid;
	}
	/**
	 * Hands the terms, back-to-login and register links to the host's listener.
	 */
	public void setOnClick(View.OnClickListener onClickListener) {
		ll_user_terms.setOnClickListener(onClickListener);
		ll_email_register_back_login.setOnClickListener(onClickListener);
		tv_user_register.setOnClickListener(onClickListener);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	/**
	 * The two branches are separate ifs that compare the clicked id with ids resolved by name, so
	 * each click is tested against both.
	 */
	@Override
	public void onClick(View v) {
		// 发送验证码
		if (v.getId() == MResource.getIdByName(acontext, "id", "tv_send_code")) {
			// This local variable shadows the static username field, which only a successful
			// registration sets.
			final String username = et_user_name.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
			} else {
				new AsyncTask<Void, Void, ResultCode>() {
					@Override
					protected ResultCode doInBackground(Void... params) {
						ResultCode code = new ResultCode();
						try {
							String result = GetDataImpl.getInstance(acontext).getEmailCode(username);
							if (result != null && !"".equals(result)) {
								JSONObject json = new JSONObject(result);
								// getString throws when "code" is absent, which falls through to
								// the generic error below; the numeric code for the result is read
								// separately.
								String tempcode = json.getString("code");
								code.code = JsonUtil.isNull(json, "code") ? 0 : json.getInt("code");
								code.msg = JsonUtil.isNull(json, "msg") ? "" : json.getString("msg");
								// Only a code of "1" stores rusername and sessionid;
								// RegisterAsyTask sends sessionid under key "j".
								if (tempcode != null && "1".equals(tempcode)) {
									if (!JsonUtil.isNull(json, "data")) {
										JSONObject data = new JSONObject(json.getString("data"));
										rusername = JsonUtil.isNull(data, "username") ? "" : data.getString("username");
										sessionid = JsonUtil.isNull(data, "sessionid") ? "" : data.getString("sessionid");

									}
								}
							} else {
								// A null or empty reply gives code -1 with a connection message.
								code.code = -1;
								code.msg = "连接服务异常";
							}
							return code;
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						// Reached only after a JSON or null-pointer exception, and reports code
						// -1.
						code.code = -1;
						code.msg = "服务器内部错误，请您联系客服";
						return code;
					}

					@Override
					protected void onPostExecute(ResultCode result) {
						super.onPostExecute(result);
						// Only code 1 starts the countdown; any other result only shows the server
						// message.
						if (result != null && result.code == 1) {
							myCountDownTimer.start();
							Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
						} else if (result != null) {
							Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
						}
					}
				}.execute();
			}
		}

		if (v.getId()== MResource.getIdByName(acontext, "id","btn_login_in")) {
			final String username=et_user_name.getText().toString().trim();
			final String pwd=et_user_pwd.getText().toString().trim();
			// The entered code is stored in the static emailcode before validation, so even a
			// rejected attempt replaces the value sent as "k".
			emailcode=et_user_code.getText().toString().trim();
			// Matches any CJK ideograph in U+4E00 to U+9FA5, so account names or passwords that
			// contain one are rejected.
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			
			
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(emailcode)) {
				Toast.makeText(acontext, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}else if (username.length()<5 || username.length()>36 || p.matcher(username).find()) {
				Toast.makeText(acontext, "账号只能由5至12位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}else if (pwd.length()<6 || pwd.length()>16 || p.matcher(pwd).find()) {
				Toast.makeText(acontext, "密码只能由6至16位16位英文或数字组成", Toast.LENGTH_SHORT).show();
				return;
			}
			if (userinfo == null) {
				initData();
			}
			userinfo.username=username;
			userinfo.password=pwd;
			// The progress dialog shown here is dismissed in RegisterAsyTask.onPostExecute.
			DialogUtil.showDialog(acontext, "正在注册帐号...");
			new RegisterAsyTask().execute();
		}
	}
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			// sessionid holds whatever the last accepted send-code reply stored, or null if no
			// request has succeeded.
			JSONObject jsonObject = userinfo.buildJson();
			try {
				jsonObject.put("j", sessionid);
				jsonObject.put("k", emailcode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return GetDataImpl.getInstance(acontext).eMailregister(jsonObject.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Success needs code 1 and a non-empty data string; otherwise result.msg is shown, or
			// a generic message when the result is null.
			if (result != null && result.code == 1 && result.data != null && !"".equals(result.data)) {
				try {
					JSONObject json = new JSONObject(result.data);
					// The reply must carry the account under "a". "b" becomes the stored password,
					// "c" the token and "d" the login time, defaulting to empty or 0 when absent.
					if(!json.isNull("a")&& JSONObject.NULL!=json.getString("a")){
						username=json.getString("a");
						pwd = JsonUtil.isNull(json, "b") ? "" : json.getString("b");
						userinfo.token = JsonUtil.isNull(json, "c") ? "" : json.getString("c");
						// An existing entry for this name is deleted before saving, so the local
						// store keeps one entry per name, holding the newest password.
						if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(username)) {
							UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username,pwd);
						} else {
							UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(username);
							UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username,pwd);
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isfirst_install_config", false);
						editor.commit();
						LogincallBack back = new LogincallBack();
						// The global login state is set before loginSuccess so the listener
						// already sees the SDK as logged in.
						LXSDKService.isLogin = true;
						LXSDKService.userinfo = userinfo;
						back.logintime = JsonUtil.isNull(json, "d") ? 0 : json.getLong("d");
						back.token = JsonUtil.isNull(json, "c") ? "" : json.getString("c");
						back.username = username;
						loginListener.loginSuccess(back);
					} else {
						// A missing account goes to the same catch as a parse failure, which
						// reports loginError with code -1.
						throw new JSONException("no account in the reply");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
				}
				// The toast, the log entry and finish() run whether loginSuccess or loginError was
				// reported.
				Toast.makeText(acontext, result.msg, Toast.LENGTH_SHORT).show();
				Logger.msg("RegisterView msg:" + result.msg);
				acontext.finish();
			}
			else {
				String msg = "服务器内部错误，请您联系客服";
				if (result != null) {
					msg = result.msg;
				}
				Logger.msg("RegisterView msg:" + msg);
				Toast.makeText(acontext, msg, Toast.LENGTH_SHORT).show();
			}

		}
	}
}
