/*
 * Registers a fresh cloud account and walks the three reset screens using the SMS code the cloud
 * writes to an outbox. The reset is proved by logging in with the new password.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.nas.kingfast.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reset a forgotten cloud password with the SMS code (ForgotPwdActivity1-3). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdActivityTest {

	@Test
	public void resetByCodeThenLoginWithNewPassword() throws Exception {
		final AppRunner runner = new AppRunner(null);
		final String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		// Emptying the outbox means waitForCode can only pick up the code sent by this reset, not
		// the one from registration.
		Cloud.outbox(phone).delete();

		runner.start(ForgotPwdActivity1.class);
		runner.type(R.id.et_account, phone);
		runner.click(R.id.tv_send_code);
		runner.type(R.id.et_code, Cloud.waitForCode(runner, phone));
		runner.run(1000);
		runner.click(R.id.tv_next);
		runner.waitFor(ForgotPwdActivity2.class, 5000);
		runner.type(R.id.et_newPwd, "new456");
		runner.type(R.id.et_ok_newPwd, "new456");
		runner.click(R.id.rl_ok);
		runner.waitFor(ForgotPwdActivity3.class, 10000);
		runner.click(R.id.tv_login2);
		runner.waitFor(LoginActivity.class, 5000);

		// login returns the account's user info, and a matching mobile shows that the new password
		// was accepted.
		assertEquals(phone, Cloud.login(runner, phone, "new456").getMobile());
	}
}
