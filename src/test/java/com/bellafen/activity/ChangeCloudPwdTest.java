/*
 * Registers a new cloud account with remote mode forced on and opens the profile's change-password
 * screen. It checks that a correct old password changes the password and returns to LoginActivity,
 * and that a wrong one is refused and clears the old-password field. The @After method turns
 * remote mode off again.
 */
package com.bellafen.activity;

import static com.bellafen.activity.LoginActivityTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Change the cloud password from the profile (UserInfoActivity, ChangePwdActivity's remote
 * path). Remote mode is what the app's remote session sets; this program holds no code that sets
 * it, so the test sets it as that session would.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeCloudPwdTest {
	private AppRunner runner;
	private String phone;

	@Before
	public void signIn() throws Exception {
		// The flag is set before any activity starts; the assertion below expects UserInfoActivity
		// to show the change-password row.
		ReflectionHelpers.setField(SingletonSetting.getInstance(), "isRemote", true);
		runner = new AppRunner(null);
		phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Cloud.login(runner, phone, "abc123");
		runner.start(UserInfoActivity.class);
		assertEquals(View.VISIBLE, runner.find(R.id.rl_change_pwd).getVisibility());
		runner.click(R.id.rl_change_pwd);
		runner.waitFor(ChangePwdActivity.class, 5000);
	}

	@After
	public void lanAgain() {
		// Resets the flag the @Before method forced on.
		ReflectionHelpers.setField(SingletonSetting.getInstance(), "isRemote", false);
	}

	@Test
	public void changePasswordThenLoginWithIt() {
		Activity change = runner.top();
		runner.type(R.id.et_old_pwd, "abc123");
		runner.type(R.id.et_new_pwd, "xyz789");
		runner.type(R.id.et_confirm_pwd, "xyz789");
		runner.click(R.id.ll_confirm);
		runner.waitFor(LoginActivity.class, 10000);
		// The success toast is checked after LoginActivity appears.
		assertToast(runner, change.getString(R.string.update_succ));

		// A fresh cloud login with the new password must find the same account.
		assertEquals(phone, Cloud.login(runner, phone, "xyz789").getMobile());
	}

	@Test
	public void wrongOldPasswordRefused() {
		Activity change = runner.top();
		runner.type(R.id.et_old_pwd, "abc999");
		runner.type(R.id.et_new_pwd, "xyz789");
		runner.type(R.id.et_confirm_pwd, "xyz789");
		runner.click(R.id.ll_confirm);
		assertToast(runner, change.getString(R.string.old_pwd_error));
		// A refusal keeps the user on the change screen.
		assertTrue(runner.top() instanceof ChangePwdActivity);
		// Only the old-password field is cleared after the refusal.
		assertEquals("", ((TextView) runner.find(R.id.et_old_pwd)).getText().toString());
	}
}
