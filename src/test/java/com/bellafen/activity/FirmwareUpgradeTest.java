/*
 * Each test signs in to the NAS through LanSession, starts the upgrade from the home screen or
 * OtherSettingActivity, and polls the device's firmware report through NasCall until it is idle on
 * the wanted version. Every test ends in restore, whatever happened, so the next test finds code
 * 28 on the device and no 2.1.0 image on the disk.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.NasCall;
import com.calberio.nas.kingfast.R;
import com.calberio.remotefile2.MD5FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The NAS stand-in (firmware 2.0.0, code 28 of product KF-N1) is offered the cloud's firmware
 * 2.1.0 (code 29, stubs/cloud/versions); the app downloads it, copies it to the disk over SMB and
 * has the device install it (stubs/nas/system.py). Each test puts firmware 2.0.0 back.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
	/**
	 * The image's place on the disk is compared with the cloud's file and deleted by restore; the
	 * third test blocks it with a folder.
	 */
	private static final File IMAGE = new File(LanSession.DISKS, "sda1/KF-N1-2.1.0.bin");

	@Test
	public void homeScreenOffersTheNewFirmwareAndInstallsIt() throws Exception {
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		try {
			// waitForText also scrolls the shown lists, and the text it waits for is the string
			// resource followed by the version.
			runner.waitForText(home.getString(R.string.checked_new_firmware_version) + "2.1.0", 10000);
			runner.click(R.id.tv_install);
			waitForFirmware(runner, "2.1.0");
			assertEquals(home.getString(R.string.new_firmware_updateing), text(runner, R.id.tv_download_title));
			assertArrayEquals(Files.readAllBytes(new File("stubs/cloud/versions/KF-N1-2.1.0.bin").toPath()),
					Files.readAllBytes(IMAGE.toPath()));

			// Once 2.1.0 is installed, checking again answers with the is_new_version toast.
			OtherSettingActivity other = openOtherSettings(runner);
			runner.click(R.id.rl_check_firmware_version);
			runner.waitForToast(other.getString(R.string.is_new_version), 10000);
		} finally {
			restore(runner);
		}
	}

	@Test
	public void otherSettingsShowTheFirmwareAndInstallTheNewOne() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		try {
			openOtherSettings(runner);
			assertEquals("2.0.0", text(runner, R.id.tv_firmware_version));
			runner.click(R.id.rl_check_firmware_version);
			runner.waitForText("V2.1.0", 10000);
			runner.click(R.id.tv_update);
			// The caveat is checked right after the click, before any waiting.
			assertTrue(runner.find(R.id.tv_caveat).isShown());
			waitForFirmware(runner, "2.1.0");
		} finally {
			restore(runner);
		}
	}

	@Test
	public void anImageThatCannotBeCopiedToTheDiskClosesTheUpgradeAndSaysSo() throws Exception {
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		// File.delete in restore also removes this folder while it is empty.
		IMAGE.mkdirs(); // a folder of the image's name on the disk: the copy cannot be written
		try {
			OtherSettingActivity other = openOtherSettings(runner);
			runner.click(R.id.rl_check_firmware_version);
			runner.waitForText("V2.1.0", 10000);
			runner.click(R.id.tv_update);
			runner.waitForToast(other.getString(R.string.error_upload_file), 20000);
			assertFalse("the upgrade popup is still up",
					shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		} finally {
			restore(runner);
		}
	}

	private static OtherSettingActivity openOtherSettings(AppRunner runner) {
		runner.click(R.id.ll_mine);
		runner.click(R.id.rl_other);
		return runner.waitFor(OtherSettingActivity.class, 20000);
	}

	private static String text(AppRunner runner, int id) {
		return ((TextView) runner.find(id)).getText().toString();
	}

	/** What the device reports: {c_pid, c_code, c_version, upgrade_state}. */
	private static JSONObject firmware(AppRunner runner) {
		NasCall info = new NasCall();
		// Called with 0 and no path or checksum, it is used here to read the state, while restore
		// passes 2 with an image path and its MD5.
		NasCall.admin(runner, "12345678").getCheckFirmwareVersionInfo(0, "", "", info);
		return info.result(runner);
	}

	private static void waitForFirmware(final AppRunner runner, final String version) {
		// The message is built before polling, so on failure it shows the state from the start; a
		// report of state 0 on 2.0.0 while waiting for 2.1.0 keeps polling for up to 40 s.
		assertTrue("the NAS runs " + firmware(runner), runner.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject now = firmware(runner);
				return now.getInt("upgrade_state") == 0 && version.equals(now.getString("c_version"));
			}
		}, 40000));
	}

	/** Has the device install an image of firmware 2.0.0 (code 28) once it is idle, as it was. */
	private static void restore(final AppRunner runner) throws Exception {
		// The result is not checked: restore goes on even if the device is still busy after 20 s.
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return firmware(runner).getInt("upgrade_state") == 0;
			}
		}, 20000);
		if (firmware(runner).getInt("c_code") != 28) {
			File old = new File(LanSession.DISKS, "sda1/KF-N1-2.0.0.bin");
			// The MD5 is taken from this written file, so the checksum sent matches the image the
			// device reads.
			Files.write(old.toPath(), "KF-N1 firmware 2.0.0 code 28\n".getBytes("UTF-8"));
			NasCall install = new NasCall();
			// The path is the image's place under LanSession.DISKS, seen from the disk's root.
			NasCall.admin(runner, "12345678").getCheckFirmwareVersionInfo(2, "/sda1/" + old.getName(),
					MD5FileUtil.getFileMD5String(old), install);
			install.answer(runner);
			waitForFirmware(runner, "2.0.0");
			old.delete();
		}
		// This runs whether or not an install was needed, and removes the image file or the third
		// test's folder.
		IMAGE.delete();
	}
}
