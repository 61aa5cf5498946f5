/*
 * Binds the device to the cloud account through BoundNas, starts the bound-device list and drives
 * each device's menu; releaseTheNas undoes the binding after every test. An entry reads as the
 * device name followed by the suffix built by current. The first test renames, upgrades, switches
 * and unbinds in that order, each step using the name the previous one left, and checks both the
 * screen and the cloud's device list. The second test releases the binding after the screen has
 * loaded, so the unbind is refused.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.BoundNas;
import com.bellafen.global.GlobalContent;
import com.calberio.NasDevice;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bound devices (IsBindDeviceActivity1, started by its intent as the LAN flow never opens
 * it): rename, firmware upgrade by the device itself, switch and unbind, the device answering over
 * MQTT.
 */
@RunWith(RobolectricTestRunner.class)
public class IsBindDeviceActivity1Test {
	/**
	 * A new runner per test instance, so releaseTheNas works on the same app the test drove.
	 */
	private final AppRunner runner = new AppRunner(null);

	@After
	public void releaseTheNas() {
		// Runs after each test, whether it passed or failed, including after refusedUnbind has
		// already released the binding.
		BoundNas.release(runner);
	}

	@Test
	public void renameUpgradeSwitchAndUnbind() throws Exception {
		BoundNas.bind(runner);
		final Activity devices = runner.start(IsBindDeviceActivity1.class);
		String current = current(devices);
		// The entry reads name then suffix, e.g. NAME + "(" + current_device label + ")".
		runner.waitForText(BoundNas.NAME + current, 5000);

		runner.clickText(BoundNas.NAME + current);
		runner.click(R.id.ll_dev_rename);
		runner.type(R.id.et_newforder, "Study");
		runner.click(R.id.tv_confirm);
		runner.waitForToast(devices.getString(R.string.edit_success), 10000);
		runner.waitForText("Study" + current, 5000);
		// The cloud's device list is JSON, and the renamed device is the first element of result.
		assertEquals("Study", new JSONObject(BoundNas.cloudDevices(runner)).getJSONArray("result")
				.getJSONObject(0).getString("name"));

		// the device asks the cloud for newer firmware and downloads it itself
		runner.click(R.id.tv_btn_update);
		runner.waitForText("V2.1.0", 10000);
		runner.click(R.id.tv_update);
		final TextView version = (TextView) runner.find(R.id.tv_dev_version);
		// Polls until the version text reads the downloading label immediately followed by "50%".
		assertTrue(version.getText().toString(), runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return version.getText().toString().startsWith(devices.getString(R.string.downloading_apk) + "50%");
			}
		}, 20000));
		// The image the device saved under target/stubs/firmware must equal the cloud's copy.
		assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/versions/KF-N1-2.1.0.bin").toPath()),
				Files.readAllBytes(new File("target/stubs/firmware/KF-N1-2.1.0.bin").toPath()));

		runner.clickText("Study" + current);
		runner.click(R.id.ll_switch_dev);
		runner.waitForToast(devices.getString(R.string.switch_device_success), 5000);
		NasDevice now = GlobalContent.getInstance().getCurrentDevice();
		assertEquals(BoundNas.SYS_ID, now.getSysId());
		// After the switch, the current device is the bound one, reached remotely.
		assertTrue(now.isRemote());

		runner.clickText("Study" + current);
		runner.click(R.id.ll_dev_unbind);
		runner.click(R.id.tv_confirm);
		runner.waitForToast(devices.getString(R.string.device_cancel_bind_success), 10000);
		// Unbinding the current device leaves none selected.
		assertNull(GlobalContent.getInstance().getCurrentDevice());
		assertNull(runner.findText("Study" + current));
		// Once unbound, the cloud's device list answers with this error string instead of JSON.
		assertEquals("error 5003", BoundNas.cloudDevices(runner));
	}

	/** An unbind the cloud refuses (the device was unbound elsewhere meanwhile) says so. */
	@Test
	public void refusedUnbind() throws Exception {
		BoundNas.bind(runner);
		Activity devices = runner.start(IsBindDeviceActivity1.class);
		// Released after the list has loaded, so the screen still shows a device the cloud no
		// longer has bound.
		BoundNas.release(runner);
		runner.clickText(BoundNas.NAME + current(devices));
		runner.click(R.id.ll_dev_unbind);
		runner.click(R.id.tv_confirm);
		runner.waitForToast(devices.getString(R.string.device_cancel_bind_lose), 10000);
	}

	private static String current(Activity activity) {
		return "(" + activity.getString(R.string.current_device) + ")";
	}
}
