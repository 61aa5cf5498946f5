/*
 * Drives the LAN login from a real launch: a refused password leaves the same login screen on top
 * with an error toast, then the accepted password reaches the home screen with the tools row
 * visible and the disk list showing /sda1. The guest test logs in through LanSession, checks that
 * the tools row is gone and that a file placed in the guest folder gets listed.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LAN login finds the NAS and logs in as admin or guest; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class LoginLanActivityTest {

	@Test
	public void wrongPasswordIsRefusedThenAdminLogsIn() {
		AppRunner runner = new AppRunner(null);
		runner.launch();
		// The screen instance is kept so that, after the refused attempt, an identity check can
		// show the user never left it.
		LoginLanActivity login = runner.waitFor(LoginLanActivity.class, 20000);
		runner.type(R.id.et_pwd, "87654321");
		runner.click(R.id.tv_login);
		runner.waitForToast(login.getString(R.string.pwd_error), 20000);
		assertTrue(runner.top() == login);

		// Typing replaces the refused password in the same field, and the same button is pressed
		// again.
		runner.type(R.id.et_pwd, "12345678");
		runner.click(R.id.tv_login);
		HomeActivity home = runner.waitFor(HomeActivity.class, 20000);
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_tools).getVisibility());
		runner.waitForText("/sda1", 20000);
	}

	@Test
	public void guestLogsInWithoutToolsAndSeesTheGuestFolder() {
		// The file is made under sda1/guest/guestlogin but opened as sda1/guestlogin, the path the
		// guest session shows.
		LanSession.folder("sda1/guest/guestlogin", "shared.txt");
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "guest", null);
		assertEquals(View.GONE, home.findViewById(R.id.ll_tools).getVisibility());
		LanSession.open(runner, "sda1/guestlogin");
		LanSession.waitForList(runner, R.id.lv_fileList, "shared.txt");
	}
}
