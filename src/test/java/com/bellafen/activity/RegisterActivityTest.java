/*
 * Registers through RegisterActivity's own fields, using the code read from the cloud's outbox,
 * then signs in with Cloud.login and checks the mobile number it returns. The second test
 * registers a number through Cloud.register first, so the screen refuses to send it a code. It
 * then tries a new number with a wrong code and checks that the screen stays on top.
 */
package com.bellafen.activity;

import static com.bellafen.activity.LoginActivityTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.nas.kingfast.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register a cloud account by phone with the SMS code (RegisterActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	@Test
	public void registerByPhoneCodeThenLogin() {
		final AppRunner runner = new AppRunner(null);
		// The screen is kept so its strings can still be read after the app has moved on to
		// LoginActivity.
		Activity register = runner.start(RegisterActivity.class);
		final String phone = Cloud.newPhone();
		runner.type(R.id.et_account, phone);
		runner.click(R.id.tv_send_code);
		// Runs the app until the outbox holds a message for this number, then types the six digits
		// found in it.
		runner.type(R.id.et_code, Cloud.waitForCode(runner, phone));
		runner.type(R.id.et_pwd, "abc123");
		runner.click(R.id.tv_reg);
		runner.waitFor(LoginActivity.class, 10000);
		assertToast(runner, register.getString(R.string.register_success));

		assertEquals(phone, Cloud.login(runner, phone, "abc123").getMobile());
	}

	@Test
	public void registeredAccountAndWrongCodeRefused() throws Exception {
		AppRunner runner = new AppRunner(null);
		String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Activity register = runner.start(RegisterActivity.class);
		runner.type(R.id.et_account, phone);
		runner.click(R.id.tv_send_code);
		assertToast(runner, register.getString(R.string.register_account_exists));

		// A number that has never been used, so the refusal that follows comes from the code and
		// not from the account.
		runner.type(R.id.et_account, Cloud.newPhone());
		runner.type(R.id.et_code, "000000");
		runner.type(R.id.et_pwd, "abc123");
		runner.click(R.id.tv_reg);
		assertToast(runner, register.getString(R.string.checkcode_error));
		assertTrue(runner.top() instanceof RegisterActivity);
	}
}
