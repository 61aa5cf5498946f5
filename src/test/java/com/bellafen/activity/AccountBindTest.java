/*
 * Each test registers and signs in a new account through Cloud, opens AccountSafeActivity directly
 * with AppRunner.start, then clicks through the binding screens and waits for each activity to
 * come on top. The tests check both the text the screens show and what a later Cloud.login returns
 * for the account. JUnit runs start, then one test, then unbindFacebook, so the safe field set by
 * signIn is shared by the test and the cleanup that follows it.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import java.io.ObjectInputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account's bindings (AccountSafeActivity, AccountBindActivity, AccountBindPhoneNumActivity,
 * AccountBindEmailActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {
	private AppRunner runner;
	private String email;
	private Activity safe;

	/**
	 * The settings are made before the runner and any screen, because these tests start screens
	 * directly instead of going through SplashActivity.
	 */
	@Before
	public void start() {
		// the app's start (SplashActivity) makes the settings, with their main-thread handler
		SingletonSetting.getInstance();
		runner = new AppRunner(null);
		// System.nanoTime gives each test and run a different address, so signIn never registers
		// an account that already exists.
		email = "u" + System.nanoTime() + "@example.com";
	}

	/**
	 * Register and login use the same password, which later logins in the tests repeat; safe is
	 * the activity whose strings and context the assertions and the cleanup use.
	 */
	private void signIn(String account) throws Exception {
		Cloud.register(runner, account, "abc123");
		Cloud.login(runner, account, "abc123");
		safe = runner.start(AccountSafeActivity.class);
	}

	/** The sign-in stand-in has one Facebook account: it is left bound to no one. */
	@After
	public void unbindFacebook() {
		// This needs safe from signIn. The profile is read through that activity so the unbind
		// uses the signed-in user's id and token.
		UserInfo user = UserApiImpl.getInstance().getUsersInfo(safe);
		UserApiImpl.getInstance().unBindAccount(user.getUserId(), "6", user.getToken(), "", "imei", new Cloud.Answer());
		// This gives the app 500 ms of its own time, in 50 ms steps, so work the unbind posts can
		// run before the test ends.
		runner.run(500);
	}

	@Test
	public void bindPhoneWithSmsCode() throws Exception {
		signIn(email);
		// A new account starts with no phone bound, so the row shows the not-bound text.
		assertEquals(safe.getString(R.string.not_bind_phone_number), text(R.id.tv_bind_phone));
		runner.click(R.id.tv_bind_phone);
		runner.waitFor(AccountBindActivity.class, 5000);
		runner.click(R.id.tv_bind);
		runner.waitFor(AccountBindPhoneNumActivity.class, 5000);
		final String phone = Cloud.newPhone();
		runner.type(R.id.et_phone, phone);
		runner.click(R.id.tv_send_code);
		// The code is typed only once Cloud.waitForCode returns it for this number, after
		// tv_send_code was clicked.
		runner.type(R.id.et_code, Cloud.waitForCode(runner, phone));
		runner.click(R.id.tv_bind);
		runner.waitFor(AccountBindActivity.class, 10000);
		assertEquals(safe.getString(R.string.is_bind_phone_number) + phone, text(R.id.tv_bind_desc));
		// Back finishes AccountBindActivity, and AppRunner restarts and resumes
		// AccountSafeActivity, so tv_bind_phone is read from the refreshed row.
		runner.back();
		assertEquals(safe.getString(R.string.is_bind_phone_number) + phone, text(R.id.tv_bind_phone));
		assertEquals(email, Cloud.login(runner, phone, "abc123").getEmail());
	}

	@Test
	public void bindAndUnbindFacebook() throws Exception {
		signIn(email);
		String token = UserApiImpl.getInstance().getUsersInfo(safe).getToken();
		runner.click(R.id.tv_bind_facebook);
		runner.waitFor(AccountBindActivity.class, 5000);
		runner.click(R.id.tv_bind);
		// Binding stays on the same screen, so there is no activity to wait for and the test runs
		// a fixed 2000 ms.
		runner.run(2000);
		assertEquals("the profile kept for the next start keeps its token", token, stored().getToken());
		runner.click(R.id.iv_back);
		assertEquals(safe.getString(R.string.register_bound_facebook) + "FACEBOOK user", text(R.id.tv_bind_facebook));
		assertEquals("facebook-account", Cloud.login(runner, email, "abc123").getfId());

		runner.click(R.id.tv_bind_facebook);
		runner.waitFor(AccountBindActivity.class, 5000);
		runner.click(R.id.tv_unbind);
		// Unbinding shows tv_bind again. runUntil treats a find that throws mid-change as not yet
		// and keeps polling for up to 10 s.
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return runner.find(R.id.tv_bind).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertEquals(safe.getString(R.string.not_bind_facebook), text(R.id.tv_bind_desc));
		runner.click(R.id.iv_back);
		assertEquals(safe.getString(R.string.not_bind_facebook), text(R.id.tv_bind_facebook));
		assertNull(Cloud.login(runner, email, "abc123").getfId());
	}

	@Test
	public void bindEmail() throws Exception {
		// The account is the phone number, so its email slot starts empty for the bind.
		String phone = Cloud.newPhone();
		signIn(phone);
		runner.click(R.id.tv_bind_email);
		runner.waitFor(AccountBindActivity.class, 5000);
		runner.click(R.id.tv_bind);
		runner.waitFor(AccountBindEmailActivity.class, 5000);
		runner.type(R.id.et_email, email);
		runner.click(R.id.tv_bind);
		runner.waitFor(AccountBindActivity.class, 10000);
		assertEquals(safe.getString(R.string.is_bind_email) + email, text(R.id.tv_bind_desc));
		assertEquals(phone, Cloud.login(runner, email, "abc123").getMobile());
	}

	/** The profile as the app keeps it on the phone for its next start. */
	private UserInfo stored() throws Exception {
		// The profile is one serialized UserInfo in the app's private files, and it is read back
		// as written.
		ObjectInputStream in = new ObjectInputStream(safe.openFileInput(UserApiImpl.USERSINFO_FILE_PATH));
		try {
			return (UserInfo) in.readObject();
		} finally {
			in.close();
		}
	}

	private String text(int id) {
		return ((TextView) runner.find(id)).getText().toString();
	}
}
