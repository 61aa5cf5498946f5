/*
 * Shows the devices bound to the signed-in user in a list and lets the user act on each online
 * one: rename it, make it the current device, unbind it, or check for and install router firmware.
 * The device list and the current device come from SingletonSetting, and the adapter wraps that
 * list object directly. Tapping a row opens an edit popup, and each of its options opens a further
 * popup; every popup dims the window to alpha 0.5 and its dismiss listener restores 1. Network
 * calls run on ThreadManager workers and return to the UI through runOnUiThread,
 * ToastUtils.showToastOnUiThread or sHandler messages (0 refreshes the adapter in msg.obj, 1
 * refreshes the list, 2 carries a cloud firmware result). A firmware update calls
 * getRouterVersionInfo with 1 to read n_state, n_version and n_info, with 2 once the user
 * confirms, and then with 3 on a Timer to drive the row's progress bar.
 */
package com.bellafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.device.api.DeviceApi;
import com.calberio.device.api.DeviceApiImpl;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.ThreadManager;
import com.bellafen.bean.CheckversionInfo;
import com.bellafen.utils.TimeChange;
import com.bellafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备列表界面
 * 
 */
public class IsBindDeviceActivity1 extends BaseActivity {
	/**
	 * The list view whose rows are bound by DeviceListViewAdapter; it is also the place where
	 * initView attaches the adapter.
	 */
	private PullToRefreshListView lvDevList;
	/**
	 * Stays null when SingletonSetting returned no device list during initView; getAdapter, the
	 * unbind path and sHandler all read this field.
	 */
	private DeviceListViewAdapter deviceListViewAdapter;
	/**
	 * Each popup field is reassigned every time its popup is shown, so the click listeners inside
	 * a popup can dismiss it through the field.
	 */
	private PopupWindow unBindDevicePopWindow;
	private PopupWindow deviceEditPopupWindow;
	private PopupWindow checkNewVersionPopupWindow;
	private PopupWindow renamePopWindow;
	/**
	 * Held as a field because the rename worker thread and its success callback both read the text
	 * after the popup that owns the EditText is gone.
	 */
	private EditText etRename;
	/**
	 * Captured once in onCreate from the current device and used only by
	 * checkRemoteFirmwareVersion; later switches or unbinds do not update it.
	 */
	private NasDevice nas;
	private TextView tvTitle;

	private SingletonSetting singletonSetting;

	/**
	 * Serves both as the offline device state and as the sHandler message code that refreshes the
	 * adapter passed in msg.obj.
	 */
	private final static int OFFLINE = 0;
	private UserApi userApi;
	private DeviceApi deviceApi;

	/**
	 * Serves both as the online device state and as the sHandler message code that refreshes
	 * deviceListViewAdapter.
	 */
	private final static int ONLINE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_is_bind_device1);

		// The API singletons and singletonSetting must be assigned before initView, which reads
		// the device list, and before checkRemoteFirmwareVersion, which uses nas and userApi.
		deviceApi = DeviceApiImpl.getInstance();
		userApi = UserApiImpl.getInstance();

		singletonSetting = SingletonSetting.getInstance();
		nas = singletonSetting.getCurrentDevice();
		initView();
		// Called directly on the UI thread, not through ThreadManager; its results come back
		// through the ApiCallBack.
		checkRemoteFirmwareVersion();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		lvDevList = (PullToRefreshListView) findViewById(R.id.lv_device_list);
		tvTitle.setText(getResources().getString(R.string.device));

		ivBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// The adapter keeps this same list object, so removerDevice changes the very list that
		// getDevice returned.
		List<Device> deviceList = singletonSetting.getDevice();

		if (deviceList != null) {
			deviceListViewAdapter = new DeviceListViewAdapter(deviceList);
			lvDevList.setAdapter(deviceListViewAdapter);
		}

	}

	/**
	 * 展示设备编辑选项
	 * 
	 * @param dev
	 * @param devHolder
	 * @param list
	 * @param pos
	 */
	private void showDeviceEditPopwindow(final Device dev,
			final List<Device> list, final int pos, final DeviceListHolder devHolder) {

		// The bottom sheet acts on one tapped row: dev, list, pos and devHolder all come from that
		// row's getView call.
		View view = View.inflate(this, R.layout.show_device_edit_popwindow,
				null);
		LinearLayout llDevRename = (LinearLayout) view
				.findViewById(R.id.ll_dev_rename);
		LinearLayout llSwitchDev = (LinearLayout) view
				.findViewById(R.id.ll_switch_dev);
		LinearLayout llCheckdDev = (LinearLayout) view
				.findViewById(R.id.ll_check_new_firmware);

		LinearLayout llDevUnbind = (LinearLayout) view
				.findViewById(R.id.ll_dev_unbind);

		// The popup is full width and as tall as its content. Being focusable and
		// outside-touchable with a non-null background lets an outside tap or the back key close
		// it.
		deviceEditPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		deviceEditPopupWindow.setFocusable(true);
		deviceEditPopupWindow.setOutsideTouchable(true);
		deviceEditPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		// This dimming is undone only by the dismiss listener below, so every way of closing the
		// popup restores full alpha.
		singletonSetting.backgroundAlpha(0.5f, IsBindDeviceActivity1.this);
		deviceEditPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						singletonSetting.backgroundAlpha(1f,
								IsBindDeviceActivity1.this);

					}
				});
		deviceEditPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// tvTitle is only the anchor that supplies a window; Gravity.BOTTOM pins the sheet to the
		// bottom of the screen.
		deviceEditPopupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);

		llDevUnbind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first fires the listener that resets alpha to 1. The next popup then
				// dims the window again to 0.5, so the two dimmings never stack.
				deviceEditPopupWindow.dismiss();
				showUnBindDevicePopwindow(dev);
			}
		});

		llDevRename.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceEditPopupWindow.dismiss();
				// The cast requires every listed device to be a NasDevice; any other Device type
				// would throw ClassCastException here.
				NasDevice	nasDevice = (NasDevice) dev;
				showRenamePopwindow(nasDevice);
				// 打开键盘
				showKeyBoard();
			}
		});

		llSwitchDev.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceEditPopupWindow.dismiss();

				// Reuses the row's list and position so switchDevice reads the device from the
				// live list.
				switchDevice(list, pos, devHolder);

			}
		});
		llCheckdDev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceEditPopupWindow.dismiss();
				// The version query runs on a worker; the callback may arrive off the UI thread,
				// so UI work below goes through runOnUiThread or the on-UI-thread toast.
				ThreadManager.exec(new Runnable() {
					private NasDevice device;

					@Override
					public void run() {
						device = (NasDevice) dev;
						device.getRouterVersionInfo(1, new DeviceRequestCallback() {
							@Override
							public void success(DeviceResponse arg0) {
								// A null result is ignored. A positive n_state opens the update
								// popup; zero or below shows the up-to-date toast. The exception
								// and error callbacks are empty, so a failed query shows nothing.
								if (arg0.getResult() != null) {
									try {
										final JSONObject json = new JSONObject(arg0.getResult());
										int n_state = json.getInt("n_state");
										if (n_state > 0) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														// n_version and n_info are read only after n_state
														// is known to be positive, so a not-needed response
														// without those keys does not fail.
														String n_version = json.getString("n_version");
														String n_info = json.getString("n_info");
														showCheckNewVersionPopwindow(n_version,n_info, devHolder,device);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
										} else {
											ToastUtils.showToastOnUiThread(IsBindDeviceActivity1.this, getResources().getString(R.string.is_new_version));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void exception(ApiException arg0) {
							}

							@Override
							public void error(ApiError arg0) {
							}
						});

					}
				});
			}
		});
	}

	/**
	 * 设备重命名
	 * @param device
	 */
	private void showRenamePopwindow(final NasDevice device) {
		// Reuses the new-folder layout for renaming; the hint and title are replaced below.
		View view = View.inflate(this, R.layout.newforder_popwindow, null);

		renamePopWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		etRename = (EditText) view.findViewById(R.id.et_newforder);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel2);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		TextView tvRenameTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);

		etRename.setHint(getResources().getString(R.string.rename));

		// 设置edittext不可输入空格
		EditTextInputUtils.setEditTextInhibitInputSpace(etRename);

		// 设置edittext不可输入特殊字符
		EditTextInputUtils.setEditTextInhibitInputSpeChat(
				IsBindDeviceActivity1.this, etRename);

		renamePopWindow.setFocusable(true);
		renamePopWindow.setOutsideTouchable(true);
		renamePopWindow.setBackgroundDrawable(new BitmapDrawable());
		// ADJUST_RESIZE lets the popup move above the soft keyboard that the rename option opens.
		renamePopWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		singletonSetting.backgroundAlpha(0.5f, IsBindDeviceActivity1.this);
		renamePopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						singletonSetting.backgroundAlpha(1f,
								IsBindDeviceActivity1.this);
					}
				});
		tvRenameTitle.setText(R.string.rename);
		renamePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		renamePopWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				renamePopWindow.dismiss();
			}
		});

		ivDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etRename.setText("");
			}
		});

		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here, because the input filters above already block
				// spaces and special characters.
				if (TextUtils.isEmpty(etRename.getText())) {
					ToastUtils.showToast(
							IsBindDeviceActivity1.this,
							getResources().getString(R.string.rename_is_not_null));
				} else {

					// The request runs on a worker, and the popup is dismissed at once (see
					// below), before the server answers.
					ThreadManager.exec(new Runnable() {
						@Override
						public void run() {
							// The token comes from the cached UserInfo; the new name is read from
							// etRename on the worker thread at send time.
							userApi.renameDevice(device.getSysId(), userApi.getUserInfo().getToken(), etRename.getText().toString(), new ApiCallBack() {
										@Override
										public void success(ApiResponse apiResponse) {
											System.out.println("device rename succ->" + apiResponse.getMessage());
											ToastUtils.showToastOnUiThread(IsBindDeviceActivity1.this, getResources().getString(R.string.edit_success));
											// The name is changed on the local device object
											// rather than reloaded. Message 1 (ONLINE) then makes
											// sHandler call notifyDataSetChanged on the main
											// thread, so the row shows the new name.
											device.setName(etRename.getText().toString());//本地修改，更新UI
											sHandler.sendEmptyMessage(1);
										}

										@Override
										public void exception(ApiException apiException) {
										}

										@Override
										public void error(ApiError apiError) {
											// Only state 5013 gives the user feedback; other
											// errors and all exceptions are silent.
											if (apiError.getState() == 5013) {
												ToastUtils.showToastOnUiThread(IsBindDeviceActivity1.this,getResources().getString(R.string.edit_device_name_failed));
											}
										}
									});
						}
					});
					// Dismissing does not stop the pending request. etRename keeps its text, so
					// the callback's second read gets the same name.
					renamePopWindow.dismiss();
				}
			}
		});

	}

	/**
	 * Returns deviceListViewAdapter as is, including null when initView made no adapter.
	 */
	private DeviceListViewAdapter getAdapter() {
		if (deviceListViewAdapter != null) {
			return deviceListViewAdapter;
		}
		return null;
	}

	/**
	 * 展示解绑弹框窗
	 * 
	 * @param dev
	 */
	private void showUnBindDevicePopwindow(final Device dev) {
		// Confirmation dialog for unbinding; it is centered instead of bottom-anchored.
		View view = View.inflate(this, R.layout.show_unbind_hint_popwindow,
				null);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The dialog is 100 pixels narrower than the display. For a 1080-pixel-wide screen that is
		// 980 pixels.
		int width = wm.getDefaultDisplay().getWidth();

		unBindDevicePopWindow = new PopupWindow(view, width - 100,
				WindowManager.LayoutParams.WRAP_CONTENT);
		unBindDevicePopWindow.setFocusable(true);
		unBindDevicePopWindow.setOutsideTouchable(true);
		unBindDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());

		singletonSetting.backgroundAlpha(0.5f, IsBindDeviceActivity1.this);
		unBindDevicePopWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						singletonSetting.backgroundAlpha(1f,
								IsBindDeviceActivity1.this);

					}
				});
		unBindDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		unBindDevicePopWindow.showAtLocation(tvTitle, Gravity.CENTER, 0, 0);

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				unBindDevicePopWindow.dismiss();
			}
		});

		tvConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no adapter, confirming does nothing and the dialog stays open.
				DeviceListViewAdapter adapter = getAdapter();

				if (adapter != null) {
					unBindDevice(adapter, dev);
				}
			}

		});
	}

	/**
	 * 解绑设备
	 * 
	 * @param adapter
	 * @param dev
	 */
	private void unBindDevice(final DeviceListViewAdapter adapter,
			final Device dev) {
		// The unbind request runs on a worker thread using the cached token and user id.
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				String sysId = dev.getSysId();
				UserInfo userInfo = userApi.getUserInfo();
				userApi.unbindDevice(userInfo.getToken(), userInfo.getUserId(),
						sysId, new ApiCallBack() {

							@Override
							public void success(ApiResponse arg0) {
								System.out.println("unBind device ->"
										+ arg0.getMessage());
								// Only state 2007 counts as success. Any other state still
								// triggers the refresh and dismissal below, but removes nothing.
								if (arg0.getState() == 2007) {
									ToastUtils
											.showToastOnUiThread(
													IsBindDeviceActivity1.this,
													getResources()
															.getString(
																	R.string.device_cancel_bind_success));

									if (dev != null) {
										// The device is removed from the local device store and
										// the current selection is cleared. After that, getView
										// finds no current device and no row shows the
										// current-device suffix.
										deviceApi.unBindDevice(dev);//解绑设备以后
										SingletonSetting.getInstance().setCurrentDevice(null);//设置当前选中的设备为空
									}

									// Only the backing list changes here; the list view learns of
									// it through the OFFLINE message that follows.
									adapter.removerDevice(dev);

								}

								// Message code OFFLINE (0) carries the adapter, and sHandler calls
								// notifyDataSetChanged on the main thread.
								Message msg = sHandler.obtainMessage(OFFLINE,adapter);
								sHandler.sendMessage(msg);
								unBindDevicePopWindow.dismiss();
							}

							@Override
							public void exception(ApiException arg0) {
								ToastUtils
										.showToastOnUiThread(
												IsBindDeviceActivity1.this,
												getResources()
														.getString(
																R.string.unbind_exception));
								unBindDevicePopWindow.dismiss();
							}

							@Override
							public void error(ApiError arg0) {
								// Only state 5010 shows a failure toast. The dialog is closed on
								// every outcome.
								if (arg0.getState() == 5010) {
									ToastUtils
											.showToastOnUiThread(
													IsBindDeviceActivity1.this,
													getResources()
															.getString(
																	R.string.device_cancel_bind_lose));
								}

								unBindDevicePopWindow.dismiss();
							}
						});
			}
		});

	}

	/**
	 * Set once a switch to an online device succeeds; onKeyDown then opens HomeActivity before
	 * finishing.
	 */
	private boolean isSwitchDevice = false;

	/**
	 * 切换设备
	 * 
	 * @param list
	 * @param pos
	 */
	private void switchDevice(List<Device> list, int pos,
			final DeviceListHolder devHolder) {
		// State 0 refuses the switch, and state 1 makes this device current. Any other state skips
		// the switch but still relabels the row with the existing current device's name.
		NasDevice devs = (NasDevice) list.get(pos);

		if (devs != null) {
			if (devs.getState() == OFFLINE) {
				ToastUtils
						.showToast(
								IsBindDeviceActivity1.this,
								getResources().getString(
										R.string.no_switch_offline_device));
			} else {
				if (devs.getState() == ONLINE) {
					singletonSetting.setCurrentDevice(devs);
					isSwitchDevice = true;
					ToastUtils
							.showToast(
									IsBindDeviceActivity1.this,
									getResources().getString(
											R.string.switch_device_success));
				}

				String name = singletonSetting.getCurrentDevice().getName();
				// The suffix is written straight into the tapped row. notifyDataSetChanged then
				// rebinds every row, and getView adds the suffix only to the row whose sysId
				// matches the new current device, so the old one loses it.
				devHolder.tvDevName.setText(name + "("+ getResources().getString(R.string.current_device) + ")");
				deviceListViewAdapter.notifyDataSetChanged();
				System.out.println("switch device name ->" + name);

			}

		} else {
			ToastUtils.showToast(IsBindDeviceActivity1.this,
					getResources().getString(R.string.no_find_online_device));
		}
	}

	/**
	 * Binds the live device list; item ids are simply positions, so they shift after a removal.
	 */
	class DeviceListViewAdapter extends BaseAdapter {

		private List<Device> list;

		DeviceListViewAdapter(List<Device> list) {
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			
			// View-holder reuse: the child views are looked up once per inflated row and then
			// taken from the tag.
			final DeviceListHolder devHolder;			
			if (convertView == null) {
				//复用setTag
				devHolder = new DeviceListHolder();
				convertView = View.inflate(IsBindDeviceActivity1.this,
						R.layout.bind_device_item_new, null);
				devHolder.ivDevState = (ImageView) convertView
						.findViewById(R.id.iv_device);
				devHolder.tvDevName = (TextView) convertView
						.findViewById(R.id.tv_dev_name);
				devHolder.tvDevVersion = (TextView) convertView
						.findViewById(R.id.tv_dev_version);
				devHolder.tvUpdate = (TextView) convertView
						.findViewById(R.id.tv_update_state);
				devHolder.tvBtnUpdate = (TextView) convertView
						.findViewById(R.id.tv_btn_update);
				devHolder.progress = (ProgressBar) convertView
						.findViewById(R.id.pro_progressbar);
				convertView.setTag(devHolder);
			} else {
				devHolder = (DeviceListHolder) convertView.getTag();
			}
			// Listeners are set again on every bind, because a recycled row still carries the
			// listeners of the device it showed before.
			final Device dev = list.get(pos);			
			devHolder.tvBtnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Firmware from versionCode 27 up can be queried. For example, 26 or a null
					// device gives the firmware_too_low toast instead.
					if (dev != null && dev.getVersionCode() >= 27) {
						// The spinner is shown before the query; this branch has no path that
						// hides it again.
						devHolder.progress.setVisibility(View.VISIBLE);
						ThreadManager.exec(new Runnable() {
							@Override
							public void run() {
								((NasDevice) dev).getRouterVersionInfo(1, new DeviceRequestCallback() {
											@Override
											public void success(DeviceResponse arg0) {
												Log.i("IsBindDeviceActivity","getRouterVersionInfo success ->" + arg0.getResult());
												if (arg0.getResult() != null) {
													try {
														final JSONObject json = new JSONObject(arg0.getResult());
														int n_state = json.getInt("n_state");
														// Unlike the edit-popup path, n_version and n_info
														// are read before n_state is checked. A response
														// without them throws JSONException, which is only
														// printed.
														final String n_version = json.getString("n_version");
														final String n_info = json.getString("n_info");
														if (n_state > 0) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	showCheckNewVersionPopwindow(n_version,n_info, devHolder,(NasDevice) dev);
																}
															});
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}

											@Override
											public void exception(ApiException arg0) {
												Log.i("IsBindDeviceActivity","getRouterVersionInfo exception ->" + arg0.getLocalizedMessage());
											}

											@Override
											public void error(ApiError arg0) {
												Log.i("IsBindDeviceActivity","getRouterVersionInfo error ->" + arg0.getDesc() + " , arg0.getState()" + arg0.getState());
											}
										});
							}
						});

					} else {
						ToastUtils.showToast(IsBindDeviceActivity1.this,getResources().getString(R.string.firmware_too_low));
					}
				}
			});
			
			devHolder.tvDevName.setText(dev.getName());
			devHolder.tvDevVersion.setText(getResources().getString(R.string.current_version)+ dev.getVersion());
			
			// The update hint appears only for an online device whose isNeedUpdate is true;
			// otherwise it is hidden but keeps its space.
			if (isNeedUpdate(dev) && dev.getState() == 1) {
				devHolder.tvUpdate.setVisibility(View.VISIBLE);
				devHolder.tvBtnUpdate.setVisibility(View.VISIBLE);				
			} else {				
				devHolder.tvUpdate.setVisibility(View.INVISIBLE);
				devHolder.tvBtnUpdate.setVisibility(View.INVISIBLE);
			}
			if (dev.getState() == 1) {
				devHolder.ivDevState.setImageDrawable(getResources().getDrawable(R.drawable.ic_equipment_online));
			} else {
				devHolder.ivDevState.setImageDrawable(getResources().getDrawable(R.drawable.ic_equipment_offline));
			}

			NasDevice currentDev = singletonSetting.getCurrentDevice();
			// A row is marked as current only when both sysIds are non-empty and equal; a null
			// current device marks no row.
			if (currentDev != null && !TextUtils.isEmpty(dev.getSysId()) && !TextUtils.isEmpty(currentDev.getSysId())) {
				if (dev.getSysId().equals(currentDev.getSysId())) {
					devHolder.tvDevName.setText(dev.getName()+"("+ getResources().getString(R.string.current_device)+ ")");
				}
			}

			// Forces the update hint on when the server list has the same deviceId with a lower
			// versionCode. For example, a row at 30 against a list entry at 28 shows it and hides
			// the progress bar, while equal codes change nothing.
			List deviceList = userApi.getDeviceList();
			for (int i = 0; i < deviceList.size(); i++) {
				Device devs = (Device) deviceList.get(i);
				if (dev.getDeviceId().equals(devs.getDeviceId())
						&& dev.getVersionCode() > devs.getVersionCode()
						&& dev.getState() == 1) {
					devHolder.tvBtnUpdate.setVisibility(View.VISIBLE);
					devHolder.tvUpdate.setVisibility(View.VISIBLE);
					devHolder.progress.setVisibility(View.GONE);
				}
			}
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The state is read from the list at click time. 0 gives the offline toast;
					// any other value opens the edit popup.
					if (list.get(pos).getState() == OFFLINE) {
						ToastUtils.showToast(IsBindDeviceActivity1.this, getResources().getString(R.string.device_offline));
					} else {
						showDeviceEditPopwindow(dev, list, pos, devHolder);
					}
				}
			});

			return convertView;
		}

		/**
		 * List.remove(Object) drops the first equal element. The caller must then call
		 * notifyDataSetChanged, which the OFFLINE message does.
		 */
		public void removerDevice(Device dev) {
			list.remove(dev);
		}

	}

	/**
	 * 展示新版本外设和应用程序
	 */
	class AppNewVersionDescAdapter extends BaseAdapter {

		private List<String> list;

		public AppNewVersionDescAdapter(List<String> list) {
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
			AppHolder aHolder = null;
			if (convertView == null) {
				convertView = View.inflate(IsBindDeviceActivity1.this,
						R.layout.app_desc_item, null);
				aHolder = new AppHolder();
				aHolder.tvAppDesc = (TextView) convertView
						.findViewById(R.id.tv_app_desc);
				convertView.setTag(aHolder);
			} else {
				aHolder = (AppHolder) convertView.getTag();
			}

			// The trailing newline adds a blank line under each description entry.
			aHolder.tvAppDesc.setText(list.get(position) + "\n");

			return convertView;
		}

	}

	/**
	 * View holder for one description row.
	 */
	class AppHolder {
		public  TextView tvAppDesc;
	}

	/**
	 * View holder for one device row; the firmware update flow also keeps it to update the row's
	 * bar and texts from its callbacks.
	 */
	class DeviceListHolder {
		private ImageView ivDevState;
		private TextView tvDevName;
		private TextView tvDevVersion;
		private TextView tvUpdate;
		private TextView tvBtnUpdate;
		private ProgressBar progress;
	}

	/**
	 * 判断外设或则应用程序是否需要升级
	 * 
	 * @return
	 */
	private boolean isNeedUpdate(Device dev) {

		// Returns false for a null device; otherwise it returns the device's own isNeedUpdate
		// flag.
		if (dev != null) {
		return	(dev.isNeedUpdate());
		}
		return false;
	}

	/**
	 * A single Timer for the activity. Every firmware update started here schedules its polling
	 * task on this timer's thread.
	 */
	Timer t = new Timer();

	/**
	 * 检查远程服务端锁绑定设备是否升级
	 */
	private void checkRemoteFirmwareVersion() {
		// Skips the cloud check when there is no current device, when it does not need an update,
		// or when productId or deviceId is null.
		if (nas != null) {

			String companyId = nas.getCompanyId();// 厂商Id
			String productId = nas.getProductId();// 型号Id
			String deviceId = nas.getDeviceId();// 设备Id
			String version = "";// 版本号
			boolean isNeedUpdate = nas.isNeedUpdate();
			if (!isNeedUpdate || productId == null || deviceId == null) {
				return;
			}
			userApi.deviceCheckVersion(companyId, productId, deviceId, version,
					singletonSetting.getPhoneImei(IsBindDeviceActivity1.this),
					new ApiCallBack() {
						@Override
						public void success(ApiResponse arg0) {
							Log.i("IsBIndDeviceActivity1",
									"deviceCheckVersion success ->"
											+ arg0.getMessage());
							String message = arg0.getMessage();
							if (message != null) {
								try {
									JSONObject json = new JSONObject(message);
									int code = json.getInt("code");
									// Code 3102 parses the result into a CheckversionInfo and
									// posts message 2; 3103 shows the up-to-date toast; other
									// codes are ignored. A missing key throws JSONException, which
									// is printed, and nothing is posted.
									switch (code) {
									case 3102:// 检测到当前固件版本有更新
										JSONObject jResult = json.getJSONObject("result");
										int level = jResult.getInt("level");
										String md5 = jResult.getString("md5");
										String url = jResult.getString("url");
										int vcode = jResult.getInt("v_code");
										String newVersion = jResult.getString("version");
										String vInfo = jResult.getString("v_info");
										String enDesc = jResult.getString("en_desc");

										CheckversionInfo checkversionInfo = new CheckversionInfo(newVersion, url, md5, level, vInfo, enDesc);
										// sHandler receives this on the main thread as message
										// code 2.
										Message msg = sHandler.obtainMessage(2,checkversionInfo);
										sHandler.sendMessage(msg);
										break;
									case 3103:// 当前固件为最新版本,不需要更新
										ToastUtils.showToastOnUiThread(IsBindDeviceActivity1.this, getResources().getString(R.string.is_new_version));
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
						public void exception(ApiException arg0) {
							Log.i("IsBIndDeviceActivity1","deviceCheckVersion exception ->" + arg0.getMessage());
						}

						@Override
						public void error(ApiError arg0) {
							Log.i("IsBIndDeviceActivity1","deviceCheckVersion error ->" + arg0.getDesc() + " , arg0.getState()" + arg0.getState());
						}
					});
		}
	}

	/**
	 * 展示新版本固件更新说明Popwindow
	 * 
	 * @param version
	 * @param n_info
	 * @param dev
	 */
	private void showCheckNewVersionPopwindow(final String version, String n_info,final DeviceListHolder devHolder,final NasDevice dev) {
		View view = View.inflate(IsBindDeviceActivity1.this, R.layout.show_check_new_version, null);
		TextView tvVersion = (TextView) view.findViewById(R.id.tv_version);
		ListView lvUpdateDesc = (ListView) view.findViewById(R.id.lv_update_desc);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tvUpdate = (TextView) view.findViewById(R.id.tv_update);
		ImageView ivBeta = (ImageView) view.findViewById(R.id.iv_beta);

		// The version from the router is shown with a leading V; for example, 1.2.3 becomes
		// V1.2.3.
		tvVersion.setText("V"+version);

		List<String> list = new ArrayList<String>();
		// The list holds exactly one entry, n_info, whichever language isZh reports.
		if (singletonSetting.isZh(IsBindDeviceActivity1.this)) {
			list.add(n_info);
			
		} else {
			list.add(n_info);
		}
		AppNewVersionDescAdapter appNewVersionDescAdapter = new AppNewVersionDescAdapter(list);
		lvUpdateDesc.setAdapter(appNewVersionDescAdapter);

		checkNewVersionPopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		checkNewVersionPopupWindow.setFocusable(true);
		checkNewVersionPopupWindow.setOutsideTouchable(true);
		checkNewVersionPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		singletonSetting.backgroundAlpha(0.5f, IsBindDeviceActivity1.this);
		checkNewVersionPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						singletonSetting.backgroundAlpha(1f,
								IsBindDeviceActivity1.this);

					}
				});
		// 取消更新
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNewVersionPopupWindow.dismiss();
			}
		});
		// 开始更新
		tvUpdate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkNewVersionPopupWindow.dismiss();
				// The spinner is shown and the row's update button disabled before any request.
				// Only the poll that reaches 100 re-enables the button.
				devHolder.progress.setVisibility(View.VISIBLE);
				devHolder.tvBtnUpdate.setEnabled(false);
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						// Argument 2 is sent once. A non-null result starts polling; a null
						// result, error or exception only ends here with at most a log line.
						dev.getRouterVersionInfo(2, new DeviceRequestCallback() {
									@Override
									public void success(DeviceResponse arg0) {
										String result =arg0.getResult();
										if (result != null) {
											// The first poll runs after 1000 ms, then one every
											// 4400 ms on Timer t's thread until the task cancels
											// itself.
											t.schedule(new TimerTask() {
												@Override
												public void run() {
													// Keeps a reference to this TimerTask so the
													// action-3 callbacks can cancel exactly this poll.
													final TimerTask task = this;
													dev.getRouterVersionInfo(3,new DeviceRequestCallback() {
													@Override
													public void success(DeviceResponse arg0) {
														Log.i("IsBIndDeviceActivity1","deviceCheckVersion  action 3 success ->"+ arg0.getResult());
														if (arg0.getResult() != null) {
														JSONObject json;
														try {
															json = new JSONObject(arg0.getResult());
															final int download_size = json.getInt("download_size");
															final int total_size = json.getInt("total_size");
															int upgrade_state = json.getInt("upgrade_state");
															int down_progress = json.getInt("down_progress");
															// The download fills only the lower half of the bar:
															// down_progress 60 gives 30. While the bar is below
															// 50 it follows the download, and sizes are shown
															// through TimeChange.bytes2kb.
															final int dProgress = down_progress / 2;
														if (devHolder.progress.getProgress() < 50) {
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	devHolder.progress.setProgress(dProgress);
																	String totalSize = TimeChange.bytes2kb(total_size);
																	String downloadSize = TimeChange.bytes2kb(download_size);
																	devHolder.tvDevVersion.setText(getResources().getString(R.string.downloading_apk) + dProgress + "%" + "("+ downloadSize+"/"+ totalSize+")");
																}
															});
														} else {
															// Once the bar is at 50 or more, each poll adds 1
															// whatever the response says. Going from 50 to 100
															// takes 50 polls, about 220 seconds at 4400 ms each.
															runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	if (devHolder.progress.getProgress() < 100) {
																		int i = devHolder.progress.getProgress() + 1;
																		devHolder.progress.setProgress(i);
																		devHolder.tvDevVersion.setText(getResources().getString(R.string.new_firmware_updateing)+ i + "%");
																	} else {																			
																		// This cancels only this poll task, so the shared
																		// Timer t stays usable for a later update in this
																		// same activity instance.
																		task.cancel();
																		devHolder.progress.setVisibility(View.GONE);
																		devHolder.tvBtnUpdate.setVisibility(View.GONE);
																		devHolder.tvUpdate.setVisibility(View.GONE);
																		devHolder.tvBtnUpdate.setEnabled(true);
																		// The row shows the version from the update popup.
																		// The NasDevice object itself is not changed here.
																		devHolder.tvDevVersion.setText(getResources().getString(R.string.current_version) + version);
																		ToastUtils.showToast(IsBindDeviceActivity1.this,getResources().getString(R.string.new_firmware_update_finish));
																	}
																}
															});
														}
														} catch (JSONException e) {
															e.printStackTrace();
														}
														}
													}
														
													@Override
													public void  error(ApiError arg0) {
													// Any error or exception from an action-3 poll stops
													// this poll task. The bar and the disabled update
													// button are then left as they were.
													task.cancel();
														Log.i("IsBIndDeviceActivity1","deviceCheckVersion  action 3 error ->"+ arg0.getDesc());
													}
														
													@Override
													public void exception(ApiException arg0) {
													task.cancel();
														Log.i("IsBIndDeviceActivity1","deviceCheckVersion  action 3 exception ->"+ arg0.getMessage());
													}
												});
												}
											},1000, 4400);
										}
									}

									@Override
									public void error(ApiError arg0) {
										Log.i("IsBIndDeviceActivity1","deviceCheckVersion  error ->" + arg0.getDesc());
									}

									@Override
									public void exception(ApiException arg0) {
										Log.i("IsBIndDeviceActivity1","deviceCheckVersion  exception ->" + arg0.getMessage());
									}
								});
					}
				});
			}
		});
		checkNewVersionPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		checkNewVersionPopupWindow.showAtLocation(tvTitle, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Posting with no delay runs the toggle after the current click finishes, when the rename
	 * popup is already showing. toggleSoftInput hides the keyboard if it is already open.
	 */
	private void showKeyBoard() {
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Created during activity construction on the main thread, so this Handler uses the main
	 * Looper. Worker callbacks post here so that list refreshes run on the UI thread.
	 */
	private Handler sHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OFFLINE:
				DeviceListViewAdapter adapter = (DeviceListViewAdapter) msg.obj;
				adapter.notifyDataSetChanged();
				break;
			case ONLINE:
				deviceListViewAdapter.notifyDataSetChanged();
				break;
			//检测云端服务器是否有新的固件版本更新
			case 2:
				// The message object is the CheckversionInfo built from a 3102 response; a null
				// object is skipped.
				CheckversionInfo checkversionInfo = (CheckversionInfo) msg.obj;
				if (checkversionInfo != null) {
					checkversionInfo.getVersion();
					checkversionInfo.getUrl();
					checkversionInfo.getMd5();
					checkversionInfo.getLevel();
					checkversionInfo.getvInfo();
					checkversionInfo.getEnDesc();
				}
				break;
			default:
				break;
			}

		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; held-key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isSwitchDevice) {
				// After a device switch, HomeActivity is started with the slide animations before
				// this screen finishes. Returning true consumes the key.
				startActivity(new Intent(IsBindDeviceActivity1.this,HomeActivity.class));
				overridePendingTransition(R.anim.side_left, R.anim.side_right);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
