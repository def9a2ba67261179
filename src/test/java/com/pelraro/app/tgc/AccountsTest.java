/*
 * Robolectric tests that drive the account screens end to end against the server, which is reset
 * before each test. They cover guest and guide registration, password recovery and password
 * change, plus direct checks of the CommonUtil validators. Screens are chained by taking the
 * intent each activity started and building the next activity from it. Server replies are awaited
 * through the toasts they produce.
 */
package com.pelraro.app.tgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import com.pelraro.app.tgc.activity.ConfirmMsgActivity;
import com.pelraro.app.tgc.activity.GuestRegisterActivity;
import com.pelraro.app.tgc.activity.GuideRegisterActivity;
import com.pelraro.app.tgc.activity.HomeActivity;
import com.pelraro.app.tgc.activity.LoginActivity;
import com.pelraro.app.tgc.activity.RegisterActivity;
import com.pelraro.app.tgc.activity.SetPassActivity;
import com.pelraro.app.tgc.activity.UpdatePassActivity;
import com.pelraro.app.tgc.activity.WebActivity;
import com.pelraro.app.tgc.common.CurrentUser;
import com.pelraro.app.tgc.util.CommonUtil;

public class AccountsTest extends AppTestBase {

	/**
	 * Opens the register chooser the way a user would, from the login screen's register button.
	 */
	private RegisterActivity openRegister() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.buttonRegister).performClick();
		return next(login, RegisterActivity.class);
	}

	/**
	 * Fills a valid guest form with the given account and ticks the agreement but does not submit,
	 * so callers can test both the success path and the refusal path.
	 */
	private GuestRegisterActivity fillGuest(String account) {
		RegisterActivity register = openRegister();
		register.findViewById(R.id.goRegisterGuest).performClick();
		GuestRegisterActivity guest = next(register, GuestRegisterActivity.class);
		type(guest, R.id.editTextLogo, account);
		type(guest, R.id.editTextEamil, "new@example.com");
		type(guest, R.id.editTextPass, "secret1");
		type(guest, R.id.editTextPassOk, "secret1");
		((CheckBox) guest.findViewById(R.id.agreeCheckBox)).setChecked(true);
		return guest;
	}

	@Test
	public void guestRegistersThenLogsIn() throws Exception {
		GuestRegisterActivity guest = fillGuest("newguest");
		// The agreement link opens WebActivity. getNextStartedActivity consumes that intent here,
		// so the next() call after registering sees the login screen.
		guest.findViewById(R.id.packText).performClick();
		assertEquals(WebActivity.class.getName(), Shadows.shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
		assertEquals("注册成功，请登录", clickAndWaitToast(guest, R.id.buttonRegister));
		next(guest, LoginActivity.class);
		login("newguest", "secret1", HomeActivity.class);
		// Guests log in with role 16; the guide test below expects 17.
		assertEquals(16, CurrentUser.getCurrentUser().getUserRole());

		// A second registration with the same account runs through a fresh form and must be
		// refused by the server.
		GuestRegisterActivity again = fillGuest("newguest");
		assertEquals("该帐号已被注册", clickAndWaitToast(again, R.id.buttonRegister));
		((CheckBox) again.findViewById(R.id.agreeCheckBox)).setChecked(false);
		again.findViewById(R.id.buttonRegister).performClick();
		assertEquals("请同意导游征信系统用户条约", lastToast());
	}

	@Test
	public void guideRegistersSetsPasswordThenLogsIn() throws Exception {
		RegisterActivity register = openRegister();
		register.findViewById(R.id.goRegisterGuide).performClick();
		GuideRegisterActivity guide = next(register, GuideRegisterActivity.class);
		type(guide, R.id.editTextUserName, "孙导");
		type(guide, R.id.editTextUserCard, "110101199001011234");
		type(guide, R.id.editTextUserNo1, "D-1234");
		type(guide, R.id.editTextUserMobile, "13800138000");
		type(guide, R.id.editTextUserEmail, "sun@example.com");
		guide.findViewById(R.id.guideRegisterNext).performClick();
		// The next step opens only after a server reply, so the test waits for a started activity
		// rather than a toast.
		waitFor(() -> Shadows.shadowOf(guide).peekNextStartedActivity() != null);
		SetPassActivity setPass = next(guide, SetPassActivity.class);
		// The ID card number typed on the previous screen becomes the login account shown here.
		assertEquals("登录帐号：110101199001011234", ((TextView) setPass.findViewById(R.id.userCardText)).getText().toString());
		type(setPass, R.id.editTextPass, "guide88");
		type(setPass, R.id.editTextPassOk, "guide88");
		assertEquals("密码设置成功，请登录", clickAndWaitToast(setPass, R.id.buttonOK));
		next(setPass, LoginActivity.class);
		login("110101199001011234", "guide88", HomeActivity.class);
		assertEquals(17, CurrentUser.getCurrentUser().getUserRole());
	}

	@Test
	public void forgottenPasswordNeedsTheAccountsEmail() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textGetPass).performClick();
		ConfirmMsgActivity confirm = next(login, ConfirmMsgActivity.class);
		type(confirm, R.id.editTextUserLogo, "guide01");
		type(confirm, R.id.editTextUserEmail, "other@example.com");
		assertEquals("帐号与邮箱不匹配", clickAndWaitToast(confirm, R.id.buttonOK));
		// On a mismatch the screen stays open for another try; a match finishes it.
		assertFalse(confirm.isFinishing());
		type(confirm, R.id.editTextUserEmail, "guide01@example.com");
		assertEquals("密码重置邮件已发送至guide01@example.com", clickAndWaitToast(confirm, R.id.buttonOK));
		assertTrue(confirm.isFinishing());
	}

	@Test
	public void changedPasswordIsTheOneThatWorks() throws Exception {
		login("guest01", "123456", HomeActivity.class);
		// Opens the change-password entry by its label from tab 3 of the main tab screen, using
		// AppTestBase.menuItem.
		Intent intent = menuItem(3, "修改密码");
		UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class, intent).setup().get();
		type(update, R.id.editTextOldPass, "wrong1");
		type(update, R.id.editTextPass, "newpass1");
		type(update, R.id.editTextPassOk, "newpass1");
		// The wrong old password is rejected first, then the same screen is reused with the
		// correct one.
		assertEquals("原密码错误", clickAndWaitToast(update, R.id.buttonOK));
		type(update, R.id.editTextOldPass, "123456");
		assertEquals("密码修改成功，请重新登录", clickAndWaitToast(update, R.id.buttonOK));
		// A successful change logs the user out, so CurrentUser is cleared.
		assertNull(CurrentUser.getCurrentUser());
		next(update, LoginActivity.class);
		// Logging in with the new password shows that the change took effect on the server.
		login("guest01", "newpass1", HomeActivity.class);
	}

	@Test
	public void validatorsRules() {
		// Each pair shows one accepted and one rejected input for a CommonUtil rule.
		assertTrue(CommonUtil.isSpecialString("ab#cd"));
		assertFalse(CommonUtil.isSpecialString("abc_123"));
		assertTrue(CommonUtil.checkChinese("abc123"));
		assertFalse(CommonUtil.checkChinese("abc中文"));
		assertTrue(CommonUtil.checkEmail("a.b@example.com"));
		assertFalse(CommonUtil.checkEmail("a.b@example"));
		assertTrue(CommonUtil.checkPhoneNumber("13800138000"));
		assertFalse(CommonUtil.checkPhoneNumber(""));
		// A leading 2 fails the mobile rule, which needs a 1 followed by a digit from 3 to 9.
		assertFalse(CommonUtil.checkPhoneNumber("23800138000"));
		assertTrue(CommonUtil.checkTelPhoneNumber("010-12345678"));
		assertTrue(CommonUtil.checkTelPhoneNumber("13800138000"));
		// "12-34" fails both patterns: it is not 11 digits, and without a leading 0 the landline
		// form needs 7 or 8 plain digits.
		assertFalse(CommonUtil.checkTelPhoneNumber("12-34"));
		assertTrue(CommonUtil.objectIsNull("  "));
		assertEquals("", CommonUtil.objectToString(null));
	}
}
