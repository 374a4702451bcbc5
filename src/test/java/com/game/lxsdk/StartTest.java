/*
 * Checks what the SDK does as the game starts and around a session: the values init leaves in
 * LXSDKService, the offline path, the account lookup by IMEI, and logout. Each test runs against
 * the stub server with the SDK's static state reset by the base class. The lookup and logout calls
 * go straight to GetDataImpl, after a registration made through the screens.
 */
package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.game.lxsdk.util.CrashHandler;
import com.game.lxsdk.util.GetDataImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class StartTest extends SdkTestBase {

	@Test
	public void startLoadsKeysIdsDeviceAndImages() {
		startDemo();
		assertNotNull(LXSDKService.k);
		assertEquals("20001", LXSDKService.appid);
		assertEquals("1001", LXSDKService.gameid);
		assertEquals("lx_official", LXSDKService.agentid);
		assertEquals("无法获取用户IMEIL", LXSDKService.dm.imeil);
		assertTrue(LXSDKService.dm.deviceinfo.startsWith("无手机||"));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		// The stub server serves every /img/ path as a solid 32 by 32 square.
		assertEquals(32, LXSDKService.imginfo.logo.getWidth());
	}

	@Test
	public void offlineStartToastsAndSendsNoInit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the SDK must toast and send no init request.
		shadowOf(cm).setActiveNetworkInfo(null);
		LXSDKManager.getInstance(app);
		assertEquals("网络连接错误，请检查网络", toast());
		Thread.sleep(1000); // an init request, had one gone out, would have set imginfo by now
		// Device info is still gathered while offline.
		assertNotNull(LXSDKService.dm);
		assertNull(LXSDKService.imginfo);
	}

	@Test
	public void searchByImeiFindsTheAccountMadeOnTheDevice() throws Exception {
		// The permission and device id let registration carry this IMEI, which the stub server
		// stores with the new account.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000801");
		// A device before Android 10 still hands its IMEI to an app that holds the permission.
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
		try {
			register("device01");
		} finally {
			// SDK_INT is restored in finally because it is a static field, and later tests in this
			// JVM would otherwise see it as P.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		GetDataImpl data = GetDataImpl.getInstance(app);
		JSONObject found = new JSONObject(data.searchLoginUserinfoByImel("860000000000801", LXSDKService.appid)).getJSONObject("data");
		assertEquals("device01", found.getString("a"));
		assertEquals("secret1", found.getString("b"));
		// No account was made with this IMEI, so the stub server refuses, and the refusal arrives
		// as code 0.
		assertEquals(0, new JSONObject(data.searchLoginUserinfoByImel("860000000000999", LXSDKService.appid)).getInt("code"));
	}

	@Test
	public void loginOutEndsTheSession() throws Exception {
		// The report reads "ok name token time", so part 2 is the session token.
		String token = register("leaver01").split(" ")[2];
		String logout = new JSONObject().put("a", "leaver01").put("c", token).toString();
		assertEquals(1, GetDataImpl.getInstance(app).loginOut(logout).code);
		// Logout clears the server's token, so the same request sent a second time is refused.
		assertEquals("登录状态无效", GetDataImpl.getInstance(app).loginOut(logout).msg);
	}
}
