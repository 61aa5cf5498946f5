/*
 * Screen that runs photo-album backup to the current device through a bound backup service. On
 * each resume it asks the current device for its mounted disks, takes the first disk's backup
 * photo path, then starts and binds the backup service. Once connected, the activity observes the
 * service's Observable, and every BackupInfo pushed to update() redraws the counts, progress,
 * last-backup text and toggle/button state. One inflated layout, `view`, is the content of both
 * the device-album popup and the local-album selection popup, and its single ListView swaps
 * adapters between them. Most user actions go through the one onClick switch and are refused while
 * backupInfo reports BACKING.
 */
package com.bellafen.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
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
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.backup.AlbumBackupService;
import com.calberio.service.backup.AlbumBackupServiceImpl;
import com.calberio.service.backup.AlbumBackupServiceImpl.BackupBinder;
import com.calberio.service.backup.BackupFolderMapping;
import com.calberio.service.backup.BackupInfo;
import com.calberio.service.backup.BackupStatus;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.FileType;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.ScrollingTextView;
import com.bellafen.adapter.HLAlbumBackupAdapter;
import com.bellafen.adapter.HLDevicePhotoAlbumListFileListAdapter;
import com.bellafen.bean.DeviceInfo;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;
import com.bellafen.view.ToggleView.OnToggleStateChangeListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HLBackUpPhotoActivity1 extends BaseActivity implements OnClickListener, Observer {
    /**
     * Screen-dim wake lock held from onResume to onPause; null whenever it is not held, so
     * acquireWakeLock knows to create a new one.
     */
    PowerManager.WakeLock wakeLock;
    private NasDevice nas;
    /**
     * Backup folder on the first mounted disk, set in onResume's disk callback; the service
     * connection, the look-album click and the device-album popup all read it.
     */
    private FileItem backupPhotoPath;
    PlayService playService = PlayServiceImpl.getInstance();
    /**
     * Stays null until onServiceConnected, so anything reaching backupService before the bind
     * completes must not assume it is set.
     */
    AlbumBackupService backupService = null;

    /**
     * Set after unbindService in onStop so a later onStop does not unbind the same connection
     * again.
     */
    private boolean isUnbinded = false;

    private List<DeviceInfo> list = new ArrayList<>();
    /**
     * Service-side Observable, taken from the binder on connect; null before that, which is why
     * onDestroy checks it.
     */
    Observable obServable;
    private TextView tvTitlePop;
    private RelativeLayout rlBackUpPop;
    private TextView tvBackUp;
    private ImageView ivMode;
    private ImageView ivEdit;
    private ProgressBar progress;
    private ImageView ivBack;
    private TextView tvDate;
    private TextView tvLocal;
    /**
     * Shared popup layout inflated once in initPhotoAlbumPopWindow and used as content by both
     * devicePhotoAlbumPopWindow and selectLocalPhotoAlbumPopwindow.
     */
    private View view;
    private ImageView ivBackPop;
    private PopupWindow toastStopBackupPopupWindow;
    private PopupWindow loadingPopwindw;
    private HLDevicePhotoAlbumListFileListAdapter hlPhotoListViewFileListAdapter;
    private PopupWindow devicePhotoAlbumPopWindow;
    private ListView lvAlbum;
    private ScrollingTextView tvBackUpPath;
    private ToggleView toggle;
    private RelativeLayout rlSelect;
    private RelativeLayout rlLook;
    private ImageView ivIcon;
    private TextView tvDest;
    private TextView tvCloud;
    private TextView tvNews;
    private TextView tvBackupToPop;
    private PopupWindow selectLocalPhotoAlbumPopwindow;
    private TextView tvGoSetting;
    private PopupWindow settingBackUpPathPopwindow;
    private TextView tvCancel_setting;
    private TextView tvTitle;
    /**
     * Local-album selection adapter; nulled when the selection popup is dismissed, so each new
     * opening builds a fresh one in loadLocalAlbum.
     */
    private HLAlbumBackupAdapter bakcupAdapter;
    /**
     * Written on a ThreadManager thread by the media scan and read on the UI thread by
     * loadLocalAlbum after runOnUiThread.
     */
    private List<BackupFolderMapping> scanAlbums;
    private ImageView ivLoading;
    private AnimationDrawable anim;
    private RelativeLayout rlProgress;
    /**
     * Result of bindService; onStop unbinds only when the bind call reported success.
     */
    private boolean bindService;

    /**
     * Message 1 shows the "choose albums" prompt. Toggle and update() both send it with a
     * one-second delay, and onDestroy removes pending ones. The handler also carries the delayed
     * runnables of this class.
     */
    Handler backupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The message arrives a second after it was sent, so the activity may be
                    // finishing by then and a popup must not be shown.
                    if (!isFinishing())
                        showToAlbumSettingWindow();
                    break;
            }

        }
    };

    ServiceConnection serviceConnect = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only reached after onServiceConnected, so obServable has already been assigned here.
            obServable.deleteObserver(HLBackUpPhotoActivity1.this);

        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            // 初始化备份服务
            BackupBinder binder = (BackupBinder) service;
            backupService = binder.getBackupService();
            obServable = binder.getBackupServiceObservable();
            // Observer registration and the select, look and backup click listeners are attached
            // only after a one-second delay. Until then those three views ignore taps, and no
            // update() arrives.
            backupHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    obServable.addObserver(HLBackUpPhotoActivity1.this);
                    rlSelect.setOnClickListener(HLBackUpPhotoActivity1.this);
                    rlLook.setOnClickListener(HLBackUpPhotoActivity1.this);
                    tvBackUp.setOnClickListener(HLBackUpPhotoActivity1.this);
                    String relativePath = backupPhotoPath.getRelativePath();
                    // The regex "\\\\" matches a single backslash, so a path such as a\b\c is
                    // shown as a/b/c.
                    relativePath = relativePath.replaceAll("\\\\", "/");
                    tvBackUpPath.setText(relativePath + "");

                }
            }, 1000);

            // Runs off the UI thread. It assigns the destination only when the service has none,
            // so a destination already chosen is kept.
            ThreadManager.exec(new Runnable() {

                @Override
                public void run() {
                    // 设置备份路径
                    if (backupService.getDestFolder() == null)
                        backupService.setDestFolder(backupPhotoPath);

                }
            });

        }
    };


    /**
     * Routes every click registered with this activity, including the popup buttons from
     * showToAlbumSettingWindow and initPhotoAlbumPopWindow.
     */
    @Override
    public void onClick(View v) {
        // Only blocks iv_back, and only during a manual (non-auto) backup, so the user cannot
        // leave while a manual backup is running; the tv_backup test is implied by the iv_back
        // test.
        if (backupInfo.getStatus() == BackupStatus.BACKING && v.getId() != R.id.tv_backup && !backupInfo.isAuto()
                && v.getId() == R.id.iv_back) {
            HLToastUtil.createToast(this, R.string.back_state_running).show();
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_select:
                if (backupInfo.getStatus() == BackupStatus.BACKING) {
                    HLToastUtil.createToast(this, R.string.back_state_running).show();
                    return;
                }

                showAlbumLoadingPopwindow();
                break;

            case R.id.rl_look_album:
                if (backupInfo.getStatus() == BackupStatus.BACKING) {
                    HLToastUtil.createToast(this, R.string.back_state_running).show();
                    return;
                }
                // Lists the device backup folder on the UI thread; an empty folder gets a toast
                // instead of an empty album popup.
                List<FileItem> listFiles = backupPhotoPath.listFiles();
                if (listFiles.isEmpty()) {
                    ToastUtils.showToast(this, getResources().getString(R.string.please_check_backup_file));
                } else {
                    showDevicePhotoAlbumPopwindw();
                }

                break;
            case R.id.tv_backup:
                // With no albums ever chosen, tapping backup opens the prompt that leads to album
                // selection instead of starting a backup.
                if (!backupService.hasBackupFolderSetted()) {// 没有手工选择过备份路径
                    showToAlbumSettingWindow();
                    return;
                }
                // 如果是手动备份中，弹窗停止备份提醒
                if (backupInfo.getStatus() == BackupStatus.BACKING && !toggle.getToggleState()) {
                    showStopBackupToastPopwindow();
                    return;
                } else {
                    backupService.bakcup();
                }


                break;
            case R.id.iv_edit:
                hlPhotoListViewFileListAdapter.setCheckboxMode(true);
                break;
            case R.id.tv_cancel:
                // tv_cancel and tv_go_setting belong to the setting prompt; dismissing it also
                // nulls settingBackUpPathPopwindow through its dismiss listener.
                settingBackUpPathPopwindow.dismiss();
                break;
            case R.id.tv_go_setting:
                settingBackUpPathPopwindow.dismiss();
                showAlbumLoadingPopwindow();
                break;
            // The popup's back arrow climbs one folder level in the device album list and closes
            // the popup only at the top level.
            case R.id.iv_back_pop:// 隐藏设备相册编辑界面
                if (devicePhotoAlbumPopWindow.isShowing()) {
                    if (hlPhotoListViewFileListAdapter != null && hlPhotoListViewFileListAdapter.hasParent()) {
                        hlPhotoListViewFileListAdapter.backToParent();
                    } else {
                        devicePhotoAlbumPopWindow.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_hlback_up_photo);
        initView();
        initPhotoAlbumPopWindow();
    }

    /**
     * Creates and acquires a lock only when none is held; tagging it with the class name
     * identifies it in power diagnostics.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Clearing the field after release lets the next onResume acquire a fresh lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        synchronized (this) {
            releaseWakeLock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        acquireWakeLock();
        // The device and its disks are fetched again on every resume, so the service is started
        // and bound again each time the screen returns.
        nas = SingletonSetting.getInstance().getCurrentDevice();
        if (nas != null) {
            nas.getMountedDisk(new HlinkCallBack() {
                @Override
                public void success(Object result) {
                    // Unchecked cast of the callback result; only the first disk in the list is
                    // used.
                    List<Disk> disks = (List<Disk>) result;
                    if (disks != null && !disks.isEmpty()) {
                        // 获取相册备份目录
                        backupPhotoPath = disks.get(0).getBackupPhotoPath();
                        if (backupPhotoPath != null) {
                            // 开启服务
                            Intent intent = new Intent(HLBackUpPhotoActivity1.this, AlbumBackupServiceImpl.class);
                            // startService runs before bindService so the service keeps running
                            // after this activity unbinds in onStop.
                            startService(intent);
                            bindService = bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE);
                            // Returning here skips the "empty disk" toast below, which covers a
                            // null or empty disk list and a disk with no backup path.
                            return;
                        }
                    }
                    // The toast is posted through runOnUiThread so it works whichever thread
                    // delivers the callback.
                    HLBackUpPhotoActivity1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HLToastUtil.createToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.empty_disk)).show();
                        }
                    });
                }

                @Override
                public void exception(Exception e) {
                    HLBackUpPhotoActivity1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.get_disk_exception));
                        }
                    });
                }

                @Override
                public void error(Object object) {
                    HLBackUpPhotoActivity1.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.get_disk_error));
                        }
                    });
                }
            }, false);

            // If the device-album popup is still open when the screen resumes, its listing is
            // reloaded from the device.
            if (devicePhotoAlbumPopWindow != null && devicePhotoAlbumPopWindow.isShowing() && hlPhotoListViewFileListAdapter != null) {
                hlPhotoListViewFileListAdapter.refresh();
            }
        } else {
            ToastUtils.showToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.not_find_device_wifi));
        }
    }

    @Override
    protected void onStop() {
        // Unbinding in onStop pairs with the bind in onResume; the service itself keeps running
        // because it was also started.
        if (bindService && serviceConnect != null && !isUnbinded) {
            unbindService(serviceConnect);
            isUnbinded = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer stops update() from touching views of a destroyed activity, and
        // removing message 1 stops a pending prompt from appearing after destruction.
        if (obServable != null)
            obServable.deleteObserver(this);
        backupHandler.removeMessages(1);
        if (selectLocalPhotoAlbumPopwindow != null)
            selectLocalPhotoAlbumPopwindow.dismiss();
        if (devicePhotoAlbumPopWindow != null)
            devicePhotoAlbumPopWindow.dismiss();
        if (settingBackUpPathPopwindow != null)
            settingBackUpPathPopwindow.dismiss();
    }

    /**
     * 只在oncreat时调用一次
     */
    private void initPhotoAlbumPopWindow() {

        // Views of the shared popup are looked up once here; later methods only toggle their
        // visibility and swap lvAlbum's adapter.
        view = View.inflate(this, R.layout.photo_album_popwindow, null);
        lvAlbum = (ListView) view.findViewById(R.id.lv_album);
        rlProgress = (RelativeLayout) view.findViewById(com.calberio.nassdk.R.id.rl_progress);
        ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
        tvBackupToPop = (TextView) view.findViewById(R.id.tv_backup_pop);
        ivBackPop = (ImageView) view.findViewById(R.id.iv_back_pop);
        tvTitlePop = (TextView) view.findViewById(R.id.tv_title_pop);
        ivEdit = (ImageView) view.findViewById(R.id.iv_edit);// 编辑
        rlBackUpPop = (RelativeLayout) view.findViewById(R.id.rl_backup_pop);
        tvBackupToPop.setOnClickListener(this);
        ivEdit.setOnClickListener(this);
        ivBackPop.setOnClickListener(this);
    }

    /*
     * 初始化控件
     */
    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvDate = (TextView) findViewById(R.id.tv_date);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        progress = (ProgressBar) findViewById(R.id.progress);
        tvDest = (TextView) findViewById(R.id.tv_dest);
        tvLocal = (TextView) findViewById(R.id.tv_surplus);
        tvCloud = (TextView) findViewById(R.id.tv_cloud);
        tvNews = (TextView) findViewById(R.id.tv_news);
        toggle = (ToggleView) findViewById(R.id.toggleView);
        rlSelect = (RelativeLayout) findViewById(R.id.rl_select);
        rlLook = (RelativeLayout) findViewById(R.id.rl_look_album);
        tvBackUp = (TextView) findViewById(R.id.tv_backup);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivMode = (ImageView) findViewById(R.id.iv_show_mode);// 模式
        tvBackUpPath = (ScrollingTextView) findViewById(R.id.tv_backup_path);
        tvBackUpPath.setSelected(true);
        ivBack.setOnClickListener(this);

        progress.setVisibility(View.GONE);// 隐藏进度条
        // 自动备份开关
        toggle.setOnToggleStateLinstener(new OnToggleStateChangeListener() {
            @Override
            public void onToggleState(boolean state) {
                // When backupService is still null, the folder check is skipped and the requested
                // state is applied and saved as-is.
                if (state && backupService != null && !backupService.hasBackupFolderSetted()) {
                    toggle.setToggleState(false);
                    // 未设置备份相册时提示用户去设置
                    if (!isFinishing())
                        backupHandler.sendEmptyMessageDelayed(1, 1000);
                    return;
                }

                if (state) {// 如果是自动备份打开按钮
                    tvBackUp.setVisibility(View.GONE);
                    toggle.setToggleState(true);// 自动备份开启
                } else {// 关闭自动备份
                    // 如果媚体库是备份中：立即停止备份
                    if (backupInfo.getStatus() == BackupStatus.BACKING) {
                        backupService.stop();
                    }
                    tvBackUp.setVisibility(View.VISIBLE);// 开启手动备份按钮，并且重置为手动备份状态
                    tvBackUp.setText(com.calberio.nassdk.R.string.backup_the);
                    toggle.setToggleState(false);
                }
                // The service, when bound, and the "auto_photo" preference are both updated with
                // the same state, so the service setting and the saved setting stay the same.
                if (backupService != null)
                    backupService.setAutoBackup(state);
                // Saving under "auto_photo" on every change keeps the stored choice equal to the
                // state given to the service.
                PrefUtils.putBoolean(HLBackUpPhotoActivity1.this, "auto_photo", state);
            }
        });
        // 显示上次备份时间
        String currentTime = PrefUtils.getString(this, "backup_time", null);
        if (currentTime == null) {
            tvDate.setText(R.string.photo_auto_backup);
        } else {
            tvDate.setText(new StringBuilder().append(getResources().getString(R.string.back_time)).append(" ").append(currentTime).toString());
        }
    }

    /*
     * 显示为编辑视图
     *
     */
    private void showDeviceEditView() {
        // Edit mode hides the progress area and the header controls of the device popup and turns
        // on checkboxes in the device list.
        rlProgress.setVisibility(View.GONE);// 进度条不显示
        ivBackPop.setVisibility(View.GONE);// 编辑返回
        tvTitlePop.setVisibility(View.GONE);// 相册
        ivEdit.setVisibility(View.GONE);// 编辑
        hlPhotoListViewFileListAdapter.setCheckboxMode(true);
    }

    /*
     * 显示为默认视图
     *
     */
    private void showDeviceDefaultView() {
        // Default device-album browsing: header controls and list shown, local backup bar hidden,
        // checkboxes off.
        rlProgress.setVisibility(View.GONE);// 进度条不显示
        ivBackPop.setVisibility(View.VISIBLE);// 编辑返回
        tvTitlePop.setVisibility(View.VISIBLE);// 相册
        ivEdit.setVisibility(View.VISIBLE);// 编辑
        lvAlbum.setVisibility(View.VISIBLE);
        rlBackUpPop.setVisibility(View.GONE);
        hlPhotoListViewFileListAdapter.setCheckboxMode(false);
    }

    /**
     * 本地相册默认视图
     */
    private void showLocalDefaultView() {
        // Layout used while local albums are being chosen: backup bar and progress area shown,
        // device header controls hidden.
        rlBackUpPop.setVisibility(View.VISIBLE);
        rlProgress.setVisibility(View.VISIBLE);// 进度条显示
        ivBackPop.setVisibility(View.GONE);// 编辑返回
        tvTitlePop.setVisibility(View.GONE);// 相册
        ivEdit.setVisibility(View.GONE);// 编辑
        lvAlbum.setVisibility(View.VISIBLE);
    }

    /**
     * 显示停止备份提示框
     */
    private void showStopBackupToastPopwindow() {
        // A new popup is built on every call. Its height is 148 dp converted to pixels by
        // DensityUtil, and the window behind is dimmed to half alpha until dismiss restores it.
        View view = View.inflate(this, R.layout.stop_backup_dialog, null);
        toastStopBackupPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 148));
        toastStopBackupPopupWindow.setFocusable(true);

        toastStopBackupPopupWindow.setOutsideTouchable(true);
        toastStopBackupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        toastStopBackupPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        toastStopBackupPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        toastStopBackupPopupWindow.showAtLocation(tvBackUp, Gravity.BOTTOM, 0, 0);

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
                // Dismissing first and then calling stop; the service reports the new status back
                // through update().
                toastStopBackupPopupWindow.dismiss();
                backupService.stop();
            }
        });
    }

    /**
     * 弹窗提示用户从相册选项里去设置需要备份的相册
     */
    private void showToAlbumSettingWindow() {
        // The popup is reused only while it exists; its dismiss listener nulls the field, so the
        // next call inflates a new one.
        if (settingBackUpPathPopwindow == null) {
            View view = View.inflate(this, R.layout.no_set_backup_path_popwindow, null);
            settingBackUpPathPopwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tvGoSetting = (TextView) view.findViewById(R.id.tv_go_setting);
            tvCancel_setting = (TextView) view.findViewById(R.id.tv_cancel);
        }

        settingBackUpPathPopwindow.setFocusable(true);
        settingBackUpPathPopwindow.setOutsideTouchable(true);
        settingBackUpPathPopwindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        settingBackUpPathPopwindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                settingBackUpPathPopwindow = null;
            }
        });
        settingBackUpPathPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
        // Both buttons route to this activity's onClick, where tv_go_setting closes the prompt and
        // opens the local-album scan.
        tvGoSetting.setOnClickListener(this);
        tvCancel_setting.setOnClickListener(this);

        // Message 1 can be queued both by the toggle and by update(), so the showing check keeps a
        // second call from showing the popup twice.
        if (settingBackUpPathPopwindow != null && !settingBackUpPathPopwindow.isShowing())
            settingBackUpPathPopwindow.showAtLocation(tvBackUpPath, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 相册弹出窗
     */
    private void showDevicePhotoAlbumPopwindw() {
        // Popup height is the screen height minus the status bar, taken as the top of the visible
        // frame; for example 1920 - 72 gives 1848 px.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取状态栏高度
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeigh = dm.heightPixels;

        int height = screenHeigh - statusBarHeight;

        // The popup is created once and kept after dismiss, so the height computed on the first
        // call stays for later openings.
        if (devicePhotoAlbumPopWindow == null)
            devicePhotoAlbumPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);

        devicePhotoAlbumPopWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        devicePhotoAlbumPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        devicePhotoAlbumPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        devicePhotoAlbumPopWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                // Closing the device popup always leaves the list out of checkbox mode.
                hlPhotoListViewFileListAdapter.setCheckboxMode(false);
            }
        });
        devicePhotoAlbumPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        devicePhotoAlbumPopWindow.showAtLocation(rlSelect, Gravity.BOTTOM, 0, 0);

        tvTitlePop.setText(R.string.photo);
        // A new adapter rooted at backupPhotoPath is built on each opening and replaces whatever
        // adapter the shared lvAlbum held before.
        hlPhotoListViewFileListAdapter = new HLDevicePhotoAlbumListFileListAdapter(backupPhotoPath, HLBackUpPhotoActivity1.this, tvTitle);
        lvAlbum.setAdapter(hlPhotoListViewFileListAdapter);
        showDeviceDefaultView();
    }

    @Override
    protected void onRestart() {
        // 返回的时候，重置文件选择复选框的状态，为不能选择状态
        super.onRestart();
        // Returning to this screen resets checkbox selection in the device list to the
        // non-selectable state.
        if (hlPhotoListViewFileListAdapter != null)
            hlPhotoListViewFileListAdapter.setCheckboxMode(false);
    }

    /**
     * 加载本地相册
     */
    private void loadLocalAlbum() {
        // Runs on the UI thread after the scan. The first call for a popup opening builds the
        // adapter from scanAlbums and sets its cancel and backup handlers; a later call while the
        // adapter still exists reloads its data instead.
        if (bakcupAdapter == null) {
            bakcupAdapter = new HLAlbumBackupAdapter(HLBackUpPhotoActivity1.this, scanAlbums, rlSelect);
            bakcupAdapter.setCancelOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    bakcupAdapter.setCheckboxMode(false);
                    selectLocalPhotoAlbumPopwindow.dismiss();
                }
            });
            bakcupAdapter.setonBackUpClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty selection is refused with a toast. Otherwise the checked albums
                    // become the service's backup mapping, a backup starts and the popup closes.
                    if (bakcupAdapter.getCheckedList().isEmpty()) {
                        HLToastUtil.createToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.select_need_backup_album)).show();
                    } else {
                        backupService.setBackupMapping(bakcupAdapter.getCheckedList());
                        backupService.bakcup();
                        bakcupAdapter.setCheckboxMode(false);
                        selectLocalPhotoAlbumPopwindow.dismiss();
                    }
                }
            });
            lvAlbum.setAdapter(bakcupAdapter);
        } else {
            bakcupAdapter.reloadData();
        }
        bakcupAdapter.setCheckboxMode(true);

        // Albums already configured in the service are pre-checked, so the list opens showing the
        // current selection.
        bakcupAdapter.addAllCheckedItem(backupService.getBackupFolders());
        showLocalDefaultView();
        // The scan is done, so the progress area is hidden and the backup bar, list and hidden
        // header set here override showLocalDefaultView.
        rlProgress.setVisibility(View.GONE);// 进度条不显示
        rlBackUpPop.setVisibility(View.VISIBLE);
        lvAlbum.setVisibility(View.VISIBLE);
        ivBackPop.setVisibility(View.GONE);// 编辑返回
        tvTitlePop.setVisibility(View.GONE);// 相册标题
    }

    /**
     * 弹出加载提示框，扫描媒体库
     */
    private void showAlbumLoadingPopwindow() {
        // Order matters. The local layout is shown with its progress area first, then the backup
        // bar is hidden until loadLocalAlbum shows it after the scan.
        showLocalDefaultView();// 默认显示
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取状态栏高度
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeigh = dm.heightPixels;
        tvTitlePop.setText(R.string.select_need_backup_album);
        rlBackUpPop.setVisibility(View.GONE);


        int height = screenHeigh - statusBarHeight;
        if (selectLocalPhotoAlbumPopwindow == null)
            selectLocalPhotoAlbumPopwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);

        selectLocalPhotoAlbumPopwindow.setFocusable(true);
        selectLocalPhotoAlbumPopwindow.setOutsideTouchable(true);
        selectLocalPhotoAlbumPopwindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        // The dismiss listener nulls both the popup and its adapter, so the next opening scans
        // again and builds a fresh list.
        selectLocalPhotoAlbumPopwindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {// 界面消失后，重置选择框，和重新读取扫描结果
                if (bakcupAdapter != null)
                    bakcupAdapter.setCheckboxMode(false);
                backgroundAlpha(1.0f);
                selectLocalPhotoAlbumPopwindow = null;
                bakcupAdapter = null;
            }
        });
        selectLocalPhotoAlbumPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
        selectLocalPhotoAlbumPopwindow.showAtLocation(rlSelect, Gravity.BOTTOM, 0, 0);

        // 显示加载动画
        ivLoading.setImageResource(com.calberio.nassdk.R.drawable.backup_loading);
        anim = (AnimationDrawable) ivLoading.getBackground();
        anim.start();

        // 扫描手机媒体库
        ThreadManager.exec(new Runnable() {
            @Override
            public void run() {

                scanAlbums = backupService.scanAlbums();
                HLBackUpPhotoActivity1.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadLocalAlbum();
                    }
                });
            }
        });

    }

    /**
     * 初始化加载提示框
     */
    private void initLoadingProgressPopwindow() {
        // Builds the loading popup only once. It is 67 dp tall and takes no touch or focus. The
        // background is dimmed at build time and restored, with the animation stopped, when the
        // popup is dismissed.
        if (loadingPopwindw == null) {
            View view = View.inflate(this, R.layout.logging_in_popwindow, null);
            ImageView ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
            TextView tvLoadMsgText = (TextView) view.findViewById(R.id.tv_loadingmsg);
            tvLoadMsgText.setText(R.string.loading);

            ivLoading.setImageResource(com.calberio.nassdk.R.drawable.backup_loading);
            final AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
            loadingPopwindw = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 67));
            loadingPopwindw.setFocusable(false);
            loadingPopwindw.setOutsideTouchable(false);
            loadingPopwindw.setTouchable(false);
            loadingPopwindw.setBackgroundDrawable(new BitmapDrawable());
            backgroundAlpha(0.5f);
            loadingPopwindw.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(1.0f);
                    anim.stop();
                }
            });
            loadingPopwindw.setAnimationStyle(R.style.popwindow_anim_style);
            anim.start();
        }
    }

    /**
     * After 500 ms, shows the loading popup if it has been built and disables the four main
     * controls. Every control is disabled even when the popup was never built.
     */
    private void showLoading() {
        backupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingPopwindw != null && !loadingPopwindw.isShowing())
                    loadingPopwindw.showAtLocation(tvBackUpPath, Gravity.BOTTOM, 0, 0);
                rlSelect.setEnabled(false);
                tvBackUp.setEnabled(false);
                toggle.setEnabled(false);
                rlLook.setEnabled(false);
            }
        }, 500);
    }

    /**
     * Mirror of showLoading with the same 500 ms delay on the same handler, so a show followed by
     * a hide runs in that order.
     */
    private void hideLoading() {
        backupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingPopwindw != null && loadingPopwindw.isShowing())
                    loadingPopwindw.dismiss();
                rlSelect.setEnabled(true);
                tvBackUp.setEnabled(true);
                toggle.setEnabled(true);
                rlLook.setEnabled(true);
            }
        }, 500);
    }

    /**
     * Starts as an empty BackupInfo so onClick and onKeyDown can read a status before the first
     * update. Each update replaces it with the object the service sends.
     */
    private BackupInfo backupInfo = new BackupInfo();

    @Override
    public void update(Observable observable, Object data) {
        backupInfo = (BackupInfo) data;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvCloud.setText(new StringBuilder().append(getResources().getString(R.string.cloud_count)).append(backupInfo.getCloudCount()).append(getResources().getString(R.string.xiang)).toString());
                tvNews.setText(new StringBuilder().append(getResources().getString(R.string.news_count)).append(backupInfo.getIncresedCount()).append(getResources().getString(R.string.xiang)).toString());

                // 本地相册数量
                tvLocal.setText(new StringBuilder().append(getResources().getString(R.string.local_count)).append(backupInfo.getSrcCount()).append(getResources().getString(R.string.xiang)).toString());
                if (TextUtils.isEmpty(backupInfo.getLastTime())) {
                    tvDate.setText(R.string.photo_auto_backup);
                } else {
                    tvDate.setText(new StringBuilder().append(getResources().getString(R.string.back_time)).append(backupInfo.getLastTime()).toString());
                }
                // The auto flag from the service decides both the toggle position and whether the
                // manual backup button is visible.
                if (backupInfo.isAuto()) {
                    tvBackUp.setVisibility(View.GONE);
                    toggle.setToggleState(true);
                } else {
                    tvBackUp.setVisibility(View.VISIBLE);
                    toggle.setToggleState(false);
                }
                BackupStatus status = backupInfo.getStatus();
                switch (status) {

                    case PAUSED:
                        tvDest.setText(getResources().getString(R.string.backup_interrupted));
                        tvBackUp.setText(com.calberio.nassdk.R.string.backup_the);
                        break;
                    case COMPELETED:
                        progress.setVisibility(View.GONE);
                        tvDest.setText(getResources().getString(R.string.backup_end));
                        tvBackUp.setText(com.calberio.nassdk.R.string.backup_the);
                        break;
                    case BACKING:
                        progress.setVisibility(View.VISIBLE);
                        progress.setProgress(backupInfo.getProgress());
                        if (backupInfo.getCurrentFileItem() != null && backupInfo.getCurrentFileItem().getFileType() != null && backupInfo.getCurrentFileItem().isFile() && backupInfo.getCurrentFileItem().getFileType() == FileType.IMG_FILE) {
                            ImageLoader.getInstance().displayImage("file://" + backupInfo.getCurrentFileItem().getPath(), ivIcon);
                        }
                        // Status text is the "backing up" label followed by the percentage, for
                        // example 40 gives the label then 40%.
                        tvDest.setText(new StringBuilder().append(getResources().getString(R.string.backuping)).append(backupInfo.getProgress()).append("%").toString());
                        tvBackUp.setText(R.string.stop_backup);
                        break;
                    case IDLE:
                        // 没有选择备份路径-弹窗提示
                        if (backupService.hasBackupFolderSetted() || selectLocalPhotoAlbumPopwindow != null) {
                            if (selectLocalPhotoAlbumPopwindow != null && !selectLocalPhotoAlbumPopwindow.isShowing() && !backupService.hasBackupFolderSetted()) {
                                showToAlbumSettingWindow();
                            }
                        } else {
                            // 判断用户是没有选择过备份文件夹
                            if (devicePhotoAlbumPopWindow == null || !devicePhotoAlbumPopWindow.isShowing()) {
                                if (!isFinishing())
                                    backupHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }

                        tvDest.setText(getResources().getString(R.string.no_backup));
                        tvBackUp.setText(com.calberio.nassdk.R.string.backup_the);
                        break;
                    case STOPED:
                        progress.setVisibility(View.GONE);
                        tvDest.setText(getResources().getString(R.string.backup_interrupted));
                        tvBackUp.setText(com.calberio.nassdk.R.string.backup_the);
                        break;
                }

            }
        });
        // Logs each received status.
        Log.i(HLBackUpPhotoActivity1.class.getName(), "backupInfo -> " + backupInfo.getStatus());

    }


    /**
     * Requires the device-album adapter, so it must run only after showDevicePhotoAlbumPopwindw
     * has created it.
     */
    public void showEditView() {

        tvTitlePop.setVisibility(View.GONE);
        ivEdit.setVisibility(View.GONE);

        ivBackPop.setVisibility(View.GONE);

        hlPhotoListViewFileListAdapter.setCheckboxMode(true);

    }

    /*
     * 显示为编辑视图
     */
    public void showDotEditView() {

        ivBackPop.setVisibility(View.GONE);// 编辑返回
        tvTitlePop.setVisibility(View.GONE);// 相册
        ivEdit.setVisibility(View.GONE);// 编辑

    }

    /*
     * 显示为默认视图
     */
    public void showDefaultView() {
        ivBackPop.setVisibility(View.VISIBLE);// 编辑返回
        tvTitlePop.setVisibility(View.VISIBLE);// 相册
        ivEdit.setVisibility(View.VISIBLE);// 编辑
        hlPhotoListViewFileListAdapter.setCheckboxMode(false);
    }

    /**
     * 返回键处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the popup back arrow while the device-album popup is open. Otherwise it
        // finishes the screen unless a manual backup is running, in which case it shows a toast.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (devicePhotoAlbumPopWindow != null && devicePhotoAlbumPopWindow.isShowing()) {// 设备相册列表显示

                if (hlPhotoListViewFileListAdapter != null && hlPhotoListViewFileListAdapter.hasParent()) {
                    hlPhotoListViewFileListAdapter.backToParent();
                } else {
                    devicePhotoAlbumPopWindow.dismiss();
                }
            } else {
                if (backupInfo.getStatus() == BackupStatus.BACKING && !backupInfo.isAuto()) {
                    ToastUtils.showToast(HLBackUpPhotoActivity1.this, getResources().getString(R.string.back_state_running2));
                } else {
                    finish();// 返回上一级信息页面
                    return true;
                }
            }
            // Returning false without calling super skips the default back handling, so the screen
            // stays open after a folder step, a popup close or the toast.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dims the whole activity window behind popups, at 0.5 while one is open and 1.0 after it is
     * dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

}
