/*
 * Lets the user pick a source disk and a target disk on the current NAS device, start a
 * disk-to-disk copy, watch its progress, and browse the copied files over SMB. Disks come from
 * getMountedDisk into two pickers that share lvDevice: confirming a source removes it from the
 * list and stores the rest in disks, which the target picker then offers. The copy button checks
 * the disk count and both name labels, then backup() calls diskCopy, and on success
 * getDiskCopyInfo polls every three seconds. Each poll goes through handler, which parses the JSON
 * and updates the labels, the dest path and the isStopBackup flag that the next copy tap reads.
 * onResume checks the device permission and starts polling, and onPause cancels the timer;
 * firmware version code 28 or above enables incremental backup, stopping, and viewing backups.
 */
package com.bellafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.calberio.file.FileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.NetWorkUtils;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;
import com.bellafen.adapter.HLDevicePhotoAlbumListFileListAdapter;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.TimeChange;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;
import com.bellafen.view.ToggleView.OnToggleStateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the activity's own views and the buttons of the go-select and
 * backup-file popups, which register this activity as their listener.
 */
public class DigitalPartnerActivity1 extends BaseActivity implements OnClickListener{

	private TextView tvCopy;
	private ImageView ivBack;
	private TextView tvCopy1;
	private TextView tvTitle1;
	private ImageView ivBack1;
	private ListView lvDevice;
	private PopupWindow rootDevicePopWindow;
	/**
	 * Mounted disks minus the confirmed source; it stays null until a source is confirmed, which
	 * is why the target picker refuses to open before that.
	 */
	private List<Disk> disks;
	private RelativeLayout rlNeedBackupDisk;
	private SelectRootDeviceAdapter selectRootDeviceAdapter;
	private RelativeLayout rlTargetBackupDisk;
	private PopupWindow targetDevicePopWindow;
	private TextView tvCopy2;
	private TextView tvTitle2;
	private ImageView ivBack2;
	
	/**
	 * Static, so the chosen disks outlive this activity instance; handler falls back to their
	 * names when a poll response lacks src and dest.
	 */
	private static Disk srcDisk;
	private static Disk targetDisk;
	private PopupWindow settingBackUpPathPopwindow;
	private TextView tvGoSetting;
	private TextView tvCancel_setting;
	/**
	 * Set true by handler while a poll reports status 1 and false on status 2 or a confirmed stop;
	 * on firmware 28 or above it turns the copy tap into the stop dialog.
	 */
	private boolean isStopBackup = false;
	private TextView tvDate;
	private ImageView ivAnim;
	private AnimationDrawable anim;
	private RelativeLayout rlLookbackup;
	private HLDevicePhotoAlbumListFileListAdapter hlBackupFileItemListAdapter;
	private PopupWindow backupFileItemsPopWindow;
	private ToggleView toggleView;
	private RotateAnimation rotateAnimation;
	/**
	 * Filled from dest_path in poll responses; getBackupFileItems turns it into the SMB folder to
	 * browse, so viewing backups needs at least one poll to have reported it.
	 */
	private String dest;
	private TextView tvProgress;
	private NasDevice nas;
	private TextView tvTargetDiskName;
	private TextView tvNeedDiskName;
	private TextView tvBackupPath;
	private TextView tvNew;
	/**
	 * A cancelled Timer cannot schedule new tasks, so each polling start creates a fresh one after
	 * cancelling the old.
	 */
	private Timer timer;
	private String lastTime;
	private PopupWindow toastStopBackupPopupWindow;
	/**
	 * Set when the user confirms a stop, so the later status-2 poll shows the stop text in
	 * tvProgress.
	 */
	private boolean isOnclickStopBackup = false;
	/**
	 * Static flag set after diskCopy succeeds, so only the copy started from here gets one
	 * completion or error toast when status 2 arrives.
	 */
	private static boolean isNewDiskCopy = false;
	private PopupWindow diskSizeShortToastPopWindow;

	
	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public List<Disk> getDisks() {
		return disks;
	}

	public void setDisks(List<Disk> disks) {
		this.disks = disks;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_digital_partner1);
		nas = SingletonSetting.getInstance().getCurrentDevice();
		initView();
	}
	/**
	 * Runs the first query 1000 ms after the call and then every 3000 ms on the timer thread until
	 * cancelled by status 0 or 2, onPause, or a later call; failed queries are ignored, so polling
	 * simply continues.
	 */
	protected  void getDiskCopyInfo(){
		if(timer!=null){
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// The request goes through the GlobalContent device, not the nas field read in
				// onCreate.
				GlobalContent.getInstance().getCurrentDevice().getDiskCopyInfo(new DeviceRequestCallback() {
					
					@Override
					public void success(DeviceResponse response) {
						// what=1 selects the progress-parsing branch of handler, which runs on the
						// main thread so it may touch views.
						Message msg = handler.obtainMessage(1, response);
						handler.sendMessage(msg);
					}
					
					@Override
					public void exception(ApiException exception) {
					}
					
					@Override
					public void error(ApiError error) {
						
					}
				});
			}
		}, 1000, 3000);
	}
	/**
	 * Binds the layout views, routes their clicks to onClick, and takes the AnimationDrawable that
	 * startRotateAnim and stopRotateAnim drive.
	 */
	private void initView() {
		tvCopy = (TextView) findViewById(R.id.tv_copy);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvDate = (TextView) findViewById(R.id.tv_date);
		ivAnim = (ImageView) findViewById(R.id.iv_anim);
		toggleView = (ToggleView) findViewById(R.id.toggleView);
		rlNeedBackupDisk = (RelativeLayout) findViewById(R.id.rl_need_backup_disk);
		rlTargetBackupDisk = (RelativeLayout) findViewById(R.id.rl_target_backup_disk);
		rlLookbackup = (RelativeLayout) findViewById(R.id.rl_look_backup);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		tvTargetDiskName = (TextView) findViewById(R.id.tv_target_disk_name);
		tvNeedDiskName = (TextView) findViewById(R.id.tv_need_disk_name);
		tvBackupPath = (TextView) findViewById(R.id.tv_backup_path);
		tvCopy.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlNeedBackupDisk.setOnClickListener(this);
		rlTargetBackupDisk.setOnClickListener(this);
		rlLookbackup.setOnClickListener(this);
		anim = (AnimationDrawable) ivAnim.getBackground();
		toggleView.setOnToggleStateLinstener(new OnToggleStateChangeListener() {
			
			@Override
			public void onToggleState(boolean paramBoolean) {
				// Only version code 28 or above accepts the toggle; the value goes to
				// SingletonSetting and to the "isIncrementalBackup" preference that onResume reads
				// back.
				if(nas !=null && nas.getVersionCode() >= 28){
					SingletonSetting.getInstance().setIncrementalBackup(paramBoolean);
					PrefUtils.putBoolean(DigitalPartnerActivity1.this, "isIncrementalBackup",paramBoolean);
				}else{
					ToastUtils.showToast(DigitalPartnerActivity1.this,getResources().getString(R.string.please_update_new_firmware));
					// Older firmware flips the toggle back off, so such devices always get a full
					// backup.
					toggleView.setToggleState(false);
				}
			}
		});
		// Browsing backups depends on the dest_path that newer firmware reports, so the row is
		// hidden below version code 28.
		if(nas!=null && nas.getVersionCode() >= 28 ){
			rlLookbackup.setVisibility(View.VISIBLE);
		}else{
			rlLookbackup.setVisibility(View.GONE);
		}
	}


	@SuppressLint("InflateParams")
	private void showGotoSelectDiskPopwindow() {
		// Built only when absent; the dismiss listener nulls the field, so every later call
		// inflates a fresh view and rebinds tvGoSetting and tvCancel_setting.
		if (settingBackUpPathPopwindow == null) {
			View view = View.inflate(this, R.layout.no_set_backup_path_popwindow, null);
			settingBackUpPathPopwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tvGoSetting = (TextView) view.findViewById(R.id.tv_go_setting);
			tvCancel_setting = (TextView) view.findViewById(R.id.tv_cancel);
			TextView tvDest1 = (TextView) view.findViewById(R.id.tv_dest1);
			TextView tvDest2 = (TextView) view.findViewById(R.id.tv_dest2);
			tvDest1.setText(getResources().getString(R.string.current_no_set_backup_path_disk));
			tvDest2.setText(getResources().getString(R.string.if_set_up_disk));
			tvGoSetting.setText(getResources().getString(R.string.to_choose));
		}
		settingBackUpPathPopwindow.setFocusable(true);
		settingBackUpPathPopwindow.setOutsideTouchable(true);
		// A background drawable is needed for setOutsideTouchable to dismiss on an outside tap.
		settingBackUpPathPopwindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the whole activity window behind the popup; onDismiss restores full opacity.
		backgroundAlpha(0.5f); 
		settingBackUpPathPopwindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); 
				settingBackUpPathPopwindow = null;
			}
		});
		settingBackUpPathPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
		// These clicks land in onClick under tv_go_setting and tv_cancel, which dismiss this
		// popup; tv_go_setting then opens the source picker.
		tvGoSetting.setOnClickListener(this);
		tvCancel_setting.setOnClickListener(this);
		if (settingBackUpPathPopwindow != null && !settingBackUpPathPopwindow.isShowing())
			settingBackUpPathPopwindow.showAtLocation(ivBack, Gravity.BOTTOM, 0, 0);
	}
	
	@SuppressLint("InflateParams")
	private void showDiskSizeShortToastPopwindow(final List<Disk> disks) {
		View view = View.inflate(this, R.layout.show_digital_partner_toast_popwindow, null);
		// Kept in a final local so the button listener can dismiss it even after onDismiss has
		// nulled the field.
		final PopupWindow popWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		diskSizeShortToastPopWindow = popWindow;
		diskSizeShortToastPopWindow.setFocusable(true);
		diskSizeShortToastPopWindow.setOutsideTouchable(true);
		diskSizeShortToastPopWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f); // 设置屏幕透明度
		diskSizeShortToastPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 恢复屏幕亮度
				diskSizeShortToastPopWindow = null;
			}
		});
		diskSizeShortToastPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		if (diskSizeShortToastPopWindow != null && !diskSizeShortToastPopWindow.isShowing())
			diskSizeShortToastPopWindow.showAtLocation(ivBack, Gravity.BOTTOM, 0, 0);
		TextView tvKnow = (TextView) view.findViewById(R.id.tv_know);
		TextView tv_toast_desc = (TextView) view.findViewById(R.id.tv_toast_desc);
		tv_toast_desc.setText(getResources().getString(R.string.current_one_disk)+"("+disks.size()+")"+getResources().getString(R.string.current_one_disk2));
		tvKnow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_copy:
			if(nas != null ){
				// getMountedDisk runs off the UI thread through ThreadManager, and its result hops
				// back with runOnUiThread before any view is touched.
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						nas.getMountedDisk(new HlinkCallBack() {

							@SuppressWarnings("unchecked")
							@Override
							public void success(final Object data) {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										final List<Disk> disks = (List<Disk>) data;
										// A copy needs a source and a distinct target, so zero or
										// one mounted disk only shows the short-count popup.
										if (disks.size() <= 1) {
											showDiskSizeShortToastPopwindow(disks);
										}else{
											// A disk counts as chosen only when its label text
											// starts with "/", so the check reads the labels that
											// the pickers and handler write.
											if(tvNeedDiskName.getText().toString().startsWith("/")&&tvTargetDiskName.getText().toString().startsWith("/")){
												int backupType = 0;
												if(nas.getVersionCode() >= 28){
													// On firmware 28 or newer, a tap during a running
													// backup asks whether to stop, and no copy request
													// is sent from that tap.
													if(!isStopBackup){
														/**
														 * backupType==0代表全量备份
														 * backupType==1代表增量备份
														 */
														boolean toggleState = toggleView.getToggleState();
														if(toggleState){
															backupType = 1;
														}else{
															backupType = 0;
														}
													}else{
														showStopBackupPopwindow();
														return;
													}
												}else{
													// Older firmware always runs a full backup and shows
													// the backing-up text at once, with no stop path.
													backupType = 0;
													tvCopy.setText(getResources().getString(R.string.backuping));
												}
												PrefUtils.putString(DigitalPartnerActivity1.this, "tvTargetDiskName", getDest());
												backup(backupType);
											}else if(tvNeedDiskName.getText().toString().startsWith("/")&&!tvTargetDiskName.getText().toString().startsWith("/")){
												ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.please_select_target_disk));
											}else{
												showGotoSelectDiskPopwindow();
											}
										}
									}
								});
							}
							
							@Override
							public void exception(Exception exception) {
								
							}
							
							@Override
							public void error(Object error){
								
							}
						},false);
					}
				});
			}
			break;
		case R.id.rl_need_backup_disk:
			selectRootDisk();
			break;
		case R.id.rl_target_backup_disk:
			// getDisks returns null until a source is confirmed, so the target picker cannot open
			// before the source picker.
			List disk = getDisks();
			if (disk != null)
				showSelectTargetDevicePopWindow(disk);
			else {
				ToastUtils.showToast(this, getResources().getString(R.string.please_select_root_disk));
				return;
			}
			break;
		case R.id.rl_look_backup:
			// Null until a poll has reported a dest path, in which case only a toast is shown.
			FileItem backupFileItems = getBackupFileItems();
			if(backupFileItems == null ){
				ToastUtils.showToast(this, getResources().getString(R.string.please_check_backup_file));
			}else{
				showBackupFileItemsPopwindow(backupFileItems);
			}
			break;
		case R.id.iv_edit:
			hlBackupFileItemListAdapter.setCheckboxMode(true);
			break;
		case R.id.tv_cancel:
			if(settingBackUpPathPopwindow!=null)
				settingBackUpPathPopwindow.dismiss();
			break;
		case R.id.tv_go_setting:
			if(settingBackUpPathPopwindow!=null)
				settingBackUpPathPopwindow.dismiss();
			selectRootDisk();
			break;
		case R.id.iv_back_pop:
			// Back inside the popup climbs one folder level while the adapter has a parent and
			// dismisses only at the top, as onKeyDown does for the hardware key.
			if (backupFileItemsPopWindow.isShowing()) {
				if(hlBackupFileItemListAdapter!=null&&hlBackupFileItemListAdapter.hasParent()){
				       hlBackupFileItemListAdapter.backToParent();
				}else{
					backupFileItemsPopWindow.dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
	@SuppressLint("InflateParams")
	private void showStopBackupPopwindow() {
		View view = View.inflate(this, R.layout.stop_backup_dialog, null);
		toastStopBackupPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 148));
		toastStopBackupPopupWindow.setFocusable(true);
		toastStopBackupPopupWindow.setOutsideTouchable(true);
		toastStopBackupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f); // 设置屏幕透明度
		toastStopBackupPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 恢复屏幕亮度
			}
		});
		toastStopBackupPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		toastStopBackupPopupWindow.showAtLocation(tvCopy, Gravity.BOTTOM, 0, 0);
		TextView tvCancelDelete = (TextView) view.findViewById(R.id.tv_cancel_dialog);
		TextView tvStop = (TextView) view.findViewById(R.id.tv_stop);
		tvCancelDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toastStopBackupPopupWindow.dismiss();
			}
		});
		tvStop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toastStopBackupPopupWindow.dismiss();
				isOnclickStopBackup = true;
				isStopBackup = false;
				// The stop is sent through the same diskCopy call, with type 10 instead of 0 or 1,
				// and its success restarts polling so status 2 updates the screen.
				backup(10);
			}
		});
	}
	/**
	 * Sends the two label texts as source and target paths; only a successful reply restarts
	 * polling and sets isNewDiskCopy, and failures are ignored.
	 */
	protected void backup(int backupType) {
		nas.diskCopy(tvNeedDiskName.getText().toString(), tvTargetDiskName.getText().toString(), backupType, new DeviceRequestCallback() {
			
			@Override
			public void success(DeviceResponse response) {
				getDiskCopyInfo();
				isNewDiskCopy = true;
			}
			
			@Override
			public void exception(ApiException exception) {
				
			}
			
			@Override
			public void error(ApiError error) {
				
			}
		});
	}

	/**
	 * The popup height is screen height minus the status bar, taken from the visible frame's top;
	 * for example 1920 − 72 = 1848 pixels.
	 */
	private void showBackupFileItemsPopwindow(FileItem backupFileItems) {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int screenHeigh = dm.heightPixels;
		int height = screenHeigh - statusBarHeight;
		View view = View.inflate(this, R.layout.photo_album_popwindow, null);
		ListView lvAlbum = (ListView) view.findViewById(R.id.lv_album);
		RelativeLayout rlProgress = (RelativeLayout) view.findViewById(com.calberio.nassdk.R.id.rl_progress);
		ImageView ivBackPop = (ImageView) view.findViewById(R.id.iv_back_pop);
		TextView tvTitlePop = (TextView) view.findViewById(R.id.tv_title_pop);
		ImageView ivEdit = (ImageView) view.findViewById(R.id.iv_edit);
		RelativeLayout rlBackUpPop = (RelativeLayout) view.findViewById(R.id.rl_backup_pop);
		ivEdit.setOnClickListener(this);
		ivBackPop.setOnClickListener(this);
		// The popup object is reused, but each call gives it a new content view and a new adapter
		// over the given folder.
		if (backupFileItemsPopWindow == null) {
			backupFileItemsPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);
		} else {
			backupFileItemsPopWindow.setContentView(view);
		}
		backupFileItemsPopWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f); // 设置屏幕透明度
		backupFileItemsPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		backupFileItemsPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Leaving the popup also leaves checkbox mode, so the next opening starts in plain
		// browsing.
		backupFileItemsPopWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 恢复屏幕亮度
				hlBackupFileItemListAdapter.setCheckboxMode(false);
			}
		});
		backupFileItemsPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		backupFileItemsPopWindow.showAtLocation(rlLookbackup, Gravity.BOTTOM, 0, 0);
		tvTitlePop.setText(R.string.backuped);
		hlBackupFileItemListAdapter = new HLDevicePhotoAlbumListFileListAdapter(backupFileItems, this, tvDate);
		lvAlbum.setAdapter(hlBackupFileItemListAdapter);
		rlProgress.setVisibility(View.GONE);
		ivBackPop.setVisibility(View.VISIBLE);
		tvTitlePop.setVisibility(View.VISIBLE);
		ivEdit.setVisibility(View.VISIBLE);
		lvAlbum.setVisibility(View.VISIBLE);
		rlBackUpPop.setVisibility(View.GONE);
		hlBackupFileItemListAdapter.setCheckboxMode(false);
	}
		
	/**
	 * Returns null when no dest has been reported yet.
	 */
	private FileItem getBackupFileItems() {
		List<Disk> listDisks = new ArrayList<Disk>();
		String path = getDest();
		if(path ==null){
			return null;
		}else{
			if(!path.startsWith("smb://")){
				path = "smb://"+nas.getHost()+path;
			}
			if(!path.endsWith("/")){
				path = new StringBuilder(String.valueOf(path)).append("/").toString();
			}
			return new SMBFileItem(path,nas.getHost(),SingletonSetting.getInstance().getUserName(),SingletonSetting.getInstance().getPassWord());
		}
	}



	/**
	 * Same arithmetic as in showBackupFileItemsPopwindow: screen height minus status-bar height.
	 */
	private int getPopwindowHeight() {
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
	 * Fetches mounted disks off the UI thread and opens the source picker on the UI thread;
	 * exceptions and errors are ignored, so no picker appears then.
	 */
	private void selectRootDisk() {
		if(nas!=null){
			ThreadManager.exec(new Runnable() {
				
				@Override
				public void run() {
					nas.getMountedDisk(new HlinkCallBack() {
						
						@SuppressWarnings("unchecked")
						@Override
						public void success(Object data) {
							final List<Disk> disks = (List<Disk>) data;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									showSelectRootDevicePopWindow(disks);
								}
							});
						}
						
						@Override
						public void exception(Exception exception) {
							
						}
						
						@Override
						public void error(Object error){
							
						}
					},false);
				}
			});
		}
	}

	/**
	 * Shows the disks for a source choice; OK needs exactly one checked entry, which the adapter's
	 * single-selection click handler keeps.
	 */
	private void showSelectRootDevicePopWindow(final List<Disk> disks) {
		View view = View.inflate(this, R.layout.popwindow_root_device, null);
		tvCopy1 = (TextView) view.findViewById(R.id.tv_copy);
		tvTitle1 = (TextView) view.findViewById(R.id.tv_title);
		ivBack1 = (ImageView) view.findViewById(R.id.iv_back);
		lvDevice = (ListView) view.findViewById(R.id.lv_device);
		tvTitle1.setText(R.string.root_device);
		rootDevicePopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, getPopwindowHeight());
		rootDevicePopWindow.setFocusable(true);
		rootDevicePopWindow.setOutsideTouchable(true);
		rootDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f); // 设置屏幕透明度
		rootDevicePopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 恢复屏幕亮度
				rootDevicePopWindow = null;
			}
		});
		tvCopy1.setText(getResources().getString(com.calberio.nassdk.R.string.ok));
		tvCopy1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the adapter back from lvDevice, the field that both pickers reassign, so
				// it refers to whichever picker was built last.
				SelectRootDeviceAdapter adapter  = (SelectRootDeviceAdapter) lvDevice.getAdapter();
				List checkedList = adapter.getCheckedList();
				if(checkedList.size()!=1){
					ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.plause_select_source_disk));
				}else{
					srcDisk = (Disk) checkedList.get(0);
					tvNeedDiskName.setText(srcDisk.getName());
					PrefUtils.putString(DigitalPartnerActivity1.this, "src_name", srcDisk.getName());
					// Removes the source from the adapter's list and keeps the rest as disks for
					// the target picker; for example three mounted disks with sda picked leave
					// two.
					List list = adapter.getList();
					list.remove(srcDisk);
					setDisks(list);
					rootDevicePopWindow.dismiss();
				}
			}
		});
		ivBack1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rootDevicePopWindow.dismiss();
			}
		});
		rootDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		rootDevicePopWindow.showAtLocation(tvCopy, Gravity.BOTTOM, 0, 0);
		// Item clicks do nothing here, because each row's own click listener in
		// SelectRootDeviceAdapter does the selecting.
		lvDevice.setAdapter(new SelectRootDeviceAdapter(disks, this));
		lvDevice.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * Target picker over the list left by the source picker; its choice is saved under
	 * "target_name" for the handler's fallback.
	 */
	protected void showSelectTargetDevicePopWindow(List disk) {
		View view = View.inflate(this, R.layout.popwindow_root_device, null);
		tvCopy2 = (TextView) view.findViewById(R.id.tv_copy);
		tvTitle2 = (TextView) view.findViewById(R.id.tv_title);
		ivBack2 = (ImageView) view.findViewById(R.id.iv_back);
		lvDevice = (ListView) view.findViewById(R.id.lv_device);
		tvTitle2.setText(R.string.target_device);
		tvCopy2.setText(getResources().getString(com.calberio.nassdk.R.string.ok));
		// Unlike the source picker, onDismiss keeps this field, so a later call simply replaces it
		// with a new window.
		targetDevicePopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, getPopwindowHeight());
		targetDevicePopWindow.setFocusable(true);
		targetDevicePopWindow.setOutsideTouchable(true);
		targetDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f); // 设置屏幕透明度
		targetDevicePopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f); // 恢复屏幕亮度
			}
		});
		targetDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		targetDevicePopWindow.showAtLocation(tvCopy2, Gravity.BOTTOM, 0, 0);
		tvCopy2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectRootDeviceAdapter adapter = (SelectRootDeviceAdapter) lvDevice.getAdapter();
				List checkedList = adapter.getCheckedList();
				if(checkedList.size()!=1){
					ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.plause_select_target_disk));
				}else{
					targetDevicePopWindow.dismiss();
					targetDisk = (Disk) checkedList.get(0);
					tvTargetDiskName.setText(targetDisk.getName());
					PrefUtils.putString(DigitalPartnerActivity1.this, "target_name", targetDisk.getName());
				}
			}
		});
		ivBack2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				targetDevicePopWindow.dismiss();
			}
		});
		lvDevice.setAdapter(new SelectRootDeviceAdapter(disk, this));
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus&&!NetWorkUtils.isNetworkAvailable2(this)){
			stopRotateAnim();
			ToastUtils.showToast(this, getResources().getString(R.string.network_conn_lose));
			tvCopy.setText(getResources().getString(R.string.network_is_error));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ConnDevicePermission();
		// Reads the field as it stands now; ConnDevicePermission changes it only from its response
		// callback, and the default is true.
		if(!isConnDevicePermission()){
			ToastUtils.showToastOnUiThread(this, getResources().getString(R.string.interent_toggle_close));
			finish();
		}else{
			// The saved incremental setting is restored only for firmware 28 or above; older
			// firmware always shows the toggle off.
			if(nas !=null && nas.getVersionCode() >= 28){
				boolean isIncrementalBackup = PrefUtils.getBoolean(this, "isIncrementalBackup",false);
				toggleView.setToggleState(isIncrementalBackup);
			}else{
				toggleView.setToggleState(false);
			}
			if(nas != null){
				// This query is called directly on the UI thread, not through ThreadManager as in
				// onClick and selectRootDisk.
				nas.getMountedDisk(new HlinkCallBack() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object data) {
						final List<Disk> diskList = (List<Disk>) data;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (diskList.size() <= 1) {
									showDiskSizeShortToastPopwindow(diskList);
								}
							}
						});
					}
					
					@Override
					public void exception(Exception exception) {
						
					}
					
					@Override
					public void error(Object error) {
						
					}
				}, false);
			}
			// Polling starts on every resume; onPause cancels the timer when the screen leaves.
			getDiskCopyInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(timer!=null){
			timer.cancel();
		}
	}
	/**
	 * Sets the alpha of the whole activity window: 0.5 while a popup is open and 1 to restore it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	/**
	 * Disk list that keeps at most one entry in the base adapter's checked list, so both pickers
	 * get single selection.
	 */
	class SelectRootDeviceAdapter extends HLBaseAdapter {

		public SelectRootDeviceAdapter(List disks, Context context) {
			super(disks, context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Disk disk = (Disk) this.getList().get(position);
			ViewHolder mHolder;
			// Inflates a row only when there is none to recycle and keeps its child views in a
			// ViewHolder tag.
			if(convertView == null){
				convertView = View.inflate(DigitalPartnerActivity1.this, R.layout.root_device_item, null);
				mHolder = new ViewHolder();
				mHolder.rlDevice = (RelativeLayout) convertView.findViewById(R.id.rl_device);
				mHolder.tvDeviceSize = (TextView) convertView.findViewById(R.id.tv_device_size);
				mHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
				mHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pro_progressbar);
				mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.progressBar.setProgress(disk.getProgress());
			mHolder.tvDeviceName.setText(disk.getName());
			mHolder.tvDeviceSize.setText(disk.getUsedHumanSize()+"/"+disk.getTotalHumanSize());
			CheckBox file_checkbox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
			// The checkbox mirrors the checked list; it is not clickable, so every tap goes to the
			// row listener below.
			if(getCheckedList().contains(disk)){
				file_checkbox.setChecked(true);
			}else{
				file_checkbox.setChecked(false);
			}
			file_checkbox.setClickable(false);
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox file_checkbox = (CheckBox) v.findViewById(R.id.file_checkbox);
					// A recycled row can show a stale check for a disk that is not selected, and a
					// tap then only clears it; otherwise the list is cleared, this disk added and
					// reloadData called, and tapping the selected disk keeps it selected.
					if(file_checkbox.isChecked()&&!getCheckedList().contains(disk)){
						file_checkbox.setChecked(false);
					}else{
						getCheckedList().clear();
						getCheckedList().add(disk);
						reloadData();
					}
				}
			});
			return convertView;
		}
		
	  }
	/**
	 * Caches row views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		private TextView tvDeviceSize;
		private TextView tvDeviceName;
		private ProgressBar progressBar;
		private RelativeLayout rlDevice;
		private CheckBox checkBox;
	}
	/**
	 * The spinner is the ImageView's background AnimationDrawable; the null check covers a view
	 * with no background.
	 */
	public void startRotateAnim(){
		if(anim!=null){
		    anim.start();
		    }
	}
	public void stopRotateAnim(){
		if(anim!=null){
		    anim.stop();
		    }
	}
	/**
	 * Starts true, so onResume lets the screen open until a device response reports otherwise.
	 */
	private boolean isConnDevicePermission = true;
	
	public boolean isConnDevicePermission() {
		return isConnDevicePermission;
	}

	public void setConnDevicePermission(boolean isConnDevicePermission) {
		this.isConnDevicePermission = isConnDevicePermission;
	}

	/**
	 * 根据备份进度信息刷新界面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				DeviceResponse response = (DeviceResponse) msg.obj;
				try {
					String string = response.getResult();
					if(string != null){
						JSONObject jsonObject = new JSONObject(string);
						String src_name = null;
						String target_name = null;
						// Disk names come from the response if it has both src and dest, otherwise
						// from the static selections, and otherwise from the saved "src_name" and
						// "target_name" preferences, defaulting to "".
						if(jsonObject.has("src")&&jsonObject.has("dest")){
							 src_name = jsonObject.getString("src");
							 target_name = jsonObject.getString("dest");
						}else if(srcDisk!=null &&targetDisk != null){
							 src_name = srcDisk.getName();
							 target_name = targetDisk.getName();
						}else{
							src_name = PrefUtils.getString(DigitalPartnerActivity1.this, "src_name", "");
							target_name = PrefUtils.getString(DigitalPartnerActivity1.this, "target_name", "");
						}
						// These six fields are mandatory: a missing one throws JSONException, the
						// catch below logs it, and the whole screen update is skipped.
						int progress = jsonObject.getInt("progress");
						int rate = jsonObject.getInt("rate");
						int status = jsonObject.getInt("status");
						long total = jsonObject.getLong("total");
						long copyed = jsonObject.getLong("copyed");
						int error = jsonObject.getInt("error");
						String dest = null;
						// dest_path is saved for getBackupFileItems and shown at once, whatever
						// the status.
						if(jsonObject.has("dest_path")){
							dest = jsonObject.getString("dest_path");
							setDest(dest);
							if(dest != null){
								tvBackupPath.setVisibility(View.VISIBLE);
								tvBackupPath.setText(dest);
							}
						}
						String beginTime = null;
						if(jsonObject.has("btime")){
							beginTime = jsonObject.getString("btime");
							if(beginTime != null)
								setLastTime(beginTime);
						}
							// Status 0 means idle and stops polling, 1 means copying, and 2 means
							// finished; any other value changes nothing beyond the dest and time
							// fields above.
							switch (status) {
							case 0:
								if(timer!=null){
									timer.cancel();
								}
								tvProgress.setVisibility(View.GONE);
								if( beginTime != null){
									tvDate.setText(getResources().getString(R.string.last_backip_time)+beginTime);
								}
								break;
							case 1:
								startRotateAnim();
								tvProgress.setVisibility(View.VISIBLE);
								if(nas != null && nas.getVersionCode() >= 28){
									// Newer firmware shows the percentage with copied and total
									// sizes formatted by TimeChange and turns the button into
									// stop; older firmware shows the percentage and rate in MB/s,
									// e.g. 42% and 30.
									tvProgress.setText(
											getResources().getString(R.string.backuping) 
											+ progress + "%"
											+"("+ TimeChange.getNetFileSizeDescription(copyed)+"/"+TimeChange.getNetFileSizeDescription(total)+")");
									tvCopy.setText(getResources().getString(R.string.stop_backup));
								}else{
									tvProgress.setText(
											getResources().getString(R.string.backuping) 
											+ progress + "%"
											+" / "
											+ rate + "MB/s");
									tvCopy.setText(getResources().getString(R.string.backuping));
								}
								// Makes the next copy tap on firmware 28 or above open the stop
								// dialog instead of sending a new copy.
								isStopBackup = true;
								// Syncs the labels to the running task, so a copy started
								// elsewhere shows its real disks.
								if(src_name!=null&&target_name!=null){
									tvNeedDiskName.setText(src_name);
									tvTargetDiskName.setText(target_name);
								}
								break;
							case 2:
								stopRotateAnim();
								tvCopy.setText(getResources().getString(R.string.backup_end));
								tvCopy.setText(getResources().getString(com.calberio.nassdk.R.string.backup_the));
								tvProgress.setText(getResources().getString(R.string.backup_end));
								tvProgress.setText(getResources().getString(R.string.backup_no));
								if(timer!=null){
									timer.cancel();
								}
								if( beginTime != null){
									tvDate.setText(getResources().getString(R.string.last_backip_time)+beginTime);
								}
								isStopBackup = false;
								if(isNewDiskCopy){
									// For a copy started from this screen, error 15 and error 10
									// each show their own toast, clear the flag and leave the
									// switch early, which skips the completion toast and the path
									// and stop-text updates below.
									if(error==15){
										ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.target_disk_space_is_insufficient));
										isNewDiskCopy = false;
										break;
									}else if(error==10){
										ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.path_error));
										isNewDiskCopy = false;
										break;
									}
								}
								if(isNewDiskCopy){
									ToastUtils.showToast(DigitalPartnerActivity1.this, getResources().getString(R.string.backup_end));
									isNewDiskCopy = false;
								}
								if(getDest() != null){
									tvBackupPath.setVisibility(View.VISIBLE);
									tvBackupPath.setText(getDest());
								}
								// A confirmed stop makes the finished state read as stopped rather
								// than as no backup.
								if(isOnclickStopBackup){
									tvProgress.setText(getResources().getString(R.string.stop_backup));
								}
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 0:
				// Replaces the picker list with the disk list carried in the message.
				List device = (List)msg.obj;
				selectRootDeviceAdapter = new SelectRootDeviceAdapter(device, DigitalPartnerActivity1.this);
			       lvDevice.setAdapter(selectRootDeviceAdapter);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Asks the device about the client with this phone's MAC address; nothing is sent when either
	 * the MAC or the device is null.
	 */
	private void ConnDevicePermission(){
		String macAddress = NetWorkUtils.getMac();
		 NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		if(macAddress!=null&&nas!=null){
			 nas.getConnDevice(macAddress,new DeviceRequestCallback() {

				 @Override
				 public void success(DeviceResponse response) {
					 String result = response.getResult();
					 if(result!=null){
						 try {
							 
							 JSONObject jsonObject = new JSONObject(result);
							 JSONArray jsonArray = jsonObject.getJSONArray("devices");
							 // Any entry with internet or storage equal to 0 sets the flag false
							 // and ends the loop; entries before it set true. For [ {1,1}, {0,1} ]
							 // the flag goes true and then false; an empty array leaves it
							 // unchanged.
							 for(int i=0;i<jsonArray.length();i++){
								 JSONObject jsonObject1 = jsonArray.getJSONObject(i);
								 int internet = jsonObject1.getInt("internet");
								 // The value is discarded, but a missing name still throws and
								 // aborts the loop.
								 jsonObject1.getString("name");
								 int storage = jsonObject1.getInt("storage");
								 if(internet==0||storage==0){
									 setConnDevicePermission(false);
									 break ;
								 }else {
									 setConnDevicePermission(true);
								 }
							 }
						 } catch (JSONException e) {
							 e.printStackTrace();
						 }
					 }
				 }

				 @Override
				 public void exception(ApiException exception) {
					 
				 }

				 @Override
				 public void error(ApiError error) {
					 
				 }
			 });
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重写onKeyDown，当读取到back键，并且菜单是出现时将其隐藏，否则finish当前Activity
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back goes to the backup popup first, climbing folders as in onClick, and only when
			// the popup is closed does it reach the default handling that finishes the activity.
			if (backupFileItemsPopWindow != null && backupFileItemsPopWindow.isShowing()) {
				if(hlBackupFileItemListAdapter!=null&&hlBackupFileItemListAdapter.hasParent()){
				       hlBackupFileItemListAdapter.backToParent();
				}else{
					backupFileItemsPopWindow.dismiss();
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Reached only after the popup consumed the key, so super is skipped and the activity
		// stays open.
		return false;
	}
}
