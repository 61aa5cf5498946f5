/*
 * Binds the LAN NAS to cloud accounts. One test logs in on the LAN and with a fresh cloud account,
 * finds the NAS, binds it, then checks the app's device list and the cloud's. The other binds the
 * NAS to one account first and shows that a second account is refused and told who owns it.
 * BoundNas.release runs after each test.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bellafen.AppRunner;
import com.bellafen.BoundNas;
import com.bellafen.Cloud;
import com.bellafen.LanSession;
import com.bellafen.global.GlobalContent;
import com.calberio.device.api.Device;
import com.calberio.nas.kingfast.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NAS found on the LAN and bound to the cloud account (BindDeviceActivity1-6). */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceActivityTest {
	private final AppRunner runner = new AppRunner(null);

	@After
	public void releaseTheNas() {
		BoundNas.release(runner);
	}

	@Test
	public void bindsTheNasFoundOnTheLan() throws Exception {
		LanSession.login(runner, "admin", "12345678");
		// A fresh phone number gives an account with no devices yet.
		String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Cloud.login(runner, phone, "abc123");
		BoundNas.find(runner);
		Activity found = runner.top();
		// The screen names the NAS as the device_bind5 string followed by BoundNas.NAME.
		runner.waitForText(found.getString(R.string.device_bind5) + BoundNas.NAME, 5000);
		runner.click(R.id.tv_bind);
		runner.waitFor(BindDeviceActivity5.class, 10000);
		assertEquals(found.getString(R.string.device_bind_success), runner.toast());
		runner.click(R.id.tv_close);
		runner.waitFor(HomeActivity.class, 10000);

		// the app holds the bound devices the cloud now lists: the NAS, reached remotely
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return GlobalContent.getInstance().getDevice().size() == 1;
			}
		}, 10000));
		List<Device> bound = GlobalContent.getInstance().getDevice();
		assertEquals(BoundNas.SYS_ID, bound.get(0).getSysId());
		assertTrue(bound.get(0).isRemote());
		assertTrue(BoundNas.cloudDevices(runner).contains(BoundNas.SYS_ID));
	}

	@Test
	public void aNasBoundToAnotherAccountNamesThatAccount() throws Exception {
		String owner = BoundNas.bind(runner);
		String other = Cloud.newPhone();
		Cloud.register(runner, other, "abc123");
		Cloud.login(runner, other, "abc123");
		BoundNas.find(runner);
		runner.click(R.id.tv_bind);
		Activity refused = runner.waitFor(BindDeviceActivity6.class, 10000);
		// The refusal names the owner twice, between the lose6, lose7 and lose8 strings.
		runner.waitForText(refused.getString(R.string.device_bind_lose6) + owner
				+ refused.getString(R.string.device_bind_lose7) + owner
				+ refused.getString(R.string.device_bind_lose8), 5000);
		// The cloud device query for the refused account is expected to give "error 5003" as it
		// stands.
		assertEquals("error 5003", BoundNas.cloudDevices(runner));
		// The session switches back to the owner before the @After method releases the NAS.
		Cloud.login(runner, owner, "abc123");
	}
}
