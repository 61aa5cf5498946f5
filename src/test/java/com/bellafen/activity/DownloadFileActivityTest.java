/*
 * Puts a random 64 KB file on the NAS and downloads it through the file list. It then opens the
 * downloaded-files screen directly and checks that the screen lists the file with its size.
 * Finally it checks that opening the file hands a viewer the same bytes.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.global.GlobalContent;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The downloaded files screen, which the app opens from its "no device" and "no disk" pages. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {

	@Test
	public void listsAndOpensADownloadedFile() throws Exception {
		File dir = folder("sda1/downloaded");
		// 64 * 1024 = 65,536 bytes, which the screen must show as "64.00 KB"; random content makes
		// the final byte comparison meaningful.
		byte[] content = TransferActivityTest.random(64 * 1024);
		Files.write(new File(dir, "d.txt").toPath(), content);
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/downloaded", "d.txt");
		TransferActivityTest.download(runner, "d.txt");
		final File local = new File(GlobalContent.getInstance().getDownloadFolderPath(), "d.txt");
		// The result of runUntil is ignored here, so a stalled download surfaces as a failure in
		// the waits that follow.
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return local.length() == 64 * 1024;
			}
		}, 10000);
		runner.start(DownloadFileActivity.class);
		runner.waitForText("d.txt", 5000);
		runner.waitForText("64.00 KB", 5000);
		runner.clickText("d.txt");
		runner.click(R.id.tv_confirm); // on mobile data the app asks first
		// The view intent carries a file URI pointing at the local copy; reading that path back
		// checks the download is byte-for-byte intact.
		Intent view = OpenFileTest.viewed(runner);
		assertEquals("file", view.getData().getScheme());
		assertArrayEquals(content, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}
}
