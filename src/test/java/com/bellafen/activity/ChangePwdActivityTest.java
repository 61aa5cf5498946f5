/*
 * Changes the LAN admin password from the My tab. It shows that a wrong old password is refused by
 * the device, then that the old password fails and the new one works at the next LAN login.
 * Opening a folder it prepared shows disk access still works. The finally block sets the password
 * back.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.NasCall;
import com.calberio.NasDevice;
import com.calberio.nas.kingfast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's admin password changed on the LAN (stubs/nas/system.py): a wrong old password
 * is refused by the device; the new one is what the next LAN login and the SMB login take.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePwdActivityTest {

	@Test
	public void changesTheAdminPasswordForTheNextLogin() {
		AppRunner runner = new AppRunner(null);
		// A known file gives the browse after the new login something exact to wait for.
		LanSession.folder("sda1/adminpwd", "a.txt");
		LanSession.login(runner, "admin", "12345678");
		try {
			runner.click(R.id.ll_mine);
			runner.click(R.id.rl_change_pwd);
			ChangePwdActivity change = runner.waitFor(ChangePwdActivity.class, 20000);
			assertEquals(change.getString(R.string.change_admin_pwd), ((TextView) runner.find(R.id.tv_title)).getText().toString());
			runner.type(R.id.et_old_pwd, "wrong999");
			runner.type(R.id.et_new_pwd, "newpass1");
			runner.type(R.id.et_confirm_pwd, "newpass1");
			runner.click(R.id.ll_confirm);
			// After the refusal only the old password is retyped; the new and confirm fields are
			// expected to keep their text.
			runner.waitForToast(change.getString(R.string.old_pwd_error), 10000);
			runner.type(R.id.et_old_pwd, "12345678");
			runner.click(R.id.ll_confirm);
			runner.waitForToast(change.getString(R.string.update_succ), 10000);

			LoginLanActivity login = runner.waitFor(LoginLanActivity.class, 20000);
			// After the change the app returns to the LAN login with an empty password field.
			assertEquals("", ((TextView) runner.find(R.id.et_pwd)).getText().toString());
			runner.type(R.id.et_pwd, "12345678");
			runner.click(R.id.tv_login);
			runner.waitForToast(login.getString(R.string.pwd_error), 20000);
			runner.type(R.id.et_pwd, "newpass1");
			runner.click(R.id.tv_login);
			runner.waitFor(HomeActivity.class, 20000);
			runner.waitForText("/sda1", 20000);
			LanSession.open(runner, "sda1/adminpwd");
			LanSession.waitForList(runner, R.id.lv_fileList, "a.txt");
		} finally {
			// The original password is restored through a direct NAS call whatever step failed; if
			// the new password cannot log in, nothing is restored.
			NasDevice nas = NasCall.login(runner, "admin", "newpass1");
			if (nas.isLogin()) {
				NasCall back = new NasCall();
				nas.adminPasswdSetting("admin", "newpass1", "12345678", "12345678", back);
				back.answer(runner);
			}
		}
	}
}
