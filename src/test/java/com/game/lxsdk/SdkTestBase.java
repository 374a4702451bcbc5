package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.game.lxsdk.db.impl.UserLoginInfodao;
import com.game.lxsdk.domain.LoginErrorMsg;
import com.game.lxsdk.domain.LogincallBack;
import com.game.lxsdk.domain.OnLoginListener;
import com.game.lxsdk.domain.OnPaymentListener;
import com.game.lxsdk.domain.PaymentCallbackInfo;
import com.game.lxsdk.domain.PaymentErrorMsg;
import com.game.lxsdk.domain.UserInfo;
import com.game.lxsdk.util.DialogUtil;
import com.game.lxsdk.util.GetDataImpl;
import com.game.lxsdk.util.MResource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sdkserver.SdkServerStub;

/**
 * Runs each test against the SDK-server stub with the SDK's process-wide state as a new process has
 * it, and drives the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected SdkServerStub server;
	protected Application app;
	/** What the SDK reported to the game: "ok name token time", "error code msg", "paid money", "unpaid code msg". */
	protected final List<String> reports = new ArrayList<String>();

	protected final OnLoginListener loginListener = new OnLoginListener() {
		public void loginSuccess(LogincallBack back) {
			reports.add("ok " + back.username + " " + back.token + " " + back.logintime);
		}

		public void loginError(LoginErrorMsg error) {
			reports.add("error " + error.code + " " + error.msg);
		}
	};

	protected final OnPaymentListener paymentListener = new OnPaymentListener() {
		public void paymentSuccess(PaymentCallbackInfo info) {
			reports.add("paid " + info.money);
		}

		public void paymentError(PaymentErrorMsg error) {
			reports.add("unpaid " + error.code + " " + error.msg);
		}
	};

	@Before
	public void freshProcess() throws Exception {
		server = SdkServerStub.start();
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(LXSDKManager.class, "instance", null);
		ReflectionHelpers.setStaticField(LXSDKManager.class, "acontext", null);
		ReflectionHelpers.setStaticField(UserLoginInfodao.class, "instance", null);
		LXSDKService.k = null;
		LXSDKService.isLogin = false;
		LXSDKService.userinfo = null;
		LXSDKService.imginfo = null;
		LXSDKService.isPortrait = 1;
		try {
			DialogUtil.dismissDialog();
		} catch (RuntimeException e) {
			ReflectionHelpers.setStaticField(DialogUtil.class, "dialog", null);
		}
		// A device's package is signed; LXSDKActivity logs the key hash of its signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("308201a2") };
	}

	/** The game's start: the demo host screen, with its init finished. */
	protected LXSDKActivity startDemo() {
		LXSDKActivity demo = Robolectric.buildActivity(LXSDKActivity.class).setup().get();
		waitFor(() -> LXSDKService.imginfo != null && LXSDKService.imginfo.logo != null
				&& LXSDKService.imginfo.float_img != null);
		return demo;
	}

	/** The login screens as a game opens them. */
	protected Activity showLogin(boolean quick) {
		LXSDKManager.getInstance(app).showLogin(app, quick, loginListener);
		return next(com.game.lxsdk.ui.LoginActivity.class);
	}

	/** Registers and logs in a player through the registration screen; returns what the game was told. */
	protected String register(String name) {
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		type(login, "et_user_name", name);
		type(login, "et_user_pwd", "secret1");
		click(login, "btn_login_in");
		waitForReport();
		return reports.remove(0);
	}

	/** An account made on the server as a registration makes it, without logging in. */
	protected void account(String name, String password) {
		LXSDKManager.getInstance(app);
		UserInfo user = new UserInfo();
		user.username = name;
		user.password = password;
		assertEquals(1, GetDataImpl.getInstance(app).register(user.buildJson().toString()).code);
	}

	/** Builds the next activity the SDK started, which must be of this class. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static View view(Activity activity, String id) {
		return activity.getWindow().getDecorView().findViewById(MResource.getIdByName(activity, "id", id));
	}

	protected static String text(Activity activity, String id) {
		return ((android.widget.TextView) view(activity, id)).getText().toString();
	}

	protected static void click(Activity activity, String id) {
		View view = view(activity, id);
		if (view == null) {
			fail("no view " + id + " on screen");
		}
		view.performClick();
	}

	protected static void type(Activity activity, String id, String text) {
		((android.widget.TextView) view(activity, id)).setText(text);
	}

	/** Lets the main looper and the background tasks run until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void waitForReport() {
		waitFor(() -> !reports.isEmpty());
	}

	protected static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}
}
