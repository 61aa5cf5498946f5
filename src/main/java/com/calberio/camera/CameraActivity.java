/*
 * Runs a full-screen camera preview and, on each shutter press, captures a JPEG, writes it into
 * the current device's take-photo folder on a worker thread, then opens the saved photo or shows
 * the error panel. The camera is opened in onResume and released in onPause. The preview needs
 * both an open camera and a live surface, so startPreview is called from onResume, surfaceCreated
 * and surfaceChanged and returns early until both hold. The takingPicture flag links the shutter,
 * the capture callback and the save result: it is set before capture and cleared on the UI thread
 * in onPictureSaved or when onPause releases the camera.
 */
package com.calberio.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calberio.SingletonSetting;
import com.calberio.activity.ShowCameraPreViewActivity;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Takes photos with the back camera and saves each one as a JPEG straight into the NAS camera
 * folder (SingletonSetting's take-photo folder, ".../Photo/HLCamera/"); a saved photo is then shown
 * in ShowCameraPreViewActivity. While a photo is being saved the take_pic_toast is shown, and the
 * save_pic_error_toast when it could not be saved.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {

	private static final String LOG_TAG = "CameraActivity";

	private Camera camera;
	/**
	 * Index passed to Camera.open and reused by startPreview to read the sensor orientation; stays
	 * 0 when no back-facing camera is found.
	 */
	private int cameraId = 0;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; setPreviewDisplay needs a live
	 * surface, so startPreview checks this flag.
	 */
	private boolean surfaceReady = false;
	/** True from the shutter press until the photo is saved or failed; further presses wait. */
	private boolean takingPicture = false;

	private View takePicToast;
	private View saveErrorToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before content is added, which is why it precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.glsurfaceview_camera);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		takePicToast = findViewById(R.id.toast);
		saveErrorToast = findViewById(R.id.error_toast);
		takePicToast.setVisibility(View.GONE);
		saveErrorToast.setVisibility(View.GONE);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_camera_shutter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		// This only dismisses the error panel; nothing is retried, and the next shutter press
		// starts a new capture.
		findViewById(R.id.tv_know_error).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveErrorToast.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If openCamera fails it calls finish and leaves camera null; if the surface does not
		// exist yet, startPreview returns and surfaceCreated starts the preview later.
		openCamera();
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			// Releasing here frees the camera while the activity is hidden, and nulling it lets
			// openCamera open it again in onResume.
			camera.release();
			camera = null;
			// Cleared so the shutter is not blocked after resume by a capture begun on the
			// released camera.
			takingPicture = false;
			takePicToast.setVisibility(View.GONE);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			// The preview is stopped so startPreview can re-apply the orientation and parameters
			// for the new surface size or rotation.
			camera.stopPreview();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		// The camera stays open until onPause; only the preview stops, because its surface is
		// gone.
		if (camera != null) {
			camera.stopPreview();
		}
	}

	/** Opens the first back-facing camera, or camera 0 when there is none. */
	private void openCamera() {
		// Already open means nothing to do, so repeated onResume calls do not open the camera
		// twice.
		if (camera != null) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The first back-facing camera wins; with none, cameraId keeps its earlier value, 0 at the
		// start.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			// The camera is missing, in use by another app, or not permitted.
			Log.e(LOG_TAG, "open camera " + cameraId, e);
			Toast.makeText(this, R.string.take_pic_error, Toast.LENGTH_SHORT).show();
			// camera stays null after a failed open, so startPreview and takePicture do nothing
			// while the activity finishes.
			finish();
		}
	}

	/**
	 * Shows the preview upright for the current screen rotation and has the photos saved with the
	 * same rotation.
	 */
	private void startPreview() {
		if (camera == null || !surfaceReady) {
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		default:
			break;
		}
		int rotation;
		// The front camera is mirrored. For example, orientation 270 with degrees 90 gives
		// (270+90)%360 = 0, then (360-0)%360 = 0. For the back camera, orientation 90 with degrees
		// 270 gives (90-270+360)%360 = 180.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			rotation = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			rotation = (info.orientation - degrees + 360) % 360;
		}
		try {
			camera.setDisplayOrientation(rotation);
			Camera.Parameters parameters = camera.getParameters();
			// Sets the JPEG rotation. The back camera reuses rotation; the front camera uses the
			// unmirrored sum, for example 270 + 90 gives 0.
			parameters.setRotation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
					? (info.orientation + degrees) % 360 : rotation);
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is set only when the camera lists it; otherwise the
			// camera's default focus mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			camera.setParameters(parameters);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(LOG_TAG, "start preview", e);
		}
	}

	private void takePicture() {
		// Presses are ignored without a camera or while a capture is being saved.
		if (camera == null || takingPicture) {
			return;
		}
		takingPicture = true;
		saveErrorToast.setVisibility(View.GONE);
		takePicToast.setVisibility(View.VISIBLE);
		// The shutter and raw callbacks are null, so only the JPEG callback runs.
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				// The preview stops after a picture; it goes on for the next one.
				cam.startPreview();
				savePicture(data);
			}
		});
	}

	/**
	 * Writes the JPEG into the NAS camera folder as IMG_yyyyMMdd_HHmmss.jpg on a worker thread, as
	 * finding the folder and writing both go over the network.
	 */
	private void savePicture(final byte[] data) {
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
				FileItem photo = null;
				boolean saved = false;
				// Without a current device the folder is null, so photo stays null, saved stays
				// false and the error panel shows.
				FileItem folder = SingletonSetting.getInstance().getCurrentDevice() == null ? null
						: SingletonSetting.getInstance().getTakePhotoFileItem();
				if (folder != null) {
					// The name is exact to the second, so two saves in the same second get the
					// same name; Locale.US keeps the digits the same whatever the device locale
					// is.
					String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
							+ ".jpg";
					photo = folder.getChildItem(name);
				}
				if (photo != null) {
					OutputStream out = null;
					try {
						out = photo.getOutputStream();
						// A null stream counts as a failure, just like an exception.
						if (out != null) {
							out.write(data);
							out.flush();
							saved = true;
						}
					} catch (IOException e) {
						Log.e(LOG_TAG, "save picture " + photo.getPath(), e);
					} finally {
						if (out != null) {
							try {
								out.close();
							} catch (IOException e) {
								Log.e(LOG_TAG, "close " + photo.getPath(), e);
								// A failed close also counts as not saved, so saved is true only
								// when write, flush and close all succeed.
								saved = false;
							}
						}
					}
				}
				// null carries every failure case to onPictureSaved.
				final FileItem savedPhoto = saved ? photo : null;
				// onPictureSaved changes views and starts an activity, so it is posted to the UI
				// thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPictureSaved(savedPhoto);
					}
				});
			}
		});
	}

	/** Opens the preview of the saved photo, or shows the error toast when photo is null. */
	private void onPictureSaved(FileItem photo) {
		// Cleared before the outcome is checked, so the shutter works again after both success and
		// failure.
		takingPicture = false;
		takePicToast.setVisibility(View.GONE);
		if (photo == null) {
			saveErrorToast.setVisibility(View.VISIBLE);
			return;
		}
		// Nothing is launched if the user left while the photo was saving.
		if (!isFinishing()) {
			Intent intent = new Intent(this, ShowCameraPreViewActivity.class);
			// The value returned by ParamsCached.putPrams travels as the "fileItem" extra, not the
			// FileItem itself.
			intent.putExtra("fileItem", ParamsCached.putPrams(photo));
			startActivity(intent);
		}
	}
}
