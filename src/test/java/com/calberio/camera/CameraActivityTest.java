/*
 * Registers a back-facing camera with Robolectric and clears the NAS camera folder. It then goes
 * from the tools tab's camera entry through CameraActivity to the preview. There it checks that
 * exactly one photo, named IMG_ plus date and time digits, landed in that folder and is named on
 * the preview. The folder path is built from Build.MODEL, matching the path label the pop-up
 * shows.
 */
package com.calberio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.Build;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.activity.ShowCameraPreViewActivity;
import com.calberio.nas.kingfast.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * Tools' camera takes a photo with the phone's camera (Robolectric's, which hands over an
 * empty JPEG) into the NAS camera folder that the pop-up shows; the preview shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void takesAPhotoIntoTheNasCameraFolder() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		// ShadowCamera reports only cameras added this way, so without this the phone would have
		// none.
		ShadowCamera.addCameraInfo(0, back);
		File folder = new File(LanSession.DISKS, "sda1/Backup/" + Build.MODEL + "/Photo/HLCamera");
		// Deleting first lets the count of exactly one photo hold across runs.
		LanSession.delete(folder);
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_camera);
		assertEquals("/sda1/Backup/" + Build.MODEL + "/Photo/HLCamera/", ((TextView) runner.find(R.id.tv_path)).getText().toString());

		runner.click(R.id.rl_camera);
		runner.waitFor(CameraActivity.class, 20000);
		runner.click(R.id.btn_camera_shutter);
		runner.waitFor(ShowCameraPreViewActivity.class, 20000);
		String[] photos = folder.list();
		assertEquals(1, photos.length);
		// Eight digits, an underscore, six digits, then .jpg; the name itself is printed when the
		// match fails.
		assertTrue(photos[0], photos[0].matches("IMG_\\d{8}_\\d{6}\\.jpg"));
		assertEquals(photos[0], ((TextView) runner.find(R.id.tv_name)).getText().toString());
	}
}
