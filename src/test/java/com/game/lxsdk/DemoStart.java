/*
 * Starts the stub SDK server, gives the app package a signature, and launches LXSDKActivity under
 * Robolectric. It then pumps the main looper until the init reply's logo and float images have
 * both loaded, or fifteen seconds pass. Afterwards it prints the length of the native key k, the
 * ids read from the manifest, and the device fields. When no init reply arrived it stops there;
 * otherwise it prints the image URLs and whether each image loaded.
 */
package com.game.lxsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdkserver.SdkServerStub;

/**
 * The start (README): the SDK-server stub, then the demo host screen LXSDKActivity as a device
 * launches it; prints what its init came to. Not part of the test suite (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

	@Test
	public void start() throws Exception {
		SdkServerStub.start();
		Application app = RuntimeEnvironment.getApplication();
		// The signature is set before the activity is built, so its setup already sees it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
		Robolectric.buildActivity(LXSDKActivity.class).setup();
		long deadline = System.currentTimeMillis() + 15000;
		// Idling the main looper runs posted callbacks, such as ImageCache handing a loaded bitmap
		// to its callback; the 20 ms sleep gives the background loads time to progress.
		while (System.currentTimeMillis() < deadline
				&& (LXSDKService.imginfo == null || LXSDKService.imginfo.logo == null || LXSDKService.imginfo.float_img == null)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("LXSDKActivity started; native lx_game loaded, key k of " + LXSDKService.k.length + " chars");
		System.out.println("ids: game " + LXSDKService.gameid + ", agent " + LXSDKService.agentid + ", app " + LXSDKService.appid);
		System.out.println("device: " + LXSDKService.dm.imeil + " / " + LXSDKService.dm.deviceinfo);
		if (LXSDKService.imginfo == null) {
			System.out.println("init: no reply");
			return;
		}
		System.out.println("init reply: logo " + LXSDKService.imginfo.logo_url + ", float " + LXSDKService.imginfo.float_url);
		System.out.println("logo loaded: " + (LXSDKService.imginfo.logo == null ? "no"
				: LXSDKService.imginfo.logo.getWidth() + "x" + LXSDKService.imginfo.logo.getHeight())
				+ ", float image loaded: " + (LXSDKService.imginfo.float_img != null));
	}
}
