/*
 * Fakes photos on the phone's external storage and on the NAS, drives the photo-backup tool from
 * Tools, and checks which files reach PHOTOS. photo writes zero-filled files of a given size. open
 * navigates to the screen and waits for the target path. count builds the local, cloud and new
 * count labels. The first test covers backing up a chosen album, skipping what is already there,
 * auto backup and browsing the result; the second starts a backup of 40 photos and stops it.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The phone's chosen albums go to the NAS's Backup/<model>/Photo/<album>/, counts show, auto
 * backup takes a new photo, stop interrupts; the backed-up photos list.
 */
@RunWith(RobolectricTestRunner.class)
public class HLBackUpPhotoActivity1Test {
	/**
	 * Build.MODEL names the per-phone folder, so the path follows whatever model the test runtime
	 * reports.
	 */
	private static final File PHOTOS = new File(LanSession.DISKS, "sda1/Backup/" + Build.MODEL + "/Photo");

	/** A photo of bytes bytes on the phone's external storage ("DCIM/Camera/x.jpg"), or at an absolute file. */
	static File photo(String path, int bytes) {
		// An absolute path lets the same helper fake files already on the NAS disk; a relative one
		// lands under external storage.
		File f = path.startsWith("/") ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
		// The result of mkdirs isn't checked; a folder that couldn't be made shows up as an
		// IOException when the stream opens.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(new byte[bytes]);
			out.close();
		} catch (IOException e) {
			// Wraps the checked exception so that callers needn't declare it.
			throw new IllegalStateException(e);
		}
		return f;
	}

	private static HLBackUpPhotoActivity1 open(AppRunner runner) {
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_backUp_pic);
		HLBackUpPhotoActivity1 screen = runner.waitFor(HLBackUpPhotoActivity1.class, 20000);
		runner.waitForText("/sda1/Backup/" + Build.MODEL + "/Photo/", 20000);
		return screen;
	}

	private static String count(HLBackUpPhotoActivity1 screen, int label, int n) {
		// Label, number and unit are joined with no spaces, e.g. local_count text + "2" + xiang
		// text.
		return screen.getString(label) + n + screen.getString(R.string.xiang);
	}

	@Test
	public void backsUpTheChosenAlbumAndAutoBackupTakesANewPhoto() {
		photo("DCIM/Camera/IMG_1.jpg", 100);
		photo("DCIM/Camera/IMG_2.jpg", 200);
		photo("Pictures/Trip/beach.png", 300);
		LanSession.delete(PHOTOS);
		// IMG_1 already sits on the NAS at the same 100 bytes, so the backup has only IMG_2 to
		// add.
		photo(new File(PHOTOS, "Camera/IMG_1.jpg").getAbsolutePath(), 100); // backed up before
		final AppRunner runner = new AppRunner(null);
		HLBackUpPhotoActivity1 screen = open(runner);

		runner.click(R.id.rl_select);
		runner.waitForText("Trip", 20000);
		// Only Camera is chosen; Trip is listed but must not be copied.
		runner.clickText("Camera");
		runner.click(R.id.tv_backup_pop);
		runner.waitForText(screen.getString(R.string.backup_end), 20000);
		String[] backedUp = new File(PHOTOS, "Camera").list();
		Arrays.sort(backedUp);
		assertArrayEquals(new String[] {"IMG_1.jpg", "IMG_2.jpg"}, backedUp);
		assertEquals(200, new File(PHOTOS, "Camera/IMG_2.jpg").length());
		assertTrue(!new File(PHOTOS, "Trip").exists());
		// Camera holds 2 photos locally and 2 on the NAS after the run, leaving 0 new.
		assertNotNull(runner.findText(count(screen, R.string.local_count, 2)));
		assertNotNull(runner.findText(count(screen, R.string.cloud_count, 2)));
		assertNotNull(runner.findText(count(screen, R.string.news_count, 0)));

		// This toggle turns auto backup on, and the finally block turns it off again even if the
		// poll fails.
		runner.tap(R.id.toggleView);
		try {
			photo("DCIM/Camera/IMG_3.jpg", 300);
			assertTrue("auto backup took the new photo", runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return new File(PHOTOS, "Camera/IMG_3.jpg").length() == 300;
				}
			}, 30000));
		} finally {
			runner.tap(R.id.toggleView);
		}

		runner.click(R.id.rl_look_album);
		runner.waitForText("Camera/", 20000);
		// Opening Camera/ in the backed-up list must show the auto-copied IMG_3.
		runner.clickText("Camera/");
		runner.waitForText("IMG_3.jpg", 20000);
	}

	@Test
	public void stopInterruptsTheBackup() {
		// 40 photos of 65,536 bytes each, 2,621,440 bytes in all, so the backup is still busy when
		// stop arrives.
		for (int i = 0; i < 40; i++) {
			photo(String.format("DCIM/Camera/IMG_%02d.jpg", i), 64 * 1024);
		}
		LanSession.delete(PHOTOS);
		// An empty Camera folder keeps list() from returning null below, in case stop lands before
		// the first file.
		new File(PHOTOS, "Camera").mkdirs();
		AppRunner runner = new AppRunner(null);
		HLBackUpPhotoActivity1 screen = open(runner);
		try {
			runner.click(R.id.rl_select);
			runner.waitForText("Camera", 20000);
			runner.clickText("Camera");
			// The views are clicked directly one after another, so no app time passes between
			// starting and stopping.
			runner.find(R.id.tv_backup_pop).performClick(); // starts the backup
			runner.find(R.id.tv_backup).performClick(); // now "stop backup": asks first
			runner.find(R.id.tv_stop).performClick();
			runner.waitForText(screen.getString(R.string.backup_interrupted), 20000);
			runner.run(1000);
			// Fewer than 40 files means the stop took effect before every photo was copied.
			assertTrue(new File(PHOTOS, "Camera").list().length < 40);
		} finally {
			// Cleaned even on failure so the next run starts without these files.
			LanSession.delete(PHOTOS);
		}
	}
}
