/*
 * Tests the My tab after a LAN login. It covers the cache size and its clearing, the choice of
 * download card, and the preview switch kept across leaving and returning. It also covers the
 * feedback link and user help page for a guest, and the two-press exit. Values are checked on
 * screen and where the app keeps them: the cache directory, the ll_download_path preference and
 * GlobalContent.
 */
package com.bellafen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.activity.HLUserHelpActivity;
import com.bellafen.activity.HomeActivity;
import com.bellafen.activity.OtherSettingActivity;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.DataCleanManager;
import com.bellafen.view.ToggleView;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.PrefUtils;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The My tab: cache, download path, preview switch, feedback, user help and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

	@Test
	public void cacheDownloadPathAndPreview() throws Exception {
		AppRunner runner = new AppRunner(null);
		// A 4096-byte file in the cache directory makes the cache size nonzero before the tab
		// reads it.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.tmp");
		Files.write(cached.toPath(), new byte[4096]);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_mine);
		// The expected text comes from the same DataCleanManager call the tab uses, so the test
		// checks what is displayed rather than the formatting.
		String size = DataCleanManager.getTotalCacheSize(home);
		assertNotEquals("0K", size);
		assertEquals(size, text(runner, R.id.cache_size));
		runner.click(R.id.rl_cache);
		runner.waitForToast(home.getString(R.string.clear_success), 10000);
		// Clearing deletes the file and resets the label to 0M.
		assertEquals("0M", text(runner, R.id.cache_size));
		assertFalse(cached.exists());

		runner.click(R.id.rl_download_path);
		// The first entry of the path dialog is the first mounted card; confirming stores its path
		// under ll_download_path.
		runner.click(R.id.ll_download_path_1);
		String card = GlobalContent.getInstance().getMountedCards(home).get(0).getPath();
		runner.click(R.id.tv_confirm);
		assertEquals(card, PrefUtils.getString(home, "ll_download_path", null));
		assertTrue(GlobalContent.getInstance().getDownloadFolderPath().startsWith(card));
		runner.click(R.id.rl_download_path);
		// The dialog shows the chosen card followed by /HL/.
		assertEquals(card + "/HL/", text(runner, R.id.tv_path));
		runner.click(R.id.tv_cancel);

		// One tap turns the preview switch from on to off.
		runner.tap(runner.find(R.id.toggleView));
		assertFalse(GlobalContent.getInstance().isPreview());
		runner.click(R.id.rl_other);
		runner.waitFor(OtherSettingActivity.class, 10000);
		runner.click(R.id.iv_back);
		runner.waitFor(HomeActivity.class, 10000);
		// After the round trip through OtherSettingActivity the switch still reads off, so the
		// state is read back rather than reset.
		assertFalse(((ToggleView) runner.find(R.id.toggleView)).getToggleState());
	}

	@Test
	public void guestOpensFeedbackAndUserHelp() throws Exception {
		AppRunner runner = new AppRunner(null);
		// A guest logs in with no password.
		LanSession.login(runner, "guest", null);
		runner.click(R.id.ll_mine);
		runner.click(R.id.rl_feedback);
		// The feedback row opens a browser; its intent is the last one recorded leaving the app.
		Intent feedback = runner.outside().get(runner.outside().size() - 1);
		assertEquals(Intent.ACTION_VIEW, feedback.getAction());
		assertEquals("http://bbs.forum.example", feedback.getDataString());

		runner.click(R.id.rl_user_help);
		HLUserHelpActivity help = runner.waitFor(HLUserHelpActivity.class, 10000);
		assertEquals("file:///android_asset/user_help.html",
				Shadows.shadowOf((android.webkit.WebView) runner.find(R.id.webview)).getLastLoadedUrl());
		// read returns -1 on an empty file, so a positive first byte shows the asset exists and
		// has content.
		assertTrue(help.getAssets().open("user_help.html").read() > 0);
	}

	/**
	 * Two Back presses within 2 s on the My tab end the app: its screens finish, then it calls
	 * System.exit(0). That call would end this test's JVM, so a SecurityManager stands in for the
	 * system for the second press only: it lets everything through but the exit, which it
	 * records and refuses (the SecurityException ends the key press where the process would end).
	 */
	@Test
	public void twoBackPressesOnTheMyTabExit() {
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_mine);
		// The first Back only warns with a toast and keeps the home screen open.
		runner.back();
		assertEquals(home.getString(R.string.again_according_to_exit), runner.toast());
		assertFalse(home.isFinishing());

		// Stays -1 unless checkExit runs, so the assert below tells a recorded exit from none.
		final int[] exit = {-1};
		SecurityManager system = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Permits every other check, so the runtime and the test keep working while this
			// manager is installed.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			runner.back();
			// Reached only when the second Back returned without trying to exit.
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals(0, exit[0]);
		} finally {
			// Restores the previous manager even when the assert fails, so later tests can exit
			// normally.
			System.setSecurityManager(system);
		}
		// The screens were finished before the exit call.
		assertTrue(home.isFinishing());
	}

	private static String text(AppRunner runner, int id) {
		return ((TextView) runner.find(id)).getText().toString();
	}
}
