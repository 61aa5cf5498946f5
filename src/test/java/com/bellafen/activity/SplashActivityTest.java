/*
 * Launches the app from its launcher under Robolectric. It checks that the splash screen shows a
 * countdown and is finishing once the LAN login screen appears. It also checks that picking guest
 * from the user drop-down replaces the preset admin name.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.calberio.nas.kingfast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher shows the splash with its countdown, then the LAN login screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startShowsCountdownThenLanLogin() {
		AppRunner runner = new AppRunner(null);
		// The cast assumes the launcher activity is the splash screen.
		SplashActivity splash = (SplashActivity) runner.launch();
		String countdown = ((TextView) splash.findViewById(R.id.tv_lastTime)).getText().toString();
		// The countdown text is also the assertion message, so a failure shows what was on screen.
		assertTrue(countdown, countdown.startsWith(splash.getString(R.string.countdown)));

		// The 20000 ms limit leaves the countdown time to run out before the login screen must
		// appear.
		LoginLanActivity login = runner.waitFor(LoginLanActivity.class, 20000);
		assertTrue(splash.isFinishing());
		assertEquals("admin", ((TextView) login.findViewById(R.id.et_userName)).getText().toString());
		runner.click(R.id.iv_arrows_down);
		runner.click(R.id.tv_guest);
		assertEquals("guest", ((TextView) login.findViewById(R.id.et_userName)).getText().toString());
	}
}
