package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.game.lxsdk.util.CrashHandler;

import org.junit.Test;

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
		assertEquals(32, LXSDKService.imginfo.logo.getWidth());
	}

	@Test
	public void offlineStartToastsAndSendsNoInit() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		LXSDKManager.getInstance(app);
		assertEquals("网络连接错误，请检查网络", toast());
		assertNotNull(LXSDKService.dm);
		assertNull(LXSDKService.imginfo);
	}
}
