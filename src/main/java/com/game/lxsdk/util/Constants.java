/*
 * Fixed values shared across the SDK code: full HTTPS endpoint URLs on one host, one per account,
 * login, payment, mail-code, init and game-info request; the nested Resouce names for Android
 * resource types; and a set of plain string keys that are not URLs.
 */
package com.game.lxsdk.util;

public class Constants {
	public static final String URL_USER_REGISTER = "https://sdk.gamehub.example/registernew.php"; // 注册连接
	/**
	 * The root of the host that every endpoint here uses. The endpoint constants spell out the
	 * full address instead of building on this value.
	 */
	public static final String BASE_URL = "https://sdk.gamehub.example/";
	
	public static final String URL_USER_ONKEYREGISTER="https://sdk.gamehub.example/oneRegister.php";
	public static final String URL_USER_LOGIN = "https://sdk.gamehub.example/login.php";
	public static final String URL_USER_LOGIN_OUT = "https://sdk.gamehub.example/logout.php";
	public static final String URL_USER_RESET_PSW="https://sdk.gamehub.example/restpsw.php"; // 重置密码连接
	public static final String URL_USER_EMAIL_LOGIN="https://sdk.gamehub.example/loginemail.php"; // 邮箱登录连接
	public static final String URL_USER_EAMIL_REGISTER="https://sdk.gamehub.example/emailregister.php"; // 邮箱注册连接
	
	public static final String URL_CHARGER_GETORDERID="https://sdk.gamehub.example/order.php"; // 获取订单号连接
	public static final String URL_USER_GOOGLE_LOGIN = "https://sdk.gamehub.example/googlelogin.php"; // google登录
	public static final String URL_USER_FACEBOOK_LOGIN = "https://sdk.gamehub.example/facebooklogin.php"; // facebook登录
	
	public static final String  URL_INIT_INFO="https://sdk.gamehub.example/init.php";  // 初始化连接
	
	public static final String URL_USER_AGREMENT="https://sdk.gamehub.example/xieyi.php"; // 用户协议地址
	/**
	 * 资源类型名
	 */
	public final class Resouce {
		/**
		 * These values match Android's resource type names for layouts, ids and drawables, so they
		 * fit as the type argument when a resource identifier is looked up by name.
		 */
		public static final String LAYOUT = "layout";
		public static final String ID = "id";
		public static final String DRAWABLE = "drawable";
	}
	
	public static final String URL_IMSI_USERINFO="https://sdk.gamehub.example/searchUserBuImeil.php"; // 通过设备标识获取用户信息
	public static final String URL_NOTIFY_GOOGLEPAY="https://sdk.gamehub.example/googlepay/notify_url.php"; // google支付后服务端验证地址
	public static final String URL_CHARGER_GOOGLEPAY="https://sdk.gamehub.example/googlepay/googlepay.php"; // google支付下单地址
	public static final String URL_SETSERVICE_GAMEINFO="https://sdk.gamehub.example/setgameinfo.php"; // 设置游戏扩展信息
	
	public static final String URL_GET_EMAIL_CODE="https://sdk.gamehub.example/send.php"; // 获取邮箱验证码
	public static final String URL_GET_LOGIN_EMAIL_CODE="https://sdk.gamehub.example/sendlogin.php"; // 获取邮箱登录验证码
	public static final String ISAGENT="isagent_config";
	public static final String SPAGENT="spagent";
	// 是否第一次安装应用
	public static final String ISFIRST_INSTALL="isfirst_install_config";
	public static final String CONFIG="config"; 
	
	/**
	 * Plain key strings, not addresses. Code that looks something up by one of these keys depends
	 * on the exact text, so renaming a value changes what is looked up.
	 */
	public static final String LOGIN_USER_USERNAME="login_user_username";
	public static final String LOGIN_USER_PWD="login_user_pwd";
	
}
