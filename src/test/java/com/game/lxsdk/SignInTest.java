/*
 * Checks the Google and Facebook buttons of the login screen by answering, with a result built
 * here, the sign-in activity that each button starts through the sign-in stubs. A success result
 * carries the extras the stubs read. The SDK then logs in at the stub server, which names the
 * account by a platform prefix and the id. Each test checks what the game's listener was told, the
 * session flag, and whether the login screen closes. Failure, cancel and a name the server already
 * holds cover the other paths.
 */
package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;

import com.game.lxsdk.ui.ChargeActivity;

import org.junit.Test;

public class SignInTest extends SdkTestBase {

	/** Taps the button and answers the sign-in screen it opened with this result. */
	private Activity signIn(String button, int resultCode, Intent result) {
		Activity login = showLogin(true);
		click(login, button);
		// This is the sign-in stub's request, and its result goes back to the login screen as if
		// the sign-in screen had answered.
		Intent signIn = shadowOf(app).getNextStartedActivity();
		shadowOf(login).receiveResult(signIn, resultCode, result);
		return login;
	}

	/**
	 * The extras use the keys GoogleSignInApi reads, and a present id makes the stub report
	 * success.
	 */
	private static Intent google(String id) {
		return new Intent().putExtra("id", id).putExtra("email", id + "@gmail.example")
				.putExtra("displayName", "Player " + id).putExtra("idToken", "idtoken-" + id);
	}

	/**
	 * These are the keys LoginManager reads, and the stub calls onSuccess only if both id and
	 * token are present.
	 */
	private static Intent facebook(String id) {
		return new Intent().putExtra("id", id).putExtra("name", "Fb Player").putExtra("token", "fbtoken-" + id);
	}

	@Test
	public void googleSignInLogsInAndAllowsPaying() {
		Activity login = signIn("rl_google_login", Activity.RESULT_OK, google("501"));
		waitForReport();
		// The stub server names the account gg_ plus the id, the token has 32 characters, and the
		// time is in seconds, so it has ten digits.
		assertTrue(reports.get(0).matches("ok gg_501 \\w{32} \\d{10}"));
		assertTrue(login.isFinishing());
		assertTrue(LXSDKService.isLogin);
		LXSDKManager.getInstance(app).showPay(app, "role", "6", "1", "魔神", "金币", "", "zl_06", paymentListener);
		assertEquals(ChargeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedGoogleSignInOnlyToasts() {
		// A cancelled result has no id, so the Google stub reports failure.
		Activity login = signIn("rl_google_login", Activity.RESULT_CANCELED, null);
		assertEquals("登录失败,请检查是否安装google服务！", toast());
		assertTrue(reports.isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void googleAccountTheServerRefusesReportsItsError() {
		// Taking gg_502 first makes the server's account creation for Google user 502 refuse with
		// code 0.
		account("gg_502", "secret1");
		Activity login = signIn("rl_google_login", Activity.RESULT_OK, google("502"));
		waitForReport();
		assertEquals("[error 0 账号已存在]", reports.toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookLoginLogsIn() {
		Activity login = signIn("rl_facebook_login", Activity.RESULT_OK, facebook("601"));
		waitForReport();
		assertTrue(reports.get(0).matches("ok fb_601 \\w{32} \\d{10}"));
		assertTrue(LXSDKService.isLogin);
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookCancelClearsCookiesAndErrorReportsNothing() {
		// The cookie is set first, so the null after the cancel shows that the cancel cleared it.
		CookieManager.getInstance().setCookie("http://sdk.gamehub.example/", "sid=1");
		Activity login = signIn("rl_facebook_login", Activity.RESULT_CANCELED, null);
		assertNull(CookieManager.getInstance().getCookie("http://sdk.gamehub.example/"));
		click(login, "rl_facebook_login");
		// RESULT_OK with no id or token makes the Facebook stub call onError, not onSuccess.
		shadowOf(login).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(reports.isEmpty());
		assertFalse(login.isFinishing());
	}
}
