/*
 * Drives the login screens end to end against the stub server. Each test opens LoginActivity
 * through showLogin, clicks views and types into fields by resource name, then waits for a toast,
 * a listener report or a record on the server. Listener reports are compared as strings such as
 * "ok name token time" or "error code message", so an empty reports list shows that no callback
 * fired. The tests cover input checks, account and email registration, login with a mailed code,
 * password reset, the saved-account history and quick login.
 */
package com.game.lxsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.game.lxsdk.db.impl.UserLoginInfodao;
import com.game.lxsdk.ui.ChargeActivity;
import com.game.lxsdk.ui.LoginActivity;
import com.game.lxsdk.ui.RsetpswActivity;
import com.game.lxsdk.util.MResource;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

	/**
	 * Opens the account form from the main login view, fills in name and password, submits, and
	 * returns the screen so the caller can inspect it.
	 */
	private Activity officialLogin(String name, String password) {
		Activity login = showLogin(true);
		click(login, "btn_official_login");
		type(login, "et_username", name);
		type(login, "et_pwd", password);
		click(login, "btn_login_in");
		return login;
	}

	@Test
	public void demoScreenLogsInSubmitsRoleAndPays() {
		account("demo01", "secret1");
		LXSDKActivity demo = startDemo();
		click(demo, "btn_login");
		Activity login = next(LoginActivity.class);
		click(login, "btn_official_login");
		type(login, "et_username", "demo01");
		type(login, "et_pwd", "secret1");
		click(login, "btn_login_in");
		waitFor(() -> toast() != null && toast().startsWith("token:"));
		assertTrue(toast().endsWith("username:demo01"));
		waitFor(() -> server.role("demo01", 1) != null);
		assertTrue(server.role("demo01", 1).contains("令狐一冲"));

		type(demo, "et_money", "6");
		click(demo, "btn_charger");
		Intent pay = shadowOf(app).getNextStartedActivity();
		assertEquals(ChargeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(6, pay.getIntExtra("money", 0));
	}

	@Test
	public void mainScreenButtonsLeadToTheirViewsAndBackCancels() {
		Activity login = showLogin(true);
		// Each pair is a main-view button and a view that only its sub-view contains. Back must
		// remove that view again without any report.
		String[][] buttons = { { "btn_official_login", "ll_forget_psw" }, { "tv_main_register", "tv_email_register" },
				{ "btn_quick_login", "tv_cut_login" } };
		for (String[] button : buttons) {
			click(login, button[0]);
			assertNotNull(button[0], view(login, button[1]));
			login.onBackPressed();
			assertNull(view(login, button[1]));
		}
		assertTrue(reports.isEmpty());
		// Back from the main view cancels: it reports error code 2 and finishes the screen.
		login.onBackPressed();
		assertEquals("[error 2 取消登录]", reports.toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void quickLoginButtonFollowsIsShowQuikLogin() {
		// The flag passed to showLogin decides whether the quick-login button is visible or gone.
		assertEquals(View.VISIBLE, view(showLogin(true), "btn_quick_login").getVisibility());
		assertEquals(View.GONE, view(showLogin(false), "btn_quick_login").getVisibility());
	}

	@Test
	public void accountLoginChecksInputBeforeAsking() {
		// Each case is a name, a password and the toast expected. Names need 5 to 16 letters or
		// digits and passwords 6 to 16, so usr and 12345 are too short and the Chinese inputs fail
		// the letter-or-digit rule. No listener report may follow any of them.
		String[][] cases = { { "", "secret1", "请输入账号" }, { "user01", "", "请输入密码" },
				{ "usr", "secret1", "账号只能由5到16位英文或数字组成" }, { "用户名字01", "secret1", "账号只能由5到16位英文或数字组成" },
				{ "user01", "12345", "密码只能由6到16位16位英文或数字组成" }, { "user01", "密码密码密码", "密码只能由6到16位16位英文或数字组成" } };
		for (String[] c : cases) {
			officialLogin(c[0], c[1]);
			assertEquals(c[2], toast());
		}
		assertTrue(reports.isEmpty());
	}

	@Test
	public void accountLoginReportsSavesHistoryAndCloses() {
		account("player01", "secret1");
		Activity login = officialLogin("player01", "secret1");
		waitForReport();
		// A success report carries the name, a 32-character token and a 10-digit time, and the
		// account becomes the newest history row.
		assertTrue(reports.get(0).matches("ok player01 \\w{32} \\d{10}"));
		assertTrue(LXSDKService.isLogin);
		assertEquals("player01", UserLoginInfodao.getInstance(app).getUserInfoLast().username);
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordReportsTheServersMessage() {
		account("player02", "secret1");
		Activity login = officialLogin("player02", "secret2");
		waitForReport();
		// The server's message reaches loginError with code 0, and the screen stays open for
		// another try.
		assertEquals("[error 0 密码错误]", reports.toString());
		assertFalse(LXSDKService.isLogin);
		assertFalse(login.isFinishing());
	}

	@Test
	public void historyListsChoosesAndDeletesAccounts() {
		// Saved in this order, newer02 is the newest row, so it fills the name field first and
		// sits at index 0 of the history list.
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("older01", "pass01");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("newer02", "pass02");
		Activity login = showLogin(true);
		click(login, "btn_official_login");
		waitFor(() -> text(login, "et_username").equals("newer02"));
		click(login, "ll_user_record");
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(MResource.getIdByName(app, "id", "lv_pw"));
		assertEquals(2, list.getAdapter().getCount());
		// Picking index 1 selects older01 and copies its saved password into the password field as
		// well.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("older01", text(login, "et_username"));
		assertEquals("pass01", text(login, "et_pwd"));

		View first = list.getAdapter().getView(0, null, list);
		// The delete button on row 0 removes newer02 from both the list and the database.
		first.findViewById(MResource.getIdByName(app, "id", "ib_delete")).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(UserLoginInfodao.getInstance(app).findUserLoginInfoByName("newer02"));
	}

	@Test
	public void quickLoginLogsTheLastAccountInAfterThreeSeconds() {
		account("player03", "secret1");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("player03", "secret1");
		Activity login = showLogin(true);
		click(login, "btn_quick_login");
		waitFor(() -> text(login, "tv_quick_username").equals("player03"));
		// No report exists before later(3); after it the last saved account is logged in and the
		// screen closes.
		assertTrue(reports.isEmpty());
		later(3);
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok player03 "));
		assertTrue(login.isFinishing());
	}

	@Test
	public void switchAccountStopsTheQuickLogin() {
		account("player04", "secret1");
		UserLoginInfodao.getInstance(app).saveUserLoginInfo("player04", "secret1");
		Activity login = showLogin(true);
		click(login, "btn_quick_login");
		waitFor(() -> text(login, "tv_quick_username").equals("player04"));
		// Switching account brings back the login form and hides the quick view. After the same
		// three seconds LXSDKService.userinfo is set, yet no report arrives and the screen stays
		// open.
		click(login, "tv_cut_login");
		assertEquals(View.VISIBLE, view(login, "rl_login").getVisibility());
		assertEquals(View.GONE, view(login, "ll_quick_login").getVisibility());
		later(3);
		waitFor(() -> LXSDKService.userinfo != null);
		assertTrue(reports.isEmpty());
		assertFalse(login.isFinishing());
	}

	@Test
	public void quickLoginWithoutHistoryRegistersTheOneKeyAccount() {
		Activity login = showLogin(true);
		click(login, "btn_quick_login");
		// With no history, quick login fills in a generated name starting with lx and an
		// 8-character password. The user may replace that password, and the replacement is what
		// gets saved.
		waitFor(() -> text(login, "et_username").startsWith("lx"));
		String name = text(login, "et_username");
		assertEquals(8, text(login, "et_pwd").length());
		type(login, "et_pwd", "mypass01");
		click(login, "btn_login_in");
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok " + name + " "));
		assertTrue(UserLoginInfodao.getInstance(app).findUserLoginInfoByName(name));
		assertEquals("mypass01", UserLoginInfodao.getInstance(app).getUserInfoLast().password);
		assertTrue(login.isFinishing());
	}

	@Test
	public void accountRegistrationLogsIn() {
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		type(login, "et_user_name", "newbie01");
		type(login, "et_user_pwd", "secret1");
		click(login, "btn_login_in");
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok newbie01 "));
		assertTrue(LXSDKService.isLogin);
	}

	@Test
	public void takenAccountIsNotRegistered() {
		account("taken01", "secret1");
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		type(login, "et_user_name", "taken01");
		type(login, "et_user_pwd", "secret1");
		click(login, "btn_login_in");
		waitFor(() -> "账号已存在".equals(toast()));
		assertTrue(reports.isEmpty());
	}

	/** Sends a code to the address in the field and waits for the mail. */
	private String sendCode(Activity login, String field, String email) {
		type(login, field, email);
		click(login, "tv_send_code");
		waitFor(() -> server.mailedCode(email) != null);
		String code = server.mailedCode(email);
		// Returns only once the send button's text also ends in s, not just when the code has been
		// mailed.
		waitFor(() -> text(login, "tv_send_code").endsWith("s"));
		return code;
	}

	@Test
	public void emailRegistrationWithTheMailedCode() {
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		click(login, "tv_email_register");
		String code = sendCode(login, "et_user_name", "mail1@example.com");
		type(login, "et_user_code", code);
		type(login, "et_user_pwd", "secret1");
		click(login, "btn_login_in");
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok mail1@example.com "));
	}

	@Test
	public void emailRegistrationWithAWrongCodeFails() {
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		click(login, "tv_email_register");
		String code = sendCode(login, "et_user_name", "mail2@example.com");
		// Picks a six-digit code other than the mailed one: 222222 if the real code is 111111,
		// else 111111.
		type(login, "et_user_code", code.equals("111111") ? "222222" : "111111");
		type(login, "et_user_pwd", "secret1");
		click(login, "btn_login_in");
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(reports.isEmpty());
	}

	@Test
	public void codeLoginWithTheMailedCode() {
		account("mail3@example.com", "secret1");
		Activity login = showLogin(true);
		click(login, "btn_official_login");
		click(login, "tv_code_login");
		type(login, "et_pwd", sendCode(login, "et_username", "mail3@example.com"));
		click(login, "btn_login_in");
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok mail3@example.com "));
		assertTrue(login.isFinishing());
	}

	@Test
	public void codeLoginWithAWrongCodeReportsTheError() {
		account("mail4@example.com", "secret1");
		Activity login = showLogin(true);
		click(login, "btn_official_login");
		click(login, "tv_code_login");
		String code = sendCode(login, "et_username", "mail4@example.com");
		type(login, "et_pwd", code.equals("111111") ? "222222" : "111111");
		click(login, "btn_login_in");
		waitForReport();
		// A wrong code at login reaches loginError with code 0, whereas a wrong code at
		// registration only shows a toast.
		assertEquals("[error 0 验证码错误]", reports.toString());
	}

	/**
	 * Runs forgot-password from the account form: mails a code, types it right or deliberately
	 * wrong, sets newpass1 and submits.
	 */
	private Activity resetPassword(String email, boolean rightCode) {
		Activity login = showLogin(true);
		click(login, "btn_official_login");
		click(login, "ll_forget_psw");
		String code = sendCode(login, "et_username", email);
		type(login, "et_user_code", rightCode ? code : code.equals("111111") ? "222222" : "111111");
		type(login, "et_user_pwd", "newpass1");
		click(login, "btn_login_in");
		return login;
	}

	@Test
	public void passwordResetSucceedsAndLeadsBackToLogin() {
		account("mail5@example.com", "secret1");
		Activity login = resetPassword("mail5@example.com", true);
		// Peeking leaves the intent in place, so next can still open RsetpswActivity and
		// receiveResult can hand the same intent back.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent started = shadowOf(app).peekNextStartedActivity();
		RsetpswActivity result = next(RsetpswActivity.class);
		assertEquals("重置成功", text(result, "tv_reset_title"));
		click(result, "btn_back_login");
		// Back-to-login finishes the result screen with code 1002. Feeding that result to the
		// login screen brings back its main view, and the new password then logs in.
		assertEquals(1002, shadowOf(result).getResultCode());
		shadowOf(login).receiveResult(started, 1002, shadowOf(result).getResultIntent());
		assertNotNull(view(login, "btn_official_login"));

		officialLogin("mail5@example.com", "newpass1");
		waitForReport();
		assertTrue(reports.get(0).startsWith("ok mail5@example.com "));
	}

	@Test
	public void passwordResetWithAWrongCodeShowsTheFailure() {
		account("mail6@example.com", "secret1");
		Activity login = resetPassword("mail6@example.com", false);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		RsetpswActivity result = next(RsetpswActivity.class);
		assertEquals("重置失败", text(result, "tv_reset_title"));
		// On failure the same screen shows 重置失败 and finishes with RESULT_CANCELED instead of 1002.
		assertNotNull(view(result, "img_success").getBackground());
		click(result, "btn_back_login");
		assertTrue(result.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(result).getResultCode());
	}

	@Test
	public void userAgreementOpensFromRegistrationAndBackCloses() {
		Activity login = showLogin(true);
		click(login, "tv_main_register");
		click(login, "ll_user_terms");
		assertEquals("用户协议", text(login, "tv_charge_title"));
		click(login, "tv_back");
		assertNotNull(view(login, "tv_email_register"));
	}
}
