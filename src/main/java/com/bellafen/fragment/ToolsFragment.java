/*
 * Shows a screen of tool entries and sends each tap on one to another screen or a popup. Three
 * entries first ask the current NAS device for its connected-device list by this phone's MAC. They
 * open their screen only when the reported storage value isn't 0; the other entries open their
 * screens at once. The camera entry opens a bottom popup that dims the host window, shows the
 * photo save path, and either starts the camera after a permission check or opens the album. The
 * popup and the window alpha are shared between showCameraPopWindow, its listeners and
 * backgroundAlpha.
 */
package com.bellafen.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.camera.CameraActivity;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.NetWorkUtils;
import com.calberio.view.ScrollingTextView;
import com.bellafen.activity.ConnectDeviceActivity;
import com.bellafen.activity.ConnectNetworkActivity;
import com.bellafen.activity.DigitalPartnerActivity1;
import com.bellafen.activity.HLBackUpPhotoActivity1;
import com.bellafen.activity.LookAlbumActivity;
import com.bellafen.activity.PhotoBackUpActivity1;
import com.bellafen.activity.WifiSettingActivity;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 應用工具
 */
public class ToolsFragment extends BaseFragment implements OnClickListener {
	/**
	 * Tag used by the lifecycle log calls below.
	 */
	public static final String LOG_TAG = "ToolsFragment";

	/**
	 * Rows found in initView; all use this fragment as click listener, and onClick tells them
	 * apart only by view id.
	 */
	private LinearLayout llBackUpPic;
	private LinearLayout llBackUpContact;
	private LinearLayout llCompanion;
	private LinearLayout llWifiSetting;
	private LinearLayout llInternet;
	private LinearLayout llFixing;
	private LinearLayout llCamera;

	/**
	 * Replaced on every showCameraPopWindow call; the row listeners dismiss through this field, so
	 * they act on the popup shown most recently.
	 */
	private PopupWindow cameraPopWindow;

	@Override
	public View initView() {
		// Root of the tools screen; everything below looks up children in it, so the ids must
		// exist in this layout or the casts and calls fail.
		View view = View.inflate(mActivity, R.layout.fragment_tools, null);
		llBackUpPic = (LinearLayout) view.findViewById(R.id.ll_backUp_pic);
		llBackUpContact = (LinearLayout) view
				.findViewById(R.id.ll_backUp_contact);
		llCompanion = (LinearLayout) view.findViewById(R.id.ll_companion);
		llWifiSetting = (LinearLayout) view.findViewById(R.id.ll_wifiSetting);
		llInternet = (LinearLayout) view.findViewById(R.id.ll_internet);
		llFixing = (LinearLayout) view.findViewById(R.id.ll_fixing);
		llCamera = (LinearLayout) view.findViewById(R.id.ll_camera);

		View tools_line = view.findViewById(R.id.tools_line);

		DisplayMetrics dm = new DisplayMetrics();// 获取屏幕分辨率
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// 根据手机屏幕来设置控件布局参数
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tools_line
				.getLayoutParams();
		// The line gets a third of the screen width, e.g. 1080 px wide gives 360 px; only the
		// width is changed.
		params.width = screenWidth / 3;
		tools_line.setLayoutParams(params);

		llBackUpPic.setOnClickListener(this);
		llBackUpContact.setOnClickListener(this);
		llCompanion.setOnClickListener(this);
		llWifiSetting.setOnClickListener(this);
		llInternet.setOnClickListener(this);
		llFixing.setOnClickListener(this);
		llCamera.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Read on every tap, even for entries that don't use them; the three device-checked
		// entries do nothing at all when either value is null.
		String mac = NetWorkUtils.getMac();
		NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		switch (v.getId()) {
		case R.id.ll_backUp_pic:
			if (mac != null && nas != null) {
				// Asynchronous query; the screen is opened from the success callback, not from
				// this tap handler.
				nas.getConnDevice(mac, new DeviceRequestCallback() {
					public void success(DeviceResponse response) {
						String result = response.getResult();

						// A null result means no data, so an error toast is shown instead of any
						// parsing.
						if (result == null) {
							ToastUtils.showToastOnUiThread(mActivity,
									getResources().getString(R.string.get_data_error));
						} else {

							// Starts at 1, so an empty "devices" array opens the screen. Each loop
							// pass overwrites it, so the last device in the array decides:
							// [{storage:0},{storage:1}] ends as 1 and the screen opens. A parse
							// error keeps the last value read before it.
							int storage = 1;
							JSONObject json1;
							try {
								JSONObject json = new JSONObject(result);
								JSONArray array = json
										.getJSONArray("devices");
								for (int i = 0; i < array.length(); i++) {
									json1 = array.getJSONObject(i);
									int status = json1.getInt("internet");
									String fname = json1.getString("name");
									storage = json1.getInt("storage");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// A storage of 0 only shows the interent_toggle_close toast and no
							// screen opens.
							if (storage == 0) {
								ToastUtils
										.showToastOnUiThread(
												mActivity,
												getResources()
														.getString(
																R.string.interent_toggle_close));
							} else {
								startActivity(new Intent(mActivity,
										HLBackUpPhotoActivity1.class));
							}

						}
					}

					// Errors and exceptions are dropped, so the tap gives no visible result in
					// those cases.
					public void error(ApiError err) {

					}

					public void exception(ApiException exceptionObj) {

					}
				});

			}

			break;
		case R.id.ll_backUp_contact:
			if (mac != null && nas != null) {
				// Same device check and storage rule as the photo entry; only the target activity
				// differs.
				nas.getConnDevice(mac, new DeviceRequestCallback() {
					public void success(DeviceResponse response) {
						String result = response.getResult();

						if (result == null) {
							ToastUtils.showToastOnUiThread(mActivity,
									getResources().getString(R.string.get_data_error));
						} else {

							int storage = 1;
							JSONObject json1;
							try {
								JSONObject json = new JSONObject(result);
								JSONArray array = json
										.getJSONArray("devices");
								for (int i = 0; i < array.length(); i++) {
									json1 = array.getJSONObject(i);
									int status = json1.getInt("internet");
									String fname = json1.getString("name");
									storage = json1.getInt("storage");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (storage == 0) {
								ToastUtils
										.showToastOnUiThread(
												mActivity,
												getResources()
														.getString(
																R.string.interent_toggle_close));
							} else {
								startActivity(new Intent(mActivity,
										PhotoBackUpActivity1.class));
							}

						}
					}

					public void error(ApiError err) {

					}

					public void exception(ApiException exceptionObj) {

					}
				});

			}

			break;
		case R.id.ll_companion:
			if (mac != null && nas != null) {
				// Same device check and storage rule again, opening DigitalPartnerActivity1 on a
				// nonzero result.
				nas.getConnDevice(mac, new DeviceRequestCallback() {
					public void success(DeviceResponse response) {
						String result = response.getResult();

						if (result == null) {
							ToastUtils.showToastOnUiThread(mActivity,
									getResources().getString(R.string.get_data_error));
						} else {

							int storage = 1;
							JSONObject json1;
							try {
								JSONObject json = new JSONObject(result);
								JSONArray array = json
										.getJSONArray("devices");
								for (int i = 0; i < array.length(); i++) {
									json1 = array.getJSONObject(i);
									int status = json1.getInt("internet");
									String fname = json1.getString("name");
									storage = json1.getInt("storage");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (storage == 0) {
								ToastUtils
										.showToastOnUiThread(
												mActivity,
												getResources()
														.getString(
																R.string.interent_toggle_close));
							} else {
								startActivity(new Intent(mActivity,
										DigitalPartnerActivity1.class));
							}

						}
					}

					public void error(ApiError err) {

					}

					public void exception(ApiException exceptionObj) {

					}
				});

			}

			break;
		// These three entries open their screens directly, with no MAC, device or storage check.
		case R.id.ll_wifiSetting:
			startActivity(new Intent(mActivity, WifiSettingActivity.class));
			break;
		case R.id.ll_internet:
			startActivity(new Intent(mActivity, ConnectNetworkActivity.class));
			break;
		case R.id.ll_fixing:
			startActivity(new Intent(mActivity, ConnectDeviceActivity.class));
			break;
		case R.id.ll_camera:
			showCameraPopWindow();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a new popup on each call, fills in the save path, dims the window, shows the popup at
	 * the bottom and wires its two rows.
	 */
	private void showCameraPopWindow() {
		// 加载popupWindow的布局文件
		View view = View.inflate(mActivity, R.layout.popwindow_camera, null);
		RelativeLayout rlCamera = (RelativeLayout) view.findViewById(R.id.rl_camera);
		RelativeLayout rlLook = (RelativeLayout) view.findViewById(R.id.rl_look);
		ScrollingTextView tvPath = (ScrollingTextView) view.findViewById(R.id.tv_path);
		
		FileItem item = SingletonSetting.getInstance().getTakePhotoFileItem();
		if (item != null) {
			// The regex "\\\\" matches one backslash, so "Photos\Camera" shows as "Photos/Camera";
			// with no file item the layout's own text stays.
			String path = item.getRelativePath().replaceAll("\\\\", "/");
			tvPath.setText("" + path);
		}
		
		// 2.popupwindow相关参数
		// 参数1为 view,成为该popupwindow的主view，后面都是以这个view作为主view来进行
		// param2,3为popupwindow的宽高设置
		cameraPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		cameraPopWindow.setFocusable(true); // 获取焦点
		cameraPopWindow.setOutsideTouchable(true); // 设置外部可触摸
		// A non-null background lets the popup close on outside touches together with the two
		// flags above.
		cameraPopWindow.setBackgroundDrawable(new BitmapDrawable());

		// 设置背景半透明效果
		backgroundAlpha(0.5f);
		// Undoes the 0.5 dimming applied just above, whether the popup closes from an outside
		// touch, the back key or a row tap.
		cameraPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
			}
		});

		// 3.设置弹窗的动画效果
		cameraPopWindow.setAnimationStyle(R.style.popwindow_anim_style); // 设置pop窗体的显示和消失动画
		// llCamera only supplies the window to attach to; placement comes from the bottom gravity
		// with zero offsets.
		cameraPopWindow.showAtLocation(llCamera, Gravity.BOTTOM, 0, 0); // 底部显示
		
		rlCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Dismissing first restores the window alpha through the dismiss listener before
				// any other screen opens.
				cameraPopWindow.dismiss();
				PackageManager pm = mActivity.getPackageManager();
				// Only CAMERA is checked here, although the request below asks for five
				// permissions.
				int permission = pm.checkPermission(Manifest.permission.CAMERA, mActivity.getPackageName());
				if (permission == PackageManager.PERMISSION_GRANTED) {
					startActivity(new Intent(mActivity, CameraActivity.class));
				} else {
					ToastUtils.showToast(mActivity,
								getResources().getString(R.string.please_open_all_pormissions));
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						// Request code 1 is handled in onRequestPermissionsResult, which starts
						// the camera only if every returned result is granted.
						requestPermissions(new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.FLASHLIGHT, Manifest.permission.RECORD_AUDIO}, 1);
					} else {
						// Below API 23 there is no runtime request, so this app's system details
						// page is opened with request code 2.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
						intent.setData(uri);
						startActivityForResult(intent, 2);
					}
				}
			}
		});
		rlLook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Album row: closes the popup, then opens the album screen without any checks.
				cameraPopWindow.dismiss();
				Intent intent = new Intent(mActivity, LookAlbumActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Any denied permission returns with no message; an empty result array passes the loop and the
	 * camera starts.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					return;
				}
			}
			startActivity(new Intent(mActivity, CameraActivity.class));
			break;
		default :
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifecycle trace only; Log.e is used, so it shows at error level.
		Log.e(LOG_TAG, "ToolsFragment onCreate ->>");
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(LOG_TAG, "ToolsFragment onCreateView ->>");
		// Only adds a log line; the view itself comes from BaseFragment.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Changes the alpha of the whole host activity window, so everything in it dims, not just this
	 * fragment; 0.5 dims it and 1.0 restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; 
        mActivity.getWindow().setAttributes(lp);
	}
}
