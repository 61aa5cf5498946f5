/*
 * Lets the user back up one disk of the current NAS device onto another and shows the copy's
 * progress. Tapping the copy label loads the mounted disks on a worker thread, then shows two
 * popups in turn: first for the source disk, then for the target disk. The chosen pair is sent as
 * a copy request, and on success a Timer polls the copy status. Poll results go to the main-thread
 * Handler, which redraws the labels and stops polling once the device reports idle or finished.
 * onResume runs a permission check and restarts polling, and onPause cancels it.
 */
package com.bellafen.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.calberio.adapter.HLBaseAdapter;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.NetWorkUtils;
import com.calberio.utils.ThreadManager;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NAS备份
 */
public class DigitalPartnerActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvShu1;
	private TextView tvCopy, tvCopy1, tvCopy2;
	private TextView tvTitle1, tvTitle2;
	private TextView tvLocal, tvCloud, tvArrow, tvSurplus;
	private ListView lvDevice;

	private TextView tvDate;
	private PopupWindow rootDevicePopWindow;
	private PopupWindow targetDevicePopWindow;

	/**
	 * Static, so the chosen disks outlive this activity instance; the status handler also falls
	 * back to their names when a poll result carries no src/dest fields.
	 */
	private static Disk srcDisk;
	private static Disk targetDisk;
	private SelectRootDeviceAdapter selectRootDeviceAdapter;
	private ImageView ivBack, ivBack1, ivBack2, progress;
	/**
	 * Position in the three-frame arrow cycle (0, 1, 2) that advances once per status poll.
	 */
	private int step = 0;
	/**
	 * The single polling timer; getDiskCopyInfo cancels it and replaces it with a new one, because
	 * a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer;
	private RotateAnimation rotateAnimation;
	/**
	 * Created with the no-argument constructor on the activity's thread, so handleMessage runs on
	 * the main thread and may touch views even though the messages are posted from Timer and
	 * callback threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For what == 0, msg.obj must be a List of Disk, which becomes the device list's
				// new adapter.
				List obj = (List) msg.obj;
				selectRootDeviceAdapter = new SelectRootDeviceAdapter(obj,
						DigitalPartnerActivity.this);
				lvDevice.setAdapter(selectRootDeviceAdapter);
				break;

			case 1:
				DeviceResponse deviceInfo = (DeviceResponse) msg.obj;
				try {
					String result = deviceInfo.getResult();
					// The result must be JSON with integer progress, rate and status; if any is
					// missing, JSONException is caught below and this poll changes nothing.
					JSONObject json = new JSONObject(result);
					String srcDiskName = "";
					String destDiskName = "";
					if (json.has("src") && json.has("dest")) {
						srcDiskName = json.getString("src");
						destDiskName = json.getString("dest");
					} else {
						// Without src/dest in the reply, the names come from the disks chosen in
						// this session, or stay empty if either disk is null.
						if (srcDisk != null && targetDisk != null) {
							srcDiskName = srcDisk.getName();
							destDiskName = targetDisk.getName();
						}
					}
					int progress = json.getInt("progress");
					int rate = json.getInt("rate");
					int status = json.getInt("status");
					// The arrow grows by one step per poll: step 0 shows ">", then ">>", then
					// ">>>", and step then goes 3 → reset to 0. With 3-second polling, one cycle
					// takes 9 seconds.
					if (step == 0) {
						tvArrow.setText(">    ");
					} else if (step == 1) {
						tvArrow.setText(">>  ");
					} else if (step == 2) {
						tvArrow.setText(">>>");
					}

					step++;

					if (step > 2) {
						step = 0;
					}

					// For example, progress 45 and rate 12 give the backuping text followed by
					// "45% / 12MB/s".
					tvSurplus.setText(getResources().getString(
							R.string.backuping)
							+ progress + "%" + " / " + rate + "MB/s");

					switch (status) {
					case 0:
						// NAS端告诉APP空闲状态
						if (timer != null) {
							timer.cancel();
						}
						tvLocal.setVisibility(View.GONE);
						tvCloud.setVisibility(View.GONE);
						tvSurplus.setVisibility(View.GONE);
						tvArrow.setVisibility(View.GONE);

						tvShu1.setText(getResources().getString(
								R.string.shu_ma_ban_lv1));
						tvLocal.setText("");
						tvCloud.setText("");
						break;

					case 1:
						// NAS端告诉APP复制状态
						startRotateAnim();
						tvCopy.setText(getResources().getString(
								R.string.backuping));
						tvLocal.setVisibility(View.VISIBLE);
						tvCloud.setVisibility(View.VISIBLE);
						tvSurplus.setVisibility(View.VISIBLE);
						tvArrow.setVisibility(View.VISIBLE);
						tvCopy.setEnabled(false);
						tvShu1.setText(getResources().getString(R.string.shu1));

						// The labels finally show srcDiskName and destDiskName, set just below;
						// those already hold these disks' names when the reply has no src/dest.
						if (srcDisk != null && targetDisk != null) {
							tvLocal.setText(srcDisk.getName());
							tvCloud.setText(targetDisk.getName());
						}
						tvLocal.setText(srcDiskName + "");
						tvCloud.setText(destDiskName + "");
						tvArrow.setVisibility(View.VISIBLE);

						break;

					case 2:
						// NAS端告诉APP完成状态
						stopRotateAnim();
						tvShu1.setText(getResources().getString(
								R.string.shu_ma_ban_lv1));
						tvCopy.setText(getResources()
								.getString(R.string.backup_end));
						// This second setText decides the label, so after completion the button
						// reads backup_the again.
						tvCopy.setText(getResources().getString(
								com.calberio.nassdk.R.string.backup_the));
						tvSurplus.setText(getResources().getString(
								R.string.backup_end));
						tvCopy.setEnabled(true);
						tvLocal.setVisibility(View.GONE);
						tvCloud.setVisibility(View.GONE);
						tvSurplus.setVisibility(View.GONE);
						tvArrow.setVisibility(View.GONE);

						// The toast appears only for a copy started from this screen; polls that
						// simply observe a finished copy do not show it.
						if (isNewDiskCopy) {
							ToastUtils.showToast(
									DigitalPartnerActivity.this,
									getResources().getString(
											R.string.backup_end));
							isNewDiskCopy = false;
						}

						if (timer != null) {
							timer.cancel();
						}
						tvLocal.setText("");
						tvCloud.setText("");
						break;

					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};

	/**
	 * Set after the device accepts a copy request and cleared when the completion toast is shown.
	 */
	private static boolean isNewDiskCopy = false;

	/**
	 * Calling this again restarts polling instead of adding a second loop. The first poll comes
	 * after 1 second and the rest every 3 seconds, on the Timer's thread. Failed polls are
	 * ignored, so the screen keeps its last state.
	 */
	protected void getDiskCopyInfo() {

		if (timer != null) {
			timer.cancel();
		}

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// Assumes a current device is set; the request callback hands the response to the
				// handler as what == 1.
				GlobalContent.getInstance().getCurrentDevice()
						.getDiskCopyInfo(new DeviceRequestCallback() {

							@Override
							public void success(DeviceResponse resp) {
								Message msg = handler.obtainMessage(1, resp);
								handler.sendMessage(msg);
							}

							@Override
							public void exception(ApiException e) {

							}

							@Override
							public void error(ApiError error) {

							}
						});
			}
		}, 1000, 3000);
	}

	/**
	 * The title bar must be removed before setContentView, or requestWindowFeature throws.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_digital_partner);

		initView();
		defaultView();
	}

	private void initView() {
		tvShu1 = (TextView) findViewById(R.id.tv_shu1);
		tvCopy = (TextView) findViewById(R.id.tv_copy);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvDate = (TextView) findViewById(R.id.tv_date);

		tvSurplus = (TextView) findViewById(R.id.tv_surplus);
		tvArrow = (TextView) findViewById(R.id.tv_arrow);
		tvLocal = (TextView) findViewById(R.id.tv_local);

		tvCloud = (TextView) findViewById(R.id.tv_cloud);
		progress = (ImageView) findViewById(R.id.donutProgress1);
		tvArrow.setVisibility(View.GONE);

		tvCopy.setOnClickListener(this);
		ivBack.setOnClickListener(this);

	}

	private void defaultView() {
		tvShu1.setVisibility(View.VISIBLE);

	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_back:
			back();
			break;

		case R.id.tv_copy:

			// 1、获取所有磁盘
			ThreadManager.exec(new Runnable() {
				public void run() {
					GlobalContent
							.getInstance()
							.getCurrentDevice()
							.getMountedDisk(
									new HlinkCallBack() {

										public void error(Object msg) {
										}

										public void exception(Exception e) {
										}

										public void success(Object result) {
											// Unchecked cast: the callback's result is expected to
											// be a list of Disk.
											final List<Disk> mdisks = (List<Disk>) result;
											runOnUiThread(new Runnable() {

												public void run() {
													showSelectRootDevicePopWindow(mdisks);
												}
											});
										}
									}, false);
				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * 获取popwindow的高度
	 * 
	 * @return
	 */
	private int getPopwindowHeight() {
		// Popup height is the screen height minus the top of the visible frame, which is the
		// status bar's height. For example, 1920 − 63 gives 1857 pixels.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int screenHeigh = dm.heightPixels;
		int height = screenHeigh - statusBarHeight;
		return height;
	}

	/**
	 * Rebinds the shared lvDevice field to this popup's list; the Next button reads its adapter
	 * through that field. The window is dimmed to half alpha while the popup shows, and the
	 * dismiss listener restores it.
	 */
	private void showSelectRootDevicePopWindow(final List<Disk> disks) {
		View view = View.inflate(this, R.layout.popwindow_root_device, null);
		tvCopy1 = (TextView) view.findViewById(R.id.tv_copy);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_title);
		ivBack1 = (ImageView) view.findViewById(R.id.iv_back);
		lvDevice = (ListView) view.findViewById(R.id.lv_device);
		tvTitle1.setText(R.string.root_device);
		rootDevicePopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				getPopwindowHeight());

		rootDevicePopWindow.setFocusable(true);
		rootDevicePopWindow.setOutsideTouchable(true);
		// A background drawable is set together with focusable and outside-touchable, so a touch
		// outside the popup closes it.
		rootDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置透明度
		backgroundAlpha(0.5f);
		rootDevicePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				backgroundAlpha(1f);
				rootDevicePopWindow = null;
			}
		});

		tvCopy1.setText(getResources().getString(R.string.next));

		tvCopy1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SelectRootDeviceAdapter adapter = (SelectRootDeviceAdapter) lvDevice
						.getAdapter();
				List checkedList = adapter.getCheckedList();

				// Exactly one disk must be checked; the adapter's click handling keeps at most one
				// in the checked list.
				if (checkedList.size() != 1) {
					ToastUtils.showToast(DigitalPartnerActivity.this,
							getResources().getString(
									R.string.plause_select_source_disk));
				} else {
					// 获取源根目录
					srcDisk = (Disk) checkedList.get(0);

					// The source disk is removed from the list handed to the target popup, so it
					// cannot also be picked as the target.
					List list = adapter.getList();
					list.remove(srcDisk);

					showSelectTargetDevicePopWindow(list);
					rootDevicePopWindow.dismiss();
				}

			}
		});

		ivBack1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				rootDevicePopWindow.dismiss();
			}
		});

		rootDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		rootDevicePopWindow.showAtLocation(tvCopy, Gravity.BOTTOM, 0, 0);

		// 设置要展示的磁盘
		lvDevice.setAdapter(new SelectRootDeviceAdapter(disks,
				DigitalPartnerActivity.this));

		lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

	}

	/**
	 * Same layout as the source popup, but it lists the remaining disks. Its Next button sends the
	 * copy request and disables the copy label until the device responds.
	 */
	protected void showSelectTargetDevicePopWindow(
			final List disk) {
		View view = View.inflate(this, R.layout.popwindow_root_device, null);
		tvCopy2 = (TextView) view.findViewById(R.id.tv_copy);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_title);
		ivBack2 = (ImageView) view.findViewById(R.id.iv_back);
		lvDevice = (ListView) view.findViewById(R.id.lv_device);
		tvTitle2.setText(R.string.target_device);
		targetDevicePopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				getPopwindowHeight());

		targetDevicePopWindow.setFocusable(true);
		targetDevicePopWindow.setOutsideTouchable(true);
		targetDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置透明度
		backgroundAlpha(0.5f);
		targetDevicePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		targetDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		targetDevicePopWindow.showAtLocation(tvCopy2, Gravity.BOTTOM, 0, 0);

		tvCopy2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SelectRootDeviceAdapter adapter = (SelectRootDeviceAdapter) lvDevice
						.getAdapter();
				List checkedList = adapter.getCheckedList();

				if (checkedList.size() != 1) {
					ToastUtils.showToast(DigitalPartnerActivity.this,
							getResources().getString(
									R.string.plause_select_target_disk));
				} else {
					targetDevicePopWindow.dismiss();
					// The label is disabled before the request goes out, so a second tap cannot
					// start another copy; restoreCopyButton re-enables it on failure.
					tvCopy.setText(R.string.backuping);
					tvCopy.setEnabled(false);
					// 获取目标根目录
					targetDisk = (Disk) checkedList.get(0);

					// srcDisk is non-null here, because this popup opens only after a source disk
					// is picked.
					String srcDiskStr = srcDisk.getName();
					String targetDiskStr = targetDisk.getName();

					Log.i("info", "src -> " + srcDiskStr + " -> "
							+ targetDiskStr);

					GlobalContent
							.getInstance()
							.getCurrentDevice()
							.diskCopy(srcDiskStr, targetDiskStr,
									new DeviceRequestCallback() {

										@Override
										public void success(DeviceResponse resp) {
											// Polling starts only after the device accepts the
											// copy; if the request fails, the button is enabled
											// again.
											getDiskCopyInfo();
											isNewDiskCopy = true;
										}

										@Override
										public void exception(ApiException e) {
											restoreCopyButton();
										}

										@Override
										public void error(ApiError error) {
											restoreCopyButton();
										}
									});
				}

			}
		});

		ivBack2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				targetDevicePopWindow.dismiss();
			}
		});

		lvDevice.setAdapter(new SelectRootDeviceAdapter(disk,
				DigitalPartnerActivity.this));

	}

	/**
	 * Shows each disk's usage bar, used/total size and a checkbox, and allows only one checked
	 * disk at a time.
	 */
	class SelectRootDeviceAdapter extends HLBaseAdapter {

		public SelectRootDeviceAdapter(List list, Context context) {
			super(list, context);
		}

		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder mHolder;
			final Disk disk1 = (Disk) getList().get(position);
			if (view == null) {
				view = View.inflate(DigitalPartnerActivity.this,
						R.layout.root_device_item, null);
				mHolder = new ViewHolder();
				mHolder.rlDevice = (RelativeLayout) view
						.findViewById(R.id.rl_device);
				mHolder.tvDeviceSize = (TextView) view
						.findViewById(R.id.tv_device_size);
				mHolder.tvDeviceName = (TextView) view
						.findViewById(R.id.tv_device_name);
				mHolder.progressBar = (ProgressBar) view
						.findViewById(R.id.pro_progressbar);
				mHolder.checkBox = (CheckBox) view
						.findViewById(R.id.file_checkbox);

				view.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			mHolder.progressBar.setProgress(disk1.getProgress());
			mHolder.tvDeviceName.setText(disk1.getName());

			mHolder.tvDeviceSize.setText(disk1.getUsedHumanSize() + "/"
					+ disk1.getTotalHumanSize());
			// This is the same checkbox the holder stores. It is made non-clickable so that every
			// tap goes to the row's listener below.
			final CheckBox file_checkbox = (CheckBox) view
					.findViewById(R.id.file_checkbox);

			if (getCheckedList().contains(disk1)) {
				file_checkbox.setChecked(true);
			} else {
				file_checkbox.setChecked(false);
			}

			file_checkbox.setClickable(false);

			// Tapping any row whose disk is not already selected replaces the selection with that
			// disk and redraws, so only one box stays checked. Example: with A checked, tapping B
			// leaves the list as [B] and A unchecked. Tapping the selected row keeps it selected.
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 如果当前是已经选中了，则再次点击，变为不选中
					if (file_checkbox.isChecked()
							&& !getCheckedList().contains(disk1)) {
						file_checkbox.setChecked(false);
					} else {
						// 如果之前已经存在了一个选中值，那么先移除所有选中值，再添加现在这个选中值
						getCheckedList().clear();
						getCheckedList().add(disk1);

						// 重新加载数据
						reloadData();
					}
				}
			});

			return view;
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private RelativeLayout rlDevice;
		private TextView tvDeviceSize;
		private TextView tvDeviceName;
		private ProgressBar progressBar;
		private CheckBox checkBox;
	}

	/**
	 * Each time the window regains focus without a network, the spinner stops and the labels show
	 * the network error; the polling timer keeps running.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			if (!NetWorkUtils.isNetworkAvailable2(this)) {
				stopRotateAnim();
				tvShu1.setText(getResources()
						.getString(R.string.network_is_error));
				ToastUtils.showToast(this, getResources().getString(
						R.string.network_conn_lose));
				tvSurplus.setText(getResources().getString(
						R.string.network_is_error));
				tvCopy.setText(getResources().getString(
						R.string.network_is_error));
			}
		}
	}

	protected void onResume() {
		super.onResume();

		// The check runs asynchronously and its callback closes the screen when access is denied;
		// the value read on the next line may still be the one from an earlier check (true by
		// default) and not this result.
		ConnDevicePermission();

		// If the flag is already false, a toast is shown and the screen closes; otherwise polling
		// restarts, replacing any earlier timer.
		if (!isConnDevicePermission()) {
			ToastUtils.showToastOnUiThread(this, 
							getResources()
									.getString(R.string.interent_toggle_close));
			finish();
		} else {
			getDiskCopyInfo();
		}
	}

	protected void onPause() {
		super.onPause();
		// Timer.cancel stops future polls, but a poll already running can still post one more
		// update to the handler.
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Posted to the UI thread because it is called from the copy request's error callbacks, which
	 * may not run on the main thread.
	 */
	private void restoreCopyButton() {
		runOnUiThread(new Runnable() {
			public void run() {
				tvCopy.setText(getResources().getString(
						com.calberio.nassdk.R.string.backup_the));
				tvCopy.setEnabled(true);
			}
		});
	}

	/**
	 * Changes the alpha of the whole activity window, which is how the popups dim what lies behind
	 * them.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public void startRotateAnim() {
		// Attaches the animation only when none is set, so repeated "copying" polls don't restart
		// the spin; it makes one linear turn per second, without end.
		if (progress.getAnimation() == null) {
			rotateAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnimation.setInterpolator(lir);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			progress.setAnimation(rotateAnimation);
		}
	}

	public void stopRotateAnim() {
		// Clearing the animation lets startRotateAnim attach a new one on the next "copying"
		// status.
		progress.clearAnimation();
	}

	/**
	 * Starts as true, so the first onResume after creation polls before any permission reply has
	 * arrived.
	 */
	private boolean isConnDevicePermission = true;

	public boolean isConnDevicePermission() {
		return isConnDevicePermission;
	}

	public void setConnDevicePermission(boolean isConnDevicePermission) {
		this.isConnDevicePermission = isConnDevicePermission;
	}

	/**
	 * Asks the device from SingletonSetting for the clients connected under this phone's MAC. If
	 * either the MAC or the device is null, nothing is sent, and failed requests leave the flag as
	 * it is.
	 */
	private void ConnDevicePermission() {
		String mac = NetWorkUtils.getMac();

		NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		if (mac != null) {
			if (nas != null) {
				nas.getConnDevice(mac, new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse resp) {
						String result = resp.getResult();
						try {
							JSONObject json = new JSONObject(result);
							JSONArray array = json.getJSONArray("devices");
							// The flag becomes false, and the screen closes, as soon as any listed
							// device lacks internet or storage permission; an empty array leaves it
							// unchanged.
							for (int i = 0; i < array.length(); i++) {
								JSONObject json1 = array.getJSONObject(i);
								int internet = json1.getInt("internet"); // 是否有外网权限
								json1.getString("name"); // 名字
								int storage = json1.getInt("storage"); // 是否有存储权限

								if (internet == 0 || storage == 0) { // 有任何一个权限不允许则退出
									setConnDevicePermission(false);
									runOnUiThread(new Runnable() {
										public void run() {
											ToastUtils.showToast(DigitalPartnerActivity.this,
													getResources().getString(R.string.interent_toggle_close));
											finish();
										}
									});
									return; // 跳出方法
								} else {
									// Each permitted device sets the flag back to true, so a flag
									// left false by an earlier check is cleared when every listed
									// device passes.
									setConnDevicePermission(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void exception(ApiException e) {

					}

					@Override
					public void error(ApiError error) {

					}
				});
			}
		}
	}

	private void back() {
		finish();
	}

	/**
	 * Returns true for every key, so all key events are consumed here; only a back-key press
	 * closes the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			back();
		}
		return true;
	}

}
