/*
 * Tests the Wi-Fi settings screen against the NAS. The screen opens from the tools tab and its
 * fields show the device's SSID, encryption and password. A too-short password is refused with a
 * toast. A valid save is confirmed both by the NAS's own answer through NasCall and by reopening
 * the screen. A second test points the current device at an address where nothing listens and
 * checks that the failed save ends with an error toast and no loading dialog left open. Both tests
 * change shared state and put it back in finally.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.NasCall;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.view.LoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The device's Wi-Fi as the NAS stand-in keeps it (stubs/nas/network.py), read and saved. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingActivityTest {

	@Test
	public void showsAndSavesTheDevicesWifi() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		try {
			WifiSettingActivity wifi = open(runner);
			assertEquals("KingFast-NAS", text(runner, R.id.et_ssid));
			assertEquals(wifi.getString(R.string.WPA_PSK_WPA2_PSK), text(runner, R.id.tv_wifi_encry));
			assertEquals("kingfast88", text(runner, R.id.et_ppwd));

			runner.type(R.id.et_ssid, "New-Home");
			// The short password is refused by the screen itself, so the toast is checked at once
			// with no wait.
			runner.type(R.id.et_ppwd, "short");
			runner.click(R.id.rl_confirom);
			assertEquals(wifi.getString(R.string.pwd_length2), runner.toast());
			// Switches the encryption to WPA2-PSK before typing the valid password.
			runner.click(R.id.rl_wifi_encryption);
			runner.click(R.id.tv_wpa2_psk);
			runner.type(R.id.et_ppwd, "newsecret");
			runner.click(R.id.rl_confirom);
			// The success toast carries the new SSID in parentheses after the message.
			runner.waitForToast(wifi.getString(R.string.setting_success_wifi_pwd) + "(New-Home)", 20000);
			NasCall info = new NasCall();
			NasCall.admin(runner, "12345678").getWifiInfo(info);
			JSONObject kept = info.result(runner);
			assertEquals("New-Home", kept.getString("ssid"));
			// The NAS reports the WPA2-PSK choice made above as authMode 2.
			assertEquals(2, kept.getInt("authMode"));
			assertEquals("newsecret", kept.getString("password"));

			runner.click(R.id.iv_back);
			// Reopening reads the settings back from the NAS, so the screen shows the saved mode
			// and password rather than what was typed.
			open(runner);
			assertEquals(wifi.getString(R.string.WPA2_PSK), text(runner, R.id.tv_wifi_encry));
			assertEquals("newsecret", text(runner, R.id.et_ppwd));
		} finally {
			NasCall back = new NasCall();
			// Puts back the SSID and password read at the start, so later runs begin from the same
			// Wi-Fi; answer waits for the NAS's reply.
			NasCall.admin(runner, "12345678").setWifiSetting("KingFast-NAS", 3, "kingfast88", 0, back);
			back.answer(runner);
		}
	}

	@Test
	public void aSaveTheNasNeverGetsClosesTheLoadingDialogAndSaysSo() {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		WifiSettingActivity wifi = open(runner);
		NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		String host = nas.getHost();
		nas.setHost("127.0.0.1:9"); // the NAS has dropped off the LAN: nothing answers
		try {
			runner.click(R.id.rl_confirom);
			runner.waitForToast(wifi.getString(R.string.action_exception), 20000);
			// Passes when the latest dialog is not a LoadingDialog or is no longer showing.
			assertFalse("loading dialog still up", ShadowDialog.getLatestDialog() instanceof LoadingDialog
					&& ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restores the real host so later tests reach the NAS again.
			nas.setHost(host);
		}
	}

	/** From the tools tab; returns the screen once it shows the device's SSID. */
	private static WifiSettingActivity open(final AppRunner runner) {
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_wifiSetting);
		WifiSettingActivity wifi = runner.waitFor(WifiSettingActivity.class, 20000);
		// The activity fills the SSID after it opens, so an empty field means the settings have
		// not arrived yet.
		runner.runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return text(runner, R.id.et_ssid).length() > 0;
			}
		}, 10000);
		return wifi;
	}

	private static String text(AppRunner runner, int id) {
		return ((TextView) runner.find(id)).getText().toString();
	}
}
