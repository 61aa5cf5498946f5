/*
 * Builds the personal settings screen, whose rows change with the connection mode: remote mode
 * shows the account and bound-device rows, and LAN mode shows preview, download-path and password
 * rows. initView inflates the layout and picks a layout variant. onResume loads the user, the
 * avatar and the bound devices from the server in remote mode, or restores the preview switch in
 * LAN mode. Row taps go through the single onClick, which opens activities or bottom popups; each
 * popup dims the window with backgroundAlpha and restores it on dismiss. Cache clearing and
 * device-count refreshes pass through mHandler's message codes 0, 1 and 2.
 */
package com.bellafen.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.activity.ChangePwdActivity;
import com.bellafen.activity.HLUserHelpActivity;
import com.bellafen.activity.HomeActivity;
import com.bellafen.activity.IsBindDeviceActivity1;
import com.bellafen.activity.OtherSettingActivity;
import com.bellafen.activity.UserInfoActivity;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.DataCleanManager;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面. 
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    public static final String LOG_TAG = MyFragment.class.getSimpleName();
    /**
     * 用户帐号图标
     */
    private ImageView ivUserIcon;
    /**
     * 清楚缓存
     */
    private RelativeLayout rlCache;
    /**
     * 账号
     */
    private RelativeLayout rlUserAccount;
    /**
     * 反馈
     */
    private RelativeLayout rlFeedback;
    /**
     * 设备列表
     */
    private RelativeLayout rlMyDevice;
    /**
     * 第一条分割线
     */
    private View line1;
    /**
     * 第5条分割线
     */
    private View line5;
    /**
     * 第9条分割线
     */
    private View line9;
    /**
     * Extra divider views that showRemoteView and showLANView hide or show, so that the separators
     * match whichever rows are visible in each mode.
     */
    private View line3;
    private View line4;
    private View line7;
    private View line8;
    private View line6;
    private View line10;
    private View line11;
    private View line12;
    private View line13;
    /**
     * 下载目录
     */
    private RelativeLayout rlDownloadPath;
    /**
     * 预览开关
     */
    private RelativeLayout rlPreView;
    /**
     * 更新
     */
    private RelativeLayout rlUpdate;
    /**
     * 帮助
     */
    private RelativeLayout rlUserHelp;
    /**
     * 备份设置
     */
    private RelativeLayout rlBackup;
    /**
     * 修改密码
     */
    private RelativeLayout rlChangePwd;
    /**
     * 其他设置
     */
    private RelativeLayout rlOther;
    private RelativeLayout rlChangeAdminPwd;
    private RelativeLayout rlChangeGuestPwd;
    /**
     * 设备总数显示
     */
    private TextView tvDevcieCount;
    /**
     * 账号名称
     */
    private TextView tvAccount;
    /**
     * Label for the cache size: initView fills it from DataCleanManager, and it is reset to "0M"
     * once clearing finishes.
     */
    private TextView cacheSize;
    /**
     * toggle is the preview switch on the main layout; toggleDeleteLocal is the auto-delete switch
     * inside the backup popup, and it is looked up again each time that popup is built.
     */
    private ToggleView toggle;
    private ToggleView toggleDeleteLocal;
    /**
     * Views of the download-path popup, which are rebound on every showFileUploadPath call;
     * onClick uses ivDownload1/2 and tvPath to mark the chosen storage.
     */
    private LinearLayout llDownloadPath1, llDownloadPath2;
    private ImageView ivDownload1, ivDownload2;
    private TextView tvSurplus1, tvSurplus2, tvPath, tvConfirm, tvCancel;
    /**
     * Each popup is kept in a field so that onClick can dismiss it from its confirm, cancel or
     * option rows.
     */
    private PopupWindow downloadPathPopWindow, chengePwdPopWindow, backupSettingPopwindow;
    /**
     * Storage chosen in the download-path popup; it is written to GlobalContent and preferences
     * only when tv_confirm is tapped, and it is not cleared between popup openings.
     */
    private FileItem DownloadFileItem;
    /**
     * Storage roots returned by GlobalContent.getMountedCards; the ll_download_path_1 and _2
     * clicks index it at 0 and 1, so it must be filled by showFileUploadPath before those rows can
     * be tapped.
     */
    private List<FileItem> mountedCards;

    /**
     * Both are assigned in onResume; getBindDevice reads them, so it can only run after onResume
     * has set them in remote mode.
     */
    private UserInfo userInfo;
    private UserApi userApi;
    /**
     * Handler built without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment; that is why the background clear posts code 1 back here before
     * touching views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 0 starts the cache clear, code 1 finishes it on the handler's thread, and code
            // 2 refreshes the bound-device count.
            switch (msg.what) {
            case 0:
                // The clearing is handed to ThreadManager.exec so that file deletion stays off the
                // handler's thread; when it finishes, it signals completion with message 1 rather
                // than updating views itself.
                ThreadManager.exec(new Runnable() {
                    
                    @Override
                    public void run() {
                        DataCleanManager.clearAllCache(mActivity);
                        // Besides the app cache, the playback temp folder at
                        // PlayServiceImpl.tmpFolderPath is deleted as a whole.
                        LocalFileItem localFileItem = new LocalFileItem(PlayServiceImpl.tmpFolderPath);
                        localFileItem.detele();
                        mHandler.sendEmptyMessage(1);
                    }
                });
                
                break;
            case 1:
                LoadingDialog.stop();               
                ToastUtils.showToast(mActivity, getResources().getString(R.string.clear_success));
                cacheSize.setText("0M");
                // The temp folder deleted in case 0 is recreated here if it is absent, so that
                // later playback finds the directory in place.
                LocalFileItem localFileItem = new LocalFileItem(PlayServiceImpl.tmpFolderPath);
                if (!localFileItem.exist()) {
                    localFileItem.mkDirs();
                }
                // falls through to refresh the device count
            case 2:
                // The count comes from GlobalContent's device list and is written with a trailing
                // space; for example, 3 devices give the text "3 ".
                int size = GlobalContent.getInstance().getDevice().size();
                tvDevcieCount.setText(new StringBuilder(String.valueOf(size)).append(" ").toString());
            default:
                break;
            }
        }
    };
    /**
     * Avatar display options: images are cached in memory and on disk, drawn as a circle and
     * stretched to the view's size. RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            // 设置图片在加载前是否重置、复位
            .resetViewBeforeLoading(true)
            // 设置下载的图片是否按照imageView的长宽比例进行拉伸，显示的时候更丰满，不会有大块白块.
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码配置
    

    /**
     * Inflates fragment_my, binds every row and divider, and applies the remote or LAN visibility
     * from GlobalContent.isRemote. It then shows the cache size and wires the clicks and the
     * preview switch. The views it binds are used later by onResume, the handler and onClick.
     */
    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.fragment_my, null);
        rlCache = (RelativeLayout) view.findViewById(R.id.rl_cache);
        rlDownloadPath = (RelativeLayout) view.findViewById(R.id.rl_download_path);
        rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
        rlUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);
        cacheSize = (TextView) view.findViewById(R.id.cache_size);
        toggle = (ToggleView) view.findViewById(R.id.toggleView);
        rlUserAccount = (RelativeLayout) view.findViewById(R.id.rl_user_account);
        rlPreView = (RelativeLayout) view.findViewById(R.id.rl_pre_view);
        ivUserIcon = (ImageView) view.findViewById(R.id.iv_user_icon);
        tvAccount = (TextView) view.findViewById(R.id.tv_account);
        rlMyDevice = (RelativeLayout) view.findViewById(R.id.rl_my_device);
        tvDevcieCount = (TextView) view.findViewById(R.id.tv_device_count);
        line1 = view.findViewById(R.id.line1);
        line5 = view.findViewById(R.id.line5);
        line6 = view.findViewById(R.id.line6);
        line9 = view.findViewById(R.id.line9);

        line7 = view.findViewById(R.id.line7);
        line8 = view.findViewById(R.id.line8);
        line4 = view.findViewById(R.id.line4);
        line3 = view.findViewById(R.id.line3);
        line10 = view.findViewById(R.id.line10);
        line11 = view.findViewById(R.id.line11);
        line12 = view.findViewById(R.id.line12);
        line13 = view.findViewById(R.id.line13);

        rlBackup = (RelativeLayout) view.findViewById(R.id.rl_backup);
        rlChangePwd = (RelativeLayout) view.findViewById(R.id.rl_change_pwd);
        rlOther = (RelativeLayout) view.findViewById(R.id.rl_other);

        rlUserHelp = (RelativeLayout) view.findViewById(R.id.rl_user_help);
        if (GlobalContent.getInstance().isRemote()) {
            showRemoteView();
        } else {
            showLANView();
        }
        // getTotalCacheSize can throw; the exception is only printed, so the label keeps its
        // layout text instead of stopping the view build.
        try {
            cacheSize.setText(DataCleanManager.getTotalCacheSize(mActivity));
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlCache.setOnClickListener(this);
        rlDownloadPath.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlUserAccount.setOnClickListener(this);
        rlMyDevice.setOnClickListener(this);
        rlBackup.setOnClickListener(this);
        rlChangePwd.setOnClickListener(this);
        rlOther.setOnClickListener(this);
        rlUserHelp.setOnClickListener(this);

        // The switch first shows GlobalContent's current preview flag; onResume resets it from
        // preferences in LAN mode.
        toggle.setToggleState(GlobalContent.getInstance().isPreview());
        toggle.setOnToggleStateLinstener(new ToggleView.OnToggleStateChangeListener() {

            @Override
            public void onToggleState(boolean state) {
                // A change is applied both to the in-memory flag and to the "preview_auto"
                // preference, which onResume reads back with true as its default.
                GlobalContent.getInstance().setPreview(state);
                PrefUtils.putBoolean(MyFragment.this.mActivity, "preview_auto", state);
            }
        });
        return view;
    }

    /**
     * 远程布局.
     */
    private void showRemoteView() {
        // Remote mode shows only account and device management; the local-only rows (preview,
        // download path, backup, password) and their dividers are hidden.
        rlUserAccount.setVisibility(View.VISIBLE);
        rlMyDevice.setVisibility(View.VISIBLE);

        rlFeedback.setVisibility(View.GONE);
        rlPreView.setVisibility(View.GONE);
        rlDownloadPath.setVisibility(View.GONE);
        rlBackup.setVisibility(View.GONE);
        rlChangePwd.setVisibility(View.GONE);

        line1.setVisibility(View.VISIBLE);
        line5.setVisibility(View.VISIBLE);

        line4.setVisibility(View.GONE);
        line6.setVisibility(View.GONE);
        line7.setVisibility(View.GONE);
        line8.setVisibility(View.GONE);
        line9.setVisibility(View.GONE);
        line10.setVisibility(View.GONE);
        line11.setVisibility(View.GONE);
        line12.setVisibility(View.GONE);
        line13.setVisibility(View.GONE);

    }

    /**
     * 本地局域网布局.
     */
    private void showLANView() {
        // A user named "guest" has the password, backup and related dividers hidden, and every
        // other row keeps its layout visibility. Any other user gets an explicit set: preview,
        // download path and change password are shown, while the account, device, feedback and
        // backup rows are hidden.
        if("guest".equals(SingletonSetting.getInstance().getUserName())) {
            rlChangePwd.setVisibility(View.GONE);
            line11.setVisibility(View.GONE);
            line12.setVisibility(View.GONE);
            line13.setVisibility(View.GONE);
            
            rlBackup.setVisibility(View.GONE);
            line10.setVisibility(View.GONE);
            
            line9.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
        } else {
            rlUserAccount.setVisibility(View.GONE);
            rlMyDevice.setVisibility(View.GONE);

            rlFeedback.setVisibility(View.GONE);
            rlPreView.setVisibility(View.VISIBLE);
            rlDownloadPath.setVisibility(View.VISIBLE);
            rlBackup.setVisibility(View.GONE);
            rlChangePwd.setVisibility(View.VISIBLE);

            line1.setVisibility(View.GONE);
            line4.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);

            line6.setVisibility(View.GONE);
            line9.setVisibility(View.GONE);
            line8.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            line10.setVisibility(View.GONE);

            line11.setVisibility(View.VISIBLE);
            line12.setVisibility(View.VISIBLE);
            line13.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 获取绑定设备.
     */
    private void getBindDevice() {
        // Fetches the user's bound devices with the token and user id. On success it turns each
        // JSON entry into a bound, remote NasDevice, saves the list in GlobalContent and through
        // UserApi, and posts message 2 to refresh the count label.
        userApi.getBindDevice(userInfo.getToken(), userInfo.getUserId(), new ApiCallBack() {

            @Override
            public void success(ApiResponse response) {
                if (response != null) {
                    String msg = response.getMessage();
                    System.out.println("getBindDevice msg success -> " + msg);
                    try {
                        // The response message must be a JSON object with a "result" array; a
                        // missing key or a non-JSON message throws JSONException, which is only
                        // printed.
                        JSONObject resultJson = new JSONObject(msg);

                        JSONArray devices = resultJson.getJSONArray("result");
                        // 保存返回的设备数据
                        GlobalContent.getInstance().saveDeivces(devices);
                        List<Device> devs = new ArrayList<Device>();
                        for (int i = 0; i < devices.length(); i++) {
                            // Every key read with getString or getInt is required, and one missing
                            // key aborts the whole loop; only "isNeedUpdate" is optional and
                            // defaults to false.
                            JSONObject deviceJson = devices.getJSONObject(i);
                            String deviceId = deviceJson.getString("deviceId");
                            boolean isNeedUpdate = false;
                            if (deviceJson.has("isNeedUpdate")) {
                                isNeedUpdate = deviceJson.getBoolean("isNeedUpdate");
                            }
                            String deviceName = deviceJson.getString("name");
                            String version = deviceJson.getString("version");
                            int versionCode = deviceJson.getInt("versionCode");
                            JSONObject productJson = deviceJson.getJSONObject("product");
                            // companyId is read twice from the same key, as a string for
                            // setCompanyId and as an int for setN_company, so it must parse as an
                            // integer.
                            String companyId = productJson.getString("companyId");
                            int companyId_int = productJson.getInt("companyId");
                            int deviceTypeId = productJson.getInt("deviceTypeId");
                            String model = productJson.getString("model");
                            String productId = deviceJson.getString("productId");
                            int devtState = deviceJson.getInt("state");
                            String sysId = deviceJson.getString("sysId");
                            Device dev = new Device();

                            dev.setBind(true);
                            dev.setName(deviceName);
                            dev.setN_company(companyId_int);
                            dev.setN_devType(deviceTypeId);
                            dev.setN_model(model);
                            dev.setState(devtState);
                            dev.setSysId(sysId);
                            // 设置为远程设备
                            dev.setRemote(true);
                            dev.setNeedUpdate(isNeedUpdate);
                            dev.setCompanyId(companyId);
                            dev.setProductId(productId);
                            dev.setDeviceId(deviceId);
                            dev.setN_producteId(productId);
                            dev.setVersion(version);
                            dev.setVersionCode(versionCode);

                            // The filled Device is turned into a NasDevice through
                            // instanceSubClass, and that instance, not dev, is what gets stored.
                            NasDevice nas = (NasDevice) dev.instanceSubClass(NasDevice.class);
                            devs.add(nas);
                        }
                        // saves all bind devices to local variables
                        GlobalContent.getInstance().saveDeivces(devs);
                        // saves all bind devices through the user api
                        userApi.saveDeviceList(devs);
                        mHandler.sendEmptyMessage(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }           

            // API exceptions are ignored: no message is shown and the device count stays as it
            // was.
            @Override
            public void exception(ApiException apiException) {
                
            }

            @Override
            public void error(ApiError apiError) {
                // Only error state 5003 produces a toast, the no-bound-device message, posted
                // through showToastOnUiThread because callbacks may arrive off the main thread;
                // other error states are ignored.
                if (apiError.getState() == 5003) {
                    // 显示没有绑定的设备
                    ToastUtils.showToastOnUiThread(mActivity,
                            getResources().getString(R.string.user_no_bind_device));
                }
            }
        });
    }

    /**
     * Runs on every return to the screen. It sets userApi first, because getBindDevice and the
     * avatar lookup depend on it. Remote mode then reloads the user and the devices, and LAN mode
     * restores the preview switch from preferences.
     */
    @Override
    public void onResume() {
        super.onResume();
        userApi = UserApiImpl.getInstance();
        boolean preview_auto = PrefUtils.getBoolean(mActivity, "preview_auto", true);
        if (GlobalContent.getInstance().isRemote()) {
            userInfo = userApi.getUsersInfo(mActivity);
            HomeActivity activity = (HomeActivity) getActivity();
            // An avatar string ending in "null" is treated as no avatar and shows the default head
            // drawable; any other value is loaded through playImage with the circular options.
            if (userInfo.getAvatar().endsWith("null")) {
                ivUserIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_personal_center_head));
            } else {
                PlayServiceImpl.getInstance().playImage(activity, userInfo.getAvatar(), ivUserIcon, options);
            }
            System.out.println("update icon MyFragment onResume ->" + userInfo.getAvatar());
            tvAccount.setText(new StringBuilder(String.valueOf(userInfo.getUserName())).toString());
            getBindDevice();
        } else {
            
            // With no stored "preview_auto" value, preview defaults to on, and both the switch and
            // GlobalContent are set so that they agree.
            toggle.setToggleState(preview_auto);
            GlobalContent.getInstance().setPreview(preview_auto);
        }

    }
    
    /**
     * Handles the main rows and the views inside the popups; popup views register this same
     * listener, so their ids are matched here too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_confirm:
            // Saving uses DownloadFileItem's path, and only on confirm; picking a row alone
            // changes just the popup's marks and label.
            GlobalContent.getInstance().setDownloadFolderPath(DownloadFileItem.getPath());
            PrefUtils.putString(mActivity, "ll_download_path", DownloadFileItem.getPath());
            downloadPathPopWindow.dismiss();
            break;
        case R.id.tv_cancel:

            downloadPathPopWindow.dismiss();
            break;

        case R.id.rl_change_pwd:
            // Password changes are opened only in LAN mode. The host activity is finished after
            // starting ChangePwdActivity, so this screen does not stay behind it.
            if(!GlobalContent.getInstance().isRemote()) {
                startActivity(new Intent(mActivity, ChangePwdActivity.class));               
                mActivity.finish();
            }
            break;
        case R.id.ll_download_path_1:
            ivDownload1.setImageResource(R.drawable.ic_file_list_selected);
            ivDownload2.setImageResource(R.drawable.ic_file_list_deselect);
            // Selecting a row marks it, points DownloadFileItem at the matching mountedCards entry
            // (index 0 or 1) and shows its path in tvPath.
            DownloadFileItem = mountedCards.get(0);
            tvPath.setText(new StringBuilder(String.valueOf(getResources().getString(
                    R.string.file_download_path_1))).append(DownloadFileItem.getPath()).toString());

            break;
        case R.id.ll_download_path_2:
            ivDownload1.setImageResource(R.drawable.ic_file_list_deselect);
            ivDownload2.setImageResource(R.drawable.ic_file_list_selected);
            DownloadFileItem = mountedCards.get(1);
            tvPath.setText(new StringBuilder(String.valueOf(getResources().getString(
                    R.string.file_download_path_1))).append(DownloadFileItem.getPath()).toString());
            break;
        case R.id.rl_user_account:
            startActivity(new Intent(mActivity, UserInfoActivity.class));
            break;
        case R.id.rl_my_device:
            // The label text is compared with "0": if it matches, a no-bound-device toast is
            // shown; otherwise the bound-device list activity opens.
            if(tvDevcieCount.getText().equals("0")) {
                ToastUtils.showToast(mActivity, getResources().getString(R.string.user_no_bind_device));
               
            } else {
                Intent intent = new Intent(mActivity, IsBindDeviceActivity1.class);
                startActivity(intent);

            }
            break;
        case R.id.rl_cache:
            // Any dialog already showing is stopped before a new one starts. Message 0 is delayed
            // by 3000 ms, so clearing begins three seconds after the tap and the dialog stays up
            // until message 1 stops it.
            LoadingDialog.stop();
            LoadingDialog.start(getActivity(), R.string.chearing).show();
            mHandler.sendEmptyMessageDelayed(0, 3000);
            break;
        case R.id.rl_download_path:
            // The popup is built first because it assigns tvPath and DownloadFileItem; the label
            // is then replaced with the saved path plus "/HL/". For example, a saved
            // "/storage/sdcard0" shows as "/storage/sdcard0/HL/".
            showFileUploadPath();
            if (tvPath != null && DownloadFileItem != null) {
                String path = PrefUtils.getString(mActivity, "ll_download_path", DownloadFileItem.getPath());
                tvPath.setText(new StringBuilder(String.valueOf(path)).append("/HL/").toString());
            }
            break;
        case R.id.rl_feedback:
            SingletonSetting.getInstance();
            // The forum address is opened with ACTION_VIEW, so whichever app handles the link
            // shows it.
            Uri uri = Uri.parse("http://bbs.forum.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            break;
        case R.id.rl_backup:
            showBackUpSettingPopwindow();
            break;
        case R.id.rl_other:
            startActivity(new Intent(mActivity, OtherSettingActivity.class));
            break;
        case R.id.rl_user_help:
            startActivity(new Intent(mActivity, HLUserHelpActivity.class));
            break;
        case R.id.rl_change_admin_pwd:
            // Each option closes the chooser first; the guest variant adds the extra "guest" so
            // that ChangePwdActivity can tell the two requests apart.
            chengePwdPopWindow.dismiss();
            startActivity(new Intent(mActivity, ChangePwdActivity.class)); 
            break;
        case R.id.rl_change_guest_pwd:
            chengePwdPopWindow.dismiss();
            Intent guestIntent = new Intent(mActivity, ChangePwdActivity.class);
            guestIntent.putExtra("guest", "guest");
            startActivity(guestIntent);
            break;
        default:
            break;
        }
    }

    /**
     * 修改密码弹窗
     */
    private void showChangePwdPopwindow() {
        // Bottom popup offering admin or guest password changes; its two rows route back to
        // onClick through this listener.
        View view = View.inflate(mActivity, R.layout.select_change_pwd_popwindow, null);
        rlChangeAdminPwd = (RelativeLayout)view.findViewById(R.id.rl_change_admin_pwd);
        rlChangeGuestPwd = (RelativeLayout)view.findViewById(R.id.rl_change_guest_pwd);
        rlChangeAdminPwd.setOnClickListener(this);
        rlChangeGuestPwd.setOnClickListener(this);
        chengePwdPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chengePwdPopWindow.setFocusable(true);
        chengePwdPopWindow.setOutsideTouchable(true);
        // A background drawable is set together with focusable and outside-touchable, so that a
        // tap outside or the back key dismisses the popup and its dismiss listener undims the
        // window.
        chengePwdPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // 弹窗显示时背景变暗
        backgroundAlpha(0.5f);
        chengePwdPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        chengePwdPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        chengePwdPopWindow.showAtLocation(rlChangePwd, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Full-height backup settings popup. It holds the auto-delete switch, whose changes go to
     * GlobalContent and the "auto_delete" preference, and a back icon that dismisses it.
     */
    private void showBackUpSettingPopwindow() {
        View view = View.inflate(mActivity, R.layout.backup_setting_popwindow, null);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Height is the screen height minus the top of the visible frame, the status bar; for
        // example, 1920 minus 72 gives a popup 1848 pixels tall.
        int statusBarHeight = frame.top;
        int screenHeigh = dm.heightPixels;
        int height = screenHeigh - statusBarHeight;
        
        backupSettingPopwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);
        backupSettingPopwindow.setFocusable(true);
        backupSettingPopwindow.setOutsideTouchable(true);
        backupSettingPopwindow.setBackgroundDrawable(new BitmapDrawable());
        // 弹窗显示时背景变暗
        backgroundAlpha(0.5f);
        backupSettingPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        //设置popwindow动画
        backupSettingPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
        backupSettingPopwindow.showAtLocation(rlBackup, Gravity.BOTTOM, 0, 0);
        // 自动删除本地文件.
        toggleDeleteLocal = (ToggleView) view.findViewById(R.id.toggleView);
        ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                backupSettingPopwindow.dismiss();
            }
        });
        

        toggleDeleteLocal.setOnToggleStateLinstener(new ToggleView.OnToggleStateChangeListener() {

            @Override
            public void onToggleState(boolean state) {
                GlobalContent.getInstance().setAutoDelete(state);
                PrefUtils.putBoolean(MyFragment.this.mActivity, "auto_delete", state);
            }
        });

    }

    /**
     * 文件下载弹窗
     */
    private void showFileUploadPath() {

        // Download-location chooser for up to two mounted storages. It shows each storage's free
        // space, marks the one that holds the current download folder, and leaves DownloadFileItem
        // set for onClick to confirm.
        View view = View.inflate(mActivity, R.layout.file_download_path_popwindow, null);
        llDownloadPath1 = (LinearLayout) view.findViewById(R.id.ll_download_path_1);
        ivDownload1 = (ImageView) view.findViewById(R.id.iv_download_1);
        tvSurplus1 = (TextView) view.findViewById(R.id.tv_surplus_1);
        llDownloadPath1.setOnClickListener(this);

        llDownloadPath2 = (LinearLayout) view.findViewById(R.id.ll_download_path_2);
        ivDownload2 = (ImageView) view.findViewById(R.id.iv_download_2);
        tvSurplus2 = (TextView) view.findViewById(R.id.tv_surplus_2);
        tvPath = (TextView) view.findViewById(R.id.tv_path);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        llDownloadPath2.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        mountedCards = GlobalContent.getInstance().getMountedCards(getActivity());
        // With no mounted storage only a toast is shown, and no popup is created, so
        // downloadPathPopWindow keeps any earlier instance.
        if (mountedCards.size() == 0) {
            ToastUtils.showToast(getActivity(), getResources().getString(R.string.no_store_permissions));
        } else {
            if (mountedCards.size() >= 1) {
                // The second row starts hidden and is shown again only when a second storage
                // exists.
                llDownloadPath2.setVisibility(View.GONE);
                LocalFileItem file = (LocalFileItem) mountedCards.get(0);
                tvSurplus1.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.remaining_space)))
                        .append(Disk.convertFileSize(file.getFile().getFreeSpace())).toString());
                // 选中当前目录
                if (GlobalContent.getInstance().getDownloadFolderPath().startsWith(file.getPath())) {
                    ivDownload1.setImageResource(R.drawable.ic_file_list_selected);
                    DownloadFileItem = file;
                    tvPath.setText(new StringBuilder(String.valueOf(getResources()
                            .getString(R.string.file_download_location))).append(file.getPath()).toString());
                } else {
                    ivDownload1.setImageResource(R.drawable.ic_file_list_deselect);
                }
            }
            if (mountedCards.size() >= 2) {
                llDownloadPath2.setVisibility(View.VISIBLE);
                // The entries are cast to LocalFileItem to read free space from their File. If
                // both storages match, this second check runs last and its choice wins.
                LocalFileItem file = (LocalFileItem) mountedCards.get(1);
                tvSurplus2.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.remaining_space)))
                        .append(Disk.convertFileSize(file.getFile().getFreeSpace())).toString());
                // 选中当前目录
                if (GlobalContent.getInstance().getDownloadFolderPath().startsWith(file.getPath())) {
                    ivDownload2.setImageResource(R.drawable.ic_file_list_selected);
                    DownloadFileItem = file;
                    tvPath.setText(new StringBuilder(String.valueOf(getResources()
                            .getString(R.string.file_download_location))).append(file.getPath()).toString());
                } else {
                    ivDownload2.setImageResource(R.drawable.ic_file_list_deselect);
                }
            }
            // When neither storage matched and nothing was chosen earlier, the first storage
            // becomes the default so that confirm has a path to save.
            if (DownloadFileItem == null) {
                DownloadFileItem = mountedCards.get(0);
            }

            downloadPathPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            downloadPathPopWindow.setFocusable(true);
            downloadPathPopWindow.setOutsideTouchable(true);
            downloadPathPopWindow.setBackgroundDrawable(new BitmapDrawable());
            // 弹窗显示时背景变暗
            backgroundAlpha(0.5f);
            downloadPathPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
            downloadPathPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
            downloadPathPopWindow.showAtLocation(rlDownloadPath, Gravity.BOTTOM, 0, 0);

        }
    }

    /**
     * Sets the alpha of the host window's attributes: popups pass 0.5 when shown and 1 on dismiss.
     * The value is expected to lie between 0.0 and 1.0.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }
}
