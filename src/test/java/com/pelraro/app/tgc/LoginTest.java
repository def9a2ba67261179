/*
 * Checks login results for each role and for refusals: the stored user fields after success, the
 * toast and the still-open screen after failure, and auto-login from stored preferences. Refusals
 * come back after a server reply, so refusedLogin waits for the first toast before callers read
 * it.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.LoginActivity;
import com.pelraro.app.tgc.activity.MyApplication;
import com.pelraro.app.tgc.common.CurrentUser;

public class LoginTest extends AppTestBase {

	@Test
	public void eachRoleLogsInToHome() throws Exception {
		// The fields of each row are: account, role code, shown name, user key and org id. The
		// last account has an empty org id.
		String[][] roles = { { "guide01", "17", "张导", "U1001", "ORG1" }, { "agency01", "20", "阳光旅行社", "U2001", "ORG2" },
				{ "officer01", "18", "李执法", "U3001", "ORG3" }, { "manager01", "19", "赵经理", "U4001", "ORG4" }, { "guest01", "16", "游客甲", "U5001", "" } };
		for (String[] role : roles) {
			HomeActivity home = login(role[0], "123456", HomeActivity.class);
			assertEquals(Integer.parseInt(role[1]), CurrentUser.getCurrentUser().getUserRole());
			assertEquals(role[2], ((TextView) home.findViewById(R.id.userName)).getText().toString());
			assertEquals(role[3], CurrentUser.getCurrentUser().getUserKey());
			assertEquals(role[4], CurrentUser.getCurrentUser().getUserOrgId());
			assertEquals(role[0], CurrentUser.getCurrentUser().getUserAccount());
		}
		// The unique value is checked for one account only, after a fresh login.
		login("agency01", "123456", HomeActivity.class);
		assertEquals("L-2001", CurrentUser.getCurrentUser().getUniqueValue());
	}

	@Test
	public void wrongPasswordStays() throws Exception {
		LoginActivity login = refusedLogin("guide01", "bad-pass");
		assertEquals("帐号或密码错误", lastToast());
		assertFalse(login.isFinishing());
	}

	/**
	 * Builds a fresh login screen, submits the given credentials and returns once at least one
	 * toast has appeared, so callers can assert its text.
	 */
	private LoginActivity refusedLogin(String account, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editTextLogo, account);
		type(login, R.id.editTextPass, password);
		login.findViewById(R.id.buttonLogin).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return login;
	}

	@Test
	public void emptyAccountAsksForIt() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.buttonLogin).performClick();
		// An empty account is rejected before any request is made, so the toast is read without
		// waiting.
		assertEquals("请输入帐号", lastToast());
	}

	@Test
	public void unboundOfficerIsRefused() throws Exception {
		LoginActivity login = refusedLogin("officer02", "123456");
		assertEquals("该帐号未绑定本设备", lastToast());
		// A refused device binding must leave no current user.
		assertNull(CurrentUser.getCurrentUser());
		assertFalse(login.isFinishing());
	}

	@Test
	public void autoLoginUsesStoredAccount() throws Exception {
		login("agency01", "123456", HomeActivity.class);
		MyApplication.getSharePreferenceUtil().setAutoLogin(true);
		// The in-memory user is cleared while the auto-login flag stays set, so the next login
		// screen can only get the account from stored preferences.
		CurrentUser.clear();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With auto-login on, the login screen finishes on its own without any input.
		waitFor(() -> login.isFinishing());
		next(login, HomeActivity.class);
		assertEquals("U2001", CurrentUser.getCurrentUser().getUserKey());
	}
}
