/*
 * Runs a settings screen that shows the app and NAS firmware versions, keeps a Wi-Fi-only transfer
 * switch, and drives two update flows. Both checks parse a JSON reply in a callback and post a
 * CheckversionInfo to handler: what 0 means app and what 1 means firmware. The handler opens a
 * confirm popup, and accepting it opens a download popup that fetches the file into the external
 * storage root. For the app, the download is MD5-checked and installed. For firmware, it is
 * uploaded to the device's first mounted disk, the device is asked to upgrade, and a timed
 * progress bar runs to 100.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.callback.AppDownloadCallBack;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.remotefile2.MD5FileUtil;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.task.TaskState;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.HttpDownload;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.bean.CheckversionInfo;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.TimeChange;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他设置
 */
public class OtherSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used only as the anchor view when either popup is shown at the bottom of the window.
	 */
	private TextView tvTitle;
	/**
	 * Hidden in initView when the device reports no firmware version.
	 */
	private TextView tvFirmwareVersion;
	private RelativeLayout rlCheckFirmwareVersion;
	private UserApi userApi;
	/**
	 * Recreated on every call to showCheckNewVersionPopwindow; the Cancel and Update listeners
	 * dismiss whichever instance is current.
	 */
	private PopupWindow checkNewVersionPopupWindow;
	private TransferService transferService;
	/**
	 * Set in showDonwingApkPopwindow; dispatchTouchEvent, dismissDownloadPopup and every download
	 * callback dismiss it, so those must only run after it has been created.
	 */
	private PopupWindow showDownloadApkPopupWindow;
	/**
	 * Mirrors the "isWifiEnvironment" preference; onResume and its own listener keep it, the
	 * preference and SingletonSetting in step.
	 */
	private ToggleView toggleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_setting);
		// Fetched once here; the version-check and upload callbacks use these instances later.
		userApi = UserApiImpl.getInstance();
		transferService = TransferServiceImpl.getInstance();
		initView();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to true when the preference has never been stored. It is re-read on every
		// resume so the switch and SingletonSetting match the stored value whenever the screen
		// comes back.
		boolean state = PrefUtils.getBoolean(this, "isWifiEnvironment", true);
		toggleView.setToggleState(state);
		SingletonSetting.getInstance().setWifiEnvironment(state);
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		toggleView = (ToggleView) findViewById(R.id.toggleView);
		RelativeLayout rlCheckVersion = (RelativeLayout) findViewById(R.id.rl_check_version);
		RelativeLayout rlAbout = (RelativeLayout) findViewById(R.id.rl_about);
	     TextView tvVersion = (TextView) findViewById(R.id.tv_version);
	     rlCheckFirmwareVersion = (RelativeLayout) findViewById(R.id.rl_check_firmware_version);
	     tvFirmwareVersion = (TextView) findViewById(R.id.tv_firmware_version);
	     View line3 = findViewById(R.id.line3);
	     RelativeLayout rlWifiDownloadUpload = (RelativeLayout) findViewById(R.id.rl_wifi_download_upload);
	     
	     // Remote sessions get the Wi-Fi row but no firmware row. Local guest users get neither.
	     // Other local users get the firmware row and its divider but not the Wi-Fi row.
	     if (SingletonSetting.getInstance().isRemote()) {
	    	 rlCheckFirmwareVersion.setVisibility(View.GONE);
	    	 line3.setVisibility(View.GONE);
	    	 rlWifiDownloadUpload.setVisibility(View.VISIBLE);
		}else {
			 if ("guest".equals(SingletonSetting.getInstance().getUserName())) {
				 rlCheckFirmwareVersion.setVisibility(View.GONE);
		    	 line3.setVisibility(View.GONE);
		    	 rlWifiDownloadUpload.setVisibility(View.GONE);
		    }else {
		    	 rlCheckFirmwareVersion.setVisibility(View.VISIBLE);
		    	 line3.setVisibility(View.VISIBLE);
		    	 rlWifiDownloadUpload.setVisibility(View.GONE);
		    }
		}
	     
		ivBack.setOnClickListener(this);
		rlCheckVersion.setOnClickListener(this);
		rlAbout.setOnClickListener(this);
		rlCheckFirmwareVersion.setOnClickListener(this);
		
		tvTitle.setText(getResources().getString(R.string.other_setting));
		tvVersion.setText(SingletonSetting.getInstance().getVersionName(this));
		
		String deviceVersion = SingletonSetting.getInstance().getDeviceVersion();
		
		// With no known device version the text view is hidden rather than left blank.
		if (deviceVersion != null) {
			tvFirmwareVersion.setText(deviceVersion);
		}else {
			tvFirmwareVersion.setVisibility(View.GONE);
		}
		
		// Writes the in-memory setting and the preference together, so the next onResume restores
		// the same state.
		toggleView.setOnToggleStateLinstener(new ToggleView.OnToggleStateChangeListener() {
			
			@Override
			public void onToggleState(boolean state) {
				SingletonSetting.getInstance().setWifiEnvironment(state);
				PrefUtils.putBoolean(OtherSettingActivity.this, "isWifiEnvironment", state);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back :
			finish();
			break;
			
		case R.id.rl_check_version :
			checkVersion();
			break;
			
		case R.id.rl_check_firmware_version :
			checkFirmwareVersion();
			break;
			
		case R.id.rl_about :
			startActivity(new Intent(this, AboutActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * nas检查版本号
	 */
	private void checkFirmwareVersion() {
		// Works in two steps on a ThreadManager worker. The device is asked for its current
		// firmware info in mode 0 with an empty path and MD5, and its c_pid and c_code are then
		// sent to the server with the phone IMEI. If there is no current device, nothing happens
		// and no message appears.
		ThreadManager.exec(new Runnable() {
			
			@Override
			public void run() {
				NasDevice nasDevice = GlobalContent.getInstance().getCurrentDevice();
				if (nasDevice != null) {
					nasDevice.getCheckFirmwareVersionInfo(0, "", "", new DeviceRequestCallback() {
						
						@Override
						public void success(DeviceResponse response) {
							Log.i("OtherSettingActivity", "getCheckFirmwareVersionInfo success ->" + response.getResult());
							String result = response.getResult();
							if (result != null) {
								try {
									JSONObject json = new JSONObject(result);
									// JSONObject throws JSONException for a missing key. The
									// discarded reads of c_version and upgrade_state therefore
									// still abort the flow into the catch below when those keys
									// are absent.
									int c_code = json.getInt("c_code");
									String c_pid = json.getString("c_pid");
									json.getString("c_version");
									json.getInt("upgrade_state");
									
									userApi.deviceCheckVersionToLan(c_pid, c_code, "", 
											SingletonSetting.getInstance().getPhoneImei(OtherSettingActivity.this), new ApiCallBack() {
										
										@Override
										public void success(ApiResponse response) {
											Log.i("OtherSettingActivity", "deviceCheckVersionToLan success->" + response.getMessage());
											String message = response.getMessage();
											if (message != null) {
												try {
													JSONObject json = new JSONObject(message);
													int code = json.getInt("code");
													// Code 3102 is the reply that carries a result
													// object to show. Code 3103 shows the already-latest
													// toast. Any other code, or a null message, is
													// dropped without feedback.
													switch (code) {
													case 3102 :
														JSONObject resultJson = json.getJSONObject("result");
														int level = resultJson.getInt("level");
														String md5 = resultJson.getString("md5");
														String url = resultJson.getString("url");
														resultJson.getInt("v_code");
														String version = resultJson.getString("version");
														String v_info = resultJson.getString("v_info");
														String enDesc = resultJson.getString("en_desc");
														
														CheckversionInfo checkversionInfo = new CheckversionInfo(version, url, md5, 
																level, v_info, enDesc);
														// what 1 makes the handler open the popup in
														// firmware mode (isAppCheckVersion false).
														Message msg = handler.obtainMessage(1, checkversionInfo);
														handler.sendMessage(msg);
														
														break;
														
													case 3103 :
														ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.is_new_version));
														break;

													default:
														break;
													}
												} catch (JSONException e) {
													e.printStackTrace();
												}
											}
										}
										
										@Override
										public void exception(ApiException exception) {
											Log.i("OtherSettingActivity", "deviceCheckVersionToLan exception->" + exception.getMessage());
											ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.check_exception_firmware));
										}
										
										@Override
										public void error(ApiError error) {
											Log.i("OtherSettingActivity", "deviceCheckVersionToLan error->" + error.getDesc());
											ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.check_error_firmware));
										}
									});
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						// Failures from the device's own info request are only logged, and the
						// user sees no toast.
						@Override
						public void exception(ApiException exception) {
							Log.i("HomeFragment", "getCheckFirmwareVersionInfo exception ->" + exception.getLocalizedMessage());
						}
						
						@Override
						public void error(ApiError error) {
							Log.i("HomeFragment", "getCheckFirmwareVersionInfo error ->" + error.getDesc());
						}
					});
				}
			}
		});
		
	}

	/**
	 * 检查app版本号
	 */
	private void checkVersion() {
		// The loading dialog opened here is closed on the UI thread by each of the three callbacks
		// below.
		LoadingDialog.start(this, getResources().getString(R.string.checking));
		userApi.appCheckVersion("9", SingletonSetting.getInstance().getVersionName(this), 
				SingletonSetting.getInstance().getVersionCode(this), SingletonSetting.getInstance().getPackageName(this), "", 
				SingletonSetting.getInstance().getPhoneImei(this), 
				new ApiCallBack() {
			
			@Override
			public void success(ApiResponse response) {
				
				// The dialog is stopped before parsing, so it closes even when the JSON fails or
				// the code is unknown.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoadingDialog.stop();
					}
				});
				
				System.out.println("check app version  success ->" + response.getMessage());
				
				String message = response.getMessage();
				if(message != null){
					try {
						JSONObject json = new JSONObject(message);
						int code = json.getInt("code");
						// Same pattern as the firmware check: 3100 carries a result to show, 3101
						// shows the already-latest toast, and other codes are ignored.
						switch (code) {
						case 3100 :
							JSONObject resultJson = json.getJSONObject("result");
							int level = resultJson.getInt("level");
							String md5 = resultJson.getString("md5");
							String url = resultJson.getString("url");
							resultJson.getInt("v_code");
							String version = resultJson.getString("version");
							String v_info = resultJson.getString("v_info");
							String enDesc = resultJson.getString("en_desc");
							
							CheckversionInfo checkversionInfo = new CheckversionInfo(version, url, md5, 
									level, v_info, enDesc);
							// what 0 makes the handler open the popup in app mode
							// (isAppCheckVersion true).
							Message msg = handler.obtainMessage(0, checkversionInfo);
							handler.sendMessage(msg);
							break;
							
						case 3101 :
							ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.is_new_version));
							break;

						default:
							break;
							
						}
					} catch (JSONException e) {
							e.printStackTrace();
					}
				}
				
			}
			
			@Override
			public void exception(ApiException exception) {
				System.out.println("check app version  exception ->" + exception.getMessage());
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.check_exception));
						LoadingDialog.stop();
					}
				});
				
			}
			
			@Override
			public void error(ApiError error) {
				System.out.println("check app version  error ->" + error.getDesc());
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtils.showToastOnUiThread(OtherSettingActivity.this, getResources().getString(R.string.check_error));
						LoadingDialog.stop();
					}
				});
				
			}
		});
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs on the UI thread even
	 * though the API callbacks post from elsewhere. Both cases show the popup only when version,
	 * url and md5 are all non-null; they differ only in the final flag.
	 */
	private Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                  case 0 : {
                	  CheckversionInfo checkversionInfo = (CheckversionInfo) msg.obj;
                	  if (checkversionInfo != null) {
                		  String version = checkversionInfo.getVersion();
                		  String url = checkversionInfo.getUrl();
                		  String md5 = checkversionInfo.getMd5();
                		  int level = checkversionInfo.getLevel();
                		  String vInfo = checkversionInfo.getvInfo();
                		  String enDesc = checkversionInfo.getEnDesc();
						if (version != null && url != null && md5 != null) {
							showCheckNewVersionPopwindow(version, url, md5, level, vInfo, enDesc, true);
						}
					}
                	  
                	  break;
                  }
                	  
                  case 1: {
                	  CheckversionInfo checkFirmwareVersionInfo = (CheckversionInfo) msg.obj;
                	  if (checkFirmwareVersionInfo != null) {
                		  String version = checkFirmwareVersionInfo.getVersion();
                		  String url = checkFirmwareVersionInfo.getUrl();
                		  String md5 = checkFirmwareVersionInfo.getMd5();
                		  int level = checkFirmwareVersionInfo.getLevel();
                		  String vInfo = checkFirmwareVersionInfo.getvInfo();
                		  String enDesc = checkFirmwareVersionInfo.getEnDesc();
						if (version != null && url != null && md5 != null) {
							showCheckNewVersionPopwindow(version, url, md5, level, vInfo, enDesc, false);
						}
					}
                	  break;
                  }

                 default:
                       break;
                  }
             }
        };
	/**
	 * 展示是否更新的弹窗
	 */
	private void showCheckNewVersionPopwindow(String version, final String url, final String md5, int level, String vInfo, String enDesc, final boolean isAppCheckVersion) {
		// The version is shown with a "V" prefix, e.g. "2.1.0" becomes "V2.1.0". The description
		// list holds a single entry, the Chinese vInfo or the English enDesc depending on isZh.
		View view = View.inflate(this, R.layout.show_check_new_version, null);
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		ListView lvUpdateDesc = (ListView) view.findViewById(R.id.lv_update_desc);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvUpdate = (TextView) view.findViewById(R.id.tv_update);
		ImageView ivBeta = (ImageView) view.findViewById(R.id.iv_beta);
		
		
		tvVersion.setText("V" + version);
		List<String> descList = new ArrayList<String>();
		if(SingletonSetting.getInstance().isZh(this)){
			descList.add(vInfo);
		}else{
			descList.add(enDesc);	
		}
		
		lvUpdateDesc.setAdapter(new AppNewVersionDescAdapter(descList));
		
		// Focusable and outside-touchable with a background drawable, so a tap outside closes it
		// the same way Cancel does.
		checkNewVersionPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		checkNewVersionPopupWindow.setFocusable(true);
		checkNewVersionPopupWindow.setOutsideTouchable(true);
		checkNewVersionPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the window to half alpha. The dismiss listener restores 1, so every way of closing
		// the popup undoes the dimming.
		SingletonSetting.getInstance().backgroundAlpha(0.5f, this);
		checkNewVersionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						SingletonSetting.getInstance().backgroundAlpha(1f,OtherSettingActivity.this);
					}
				});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkNewVersionPopupWindow.dismiss();
			}
		});
		
		tvUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first restores alpha to 1, and the download popup then dims to 0.5
				// again, so only one dimmed popup is up at a time.
				checkNewVersionPopupWindow.dismiss();
				showDonwingApkPopwindow(url, md5, isAppCheckVersion);//展示下载
			}
		});
		
		checkNewVersionPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		checkNewVersionPopupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
	}
	
	
	/**
	 * Posts to the UI thread because it is called from Timer threads and device callbacks. msgId
	 * is a string resource id shown as a toast after the popup closes.
	 */
	private void dismissDownloadPopup(final int msgId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDownloadApkPopupWindow.dismiss();
				ToastUtils.showToast(OtherSettingActivity.this, getResources().getString(msgId));
			}
		});
	}
	
	/**
	 * The download popup is neither focusable nor outside-touchable, so touches would otherwise
	 * reach the activity. Returning false drops them until the popup is dismissed.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(showDownloadApkPopupWindow != null && showDownloadApkPopupWindow.isShowing()){
			//拦截
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 下载文件
	 */
	private void showDonwingApkPopwindow(final String url, final String md5, final boolean isAppCheckVersion) {
		
		System.out.println("download file url ->" + url);
		
		View view = View.inflate(this, R.layout.show_download_apk_popwindow, null);
		final TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
		final TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
		final TextView tvTotalSize = (TextView) view.findViewById(R.id.tv_total_size);
		final TextView tvCancelDownload = (TextView) view.findViewById(R.id.tv_cancel);
		final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.pro_progressbar);
		final TextView tvDownloadTitle = (TextView) view.findViewById(R.id.tv_download_title);
		TextView tvCaveat = (TextView) view.findViewById(R.id.tv_caveat);
 		
		// App downloads offer Cancel and hide the caveat. Firmware downloads show the caveat and
		// offer no way to cancel from the popup.
		if (isAppCheckVersion) {
			tvCaveat.setVisibility(View.GONE);
			tvCancelDownload.setVisibility(View.VISIBLE);
		}else {
			tvCaveat.setVisibility(View.VISIBLE);
			tvCancelDownload.setVisibility(View.GONE);
		}
		
		
		showDownloadApkPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		showDownloadApkPopupWindow.setFocusable(false);
		showDownloadApkPopupWindow.setOutsideTouchable(false);
		showDownloadApkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		SingletonSetting.getInstance().backgroundAlpha(0.5f, this);
		showDownloadApkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				SingletonSetting.getInstance().backgroundAlpha(1f,OtherSettingActivity.this);
			}
		});

		// A one-element array lets the anonymous listeners share a mutable flag. Cancel only sets
		// it and closes the popup while the download keeps running; onFinished then checks it and
		// stops before the MD5 check and install.
		final boolean[] cancelled = new boolean[1];
		tvCancelDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelled[0] = true;
				showDownloadApkPopupWindow.dismiss();
			}
		});
		
		
		ThreadManager.exec(new Runnable() {
			
			@Override
			public void run() {
				// Every callback below hops to the UI thread before touching views.
				HttpDownload.download(url, Environment.getExternalStorageDirectory().getAbsolutePath(), new AppDownloadCallBack() {

					@Override
					public void onTotalSize(final long totalSize) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String total_size = TimeChange.bytes2kb(totalSize);
								// Together with tvSize this forms "(current / total)", e.g.
								// "(1.2MB / 4.8MB)", whatever format bytes2kb produces.
								tvTotalSize.setText(total_size + ")");
								System.out.println("download file tvTotalSize" + total_size);
							}
						});
					}

					@Override
					public void onProgress(final int progress) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (isAppCheckVersion) {
									progressbar.setProgress(progress);
									
									tvProgress.setText(progress + "%");
									System.out.println("download file progressbar" + progress + "%");
								}else {
									// Firmware download fills only the first half of the bar: a
									// reported 80 shows as 40%, and 100 shows as 50. The upgrade
									// ticker further down fills the rest.
									progressbar.setProgress(progress/2);
									tvProgress.setText((progress / 2) + "%");
									System.out.println("download file progressbar/2" + progress / 2 + "%");
								}
							}
						});
					}

					@Override
					public void onFinished(final Object file) {
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The IOException caught at the end comes from computing the
									// MD5 of this file.
									final File f = (File) file;
									if (isAppCheckVersion) {
										
									
									// A cancelled app download stops here, leaving the file
									// unchecked and uninstalled.
									if (cancelled[0]) {
										return;
									}
									showDownloadApkPopupWindow.dismiss();
									ToastUtils.showToast(OtherSettingActivity.this, getResources().getString(R.string.download_finish));
									String fileMD5String = MD5FileUtil.getFileMD5String(f);
									System.out.println("download file md5 " + fileMD5String + " , service md5 ->" + md5);
									// The comparison ignores case, so server and local hex digests
									// match whatever letter case either uses; any mismatch shows
									// file_check_error and nothing is installed.
									if (md5 != null && md5.equalsIgnoreCase(fileMD5String)) {
										//文件校验通过, 弹出安装提示界面
										SingletonSetting.getInstance().installapk(f, OtherSettingActivity.this);
									}else {
										ToastUtils.showToast(OtherSettingActivity.this, getResources().getString(R.string.file_check_error));
									}
									}else {
										//固件下载完成, 上传到设备后请求升级
										tvDownloadTitle.setText(getResources().getString(R.string.new_firmware_updateing));
										// The firmware path continues inside the popup, whose
										// title is switched to the updating text. Without a
										// current device nothing further runs.
										final NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
										if (nas != null) {
											nas.getMountedDisk(new HlinkCallBack() {

												@Override
												public void success(Object result) {
													// Uses the first disk in the mounted list as the
													// upload target and puts the file in that disk's
													// root folder.
													Disk disk = (Disk) ((List)result).get(0);
													final FileItem rootFileItem = disk.getDiskRootFileItem();
													//上传文件
													final Task uploadFile = transferService.uploadFile(new LocalFileItem(f), rootFileItem, false, false);
													// The task is started by calling run() directly, and
													// a Timer then polls its state. The first check
													// comes after 1000 ms, then one every 1000 ms.
													uploadFile.run();
													final Timer t1 = new Timer();
													t1.schedule(new TimerTask() {
														
														@Override
														public void run() {
															// Only FINISH and ERROR end the polling; any other
															// state keeps the timer running.
															if (uploadFile.getTaskState() == TaskState.TASK_STATE_FINISH) {
																
																t1.cancel();
																String relativePath = rootFileItem.getRelativePath();
																// The regex turns each backslash into a forward
																// slash, e.g. "\share\" becomes "/share/". The file
																// name is then appended directly, giving
																// "/share/fw.bin".
																relativePath = relativePath.replaceAll("\\\\", "/");
																// Mode 2 with the uploaded path and the server's MD5
																// asks the device to upgrade from that file.
																nas.getCheckFirmwareVersionInfo(2, relativePath + f.getName(), md5, new DeviceRequestCallback() {
																	
																	@Override
																	public void success(DeviceResponse response) {
																		Log.i("OtherSettingActivity", "getCheckFirmwareVersionInfo success->" + response.getResult());
																		String result = response.getResult();
																		if (result != null) {
																			try {
																				JSONObject json = new JSONObject(result);
																				json.getInt("c_code");
																				json.getString("c_pid");
																				json.getString("c_version");
																				final int upgrade_state = json.getInt("upgrade_state");
																				// The ticker starts only when upgrade_state is 2,
																				// and progress is timed rather than reported by the
																				// device. Starting at 50, ticks 1 to 49 set 51 to
																				// 99, and tick 50 reaches 100, stops the timer and
																				// closes the popup. That is about 1 + 49 × 4.4 =
																				// 216.6 s after it starts.
																				if (upgrade_state == 2) {
																					final Timer t = new Timer();
																					t.schedule(new TimerTask() {
																						
																						@Override
																						public void run() {
																							runOnUiThread(new Runnable() {
																								
																								@Override
																								public void run() {
																									int i = progressbar.getProgress();
																									i ++;
																									if (i < 100) {
																										progressbar.setProgress(i);
																										tvProgress.setText(i + "%");
																									}else {
																										t.cancel();
																										
																										showDownloadApkPopupWindow.dismiss();
																										ToastUtils.showToast(OtherSettingActivity.this, getResources().getString(R.string.new_firmware_update_finish));
																									}
																								}
																							});
																						}
																					}, 1000, 4400);
																				}
																			} catch (JSONException e) {
																				e.printStackTrace();
																			}
																		}
																	}
																	
																	@Override
																	public void exception(ApiException exception) {
																		Log.i("OtherSettingActivity", "getCheckFirmwareVersionInfo exception->" + exception.getLocalizedMessage());
																		dismissDownloadPopup(R.string.check_exception_firmware);
																	}
																	
																	@Override
																	public void error(ApiError error) {
																		Log.i("OtherSettingActivity", "getCheckFirmwareVersionInfo error->" + error.getDesc());
																		dismissDownloadPopup(R.string.check_error_firmware);
																	}
																});
															} else if (uploadFile.getTaskState() == TaskState.TASK_STATE_ERROR) {
																// The timer is cancelled before reporting so no
																// further polls run after the upload error.
																t1.cancel();
																dismissDownloadPopup(R.string.error_upload_file);
															}
														}
													}, 1000, 1000);
												}

												@Override
												public void exception(Exception exception) {
													// A failure to list mounted disks is reported with
													// the same toast as a failed download.
													dismissDownloadPopup(R.string.download_error);
													
												}

												@Override
												public void error(Object error) {
													dismissDownloadPopup(R.string.download_error);
													
												}
											}, false);
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							
							}
						});
					}

					
					@Override
					public void onCurrentSize(final long currentSize) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String current_size = TimeChange.bytes2kb(currentSize);
								tvSize.setText("(" + current_size + " / ");
								
							}
						});
					}

					@Override
					public void onError(final Object obj) {
						runOnUiThread(new Runnable() {
					
							@Override
							public void run() {
								// Closes the popup on the UI thread; the error object is logged
								// afterwards on the callback's own thread.
								showDownloadApkPopupWindow.dismiss();
								ToastUtils.showToast(OtherSettingActivity.this, getResources().getString(R.string.download_error));
							}
						});
						System.out.println("download file onError ->" + obj.toString());
					}
					
				});
			}
		});
		
		showDownloadApkPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		showDownloadApkPopupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
	}
	
	
	
	/**
	 * Feeds the single description string chosen in showCheckNewVersionPopwindow to the popup's
	 * ListView, one row per list entry.
	 */
	class AppNewVersionDescAdapter extends BaseAdapter{

		private List<String> list;

		public AppNewVersionDescAdapter(List<String> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a row is inflated and tagged once, and later calls with a
			// recycled convertView take the TextView from its tag.
			AppHolder aHolder = null;
			if(convertView == null){
				convertView = View.inflate(OtherSettingActivity.this, R.layout.app_desc_item, null);
				aHolder = new AppHolder();
				aHolder.tvAppDesc = (TextView) convertView.findViewById(R.id.tv_app_desc);
				convertView.setTag(aHolder);
			}else{
				aHolder = (AppHolder) convertView.getTag();
			}
			
			// A newline is added after each entry, leaving a blank line at the end of the row's
			// text.
			aHolder.tvAppDesc.setText(list.get(position) + "\n");
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a description row's TextView on the row view so getView avoids repeated findViewById
	 * calls.
	 */
	class AppHolder{
		public TextView tvAppDesc;
	}
}
