/*
 * Runs the contact backup screen for the current NAS device. On each resume it looks up the
 * device's mounted disks, takes the first disk's contacts backup folder, then starts and binds the
 * backup service. Once connected, the activity subscribes as an Observer after a one-second delay.
 * It sets that folder as the service's destination if none is set, asks for contact permissions
 * when the service lacks them, and shows the folder path. Each BackupInfo the service publishes
 * drives update(), which redraws status, counts, animation and switch. The buttons start a manual
 * backup, toggle auto backup or open a popup listing backed-up files.
 */
package com.bellafen.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.backup.BackupInfo;
import com.calberio.service.backup.BackupStatus;
import com.calberio.service.backup.ContactBackupService;
import com.calberio.service.backup.ContactBackupServiceImpl;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.PermissionsChecker;
import com.calberio.utils.SortType;
import com.calberio.utils.ThreadManager;
import com.bellafen.adapter.HLListViewAdapter;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 联系人备份界面
 */
public class PhotoBackUpActivity1 extends BaseActivity implements View.OnClickListener, Observer, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Re-read from SingletonSetting on every onResume; null means no device is connected, and the
	 * disk lookup is skipped.
	 */
	private NasDevice nasDevice = null;
	private SingletonSetting globalContent;
	private ImageView ivBack;
	private TextView tvCopy;
	private TextView tvPath;
	private TextView tvDate;
	private TextView tvSurplus;
	private TextView tvLocal;
	private TextView tvCloud;
	private RotateAnimation rotateAnimation;
	private ImageView progress;
	private TextView tvLook;
	/**
	 * Latest status pushed through update(); it stays null until the first notification, which is
	 * why the copy button and the switch check it first.
	 */
	private BackupInfo info;
	private ToggleView toggle;
	private PopupWindow loggingPopwindw;
	/**
	 * Contacts backup folder of the first mounted disk, set in the disk callback; it becomes the
	 * service's destination when the service has none, and its files fill the popup list.
	 */
	private FileItem backupPhotoPath;
	private PopupWindow fileListPopWindow;
	private PullToRefreshListView lvFileList;
	private HLListViewAdapter hlListViewFileListAdapter;
	List<FileItem> chioceCheckedList;

	/**
	 * Holds the bindService() result, so onStop unbinds only a connection that was actually
	 * requested, and only once.
	 */
	private boolean bindService;
	private ContactBackupService backupService;
	private RelativeLayout rlLookCopyPhoto;
	/**
	 * Taken from the binder on connection and null before that, so onDestroy checks it before
	 * removing this observer.
	 */
	Observable obServable;
	/**
	 * Created in onCreate only below API 23, and onResume uses it under the same condition
	 * (VERSION_CODES.M is 23), so it is never read while null.
	 */
	private PermissionsChecker mPermissionsChecker;
	/**
	 * Checked through PermissionsChecker on pre-23 devices, where permissions are granted at
	 * install time rather than requested at runtime.
	 */
	static final String[] PERMISSIONS = new String[]{
			Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_CONTACTS
	};
	/**
	 * Created on the main thread, so posted work runs there; message 1 ends a pull-to-refresh and
	 * message 4 re-sorts the open list newest first.
	 */
	private Handler backupHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					lvFileList.onRefreshComplete();
					break;
				case 4:
					if (hlListViewFileListAdapter != null) {
						hlListViewFileListAdapter.setSortType(SortType.FROM_NEW_TO_OLD);
					}
					break;
			}
		}
	};
	ServiceConnection serviceConnect = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Stops status callbacks once the service connection is lost.
			obServable.deleteObserver(PhotoBackUpActivity1.this);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ContactBackupServiceImpl.ContactBackupBinder binder = (ContactBackupServiceImpl.ContactBackupBinder) service;
			backupService = binder.getBackupService();
			obServable = binder.getBackupServiceObservable();
			// Registration waits 1000 ms, so the first update() and everything gated on info
			// arrive at least one second after connecting.
			backupHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					obServable.addObserver(PhotoBackUpActivity1.this);
				}
			}, 1000);
			// The destination lookup runs on a ThreadManager worker, and the UI step is posted
			// back to the main-thread handler. An existing destination folder is kept; only a
			// missing one is replaced by the disk's contacts folder.
			ThreadManager.exec(new Runnable() {

				@Override
				public void run() {
					if (backupPhotoPath != null) {
						FileItem destFolder = backupService.getDestFolder();
						if (destFolder == null) {
							backupService.setDestFolder(backupPhotoPath);
						}
						backupHandler.post(new Runnable() {

							@SuppressLint("NewApi")
							@Override
							public void run() {
                                // Request code 1 routes the user's answer to
                                // onRequestPermissionsResult, which closes the screen on refusal.
                                if(!backupService.hasPersiomiss()){
                                    requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, 1);
                                }
								// The regex "\\\\" matches one backslash, so a path like
								// \Backup\Contacts is shown as /Backup/Contacts.
								String replaceAll = backupPhotoPath.getRelativePath().replaceAll("\\\\", "/");
								tvPath.setText(replaceAll);
							}
						});
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_back_up);
		initView();
		// From API 23 the permission path goes through requestPermissions in the service
		// connection instead.
		if (Build.VERSION.SDK_INT < 23) {
			mPermissionsChecker = new PermissionsChecker(PhotoBackUpActivity1.this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1:
				// Only the first result is checked, which is WRITE_CONTACTS in the requested
				// order; an empty array, as when the dialog is cancelled, also closes the screen.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					finish();
				}
				break;
		}
	}

	public void initView() {
		tvPath = (TextView) findViewById(R.id.tv_hrstory_date);
		tvCopy = (TextView) findViewById(R.id.tv_copy);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvDate= (TextView) findViewById(R.id.tv_date);
		tvSurplus = (TextView) findViewById(R.id.tv_surplus);
		tvLocal = (TextView) findViewById(R.id.tv_local);
		tvCloud = (TextView) findViewById(R.id.tv_cloud);
		toggle = (ToggleView) findViewById(R.id.toggleView);
		rlLookCopyPhoto = (RelativeLayout) findViewById(R.id.rl_lookCopyPhoto);
		progress = (ImageView) findViewById(R.id.donutProgress1);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays disabled until the first status update enables it, which guarantees info is set
		// whenever its click handler runs.
		rlLookCopyPhoto.setEnabled(false);

		rlLookCopyPhoto.setOnClickListener(this);
		tvCopy.setOnClickListener(this);
		toggle.setOnToggleStateLinstener(new ToggleView.OnToggleStateChangeListener() {

			@Override
			public void onToggleState(boolean state) {
				// Before the first status arrives, or while the service is still counting (LOADING),
				// the switch change is undone and a wait message shown instead of changing auto backup.
				if(info == null || info.getStatus() == BackupStatus.LOADING){
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.statistics_please_wait));
					toggle.setToggleState(!state);
				}else{
					// info is only assigned by update(), which needs the observable from the
					// connection, so backupService is already set here.
					backupService.setAutoBackup(state);
				}
			}
		});
	}

	/**
	 * Builds the spinner only when none exists, so repeated LOADING or BACKING updates do not
	 * restart it. It makes one linear full turn around the view's centre per 1000 ms and repeats
	 * forever.
	 */
	public void startRotateAnim() {
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnimation.setInterpolator(lir);
			rotateAnimation.setDuration(1000);// 设置动画持续周期
			rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
			progress.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_public_circle2));
			progress.setAnimation(rotateAnimation);
		}
	}

	/**
	 * Clearing the field lets the next startRotateAnim build and attach a fresh animation.
	 */
	public void stopRotateAnim() {
		progress.clearAnimation();
		rotateAnimation = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bindService) {
			unbindService(serviceConnect);
			bindService = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delayed registration may add this observer again after removal if the activity is
		// destroyed within the first second of connecting.
		if (obServable != null) {
			obServable.deleteObserver(PhotoBackUpActivity1.this);
		}
		if (fileListPopWindow != null) {
			fileListPopWindow.dismiss();
		}
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("contact backup onResume->");
		// Device and disks are fetched on every resume, so returning to the screen always rebinds
		// against the current device.
		globalContent = SingletonSetting.getInstance();
		nasDevice = globalContent.getCurrentDevice();
		if (nasDevice == null) {
			ToastUtils.showToast(this, getResources().getString(R.string.not_find_device_wifi));
		} else {
			// 检查权限，如果没有读取联系人权限、写入联系人权限
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.no_contacts_permissions));
					finish();
				}
			}
			// The callback gets a List of Disk. Only the first disk is used, and an empty or null
			// list, or a disk without a contacts folder, shows the empty-disk toast.
			nasDevice.getMountedDisk(new HlinkCallBack() {

				@Override
				public void success(Object result) {
					List<Disk> disks = (List<Disk>) result;
					if (disks != null && !disks.isEmpty()) {
						backupPhotoPath = disks.get(0).getBackupContactsItem();
						if (backupPhotoPath != null) {
							Intent intent = new Intent(PhotoBackUpActivity1.this, ContactBackupServiceImpl.class);
							startService(intent);
							// Starting first lets the service outlive this binding;
							// BIND_AUTO_CREATE creates it if it is not running yet.
							bindService = bindService(intent, serviceConnect, BIND_AUTO_CREATE);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									HLToastUtil.createToast(PhotoBackUpActivity1.this, getResources().getString(R.string.empty_disk)).show();
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								HLToastUtil.createToast(PhotoBackUpActivity1.this, getResources().getString(R.string.empty_disk)).show();
							}
						});
					}
				}

				@Override
				public void exception(Exception e) {
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.get_disk_exception));
				}

				@Override
				public void error(Object error) {
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.get_disk_error));
				}
			}, false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_copy:
			// Ignored until the service has reported at least once.
			if (info == null) {
				break;
			}
			if (info.getStatus() == BackupStatus.BACKING) {
				tvCopy.setText(R.string.backuping);
				ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.backuping));
			} else {
				// A source count of 0 means there is nothing to copy, so no backup is started.
				if (info.getSrcCount() == 0) {
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.local_contacts_is_null));
				} else {
					try {
						// Any exception from backup() is treated as missing contact permission and
						// closes the screen.
						backupService.backup();
					} catch (Exception e) {
						ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.no_contacts_permissions) + "-> 1");
						finish();
					}
				}
			}
			break;
		case R.id.rl_lookCopyPhoto:

			// Clicks arrive only after update() enabled this view, so info is non-null; STOPED
			// disables it again.
			if (info.getStatus() == BackupStatus.BACKING) {
				ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.back_state_running3));
			} else if (info.getStatus() == BackupStatus.LOADING) {
				ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.in_statistics_please_check_later));
			} else {

				// An empty backup folder shows a hint instead of an empty popup.
				if (!backupPhotoPath.listFiles().isEmpty()) {
					showFileListPopWindow(backupPhotoPath);
				} else {
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.please_check_backup_file));
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void showFileListPopWindow(FileItem fileItem) {

		// 获取窗口可用高度（屏幕高度减去状态栏高度）
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int screenHeigh = dm.heightPixels;
		// Popup height is screen height minus the status bar, for example 1920 − 63 = 1857 px.
		int height = screenHeigh - statusBarHeight;

		View view = View.inflate(PhotoBackUpActivity1.this, R.layout.activity_file_list, null);
		lvFileList = (PullToRefreshListView) view.findViewById(R.id.lv_fileList);
		ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.look_file_list));
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fileListPopWindow.dismiss();
			}
		});
		// The adapter reloads, and the refresh indicator is closed after a fixed 1000 ms rather
		// than when loading ends.
		lvFileList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				hlListViewFileListAdapter.refresh();
				backupHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						lvFileList.onRefreshComplete();
					}
				}, 1000);
			}
		});
		// The dismiss listener resets this field to null, so after a dismiss the next call wraps
		// the newly inflated view in a new window.
		if (fileListPopWindow == null) {
			fileListPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		fileListPopWindow.setFocusable(true);
		fileListPopWindow.setOutsideTouchable(true);
		fileListPopWindow.setBackgroundDrawable(new BitmapDrawable());
		fileListPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		fileListPopWindow.showAtLocation(tvTitle, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Dropping both adapter and window on dismiss makes the next opening rebuild the list from
		// the folder.
		fileListPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hlListViewFileListAdapter = null;
				fileListPopWindow = null;
			}
		});
		// fileItem is the non-empty backup folder checked in onClick, so a new adapter is created
		// for each fresh popup.
		if (hlListViewFileListAdapter == null) {
			if (fileItem != null) {
				hlListViewFileListAdapter = new HLListViewAdapter(fileItem, PhotoBackUpActivity1.this, tvCopy, true, fileListPopWindow);
				hlListViewFileListAdapter.setHideDot(true);
			}
		}
		lvFileList.setAdapter(hlListViewFileListAdapter);
		hlListViewFileListAdapter.setSortType(SortType.FROM_NEW_TO_OLD);
		lvFileList.setOnItemClickListener(null);
		// Universal Image Loader pauses loading while the list scrolls and while it flings.
		lvFileList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

	}

	/**
	 * Formats the current moment with the default time zone as year-month-day
	 * hours:minutes:seconds, with a 24-hour clock.
	 */
	private String getCurrentTime() {
		long time = System.currentTimeMillis();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = new Date(time);
		String t = format.format(d1);
		return t;
	}

	/**
	 * Builds a 67dp non-touchable loading strip and dims the window to half opacity right away.
	 * Dismissing the strip restores full opacity and stops the frame animation.
	 */
	private void initLoadingProgressPopwindow() {
		View view = View.inflate(this, R.layout.logging_in_popwindow, null);
		ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		TextView tvMsg = (TextView) view.findViewById(R.id.tv_loadingmsg);
		tvMsg.setText(R.string.loading);
		ivLoading.setImageResource(com.calberio.nassdk.R.drawable.backup_loading);
		final AnimationDrawable anim1 = (AnimationDrawable) ivLoading.getBackground();
		loggingPopwindw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(PhotoBackUpActivity1.this, 67));
		loggingPopwindw.setFocusable(false);
		loggingPopwindw.setOutsideTouchable(false);
		loggingPopwindw.setTouchable(false);
		loggingPopwindw.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
		loggingPopwindw.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1.0f);
				anim1.stop();
			}
		});
		anim1.start();
		loggingPopwindw.setAnimationStyle(R.style.popwindow_anim_style);
	}

	/**
	 * Alpha runs from 0.0 (transparent) to 1.0 (opaque) and applies to the whole activity window.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0  
		getWindow().setAttributes(lp);
	}

	@Override
	public void update(Observable observable, final Object data) {
		// info is replaced before the UI runnable runs, so the runnable reads whichever status was
		// stored last.
		info = (BackupInfo) data;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BackupStatus status = info.getStatus();
				if(info.getLastTime() != null && !TextUtils.isEmpty(info.getLastTime())){
					tvDate.setVisibility(View.VISIBLE);
					tvDate.setText(getResources().getString(R.string.back_time)+info.getLastTime());
				}else{
					tvDate.setVisibility(View.GONE);
				}
				// Each state sets the progress text, the spinner and whether the backed-up file
				// list can be opened.
				switch (status) {
				case LOADING:
					startRotateAnim();
					tvSurplus.setText(getResources().getString(R.string.in_statistical_work));
					rlLookCopyPhoto.setEnabled(true);
					break;
				// No break: after the completion toast, control falls into IDLE, so the status
				// text ends as backup_no and the spinner stops.
				case COMPELETED:
					tvSurplus.setText(getResources().getString(R.string.backup_end));
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.backup_end));
					rlLookCopyPhoto.setEnabled(true);
				case IDLE:
					rlLookCopyPhoto.setEnabled(true);
					stopRotateAnim();
					tvSurplus.setText(getResources().getString(R.string.backup_no));
					tvCopy.setText(com.calberio.nassdk.R.string.backup_the);
					tvCopy.setEnabled(true);
					progress.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_public_circle));
					if(info.getLastTime() != null && !TextUtils.isEmpty(info.getLastTime())){
						tvDate.setText(getResources().getString(R.string.back_time)+info.getLastTime());
					}else{
						tvDate.setVisibility(View.GONE);
					}
					break;
				// The percentage is appended to the text; a progress of 42 shows the backing
				// string followed by 42%.
				case BACKING:
					rlLookCopyPhoto.setEnabled(true);
					tvSurplus.setText(getResources().getString(R.string.backuping)+info.getProgress() + "%");
					progress.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_public_circle2));
					tvCopy.setText(R.string.backuping);
					startRotateAnim();
					break;
				// A stopped backup is reported as missing contact permission, and the screen
				// closes.
				case STOPED:
					rlLookCopyPhoto.setEnabled(false);
					tvSurplus.setText(getResources().getString(R.string.backup_error));
					stopRotateAnim();
					progress.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_public_circle));
					ToastUtils.showToast(PhotoBackUpActivity1.this, getResources().getString(R.string.no_contacts_permissions));
					finish();
					break;
				case ERROR:
					rlLookCopyPhoto.setEnabled(true);
					tvSurplus.setText(getResources().getString(R.string.backup_error));
					stopRotateAnim();
					progress.setImageDrawable(getResources().getDrawable(R.drawable.ic_backup_public_circle));
					break;
				default:

					break;
				}

				// Counts are refreshed on every notification, whatever the state.
				tvLocal.setText(getResources().getString(R.string.local_count) + info.getSrcCount());
				tvCloud.setText(getResources().getString(R.string.cloud_count) + info.getCloudCount());
				// In auto mode the manual button is hidden and the switch shows on. In manual mode
				// the button is hidden only while the service is still counting.
				if (info.isAuto()) {
					tvCopy.setVisibility(View.GONE);
					toggle.setToggleState(true);
				} else {
					if (info.getStatus() == BackupStatus.LOADING) {
						tvCopy.setVisibility(View.GONE);
					} else {
						tvCopy.setVisibility(View.VISIBLE);
					}
					toggle.setToggleState(false);
				}
			}
		});
	}
}
