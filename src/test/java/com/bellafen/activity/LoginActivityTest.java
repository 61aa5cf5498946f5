/*
 * Registers a fresh phone account on the cloud and drives LoginActivity through a wrong password,
 * a right one, an unknown account and the two third-party buttons. It checks the toasts and the
 * user info stored afterwards. assertToast polls the latest toast text because toasts appear
 * asynchronously, and it is package-visible for use by other tests.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.nas.kingfast.R;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Cloud login with account and password, and with WeChat / QQ (LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void wrongPasswordRefusedThenLoginOpensHome() throws Exception {
		AppRunner runner = new AppRunner(null);
		String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Activity login = runner.start(LoginActivity.class);

		runner.type(R.id.et_userName, phone);
		runner.type(R.id.et_pwd, "abc999");
		runner.click(R.id.tv_login);
		assertToast(runner, login.getString(R.string.account_pwd_error));
		// A refused password leaves the app on the login screen.
		assertTrue(runner.top() instanceof LoginActivity);

		runner.type(R.id.et_pwd, "abc123");
		runner.click(R.id.tv_login);
		runner.waitFor(HomeActivity.class, 10000);
		UserInfo user = UserApiImpl.getInstance().getUsersInfo(login);
		assertEquals(phone, user.getMobile());
		// An expiry later than now shows that a live session was stored.
		assertTrue(user.getExpired() > System.currentTimeMillis());
	}

	@Test
	public void unregisteredAccountRefused() {
		AppRunner runner = new AppRunner(null);
		Activity login = runner.start(LoginActivity.class);
		runner.type(R.id.et_userName, Cloud.newPhone());
		runner.type(R.id.et_pwd, "abc123");
		runner.click(R.id.tv_login);
		assertToast(runner, login.getString(R.string.account_not_register));
	}

	/** The WeChat and QQ buttons show in the Chinese layout; each sign-in opens the home screen. */
	@Test
	@Config(qualifiers = "zh")
	public void weChatAndQqLoginOpenHome() {
		AppRunner runner = new AppRunner(null);
		runner.start(LoginActivity.class);
		runner.click(R.id.ll_wechat_login);
		Activity home = runner.waitFor(HomeActivity.class, 10000);
		assertEquals("weixin-account", UserApiImpl.getInstance().getUsersInfo(home).getWeId());

		// LoginActivity is started again over home, and the QQ sign-in must replace the stored
		// user.
		runner.start(LoginActivity.class);
		runner.click(R.id.ll_qq_login);
		runner.waitFor(HomeActivity.class, 10000);
		// home is only the context here; the QQ values show the second sign-in overwrote the
		// first.
		UserInfo user = UserApiImpl.getInstance().getUsersInfo(home);
		assertEquals("qq-account", user.getqId());
		assertEquals("QQ user", user.getUserName());
	}

	static void assertToast(AppRunner runner, final String text) {
		// Only the latest toast is compared, and with equals, so an earlier or a longer matching
		// toast doesn't count. The failure message names the last toast seen.
		assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(),
				runner.runUntil(new Callable<Boolean>() {
					public Boolean call() {
						return text.equals(ShadowToast.getTextOfLatestToast());
					}
				}, 10000));
	}
}
