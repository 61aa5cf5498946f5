/*
 * Switches this phone's internet and storage access off in the tools tab's client details and
 * checks the NAS kept both. Reopening the details must then show both off, and storage is turned
 * back on. The finally block restores both permissions through direct NAS calls.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.NasCall;
import com.bellafen.view.ToggleView;
import com.calberio.NasDevice;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.NetWorkUtils;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The clients the NAS stand-in knows (stubs/nas/clients.py: this phone, once it asked for
 * its access on opening a disk), with the internet and storage switches of each.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceActivityTest {

	@Test
	public void switchesAPhonesInternetAndStorageOff() throws Exception {
		final AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		final String mac = NetWorkUtils.getMac();
		// The client name uses the MAC without colons from its ninth character on, for example
		// "AA:BB:CC:DD:EE:FF" gives "android-EEFF".
		String name = "android-" + mac.replace(":", "").substring(8);
		try {
			// Opening a disk is what makes this phone appear in the client list.
			runner.clickText("/sda1");
			open(runner, name);
			// Internet access is expected to start switched on.
			assertTrue(toggle(runner, R.id.toggleView_net).getToggleState());
			runner.tap(toggle(runner, R.id.toggleView_net));
			runner.tap(toggle(runner, R.id.toggleView_disk));
			// The NAS is polled directly until both permissions read 0.
			assertTrue("the NAS kept the switches", runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					JSONObject phone = client(runner, mac);
					return phone.optInt("internet") == 0 && phone.optInt("storage") == 0;
				}
			}, 10000));

			// Two backs leave the details and then the client list.
			runner.click(R.id.iv_back);
			runner.click(R.id.iv_back);
			open(runner, name);
			assertFalse(toggle(runner, R.id.toggleView_net).getToggleState());
			assertFalse(toggle(runner, R.id.toggleView_disk).getToggleState());
			// Only storage is switched back on, and the poll waits for it to read 1.
			runner.tap(toggle(runner, R.id.toggleView_disk));
			assertTrue(runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return client(runner, mac).optInt("storage") == 1;
				}
			}, 10000));
		} finally {
			// Both permissions are set back to 1 whatever step failed.
			NasDevice nas = NasCall.admin(runner, "12345678");
			NasCall net = new NasCall();
			NasCall disk = new NasCall();
			nas.setNetworkPermission(mac, 1, net);
			nas.setStoragePermission(mac, 1, disk);
			net.answer(runner);
			disk.answer(runner);
		}
	}

	/** From the tools tab, the list of clients, and the details of the one named name. */
	private static void open(AppRunner runner, String name) {
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_fixing);
		runner.waitFor(ConnectDeviceActivity.class, 20000);
		runner.waitForText(name, 10000);
		runner.clickText(name);
	}

	private static ToggleView toggle(AppRunner runner, int id) {
		return (ToggleView) runner.find(id);
	}

	private static JSONObject client(AppRunner runner, String mac) {
		NasCall info = new NasCall();
		NasCall.admin(runner, "12345678").getConnDevice(mac, info);
		// The first entry of the "devices" array is taken as the client for this mac.
		return info.result(runner).optJSONArray("devices").optJSONObject(0);
	}
}
