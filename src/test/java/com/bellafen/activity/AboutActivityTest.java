/*
 * Logs in as admin, walks from the My tab through other settings to About, checks the app name and
 * the version line, then checks that back returns to other settings.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** About, from the My tab's other settings, names the app and the manifest's version. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheAppsNameAndVersion() {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_mine);
		runner.click(R.id.rl_other);
		runner.waitFor(OtherSettingActivity.class, 20000);
		runner.click(R.id.rl_about);
		AboutActivity about = runner.waitFor(AboutActivity.class, 20000);
		assertEquals("KingFast NAS", ((TextView) runner.find(R.id.tv_app_name)).getText().toString());
		// The version line is the current_version string followed directly by "1.0".
		assertEquals(about.getString(R.string.current_version) + "1.0",
				((TextView) runner.find(R.id.tv_version)).getText().toString());
		runner.click(R.id.iv_back);
		runner.waitFor(OtherSettingActivity.class, 5000);
	}
}
