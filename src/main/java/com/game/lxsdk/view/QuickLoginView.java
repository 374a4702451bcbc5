/*
 * Builds the SDK login screen inside a host Activity and starts sign-in on its own. The
 * constructor inflates the layout and binds the widgets, then collects device details and loads
 * the last saved account on a background task. With a saved username and password, the quick-login
 * panel is shown and a login request is posted to the handler 3 seconds later; otherwise the
 * manual form is shown and a one-key registration request fills the fields with an account issued
 * by the server. The login button checks the input and sends a registration request. A successful
 * reply is saved locally, published on LXSDKService and reported through the OnLoginListener, and
 * then the Activity is finished.
 */
package com.game.lxsdk.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.game.lxsdk.util.NetworkImpl;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickLoginView extends BaseView {
	
	private RelativeLayout rl_login;// 登录页面
	private RelativeLayout   ll_quick_login;// 快速登录页面
	private EditText et_username, et_pwd;// 用户名，密码
	private TextView tv_cut_login, tv_quick_username;// 切换账号,快速登录显示用户名
	private Button btn_login_in;
	private LinearLayout  ll_quick_backe;//快速登录页返回
	/**
	 * Set true by the switch-account link and reset to false by the login button; while true, a
	 * finished UserLoginAsyTask takes its silent branch, with no listener callback and no
	 * finish().
	 */
	private boolean is_cut_login = false; // 是否点击切换账号默认为false
	private OnLoginListener loginListener;
	private ImageView iv_loadingtu;// 加载图片
	public Activity acontext;
	/**
	 * Static, so it is shared by every instance; RegisterAsyTask overwrites username and pwd with
	 * the account from the server reply.
	 */
	public static String username;
	public static String pwd;
	private UserInfo userInfo;
	private SharedPreferences sp;
	private boolean isPortrait;
	/**
	 * Message code the handler checks before it starts the delayed quick login.
	 */
	private final int MOBILE_LOGIN= 1;
	/**
	 * Holds the last value passed to login(); the handler reads it only when the delayed message
	 * fires, so a later login() call changes the flag that the pending task gets.
	 */
	private boolean isflag;
	public QuickLoginView(Activity context, OnLoginListener listener) {
		acontext = context;
		loginListener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = inflater.inflate(
				MResource.getIdByName(context, "layout", "lx_sdk_quick_login"),
				null);
		// RegisterAsyTask writes isfirst_install_config=false into these "config" preferences
		// after a successful registration.
		sp = acontext.getSharedPreferences("config", Context.MODE_PRIVATE);
		isPortrait = acontext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// initUI must run first, because initData reads et_username and et_pwd, and the callback
		// of the stored-account lookup writes into those views.
		initUI();
		initData();
	}
	// 初始化数据
	private void initData() {
		// 初始化用户信息
		userInfo = new UserInfo();
		TelephonyManager tm = (TelephonyManager) acontext.getSystemService(Context.TELEPHONY_SERVICE);// PHONE
		// Before M the phone permission is granted at install, so TelephonyManager is queried
		// directly (else branch). From Q on, or without READ_PHONE_STATE, fixed placeholder text
		// is used instead; with model "X1" on Android 10 deviceinfo becomes "无手机||X1||android10".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(acontext,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				userInfo.imeil = "无法获取用户IMEIL";
				userInfo.deviceinfo = "无手机"+"||"+android.os.Build.MODEL+"||android"+android.os.Build.VERSION.RELEASE;
			}else{
				userInfo.imeil = tm.getDeviceId();// 手机imel
				userInfo.deviceinfo = tm.getLine1Number()+"||"+android.os.Build.MODEL+"||android"+android.os.Build.VERSION.RELEASE;
			}
		}else{
			userInfo.imeil = tm.getDeviceId();// 手机imel
			userInfo.deviceinfo = tm.getLine1Number()+"||"+android.os.Build.MODEL+"||android"+android.os.Build.VERSION.RELEASE;
		}
		userInfo.agent = LXSDKService.agentid;
			// getSqliteUser only starts a background task, so the reads below see the fields as
			// the layout left them, not the stored account. Empty text is stored as null.
			getSqliteUser();
			String username = et_username.getText().toString().trim();
			String pwd= et_pwd.getText().toString().trim();
			userInfo.username=TextUtils.isEmpty(username)?null:username;
			userInfo.password=TextUtils.isEmpty(pwd)?null:pwd;
	}

	// 显示登录页面,快速登录
	private void showlogin() {
		rl_login.setVisibility(View.VISIBLE);
		ll_quick_login.setVisibility(View.GONE);
		Logger.msg("切换");

	}

	private void showquick() {
		rl_login.setVisibility(View.GONE);
		// Starts the rotating loading image on the quick-login panel. It shows while the delayed
		// login is pending.
		iv_loadingtu.startAnimation(DialogUtil.rotaAnimation());
		ll_quick_login.setVisibility(View.VISIBLE);
		tv_cut_login.setVisibility(View.VISIBLE);

	}

//	 获取数据库登录的用户数据
	private void getSqliteUser(){
		Logger.msg("testmsg====loginview-获取上次登录信息");
		// Reads the most recent account off the main thread. Any exception is logged and returns
		// null, which is handled the same as having no saved account.
		new AsyncTask<Void, Void, UserInfo>(){
			@Override
			protected UserInfo doInBackground(Void... params) {
				try {
					return UserLoginInfodao.getInstance(acontext)
							.getUserInfoLast();
				} catch (Exception e) {
					Logger.msg(e.getMessage()+"");
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(UserInfo result) {
				// Both the username and the password must be non-empty for auto-login. If either
				// is missing, the manual form and one-key registration path is taken.
				if(result!=null && !TextUtils.isEmpty(result.username)&&!TextUtils.isEmpty(result.password)){

					Logger.msg("showquick()执行了吗");

					et_username.setText(result.username);
					et_pwd.setText(result.password);
					showquick();  //显示快速登录界面
					tv_quick_username.setText(result.username);
					// isflag=true makes login() post a delayed message instead of sending the
					// request at once.
					login(result.username, result.password,true);
				}else {

					// The username field cannot be focused or edited by touch, so it only shows
					// the account that one-key registration fills in.
					et_username.setCursorVisible(false);   //设置输入框中的光标不可见
					et_username.setFocusable(false);           //无焦点
					et_username.setFocusableInTouchMode(false);     //触摸时也得不到焦点
					showlogin(); //显示登陆界面
					// The result only fills the form and userInfo. The user still has to press the
					// login button.
					new UserOneKeyRegisterTask().execute();//一键注册
				} 
				super.onPostExecute(result);

			}
		    }.execute();
		return;
	}
	
	private void initUI() {
		rl_login = (RelativeLayout) content_view.findViewById(MResource.getIdByName(acontext, "id",
				"rl_login"));//登陆详情页
		
		ll_quick_login = (RelativeLayout )content_view.findViewById(MResource.getIdByName(acontext, "id",
				"ll_quick_login"));//快速登陆
		ll_quick_backe= (LinearLayout )content_view.findViewById(MResource.getIdByName(acontext, "id",
				"ll_quick_backe"));//快速登录页返回
		    
		et_username = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id",
				"et_username"));
		et_pwd = (EditText) content_view.findViewById(MResource.getIdByName(acontext, "id", "et_pwd"));
		btn_login_in = (Button) content_view.findViewById(MResource.getIdByName(acontext, "id",
				"btn_login_in"));
		tv_cut_login = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id",
				"tv_cut_login"));
		iv_loadingtu = (ImageView) content_view.findViewById(MResource.getIdByName(acontext, "id",
				"iv_loadingtu"));
		tv_quick_username = (TextView) content_view.findViewById(MResource.getIdByName(acontext, "id", "tv_quick_username"));

		// The back area of the quick panel is not wired here; its listener comes from the caller
		// through setRegisterOnClick.
		btn_login_in.setOnClickListener(this);
		tv_cut_login.setOnClickListener(this);
	}

	public void setRegisterOnClick(View.OnClickListener impl) {
		ll_quick_backe.setOnClickListener(impl);
	}

	@Override
	public View getContentView() {
		return content_view;
	}

	
	
	@Override
	public void onClick(View v) {
		// These are two separate checks, so a view matching neither does nothing.
		if (v.getId() == tv_cut_login.getId()) {
			is_cut_login = true;
			showlogin();
		}
		if (null != btn_login_in
				&& v.getId() == btn_login_in.getId()) {
			String username = et_username.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			// 逻辑判断
			if (TextUtils.isEmpty(username)) {
				
				Toast.makeText(acontext, "请输入账号", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				
				Toast.makeText(acontext, "请输入密码", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Matches one character in the Unicode range U+4E00–U+9FA5; find() rejects the input
			// if any such character appears anywhere in it.
			String regex = "[\u4e00-\u9fa5]";// 判断用户名密码中是否有中文

			Pattern pattern = Pattern.compile(regex);
			// Accepted username lengths are 5 to 36 inclusive; "abcd" (4 characters) is rejected
			// and "abcde" passes.
			if (username.length() < 5 || username.length() > 36
					|| pattern.matcher(username).find()) {
				
				Toast.makeText(acontext, "账号只能由5至16位英文或数字组成",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Accepted password lengths are 6 to 16 inclusive.
			if (pwd.length() < 6 || pwd.length() > 16
					|| pattern.matcher(pwd).find()) {
				
				Toast.makeText(acontext, "密码只能由6至16位16位英文或数字组成",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!NetworkImpl.isNetWorkConneted(acontext)) {
				
				Toast.makeText(acontext, "网络连接错误，请检查当前网络状态！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Re-running initData here also starts another stored-account lookup, which can switch
			// panels again when it finishes.
			if(userInfo==null){
				initData();
			}
			userInfo.username = username;
			userInfo.password = pwd;
			is_cut_login = false;
			// The button sends a registration request, not a login. Clearing is_cut_login first
			// means a quick login still in flight will take the full-handling branch.
			DialogUtil.showDialog(acontext, "正在注册帐号...");
			new RegisterAsyTask().execute();
		}
	}

	/**
	 * With isflag false, a dialog is shown and the request starts now. With true, MOBILE_LOGIN is
	 * delayed 3000 ms, and during that time the switch-account link can still set is_cut_login
	 * before the request runs.
	 */
	public void login(String username, String pwd,boolean isflag) {
		Logger.msg("testmsg====loginview-login");
		userInfo.username = username;
		userInfo.password = pwd;
		Logger.msg("testmsg====loginshow---1");
		this.isflag = isflag;
		if(!isflag) {
			DialogUtil.showDialog(acontext, "正在登录...");
			new UserLoginAsyTask(isflag).execute();
		}else{
			Message message = handler.obtainMessage(MOBILE_LOGIN);
			handler.sendMessageDelayed(message,3000);
		}
	}

	/**
	 * With no Looper given, the handler is bound to the thread that constructs the view. The
	 * delayed task therefore starts on that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MOBILE_LOGIN){
				Logger.msg("testmsg====loginshow---2");
				new UserLoginAsyTask(isflag).execute();
			}
		}
	};

	/**
	 * Sends the userInfo JSON to the registration endpoint. On success it handles the reply like a
	 * login.
	 */
	private class RegisterAsyTask extends AsyncTask<Void, Void, ResultCode> {

		public RegisterAsyTask() {
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = userInfo.buildJson();//创建json
			return GetDataImpl.getInstance(acontext).register(
					json.toString());//json字符串请求接口
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			
			try {
				DialogUtil.dismissDialog();  //对话框消除
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Success needs code 1 and non-empty data; anything else goes to the toast-only
			// branch.
			if (result!=null && result.code == 1 && result.data!=null && !"".equals(result.data)) {
				try {
					JSONObject jsonObject = new JSONObject(result.data);
					// Here "a" is read as the account, "b" as the password, "c" as the token and
					// "d" as the login time. A missing "a" throws, and the catch reports the error
					// through loginError.
					if (!jsonObject.isNull("a")&&JSONObject.NULL!=jsonObject.getString("a")) {
						username = jsonObject.getString("a");
						pwd = JsonUtil.isNull(jsonObject, "b")?"":jsonObject.getString("b");
						userInfo.token = JsonUtil.isNull(jsonObject, "c")?"":jsonObject.getString("c");
						// Both branches end in a save; when the name is already stored, its entry
						// is deleted first.
						if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(username)) {
							UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, pwd);
						} else {
							UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(username);
							UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, pwd);  
						}
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("isfirst_install_config", false);
						// commit() writes synchronously on the main thread before the callback
						// runs.
						editor.commit();
						LogincallBack backdata = new LogincallBack();
						LXSDKService.isLogin = true;
						LXSDKService.userinfo = userInfo;
						// A missing "d" gives a login time of 0.
						backdata.logintime = JsonUtil.isNull(jsonObject, "d")?0:jsonObject.getLong("d");
						backdata.token = JsonUtil.isNull(jsonObject, "c")?"":jsonObject.getString("c");
						backdata.username = username;
						loginListener.loginSuccess(backdata);
					} else {
						throw new JSONException("no account in the reply");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
				}
				// The toast and finish() run after the try block, so the Activity closes even when
				// parsing failed and loginError was reported.
				Toast.makeText(
						acontext,
						result.msg
						, Toast.LENGTH_SHORT).show();
				Logger.msg("RegisterView msg:" + result.msg);
				acontext.finish();// 关闭注册界面
			} else {
				String msg = "服务器内部错误，请您联系客服";
				if (null != result) {
					msg = result.msg;
				}
				Logger.msg("RegisterView msg:" +msg);
				Toast.makeText(
						acontext,
						msg
						, Toast.LENGTH_SHORT).show();
			}
		}

	}
	/**
	 * flag is true only for the automatic login that getSqliteUser starts through the handler.
	 */
	public class UserLoginAsyTask extends AsyncTask<Void, Void, ResultCode> {
		private boolean flag;
		public UserLoginAsyTask(boolean flag) {
			this.flag = flag;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject json = userInfo.buildJson();//创建json
			return GetDataImpl.getInstance(acontext).login(json.toString());//json字符串请求接口

		}

		@Override
		protected void onPostExecute(ResultCode result) {
			// Full handling needs the request to be automatic or the manual dialog to still be
			// showing, and the user must not have switched accounts. For example, tapping "switch
			// account" during the 3-second delay sends the result to the else branch.
			if ((flag||DialogUtil.isShowing())&&!is_cut_login) {
				super.onPostExecute(result);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogincallBack backdata = new LogincallBack();
				if (result!=null&& result.code == 1) {
					try {
						// Unlike registration, data is not checked for null or empty here; a bad
						// body throws JSONException and is reported as a server error.
						JSONObject jsonObject = new JSONObject(result.data);
						if (!JsonUtil.isNull(jsonObject, "a")) {
							String username = jsonObject.getString("a");
							String pwd = JsonUtil.isNull(jsonObject, "b")?"":jsonObject.getString("b");
							userInfo.token = JsonUtil.isNull(jsonObject, "c")?"":jsonObject.getString("c");
							if (!UserLoginInfodao.getInstance(acontext).findUserLoginInfoByName(username)) {
								UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, pwd);
							} else {
								UserLoginInfodao.getInstance(acontext).deleteUserLoginByName(username);
								UserLoginInfodao.getInstance(acontext).saveUserLoginInfo(username, pwd);  
							}
							LXSDKService.userinfo = userInfo;
							LXSDKService.isLogin = true;
							backdata.logintime = JsonUtil.isNull(jsonObject, "d")?0:jsonObject.getLong("d");
							backdata.token = JsonUtil.isNull(jsonObject, "c")?"":jsonObject.getString("c");
							backdata.username = username;
							Logger.msg("username = " + username);

							loginListener.loginSuccess(backdata);
							Logger.msg("msg:login_success");
							// 通知服务登录成功
							Intent intent = new Intent(acontext,LXSDKService.class);
							intent.putExtra("login_success", "login_success");
							acontext.startService(intent);
							acontext.finish();// 关闭登录界面
						} else {
							throw new JSONException("no account in the reply");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						loginListener.loginError(new LoginErrorMsg(-1, "服务器内部错误，请您联系客服"));
						Toast.makeText(acontext, "服务器内部错误，请您联系客服", Toast.LENGTH_SHORT).show();
					}
				} else {
					// The server's own code and message are passed on when there is a reply; -1
					// and a fixed message are used when the request returned nothing.
					int code = -1;
					String msg = "服务器内部错误，请您联系客服";
					if (null != result) {
						msg = result.msg;
						code = result.code;
					}
					LoginErrorMsg error = new LoginErrorMsg(code, msg);
					loginListener.loginError(error);
					Toast.makeText(acontext,msg, Toast.LENGTH_SHORT).show();
				}
			}else{
				// Silent branch: this path only updates userInfo.username and
				// LXSDKService.userinfo, with no saving, no callback, no toast and no finish().
				if (result!=null&&result.code == 1&&result.data!=null&&!"".equals(result.data)) {
					try {
						JSONObject jsonObject = new JSONObject(result.data);
						if (!JsonUtil.isNull(jsonObject, "a")) {
							String username = jsonObject.getString("a");
							userInfo.username = username;
							LXSDKService.userinfo = userInfo;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/*
	 * 一键注册异步请求
	 */
	private class UserOneKeyRegisterTask extends AsyncTask<Void, Void, ResultCode> {

		@Override
		protected ResultCode doInBackground(Void... params) {
			// Sends only the device information, since no credentials exist yet. On success the
			// issued account fills both the form fields and userInfo, and a missing key becomes
			// "".
			JSONObject json = userInfo.deviceInfoToJson();
			
			return GetDataImpl.getInstance(acontext).UserOneKeyRegister(
					json.toString());
		}

		@Override
		protected void onPostExecute(ResultCode result) {
			super.onPostExecute(result);
			try {
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// On failure or a parse error nothing is shown, so the form stays empty for manual
			// input.
			if (result!=null && result.code == 1 && result.data!=null && !"".equals(result.data)) {
				
				try {
					
					JSONObject jsonObject = new JSONObject(result.data);
					    et_username.setText(JsonUtil.isNull(jsonObject, "a")?"":jsonObject.getString("a"));
					   et_pwd.setText(JsonUtil.isNull(jsonObject, "b")?"":jsonObject.getString("b"));
					   userInfo.username = JsonUtil.isNull(jsonObject, "a")?"":jsonObject.getString("a");
					   userInfo.password = JsonUtil.isNull(jsonObject, "b")?"":jsonObject.getString("b");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
