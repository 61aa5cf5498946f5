/*
 * Opens NAS files as admin and uses the long-press menu. Sharing must hand another app an
 * ACTION_SEND, wrapped in a chooser, whose stream URI is a local file with the NAS file's bytes.
 * The wallpaper action must set a bitmap of the image's 24x16 size, read back through
 * Robolectric's WallpaperManager shadow.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing a NAS file with another app and setting a NAS image as the wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareAFile() throws Exception {
		File dir = folder("sda1/share");
		byte[] content = TransferActivityTest.random(100 * 1024);
		Files.write(new File(dir, "s.pdf").toPath(), content);
		final AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/share", "s.pdf");
		// A long click opens the file's action menu, which holds the share and more entries.
		runner.longClickText("s.pdf");
		runner.click(R.id.ll_share);
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !runner.outside().isEmpty();
			}
		}, 20000);
		// The first intent sent out of the app is the chooser. The ACTION_SEND intent sits inside
		// it under EXTRA_INTENT.
		Intent chooser = runner.outside().get(0);
		System.out.println("share " + chooser + " " + chooser.getExtras());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		System.out.println("stream " + stream);
		// The stream URI's path must name a local file whose bytes match the 100 KiB written on
		// the NAS.
		assertArrayEquals(content, Files.readAllBytes(new File(stream.getPath()).toPath()));
	}

	@Test
	public void setAnImageAsTheWallpaper() throws Exception {
		File dir = folder("sda1/wallpaper");
		Files.write(new File(dir, "w.png").toPath(), OpenFileTest.png(24, 16));
		final AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.openAsAdmin(runner, "sda1/wallpaper", "w.png");
		runner.longClickText("w.png");
		runner.click(R.id.ll_more);
		runner.click(R.id.tv_wallpaper);
		runner.waitForToast(home.getString(R.string.has_set_to_wall_paper), 20000);
		// FLAG_SYSTEM reads the home screen wallpaper, which must have the image's own size, 24
		// wide and 16 high.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(home)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(24, wallpaper.getWidth());
		assertEquals(16, wallpaper.getHeight());
	}
}
