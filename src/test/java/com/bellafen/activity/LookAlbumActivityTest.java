package com.bellafen.activity;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NAS camera folder by day under sticky headers, newest day first, as a grid and as a list. */
@RunWith(RobolectricTestRunner.class)
public class LookAlbumActivityTest {

	private static void taken(File photo, int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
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
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_camera);
		runner.click(R.id.rl_look);
		runner.waitFor(LookAlbumActivity.class, 20000);
		int[] newer = new int[2];
		int[] older = new int[2];
		runner.waitForText("2024-06-02", 20000).getLocationOnScreen(newer);
		runner.waitForText("2024-05-01", 20000).getLocationOnScreen(older);
		assertTrue("the newest day comes first", newer[1] < older[1]);

		runner.click(R.id.iv_show_mode);
		runner.waitForText("IMG_A.jpg", 20000);
		runner.waitForText("IMG_C.jpg", 20000);
	}
}
