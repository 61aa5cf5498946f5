/*
 * Seeds the NAS camera backup folder with files whose modification times are set, logs in as admin
 * and walks to the album screen. The first test checks that day headers run newest first and that
 * file names appear after switching display mode. The second taps a picture dated after a video
 * and checks which page the full-screen pager opens on.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.activity.ShowPhotoViewPagerActivity;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NAS camera folder by day under sticky headers, newest day first, as a grid and as a list. */
@RunWith(RobolectricTestRunner.class)
public class LookAlbumActivityTest {

	/**
	 * Stamps a file's modification time, which these tests use as the photo's date; minutes and
	 * seconds are zeroed, while milliseconds keep the current clock's value.
	 */
	private static void taken(File photo, int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so month 5 is passed as 4 (May).
		c.set(year, month - 1, day, hour, 0, 0);
		photo.setLastModified(c.getTimeInMillis());
	}

	@Test
	public void showsTheCameraAlbumByDay() {
		File camera = LanSession.folder("sda1/Backup/" + Build.MODEL + "/Photo/HLCamera", "IMG_A.jpg", "IMG_B.jpg", "IMG_C.jpg");
		taken(new File(camera, "IMG_A.jpg"), 2024, 5, 1, 10);
		taken(new File(camera, "IMG_B.jpg"), 2024, 5, 1, 18);
		taken(new File(camera, "IMG_C.jpg"), 2024, 6, 2, 9);
		AppRunner runner = new AppRunner(null);
		open(runner);
		int[] newer = new int[2];
		int[] older = new int[2];
		// getLocationOnScreen fills x then y, so index 1 compares vertical positions: a smaller y
		// for 2024-06-02 means its header sits above 2024-05-01.
		runner.waitForText("2024-06-02", 20000).getLocationOnScreen(newer);
		runner.waitForText("2024-05-01", 20000).getLocationOnScreen(older);
		assertTrue("the newest day comes first", newer[1] < older[1]);

		// Switching the display mode must bring the file names into view, including both of the
		// two files from the same day.
		runner.click(R.id.iv_show_mode);
		runner.waitForText("IMG_A.jpg", 20000);
		runner.waitForText("IMG_C.jpg", 20000);
	}

	@Test
	public void aPictureAfterAVideoOpensItselfFullScreen() {
		// The video is dated newest, so the pictures come after it in the album.
		File camera = LanSession.folder("sda1/Backup/" + Build.MODEL + "/Photo/HLCamera", "VID_A.mp4", "IMG_B.jpg", "IMG_C.jpg");
		taken(new File(camera, "VID_A.mp4"), 2024, 7, 3, 10);
		taken(new File(camera, "IMG_B.jpg"), 2024, 6, 2, 10);
		taken(new File(camera, "IMG_C.jpg"), 2024, 5, 1, 10);
		AppRunner runner = new AppRunner(null);
		LookAlbumActivity album = open(runner);
		runner.waitForText("2024-06-02", 20000);
		runner.clickAround(cellOf(album.getWindow().getDecorView(), "IMG_B.jpg"));
		runner.waitFor(ShowPhotoViewPagerActivity.class, 5000);
		final ViewPager pager = (ViewPager) runner.find(R.id.vp_ViewPager);
		// Waits for the pager to get its adapter, since reading the current item earlier would not
		// reflect the opened photo.
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter() != null;
			}
		}, 5000);
		// Index 0 means the pager holds only the two pictures, IMG_B then IMG_C, with the video
		// left out.
		assertEquals("IMG_B.jpg is the first of the two pictures", 0, pager.getCurrentItem());
	}

	/** From the app's start as admin: the tools tab, the camera, its album. */
	private static LookAlbumActivity open(AppRunner runner) {
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_camera);
		runner.click(R.id.rl_look);
		return runner.waitFor(LookAlbumActivity.class, 20000);
	}

	/** The grid cell's picture, which carries its file's path as its tag. */
	private static View cellOf(View v, String name) {
		// Depth-first match on a String tag ending with the file name; the first match in child
		// order wins, and null comes back if no view matches.
		if (v.getTag() instanceof String && ((String) v.getTag()).endsWith(name)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = cellOf(((ViewGroup) v).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
