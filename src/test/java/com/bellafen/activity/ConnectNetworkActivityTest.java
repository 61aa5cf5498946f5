/*
 * Changes the NAS's internet connection from the tools tab and reads it back from the NAS. It
 * dials PPPoE, with a wrong password first, then returns to DHCP. It joins a Wi-Fi relay and then
 * removes it. It also checks that scanning twice does not list a network twice. The finally blocks
 * reset the connection so later tests start from the same state.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.NasCall;
import com.calberio.nas.kingfast.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's internet connection as the NAS stand-in keeps it (stubs/nas/network.py: DHCP
 * at first, PPPoE through its ISP accounts, the Wi-Fi relay to the networks it sees).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectNetworkActivityTest {

	@Test
	public void dialsPppoeThenGoesBackToDhcp() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		try {
			// The screen is expected to show the dll_ip type at the start.
			ConnectNetworkActivity net = open(runner, R.string.dll_ip);
			choose(runner, R.id.tv_network_number);
			runner.type(R.id.et_userName, "075512345678");
			runner.type(R.id.et_pwd, "111111");
			runner.click(R.id.tv_confirm);
			// A wrong PPPoE password gives the call_number_error string followed by 206.
			runner.waitForToast(net.getString(R.string.call_number_error) + 206, 10000);
			runner.type(R.id.et_pwd, "123456");
			runner.click(R.id.tv_confirm);
			runner.waitForToast(net.getString(R.string.call_number_success), 10000);
			JSONObject wan = wan(runner);
			// After the dial the NAS reports type 1 and the account name that was typed.
			assertEquals(1, wan.getInt("type"));
			assertEquals("075512345678", wan.getString("pppoe_name"));

			runner.click(R.id.iv_back);
			// The screen now shows network_number as its type.
			open(runner, R.string.network_number);
			choose(runner, R.id.tv_dll_ip);
			runner.click(R.id.tv_confirm);
			runner.waitForToast(net.getString(R.string.ip_dynamic_conn_success), 10000);
			// After switching back the NAS reports type 3.
			assertEquals(3, wan(runner).getInt("type"));
		} finally {
			NasCall back = new NasCall();
			// Type 3 is set directly, whatever step failed.
			NasCall.admin(runner, "12345678").setRouterWANToDynamicIp(3, back);
			back.answer(runner);
		}
	}

	@Test
	public void joinsAndLeavesAWifiRelay() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		try {
			ConnectNetworkActivity net = open(runner, R.string.dll_ip);
			choose(runner, R.id.tv_wifi_relay);
			runner.click(R.id.rl_scan);
			// Seeing "Cafe-Free" means the scan list has loaded; a different entry is then picked.
			runner.waitForText("Cafe-Free", 10000);
			runner.clickText("Office-2G");
			// et_newforder is the field the relay password is typed into.
			runner.type(R.id.et_newforder, "office2024");
			runner.click(R.id.tv_confirm);
			runner.waitForToast(net.getString(R.string.relay_success), 10000);
			JSONObject wan = wan(runner);
			// After joining, the NAS reports type 4 with the chosen network as apcli_ssid.
			assertEquals(4, wan.getInt("type"));
			assertEquals("Office-2G", wan.getString("apcli_ssid"));

			runner.click(R.id.iv_back);
			open(runner, R.string.wifi_relay);
			runner.waitForText("Office-2G", 10000);
			runner.click(R.id.rl_relayed_wifi);
			runner.click(R.id.tv_confirm_remove_relay);
			// Removing the relay gets a longer 20-second wait.
			runner.waitForToast(net.getString(R.string.remove_relay_success), 20000);
			assertEquals(3, wan(runner).getInt("type"));
		} finally {
			NasCall back = new NasCall();
			// The scan setting is cleared with empty strings and -1, whatever step failed.
			NasCall.admin(runner, "12345678").setScanSetting("", "", "", "", "", -1, back);
			back.answer(runner);
		}
	}

	@Test
	public void scanningTwiceListsEachNetworkOnce() {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		open(runner, R.string.dll_ip);
		choose(runner, R.id.tv_wifi_relay);
		runner.click(R.id.rl_scan);
		runner.waitForText("Cafe-Free", 10000);
		final ListView list = (ListView) runner.find(R.id.scan_ssid_list);
		// The first scan's adapter is kept so the second scan's new adapter can be detected.
		final Adapter first = list.getAdapter();
		runner.click(R.id.rl_scan);
		// each scan binds a new adapter to the list once the device answers
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != first;
			}
		}, 10000));
		// A short run lets the list lay out rows for the new adapter before they are read.
		runner.run(300);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			shown.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_lv_ssidname)).getText().toString());
		}
		// After the second scan each network appears once, in the NAS's order.
		assertEquals(Arrays.asList("Office-2G", "Cafe-Free"), shown);
	}

	/** From the tools tab; returns the screen once it shows the device's connection type. */
	private static ConnectNetworkActivity open(AppRunner runner, int type) {
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_internet);
		ConnectNetworkActivity net = runner.waitFor(ConnectNetworkActivity.class, 20000);
		runner.waitForText(net.getString(type), 10000);
		return net;
	}

	/**
	 * Opens the connection-type picker, then taps the option with the given id.
	 */
	private static void choose(AppRunner runner, int type) {
		runner.click(R.id.rl_netType);
		runner.click(type);
	}

	/**
	 * Reads the connection setting straight from the NAS, logged in as admin.
	 */
	private static JSONObject wan(AppRunner runner) {
		NasCall info = new NasCall();
		NasCall.admin(runner, "12345678").getNetworkSetting(info);
		return info.result(runner);
	}
}
