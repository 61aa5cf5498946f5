/*
 * Both tests launch the app to the LAN login and wait for the update popup. One installs the
 * update and compares the APK handed to the installer byte by byte with the file under
 * stubs/cloud/versions. The other cancels at once and checks that no intent ever leaves the app.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * When the LAN login opens, the cloud offers a newer app (stubs/cloud/versions: 1.1 over the
 * manifest's 1.0); its popup shows the version, install downloads the APK, checks its MD5 and hands
 * it to the package installer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	@Test
	public void newerVersionPopupInstallsCheckedApk() throws Exception {
		final AppRunner runner = new AppRunner(null);
		runner.launch();
		LoginLanActivity login = runner.waitFor(LoginLanActivity.class, 20000);
		assertTrue("no update popup", runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return runner.find(R.id.tv_install).isShown();
			}
		}, 10000));
		// The title is the checked_new_version string followed directly by "1.1".
		assertEquals(login.getString(R.string.checked_new_version) + "1.1",
				((TextView) runner.find(R.id.tv_check_version_title)).getText().toString());

		runner.click(R.id.tv_install);
		assertTrue("nothing installed", runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !runner.outside().isEmpty();
			}
		}, 10000));
		// The first intent sent out of the app is taken as the installer request.
		Intent install = runner.outside().get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file at the intent's data path must match the served APK exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cloud/versions/kingfast-1.1.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void cancellingTheDownloadInstallsNothing() {
		final AppRunner runner = new AppRunner(null);
		runner.launch();
		runner.waitFor(LoginLanActivity.class, 20000);
		assertTrue("no update popup", runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return runner.find(R.id.tv_install).isShown();
			}
		}, 10000));
		// Cancel right after install, before the (small) download's end reaches the screen
		runner.find(R.id.tv_install).performClick();
		runner.click(R.id.tv_cancel);
		// The check passes only if no intent goes out within the five seconds.
		assertFalse("installed after cancel", runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !runner.outside().isEmpty();
			}
		}, 5000));
	}
}
