/*
 * Client for the SDK server. Each request method puts its arguments into a JSONObject under
 * one-letter keys and sends it through compressPost, which encodes the text with Encrypt, gzips it
 * and POSTs it with one retry. The reply is read through unzip, which gunzips it and decodes it
 * back to a JSON string. Most methods then fill a ResultCode from that string; a few return the
 * string itself or discard it. Every call blocks on network I/O and retry sleeps, so it belongs
 * off the Android main thread. One shared instance is handed out by getInstance.
 */
package com.game.lxsdk.util;

import android.content.Context;
import android.util.Log;

import com.game.lxsdk.LXSDKService;
import com.game.lxsdk.domain.ResultCode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDataImpl {
	private static final String TAG = "GetDataImpl";
	/**
	 * Static, so it is shared by every instance. The constructor sets it, and getInstance fills it
	 * only while it is still null, so the first non-null context passed is the one kept.
	 */
	private static Context ctx = null;

	private static GetDataImpl getdataImpl = null;

	private GetDataImpl(Context context) {
		super();
		ctx = context;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Later calls return
	 * that instance and ignore their context unless none is stored yet.
	 */
	public static synchronized GetDataImpl getInstance(Context context) {
		if (getdataImpl == null) {
			getdataImpl = new GetDataImpl(context);
		}
		if (ctx == null) {
			ctx = context;
		}
		return getdataImpl;
	}



	/**
	 * Sends an empty body through sendPost, with no encoding or gzip, and hands back the raw
	 * response stream for the caller to read and close. A null url or a failed request gives null.
	 */
	public InputStream getImgFromNet(String urls) {
		if (urls != null) {
			return sendPost(urls,"");
		} else {
			return null;
		}

	}
	/**
	 * 初始化
	 * @param appid
	 * @return
	 */
	public String getInit(String appid){
		
		// Returns the decoded reply text. It returns null when there is no reply or when anything
		// throws, including a NumberFormatException from decoding, because every exception is
		// caught here.
		JSONObject jsonData;
		try {
			Logger.msg("初始化");
			jsonData=new JSONObject();
			jsonData.put("a", appid);
			String temp=jsonData.toString();
			InputStream ins = compressPost(Constants.URL_INIT_INFO, temp);
			String str = unzip(ins);
			Logger.msg("初始化str==="+str);
			if(str!=null){
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			return null;
		}
		return null;
		
	}
	/**
	 * 重置密码
	 * @param json
	 * @return
	 */
	public ResultCode RestPsw(String json) {
		
		// The ResultCode is returned even when no reply comes back; it is then left as
		// constructed. An empty string from decoding makes new JSONObject throw JSONException,
		// which is caught. A NumberFormatException from decoding is not caught and reaches the
		// caller.
		InputStream ins = compressPost(Constants.URL_USER_RESET_PSW, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			Logger.msg("dbg===++" + str);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 一键注册
	 * @param json
	 * @return
	 */
	public ResultCode UserOneKeyRegister(String json) {
		
		// Same request, parse and failure handling as RestPsw.
		InputStream ins = compressPost(Constants.URL_USER_ONKEYREGISTER, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}
	
	/**
	 * google登录
	 * @param data
	 * @return
	 */
	public ResultCode googlelogin(JSONObject data){
		// data must not be null, because its toString output becomes the request body.
		InputStream ins = compressPost(Constants.URL_USER_GOOGLE_LOGIN, data.toString());
		String str;
		ResultCode lxResult = new ResultCode();
		try {
			str = unzip(ins);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}
	/**
	 * FaceBookLogin
	 * @param data
	 * @return
	 */
	public ResultCode faceBookLogin(JSONObject data){
		// Same pattern as googlelogin, sent to the Facebook login endpoint.
		InputStream ins = compressPost(Constants.URL_USER_FACEBOOK_LOGIN, data.toString());
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}
	/**
	 * 获取邮件验证码
	 * @param email
	 * @return
	 */
	public String getEmailCode(String email) {
		JSONObject jsonData;
		try {
			Logger.msg("初始化");
			jsonData=new JSONObject();
			// The address goes under key a. As in getInit, the method returns the decoded reply or
			// null and catches every exception.
			jsonData.put("a", email);
			String temp=jsonData.toString();
			InputStream ins = compressPost(Constants.URL_GET_EMAIL_CODE, temp);
			String str = unzip(ins);
			Logger.msg("dbg==str="+str);
			if(str!=null){
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}
	/**
	 * 通知服务端验证Google支付
	 * @param data
	 */
	public void GoogleNotify(JSONObject data){
		try {
			Logger.msg("通知服务端验证");
			// The reply is only logged. Failures are printed and swallowed, so the caller gets no
			// sign of whether the server was reached.
			InputStream ins = compressPost(Constants.URL_NOTIFY_GOOGLEPAY, data.toString());
			Logger.msg("通知服务端验证结束==" + unzip(ins));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 邮箱注册
	 * @param json
	 * @return
	 */
	public ResultCode eMailregister(String json) {
		InputStream ins = compressPost(Constants.URL_USER_EAMIL_REGISTER, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			Logger.msg("dbg==str=="+str);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 手动生成登录用户账号
	 * 
	 * @param json
	 * @return
	 */
	public ResultCode register(String json) {
		// Same parse and failure handling as RestPsw, with the request body logged first.
		InputStream ins = compressPost(Constants.URL_USER_REGISTER, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			Logger.msg("msg===register = :"+json.toString());
			str = unzip(ins);
			Logger.msg("msg==str=register = :"+str);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}
	/**
	 * 获取邮件登录验证码
	 * @param email
	 * @return
	 */
	public String getLoginEmailCode(String email) {
		JSONObject jsonData;
		try {
			Logger.msg("初始化");
			jsonData=new JSONObject();
			// Same flow as getEmailCode, sent to the login-code endpoint.
			jsonData.put("a", email);
			String temp=jsonData.toString();
			InputStream ins = compressPost(Constants.URL_GET_LOGIN_EMAIL_CODE, temp);
			String str = unzip(ins);
			Logger.msg("dbg==str="+str);
			if(str!=null){
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * 用户登录输入账号密码检测
	 * 
	 * @param json
	 * @return
	 */
	public ResultCode login(String json) {
		// Same parse and failure handling as RestPsw.
		InputStream ins = compressPost(Constants.URL_USER_LOGIN, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 邮箱登录
	 * 
	 * @param json
	 * @return
	 */
	public ResultCode eMailLogin(String json) {
		InputStream ins = compressPost(Constants.URL_USER_EMAIL_LOGIN, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			Logger.msg("dbg===++" + str);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 获取服务端生成随机Order ID
	 * 
	 * @param paytype
	 * @param money
	 * @param username
	 * @param roleid
	 * @param serverid
	 * @param gameid
	 * @param orderid
	 * @param imeil
	 * @param appid
	 * @param agentid
	 * @param productname
	 * @param productdesc
	 * @param fcallbackurl
	 * @param attach
	 * @return
	 */
	public ResultCode GetOrderid(String paytype, int money, String username, String roleid,
			String serverid, String gameid, String orderid, String imeil, String appid,
			String agentid, String productname, String productdesc, String fcallbackurl, String attach) {

		// Unlike the ResultCode methods above, this one returns null when no reply arrives or the
		// reply is not valid JSON. It also parses with parseAlipayJson instead of parseJson.
		ResultCode lxResult = null;
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("a", paytype);
			// money goes in as a JSON number, not a string.
			jsonData.put("b", money);
			jsonData.put("c", username);
			jsonData.put("d", roleid);
			jsonData.put("e", serverid);
			jsonData.put("f", gameid);
			jsonData.put("g", orderid);
			jsonData.put("h", imeil);
			jsonData.put("j", appid);
			jsonData.put("k", agentid);
			jsonData.put("l", productname);
			jsonData.put("n", attach);
			String str = unzip(compressPost(Constants.URL_CHARGER_GETORDERID, jsonData.toString()));
			if (str!=null) {
				JSONObject jobj = new JSONObject(str);
				lxResult = new ResultCode();
				lxResult.parseAlipayJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * google支付下单
	 * 
	 * @param paytype
	 * @param money
	 * @param username
	 * @param roleid
	 * @param serverid
	 * @param gameid
	 * @param orderid
	 * @param imeil
	 * @param appid
	 * @param agentid
	 * @param productname
	 * @param productdesc
	 * @param fcallbackurl
	 * @param attach
	 * @param paytoken
	 * @return
	 */
	public ResultCode googlePay(String paytype, int money, String username, String roleid,
			String serverid, String gameid, String orderid, String imeil, String appid,
			String agentid, String productname, String productdesc, String fcallbackurl, String attach, String paytoken) {

		ResultCode lxResult = null;
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("a", paytype);
			jsonData.put("b", money);
			jsonData.put("c", username);
			jsonData.put("d", roleid);
			jsonData.put("e", serverid);
			jsonData.put("f", gameid);
			jsonData.put("g", orderid);
			jsonData.put("h", imeil);
			jsonData.put("j", appid);
			jsonData.put("k", agentid);
			jsonData.put("l", productname);
			jsonData.put("n", attach);
			// Same body as GetOrderid plus the purchase token under m, sent to the Google Play
			// order endpoint.
			jsonData.put("m", paytoken);
			String str = unzip(compressPost(Constants.URL_CHARGER_GOOGLEPAY, jsonData.toString()));
			Logger.msg("dbg==g_pay=="+str);
			if (str!=null) {
				JSONObject jobj = new JSONObject(str);
				lxResult = new ResultCode();
				lxResult.parseAlipayJson(jobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 通过用户唯一标识IME 获取用户名 和密码
	 * 
	 * @param imei
	 * @param appid
	 * @return
	 */
	public String searchLoginUserinfoByImel(String imei, String appid) {
		JSONObject jsonData;
		try {
			jsonData = new JSONObject();
			jsonData.put("a", imei);
			jsonData.put("b", appid);
			// Returns the decoded reply unparsed, for the caller to read. It returns null when
			// nothing comes back or the body cannot be built.
			return unzip(compressPost(Constants.URL_IMSI_USERINFO, jsonData.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 设置游戏扩展信息
	 * 
	 * @param type
	 * @param jsonObj
	 */
	public void setGameInfo(int type, JSONObject jsonObj) {
		JSONObject jsonData;
		try {
			Logger.msg("调用游戏扩展信息");
			jsonData = new JSONObject();
			// Needs LXSDKService.userinfo to be set. If it is null, the NullPointerException is
			// caught below and nothing is sent.
			jsonData.put("a", LXSDKService.userinfo.username);
			jsonData.put("b", LXSDKService.appid);
			jsonData.put("c", type);
			// The extra info is nested as a JSON string, not an object, so the server receives it
			// escaped under key d.
			jsonData.put("d", jsonObj.toString());
			// The reply is decoded only for unzip's log line and then discarded.
			unzip(compressPost(Constants.URL_SETSERVICE_GAMEINFO, jsonData.toString()));
			Logger.msg("结束游戏扩展信息==");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户退出登录
	 * 
	 * @param json
	 * @return
	 */
	public ResultCode loginOut(String json) {
		// Same parse and failure handling as RestPsw.
		InputStream ins = compressPost(Constants.URL_USER_LOGIN_OUT, json);
		ResultCode lxResult = new ResultCode();
		String str;
		try {
			str = unzip(ins);
			if (str!=null) {
				lxResult.parseJson(new JSONObject(str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return lxResult;
	}

	/**
	 * 打开一个POST连接
	 */
	private static HttpURLConnection openPost(URL url) throws IOException {
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		// setDoOutput(true) must be set before getOutputStream can write a body. The connection
		// itself opens on the first getOutputStream or getResponseCode call.
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);
		urlConn.setRequestMethod("POST");
		urlConn.setRequestProperty("Content-Type", "application/x-javascript; charset=UTF-8");
		return urlConn;
	}

	/**
	 * 加密并压缩数据后POST到服务器, 失败时重新连接再发送, 最多共发送两次
	 */
	public InputStream compressPost(String strurl, String jsonstr) {

		try {
			URL url = new URL(strurl);
			HttpURLConnection urlConn = openPost(url);

			/* jsonstr加密 */
			jsonstr = Encrypt.encode(jsonstr);

			// getBytes uses the platform default charset. The encoded text holds only digits,
			// underscores and the s and k markers, so each character becomes one byte.
			byte new_jsonstr[] = jsonstr.getBytes();

			int reconn=0;

			// This call opens the connection. A connect failure throws IOException and ends the
			// method with null, with no retry.
			OutputStream os = urlConn.getOutputStream();

			/* jsonstr压缩 */
			os.write(compress(new_jsonstr));
			os.flush();

			// Worked trace: the first pass checks the response to the body already sent. A non-200
			// reply waits 3 seconds, opens a fresh connection and clears os, so the second pass
			// writes the body again and checks that reply. If it also fails, reconn reaches 2, a
			// third connection is opened but never used, and the method returns null after about 6
			// seconds of sleeping.
			while (reconn < 2) {
				if (os == null) {
					os = urlConn.getOutputStream();
					os.write(compress(new_jsonstr));
					os.flush();
				}
				int code = urlConn.getResponseCode();
				// On 200 the open response stream goes to the caller; unzip reads it and closes
				// it.
				if (code == 200)
					return urlConn.getInputStream();
				else {
					
					Logger.msg("code:" + code + " msg:服务端异常,链接失败");
					reconn++;
					try
					{
					// An interrupt only cuts the wait short and is logged. The retry still goes
					// ahead, and the thread's interrupted flag stays cleared.
					Thread.sleep(3 * 1000);
					}
					catch(InterruptedException ex)
					{
						Logger.msg("网络连接异常");
						ex.printStackTrace();
					}
					// 重新建立连接后再次发送
					urlConn.disconnect();
					urlConn = openPost(url);
					// Null tells the next pass to write the body again on the new connection.
					os = null;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 处理提交数据传到服务器
	 * */
	public InputStream sendPost(String strurl, String jsonstr) {

		// Uses the same two-send retry loop as compressPost. The difference is that the body goes
		// out as raw bytes with no encoding or gzip, and the reply stream is returned unread.
		// jsonstr must not be null.
		try {
			URL url = new URL(strurl);
			HttpURLConnection urlConn = openPost(url);

			byte new_jsonstr[] = jsonstr.getBytes();

			OutputStream bos = urlConn.getOutputStream();

			bos.write(new_jsonstr);
			bos.flush();
			int reConn = 0;
			while (reConn < 2) {
				if (bos == null) {
					bos = urlConn.getOutputStream();
					bos.write(new_jsonstr);
					bos.flush();
				}
				int code = urlConn.getResponseCode();
				if (code == 200)
					return urlConn.getInputStream();
				else {
					
					Logger.msg("code:" + code + " msg:服务端异常,链接失败");
					reConn++;
					try
					{
					Thread.sleep(3 * 1000);
					}
					catch(InterruptedException ex)
					{
						Logger.msg("网络连接异常");
						ex.printStackTrace();
					}
					// 重新建立连接后再次发送
					urlConn.disconnect();
					urlConn = openPost(url);
					bos = null;
				}
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 压缩数据
	 * 
	 * @param data
	 * @return
	 */
	public static byte[] compress(byte[] data) {

		byte[] bs = null;

		try{

			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// The inner compress closes the gzip stream and, with it, out. Closing a
			// ByteArrayOutputStream has no effect, so toByteArray still returns the full gzip data
			// including its trailer.
			compress(in, out);
			bs = out.toByteArray();

			out.flush();
			out.close();

			in.close();
			return bs;
		}
		catch(Exception e)
		{
			Logger.msg("数据压缩异常！");
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 压缩
	 * 
	 * @param in
	 * @param out
	 * @throws Exception
	 */
	public static void compress(InputStream in, OutputStream out) throws Exception {
		GZIPOutputStream gzout = new GZIPOutputStream(out);
		byte[] buffer = new byte[1024];
		int offset = 0;

		while ((offset = in.read(buffer, 0, buffer.length)) != -1) {
			gzout.write(buffer, 0, offset);
		}
		// finish writes the gzip trailer; without it the receiver would get a truncated stream.
		// close then also closes the stream passed in as out.
		gzout.finish();
		gzout.close();
	}

	/**
	 * 解压縮并解密
	 * 
	 * @param in
	 * @return
	 */
	public static String unzip(InputStream in) {

		// compressPost returns null after a failed request, so a null stream here means there was
		// no reply.
		if (in == null) {
			return null;
		}
		byte[] bs = null;
		try {
			Log.i("dm", "文件解压中1。。。");
			// A reply that is not gzip data fails here with an IOException. The handler below then
			// closes in and returns null.
			GZIPInputStream gzin = new GZIPInputStream(new BufferedInputStream(in));
			Log.i("dm", "文件解压中1。。。");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int offset = 0;
			while ((offset = gzin.read(buffer)) > 0) {
				out.write(buffer, 0, offset);
			}
			// Closing gzin also closes the connection stream passed in.
			gzin.close();
			out.close();
			bs = out.toByteArray();

			String str = new String(bs);
			// Reverses Encrypt.encode. Text without the s and k markers comes back as the empty
			// string, and a non-numeric field throws NumberFormatException out of this method.
			str = Encrypt.decode(str);

			// Parsed only to log the server's code and msg. A reply that is not JSON, or lacks
			// either key, is still returned unchanged.
			try {
				JSONObject jsonObj = new JSONObject(str);
				Logger.msg("service code:" + jsonObj.getString("code") + " ,msg:" + jsonObj.getString("msg"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return str;
		} catch (IOException e) {
			Logger.msg("解压文件异常:" + e.getMessage());
			e.printStackTrace();
			try {
				in.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

}
