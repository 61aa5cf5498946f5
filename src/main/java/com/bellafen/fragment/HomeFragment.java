/*
 * Drives the home screen of a NAS client. It finds a device, either by LAN discovery or, in remote
 * mode, from the account's bound devices through the user API. It then fills a two-page
 * NoScrollViewPager: page 0 lists the device's mounted disks, and page 1 browses the folders of
 * the chosen disk through a navigation list adapter and the FlowLayout breadcrumb. Network and
 * device callbacks post numbered messages to one Handler, which updates the views, while the
 * chosen device and sort order live in the GlobalContent singleton. The usual order is onCreate
 * building the views, then onResume calling initDevice, then initDiskData, which installs the
 * pager adapter whose constructor loads the disks and sends message 0. Pop-up windows cover the
 * More menu, sorting, upload or browse categories, new folders, empty states, app and firmware
 * updates, and a loading bar.
 */
package com.bellafen.fragment;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.adapter.HLBaseFileItemAdapter;
import com.calberio.callback.ActionCallBack;
import com.calberio.callback.AppDownloadCallBack;
import com.calberio.device.api.Device;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.api.ApiResponse;
import com.calberio.network.impl.ApiNetWorkHttpImpl;
import com.calberio.remotefile2.MD5FileUtil;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.task.TaskState;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.FileType;
import com.calberio.utils.HttpDownload;
import com.calberio.utils.NetStateUtils;
import com.calberio.utils.NetWorkUtils;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.SortType;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.activity.BindDeviceActivity1;
import com.bellafen.activity.DownloadFileActivity;
import com.bellafen.activity.FenLeiActivity;
import com.bellafen.activity.HomeActivity;
import com.bellafen.activity.SearchActivity;
import com.bellafen.activity.TransferActivity;
import com.bellafen.activity.UploadActivity;
import com.bellafen.adapter.HLListViewFileListWithNavigationAdapter;
import com.bellafen.bean.CheckversionInfo;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.TimeChange;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;
import com.bellafen.view.NoScrollViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//NAS主页面Fragment
public class HomeFragment extends BaseFragment implements OnClickListener, FlowLayout.onTabClickListener
        , Serializable {


    /** 开始备份任务 */
    public static final int START_BACKUP_TASK = 10;
    /**
     * Rebuilt by every call to showSortPopWindow. The six sort rows in onClick dismiss this
     * window, so they rely on that method having run first and on this field pointing at the
     * window they belong to.
     */
    private PopupWindow sortPopWindow;// 排序View

    private Map<String, List<FileItem>> mAllData;
    private List<FileItem> mData;
    private ListView mListView;
    private TextView tvBottom;
    private TextView tvLookFile;
    public static final String LOG_TAG = "HomeFragment";
    /**
     * Created lazily by HomeFragmenPagerAdapter.jumpToFileVp the first time a disk is opened, then
     * reused through setData. The search, sort, refresh, new-folder and back paths all read it
     * directly, so they assume a disk has been opened at least once.
     */
    private HLListViewFileListWithNavigationAdapter hlListViewFileListAdapter; // 文件列表页面
    /**
     * Page 0 is the disk list and page 1 is the file list. getCurrentItem() decides which More
     * menu opens, what a refresh reloads and how the back key behaves.
     */
    private NoScrollViewPager vpPager;//主页面
    /**
     * Breadcrumb of opened folders. It is static, so it always holds the view from the most recent
     * initView, and that initView registers this fragment as its tab listener.
     */
    public static FlowLayout mFlowLayout;

    /**
     * Transfer-count badge in the title bar. Handler case 4 and hideAndVisibleTaskCountView update
     * it, and the end of playReadingAnimation shows it.
     */
    public static TextView tvTaskCount2;// 传输列表上的个数

    /**
     * Title bar. Handler cases 1 and 3 show it again, the file list adapter receives it, and the
     * LAN password pop-up uses it as its anchor.
     */
    public static RelativeLayout rlTitle;

    private View view;
    private ApiNetWork apiNetWork;
    private UserApi userApi;

    private PopupWindow emptyDevicePopWindow;
    private PopupWindow emptyDiskPopWindow;
    private PopupWindow diskRootFileItempopWindow;

    private ImageView ivUpload;
    private ImageView ivSearch;
    public static ImageView ivMore;
    private PopupWindow MorePopWindow;
    private LinearLayout llNewFolder;
    private LinearLayout llList;
    /**
     * Count badge inside the More pop-up. It is replaced each time initMorePopWindow inflates a
     * new menu, and case 4 checks it for null before use.
     */
    private TextView tvTaskCount;// 更多上的个数
    private LinearLayout llFenlei;
    private LinearLayout llSort;
    private LinearLayout llRenovate;
    private LinearLayout llNewDevice;

    private PopupWindow newForderPopWindow;

    private EditText etNewForder;
    private TextView tvCancel2;
    private TextView tvConfirm;

    private PullToRefreshListView lvFileList;
    private PullToRefreshListView lvHome;
    private ImageView ivDelete;
    /**
     * Adapter of the disk list on page 0. Handler case 0 replaces it, and initDiskData empties its
     * list when no device can be chosen.
     */
    private HomeAdapter homeAdapter;

    private TextView tvNewReTitle;

    private PopupWindow upLoadPopWindow;// 分类popwindow
    private LinearLayout llPciture;
    private LinearLayout llMusic;
    private LinearLayout llVideo;
    private LinearLayout llDocument;
    private LinearLayout llZip;
    private LinearLayout llFile;
    private TextView tvCancel;
    private TextView tvUploadTitle;

    private LinearLayout llA2Z;
    private LinearLayout llZ2A;
    private LinearLayout llD2X;
    private LinearLayout llX2D;
    private LinearLayout llX2J;
    private LinearLayout llJ2X;
    private ImageView ivA2Z;
    private ImageView ivZ2A;
    private ImageView ivD2X;
    private ImageView ivX2D;
    private ImageView ivX2J;
    private ImageView ivJ2X;

    /**
     * Password dialog for LAN login. Its confirm handler dismisses it through the handler, because
     * the login callback may not run on the UI thread.
     */
    private PopupWindow inputPwdPopwindow;// 输入密码popwindow
    private EditText etPwd;
    private View line3_more;


    // 判断是否是上传类型的分类
    private boolean isUpload = false;
    /**
     * SSID seen at the last initDevice. onResume compares it with the current SSID to decide
     * whether to search for devices again.
     */
    String lastWifiSSID = null;
    /**
     * Guards LAN discovery so that onResume, pull-to-refresh and the empty-device pop-up cannot
     * start overlapping searches. Every discovery callback branch clears it.
     */
    private boolean isIniting = false;

    /**
     * Only path by which background results reach the views. The handler is created with the
     * looper of the thread that constructs the fragment, normally the main thread. msg.what
     * selects the action, and msg.obj carries a disk list, device list, task count or version
     * info.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // Case 0 receives the result of getMountedDisk. A null obj is treated as an empty
                // list, so the empty-disk state still shows.
                case 0:
                    List<Disk> list = new ArrayList<Disk>();
                    if (msg.obj != null) {
                        list = (List<Disk>) msg.obj;
                    }
                    // Any disk hides the underlined bottom text. No disk shows that text and opens
                    // the full-screen empty-storage pop-up.
                    if (list != null && list.size() > 0) {
                        tvBottom.setVisibility(View.GONE);
                    } else {
                        tvBottom.setVisibility(View.VISIBLE);
                        showEmptyDisk();// 跳转到空存储
                    }
                    // A fresh adapter is built for every disk list, so page 0 always shows the
                    // latest list rather than an older adapter's contents.
                    homeAdapter = null;
                    if (homeAdapter == null) {
                        homeAdapter = new HomeAdapter(list);
                    }
                    lvHome.setAdapter(homeAdapter);
                    break;

                // Case 1 leaves selection mode, restores the title, home bar and breadcrumb, and
                // stops the loading dialog. It has no break, so it continues into case 2 and also
                // ends the file list's refresh indicator.
                case 1:
                    hlListViewFileListAdapter.setCheckboxMode(false);
                    rlTitle.setVisibility(View.VISIBLE);
                    HomeActivity.llHome.setVisibility(View.VISIBLE);
                    mFlowLayout.setVisibility(View.VISIBLE);
                    LoadingDialog.stop();
                case 2:

                    lvFileList.onRefreshComplete();
                    break;
                // Case 3 restores the same views as case 1, but leaves the loading dialog and the
                // refresh indicator alone.
                case 3:
                    mFlowLayout.setVisibility(View.VISIBLE);
                    hlListViewFileListAdapter.setCheckboxMode(false);
                    rlTitle.setVisibility(View.VISIBLE);
                    HomeActivity.llHome.setVisibility(View.VISIBLE);
                    break;

                // Case 4 receives the total task count from the transfer broadcast. Both badges
                // show the same text, each only if it exists.
                case 4:
                    int count = (Integer) msg.obj;
                    if (count > 0) {
                        if (tvTaskCount2 != null) {
                            tvTaskCount2.setVisibility(View.VISIBLE);
                            // Counts above 99 are capped. For example, 150 shows "99+" and 37
                            // shows "37". A count of 0 or less hides both badges.
                            if (count > 99) {
                                tvTaskCount2.setText("99+");
                            } else {
                                tvTaskCount2.setText(count + "");
                            }
                        }
                        if (tvTaskCount != null) {
                            tvTaskCount.setVisibility(View.VISIBLE);
                            if (count > 99) {
                                tvTaskCount.setText("99+");
                            } else {
                                tvTaskCount.setText(count + "");
                            }
                        }
                    } else {
                        if (tvTaskCount2 != null) {
                            tvTaskCount2.setVisibility(View.GONE);
                        }
                        if (tvTaskCount != null) {
                            tvTaskCount.setVisibility(View.GONE);
                        }
                    }
                    break;

                // Case 7 opens the bottom loading bar, which the LAN disk click sends before it
                // opens a disk. Case 8 closes the LoadingDialog; jumpToFileVp sends it two seconds
                // after loading a folder.
                case 7:
                    showLoadingPopwindow();
                    break;
                case 8:
                    LoadingDialog.stop();
                    break;
                case 9:
                    lvFileList.setRefreshing(true);
                    break;
                // Cases 5 and 10 receive a device list and apply the same rule as the LAN
                // discovery callback. An empty list opens the empty-device pop-up, and otherwise
                // the list is saved and initDiskData chooses a device.
                case 5:
                case 10:
                    List<Device> deviceList = (List<Device>) msg.obj;
                    if (deviceList.size() == 0) {
                        /** 没有发现设备，去到空设备页面 */
                        showEmptyDevice();
                    } else {
                        userApi.saveDeviceList(deviceList);
                        initDiskData();
                    }

                    break;

                // Case 11 is sent three seconds after a remote folder is created. It closes the
                // loading dialog, reloads the current folder and shows the refresh indicator.
                case 11:
                    LoadingDialog.stop();
                    hlListViewFileListAdapter.refresh();
                    lvFileList.setRefreshing();
                    break;
                // Case 12 is sent by onResume 1.2 seconds after returning to the file page, and
                // shows the file list's refresh indicator.
                case 12:
                    lvFileList.setRefreshing();
                    break;
                // Case 13 carries app update info and case 14 carries firmware info. The pop-up
                // opens only when version, url and md5 are all non-null, and the last argument
                // tells the two kinds apart.
                case 13:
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

                case 14:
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
                // Case 15 ends the disk-list refresh indicator that onResume starts 1.2 seconds
                // earlier.
                case 15:
                    lvHome.onRefreshComplete();
                    break;

            }
        }
    };

    /**
     * Reads the "preview_auto" preference, which defaults to true when unset. It stores the value
     * in GlobalContent before starting the contacts backup with the host activity.
     */
    private void startBackupTask() {
        boolean preView_auto = PrefUtils.getBoolean(mActivity, "preview_auto", true);
        GlobalContent.getInstance().setPreview(preView_auto);
        GlobalContent.getInstance().startContactsBackup(getActivity(), true);
    }

    /**
     * initView runs first, so the static views exist before any broadcast or handler message can
     * touch them. The API singletons are created before the version checks that use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // Without the phone-state permission the id cannot be read; the client id then stays unset.
        String szImei = SingletonSetting.getInstance().getPhoneImei(mActivity);
        apiNetWork = ApiNetWorkHttpImpl.getInstance(szImei);
        userApi = UserApiImpl.getInstance();

        // The two checks exclude each other. Remote sessions check the app version, and LAN
        // sessions check firmware unless the stored user name is "guest".
        if (SingletonSetting.getInstance().isRemote()) {
            checkNewVersion();
        }


        if (!SingletonSetting.getInstance().isRemote() && !"guest".equals(SingletonSetting.getInstance().getUserName())) {
            checkFirmwareVersion();
        }


        // 根据点击的文件/文件夹未添加传输任务，通过Notification显示进度


        TransferServiceImpl.initTransferTaskNotify(getActivity(), GlobalContent.getInstance().getDownloadFolderFileItem());


        // Listens for the transfer service's broadcast action, which carries the running task
        // count.
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.calberio.transferService");
        HomeActivity hActivity = (HomeActivity) getActivity();

        // The broadcast extra "totalTaskCount" defaults to 0, which hides the badges. The count is
        // relayed as message 4 so the badge update runs on the handler's thread.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int count = intent.getIntExtra("totalTaskCount", 0);
                Message msg = handler.obtainMessage(4, count);
                handler.sendMessage(msg);
            }
        };
        // The receiver is registered on the host activity, which must be a HomeActivity for this
        // cast to succeed. onDestroy unregisters it through mActivity.
        hActivity.registerReceiver(broadcastReceiver, intentFilter1);

        // Built now so that the More menu's badge view exists before the first count message
        // arrives.
        initMorePopWindow();
    }

    /**
     * Runs on a ThreadManager worker and has two stages. First it asks the device for its firmware
     * info, then it sends the device's pid and code to the cloud API. A "new version" answer
     * becomes message 14, which opens the update pop-up on the handler's thread.
     */
    private void checkFirmwareVersion() {


        // 查询固件检测更新
        ThreadManager.exec(new Runnable() {

            @Override
            public void run() {

                // 获取绑定设备
                List<Device> deviceList = userApi.getDeviceList();

                // Device choice mirrors initDiskData. In remote mode the current device is used if
                // set, otherwise the first device whose state is 1 (online). On the LAN the first
                // saved device is used, when the list has one.
                Device device = null;
                if (GlobalContent.getInstance().isRemote()) {
                    if (GlobalContent.getInstance().getCurrentDevice() == null) {
                        for (int i = 0; i < deviceList.size(); i++) {
                            Device deviceInfo = deviceList.get(i);
                            if (deviceInfo.getState() == 1) {// 1为在线
                                device = deviceList.get(i);
                                break;
                            }
                        }
                    } else {
                        device = GlobalContent.getInstance().getCurrentDevice();
                    }

                } else {
                    // 局域网
                    if (deviceList != null && !deviceList.isEmpty()) {
                        device = deviceList.get(0);
                    }
                }

                // When no device is found, only a toast is shown, and the current device in
                // GlobalContent is left as it was.
                if (device == null) {

                    ToastUtils.showToast(mActivity, getResources().getString(R.string.no_find_online_device));// 此时没有发现在线设备

                } else {

                    NasDevice nas = (NasDevice) device.instanceSubClass(NasDevice.class);
                    if (nas != null) {
                        GlobalContent.getInstance().setCurrentDevice(nas);
                    }

                }

                // The current device is read back from GlobalContent, so a device chosen earlier
                // is still checked even when this pass found none.
                NasDevice nasDevice = GlobalContent.getInstance().getCurrentDevice();
                if (nasDevice != null) {
                    // This first request passes 0 with an empty path and md5, the form used only
                    // to read the device's firmware state. The upload flow below sends 2 with a
                    // file path and md5 instead.
                    nasDevice.getCheckFirmwareVersionInfo(0, "", "", new DeviceRequestCallback() {

                        @Override
                        public void success(DeviceResponse response) {
                            Log.i(LOG_TAG, "getCheckFirmwareVersionInfo success ->" + response.getResult());
                            try {
                                String result = response.getResult();
                                if (result != null) {
                                    JSONObject json = new JSONObject(result);
                                    // Missing keys throw JSONException, which the catch at the end
                                    // logs. In that case no cloud check is made.
                                    int c_code = json.getInt("c_code");
                                    String c_pid = json.getString("c_pid");
                                    String c_version = json.getString("c_version");
                                    int upgrade_state = json.getInt("upgrade_state");

                                    // The device version is stored before the cloud call, so it is
                                    // kept even if that call fails.
                                    SingletonSetting.getInstance().setDeviceVersion(c_version);

                                    // The cloud check sends the device's pid and code, an empty
                                    // string and the phone id. Its answer code decides whether an
                                    // update is offered.
                                    userApi.deviceCheckVersionToLan(c_pid, c_code, "", SingletonSetting.getInstance().getPhoneImei(mActivity), new ApiCallBack() {

                                        @Override
                                        public void success(ApiResponse response) {

                                            Log.i(LOG_TAG, "deviceCheckVersionToLan success->" + response.getMessage());

                                            // 返回值：
                                            // 1.level 升级优先级（1最低）
                                            // 2.md5 MD5值
                                            // 3.url 软件包url
                                            // 4.v_code 版本号（数字版本号）
                                            // 5.version 版本号（字符串版本号）
                                            // 6.v_info 更新内容（中文）
                                            // 7.en_desc 更新内容（英文）

                                            String message = response.getMessage();
                                            if (message != null) {
                                                try {
                                                    JSONObject json = new JSONObject(message);
                                                    int code = json.getInt("code");
                                                    switch (code) {
                                                        // 3102 marks a newer firmware. Its fields are packed
                                                        // into CheckversionInfo and posted as message 14.
                                                        // v_code is parsed but not passed on.
                                                        case 3102:
                                                            // 有新版本
                                                            JSONObject j2 = json.getJSONObject("result");
                                                            int level = j2.getInt("level");
                                                            String md5 = j2.getString("md5");
                                                            String url = j2.getString("url");
                                                            int v_code = j2.getInt("v_code");
                                                            String version = j2.getString("version");
                                                            String v_info = j2.getString("v_info");
                                                            String enDesc = j2.getString("en_desc");

                                                            CheckversionInfo checkversionInfo = new CheckversionInfo(version, url, md5, level, v_info, enDesc);

                                                            Message msg = handler.obtainMessage(14, checkversionInfo);
                                                            handler.sendMessage(msg);

                                                            break;
                                                        // 3101 and any other code end the check quietly,
                                                        // with no pop-up.
                                                        case 3101:
                                                            // 升级完成\无需升级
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
                                            Log.i(LOG_TAG, "deviceCheckVersionToLan exception->" + exception.getMessage());

                                        }

                                        @Override
                                        public void error(ApiError error) {
                                            Log.i(LOG_TAG, "deviceCheckVersionToLan error->" + error.getDesc());
                                        }

                                    });


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void exception(ApiException exception) {
                            Log.i(LOG_TAG, "getCheckFirmwareVersionInfo exception ->" + exception.getLocalizedMessage());
                        }

                        @Override
                        public void error(ApiError error) {
                            Log.i(LOG_TAG, "getCheckFirmwareVersionInfo error ->" + error.getDesc());

                        }
                    });
                }

            }
        });
    }

    /**
     * Runs on a ThreadManager worker. It sends this app's version name, version code, package name
     * and phone id to the update API. Code 3100 becomes message 13, and 3101 or anything else is
     * ignored.
     */
    private void checkNewVersion() {
        ThreadManager.exec(new Runnable() {

            @Override
            public void run() {
                userApi.appCheckVersion("9", SingletonSetting.getInstance().getVersionName(mActivity), SingletonSetting.getInstance().getVersionCode(mActivity), SingletonSetting.getInstance().getPackageName(mActivity), "", SingletonSetting.getInstance().getPhoneImei(mActivity), new ApiCallBack() {

                    @Override
                    public void success(ApiResponse response) {
                        System.out.println("check app version  success ->" + response.getMessage());

                        // 返回值：
                        // 1.version 版本名
                        // 2.url 软件包下载地址
                        // 3.md5 softpack md5 32lower case
                        // 4.level 升级优先级，1-5
                        // 5. v_info 版本更新内容（中文）
                        // 6. en_desc 版本更新内容（英文）
                        // 7. v_code 版本代码

                        String message = response.getMessage();

                        if (message != null) {
                            try {
                                JSONObject json = new JSONObject(message);
                                int code = json.getInt("code");
                                switch (code) {
                                    // Every field is read with a throwing getter. One missing key
                                    // drops the whole offer into the JSONException catch below.
                                    case 3100:
                                        // 有新版本
                                        JSONObject j2 = json.getJSONObject("result");
                                        int level = j2.getInt("level");
                                        String md5 = j2.getString("md5");
                                        String url = j2.getString("url");
                                        int v_code = j2.getInt("v_code");
                                        String version = j2.getString("version");
                                        String v_info = j2.getString("v_info");
                                        String enDesc = j2.getString("en_desc");
                                        CheckversionInfo checkversionInfo = new CheckversionInfo(version, url, md5, level, v_info, enDesc);

                                        Message msg = handler.obtainMessage(13, checkversionInfo);
                                        handler.sendMessage(msg);
                                        break;
                                    case 3101:
                                        // 无需更新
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
                    }

                    @Override
                    public void error(ApiError error) {
                        System.out.println("check app version  error ->" + error.getDesc());
                    }
                });
            }
        });

    }

    private PopupWindow showCheckNewVersionPopWindow;

    /**
     * Builds a centred dialog for an app or firmware update. Tapping install closes it and passes
     * url, md5 and the flag on to the download pop-up, which handles both kinds.
     */
    private void showCheckNewVersionPopwindow(String version, final String url, final String md5, int level, String vInfo, String enDesc, final boolean isAppCheckVersion) {

        View view = View.inflate(mActivity, R.layout.show_check_version_popwindow, null);

        TextView tvCheckTitle = (TextView) view.findViewById(R.id.tv_check_version_title);
        ListView lvUpdateDesc = (ListView) view.findViewById(R.id.lv_update_desc);
        TextView tvInstall = (TextView) view.findViewById(R.id.tv_install);

        // The title prefix depends on the kind, and the version string is appended to it.
        if (isAppCheckVersion) {
            tvCheckTitle.setText(getResources().getString(R.string.checked_new_version) + version);
        } else {
            // 此时是设备返回的固件信息
            tvCheckTitle.setText(getResources().getString(R.string.checked_new_firmware_version) + version);
        }

        // The list holds exactly one entry: the Chinese notes when the device locale is Chinese,
        // otherwise the English notes.
        List<String> descList = new ArrayList<String>();
        if (SingletonSetting.getInstance().isZh(mActivity)) {
            descList.add(vInfo);
        } else {
            descList.add(enDesc);
        }

        lvUpdateDesc.setAdapter(new AppNewVersionDescAdapter(descList));

        // A focusable window with a background drawable and outside touch enabled closes on back
        // or on an outside tap.
        showCheckNewVersionPopWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        showCheckNewVersionPopWindow.setFocusable(true);
        showCheckNewVersionPopWindow.setOutsideTouchable(true);
        showCheckNewVersionPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // The activity window is dimmed to half opacity while the dialog is up, and the dismiss
        // listener restores full opacity.
        backgroundAlpha(0.5f);
        showCheckNewVersionPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });

        tvInstall.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCheckNewVersionPopWindow.dismiss();

                // 开启子线程下载安装包
                showDonwingApkPopwindow(url, md5, isAppCheckVersion);
            }
        });

        showCheckNewVersionPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        // ivUpload only supplies the window to attach to. Gravity.CENTER with zero offsets centres
        // the dialog on screen.
        showCheckNewVersionPopWindow.showAtLocation(ivUpload, Gravity.CENTER, 0, 0);
    }

    /**
     * Row holder for the update notes list, so a recycled row skips findViewById.
     */
    class AppHolder {
        public TextView tvAppDesc;

    }

    /**
     * Feeds the update notes ListView from a plain list of strings, one row per string.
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
            AppHolder aHolder;
            // Rows are inflated only when the list has none to recycle; otherwise the holder comes
            // from the view's tag.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.app_desc_item, null);
                aHolder = new AppHolder();
                aHolder.tvAppDesc = (TextView) convertView.findViewById(R.id.tv_app_desc);

                convertView.setTag(aHolder);
            } else {
                aHolder = (AppHolder) convertView.getTag();
            }

            // The appended newline leaves a blank line under each note.
            aHolder.tvAppDesc.setText(list.get(position) + "\n");

            return convertView;
        }
    }

    private PopupWindow showDownloadApkPopupWindow;

    /**
     * Downloads the package while showing progress. An app package is checked against md5 and
     * installed. A firmware package is uploaded to the device's first disk, the device is told to
     * upgrade, and a timer then advances the bar until the upgrade is taken as done.
     */
    private void showDonwingApkPopwindow(final String url, final String md5, final boolean isAppCheckVersion) {
        View view = View.inflate(mActivity, R.layout.show_download_apk_popwindow, null);
        final TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
        final TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
        final TextView tvTotalSize = (TextView) view.findViewById(R.id.tv_total_size);
        TextView tvCancelDownload = (TextView) view.findViewById(R.id.tv_cancel);
        final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.pro_progressbar);

        final TextView tvDownloadTitle = (TextView) view.findViewById(R.id.tv_download_title);

        showDownloadApkPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,

                LayoutParams.WRAP_CONTENT);
        // Neither focusable nor outside-touchable, so only the Cancel text, a finished install or
        // an error closes it.
        showDownloadApkPopupWindow.setFocusable(false);
        showDownloadApkPopupWindow.setOutsideTouchable(false);
        showDownloadApkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        showDownloadApkPopupWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });

        // A one-element array lets the anonymous listeners share a mutable flag. The flag is read
        // only in onFinished, where it skips the install or upload step.
        final boolean[] cancelled = new boolean[1];
        tvCancelDownload.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelled[0] = true;
                showDownloadApkPopupWindow.dismiss();
            }
        });
        ThreadManager.exec(new Runnable() {

            @Override
            public void run() {
                // The file is saved under the root of external storage, and the callbacks report
                // total size, current size, percent, finish and error.
                HttpDownload.download(url, Environment.getExternalStorageDirectory().getAbsolutePath(), new AppDownloadCallBack() {

                    @Override
                    public void onTotalSize(final long totalSize) {

                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The two size views read together as "(current / total)":
                                // onCurrentSize writes the opening bracket and slash, and this
                                // writes the closing bracket.
                                String total_size = TimeChange.bytes2kb(totalSize);
                                tvTotalSize.setText(total_size + ")");
                            }
                        });

                    }

                    @Override
                    public void onProgress(final int progress) {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // An app download fills the whole bar. Firmware uses only the
                                // first half, so 80% downloaded shows 40%, and a full download
                                // stops at 50%, leaving the rest for the upgrade timer.
                                if (isAppCheckVersion) {
                                    progressbar.setProgress(progress);
                                    tvProgress.setText(progress + "%");
                                } else {
                                    // 下载只占总进度的一半
                                    progressbar.setProgress(progress / 2);
                                    tvProgress.setText((progress / 2) + "%");
                                }

                            }
                        });
                    }

                    @Override
                    public void onFinished(final Object obj) {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // A download cancelled by the user still reaches here, and is
                                // dropped without installing or uploading.
                                if (cancelled[0]) {
                                    return;
                                }

                                try {
                                    final File file = (File) obj;

                                    // For an app, the pop-up closes first. The file's MD5 is
                                    // compared with the expected value ignoring case, and only a
                                    // match starts the installer; otherwise an error toast shows.
                                    if (isAppCheckVersion) {
                                        showDownloadApkPopupWindow.dismiss();

                                        // 弹出安装界面
                                        ToastUtils.showToast(mActivity, getResources().getString(R.string.download_finish));

                                        String fileMD5String = MD5FileUtil.getFileMD5String(file);

                                        if (md5 != null && md5.equalsIgnoreCase(fileMD5String)) {

                                            SingletonSetting.getInstance().installapk(file, mActivity);
                                        } else {
                                            ToastUtils.showToast(mActivity, getResources().getString(R.string.file_check_error));
                                        }
                                    } else {

                                        // 需要把固件包上传到设备
                                        tvDownloadTitle.setText(getResources().getString(R.string.new_firmware_updateing));

                                        // 上传固件包
                                        final NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
                                        if (nas != null) {
                                            // The firmware always goes to the root of the first
                                            // mounted disk. No disk, or an exception or error from
                                            // the query, returns silently and leaves the pop-up
                                            // open.
                                            nas.getMountedDisk(new HlinkCallBack() {


                                                @Override
                                                public void success(Object result) {

                                                    List<Disk> disks = (List<Disk>) result;
                                                    if (disks == null || disks.isEmpty()) {
                                                        return;
                                                    }
                                                    Disk disk = disks.get(0);

                                                    final FileItem rootFileItem = disk.getDiskRootFileItem();
                                                    // The upload task is created for the local file and
                                                    // started with run(). The timer below polls its
                                                    // state instead of waiting for a callback.
                                                    final Task uploadFile = transferService.uploadFile(new LocalFileItem(file), rootFileItem, false, false);
                                                    uploadFile.run();


                                                    // The timer polls once a second, starting after one
                                                    // second. FINISH stops polling and asks the device
                                                    // to upgrade. ERROR stops polling and reports an
                                                    // upload failure. Any other state keeps polling.
                                                    final Timer t1 = new Timer();
                                                    t1.schedule(new TimerTask() {

                                                        @Override
                                                        public void run() {
                                                            TaskState taskState = uploadFile.getTaskState();
                                                            if (taskState == TaskState.TASK_STATE_FINISH) {
                                                                t1.cancel();

                                                                String relativePath = rootFileItem.getRelativePath();
                                                                // The regex turns every backslash into a slash, so a
                                                                // relative path "a\b\" becomes "a/b/", and the file
                                                                // name is appended to form the device path.
                                                                relativePath = relativePath.replaceAll("\\\\", "/");

                                                                // Mode 2 with the uploaded path and the expected md5
                                                                // asks the device to upgrade from that file.
                                                                nas.getCheckFirmwareVersionInfo(2, relativePath + file.getName(), md5, new DeviceRequestCallback() {

                                                                    @Override
                                                                    public void success(DeviceResponse response) {
                                                                        Log.i(LOG_TAG, "getCheckFirmwareVersionInfo success->" + response.getResult());

                                                                        if (response.getResult() != null) {
                                                                            try {
                                                                                JSONObject json = new JSONObject(response.getResult());
                                                                                int c_code = json.getInt("c_code");
                                                                                String c_pid = json.getString("c_pid");
                                                                                String c_version = json.getString("c_version");

                                                                                int upgrade_state = json.getInt("upgrade_state");

                                                                                // Only upgrade_state 2, marked as updating, starts
                                                                                // the progress timer. Any other state leaves the
                                                                                // pop-up as it is.
                                                                                if (upgrade_state == 2) {// 正在更新中


                                                                                    final Timer t = new Timer();
                                                                                    // Each tick adds one to the bar until it would reach
                                                                                    // 100, then stops, closes the pop-up and reports
                                                                                    // completion. From 50, ticks set 51 to 99, and the
                                                                                    // 50th tick, at 1 + 49 × 4.4 = 216.6 s, finishes.
                                                                                    t.schedule(new TimerTask() {

                                                                                        @Override
                                                                                        public void run() {

                                                                                            mActivity.runOnUiThread(new Runnable() {

                                                                                                @Override
                                                                                                public void run() {
                                                                                                    int i = progressbar.getProgress();
                                                                                                    i++;
                                                                                                    if (i < 100) {
                                                                                                        progressbar.setProgress(i);
                                                                                                        tvProgress.setText(i + "%");
                                                                                                    } else {
                                                                                                        t.cancel();
                                                                                                        showDownloadApkPopupWindow.dismiss();
                                                                                                        ToastUtils.showToast(mActivity, getResources().getString(R.string.new_firmware_update_finish));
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
                                                                        Log.i(LOG_TAG, "getCheckFirmwareVersionInfo exception->" + exception.getLocalizedMessage());
                                                                    }

                                                                    @Override
                                                                    public void error(ApiError error) {
                                                                        Log.i(LOG_TAG, "getCheckFirmwareVersionInfo error->" + error.getDesc());
                                                                    }

                                                                });

                                                            } else if (taskState == TaskState.TASK_STATE_ERROR) {
                                                                t1.cancel();
                                                                mActivity.runOnUiThread(new Runnable() {

                                                                    @Override
                                                                    public void run() {
                                                                        showDownloadApkPopupWindow.dismiss();
                                                                        ToastUtils.showToast(mActivity, getResources().getString(R.string.error_upload_file));
                                                                    }
                                                                });
                                                            }

                                                        }
                                                    }, 1000, 1000);
                                                }

                                                @Override
                                                public void exception(Exception exception) {

                                                }

                                                @Override
                                                public void error(Object error) {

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
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                String current_size = TimeChange.bytes2kb(currentSize);
                                tvSize.setText("(" + current_size + " / ");
                            }
                        });
                    }

                    // A download error closes the pop-up and shows a toast. No install or upload
                    // follows.
                    @Override
                    public void onError(Object obj) {
                        mActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showDownloadApkPopupWindow.dismiss();
                                ToastUtils.showToast(mActivity, getResources().getString(R.string.download_error));
                            }
                        });
                    }
                });
            }
        });

        // Shown at the bottom of the screen, after the download is queued on the worker.
        showDownloadApkPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        showDownloadApkPopupWindow.showAtLocation(ivUpload, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Device discovery runs again only when the Wi-Fi network changed since the last search, or on
     * the first resume. A refresh indicator is then shown for whichever page is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        WifiManager wifiMgr = (WifiManager) mActivity.getSystemService(mActivity.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();

        String wifiId = null;
        if (info != null) {
            wifiId = info.getSSID();
        }

        // Example: the last SSID was "Lab" and the current one is "Lab", so nothing happens. If it
        // is now "Home" or unreadable, initDevice runs and the new value is stored. While no SSID
        // has been stored, every resume searches.
        if (lastWifiSSID != null) {
            if (wifiId == null || !lastWifiSSID.equals(wifiId)) {
                initDevice();
                lastWifiSSID = wifiId;
            }
        } else {
            initDevice();
            lastWifiSSID = wifiId;
        }

        // The list fields exist only after the pager has built its pages, hence the null checks.
        // Page 0 shows the disk list spinner and hides it with message 15. Page 1 triggers the
        // file list refresh through message 12.
        if (vpPager != null && lvFileList != null && lvHome != null) {
            if (vpPager.getCurrentItem() == 0) {
                lvHome.setRefreshing();
                handler.sendEmptyMessageDelayed(15, 1200);
            } else {
                handler.sendEmptyMessageDelayed(12, 1200);
            }
        }
    }

    // 查询连接设备
    private void initDevice() {
        // Any open loading dialog is closed first, so only one is shown while the device search
        // runs.
        LoadingDialog.stop();
        LoadingDialog.start(mActivity, R.string.loading).show();// 加载
        boolean isRemote = GlobalContent.getInstance().isRemote();

        // The empty-device pop-up is closed before searching again. Its dismiss listener calls
        // initDevice too, so closing it by any means also starts a search.
        if (emptyDevicePopWindow != null) {
            emptyDevicePopWindow.dismiss();// 关闭空状态页面
        }


        if (isRemote == false) {// 本地访问

            // LAN mode runs discovery only when no discovery is in progress; a second call
            // meanwhile shows the dialog and returns.
            if (!isIniting) {// 正在初始化加锁
                isIniting = true;
                apiNetWork.discoverDevice(null, null, new HlinkCallBack() {

                    @Override
                    public void success(Object result) {
                        // A null result changes nothing. An empty list opens the empty-device
                        // state. A non-empty list is saved before initDiskData reads it back.
                        if (result != null) {
                            List<Device> deviceList = (List<Device>) result;
                            if (deviceList.size() == 0) {
                                /** 没有发现设备，去到空设备页面 */
                                showEmptyDevice();
                            } else {
                                userApi.saveDeviceList(deviceList);
                                initDiskData();
                            }
                        }
                        LoadingDialog.stop();
                        isIniting = false;
                    }

                    @Override
                    public void exception(Exception exception) {
                        isIniting = false;
                    }

                    @Override
                    public void error(Object error) {
                        isIniting = false;
                    }
                });// 发现设备
            }
        } else {// 外网

            // Remote mode asks the account API for the bound devices, using the stored token and
            // user id.
            UserInfo userInfo = userApi.getUserInfo();

            userApi.getBindDevice(userInfo.getToken(), userInfo.getUserId(), new ApiCallBack() {

                @Override
                public void success(ApiResponse response) {

                    if (response != null) {
                        String msg = response.getMessage();
                        System.out.println("getBindDevice msg success -> " + msg);
                        try {
                            // The "result" array is stored in GlobalContent and read back as
                            // Device objects. The same list is then saved in userApi, where
                            // initDiskData looks for it.
                            JSONObject json = new JSONObject(msg);
                            JSONArray devices = json.getJSONArray("result");

                            GlobalContent.getInstance().saveDeivces(devices);
                            List<Device> devs = GlobalContent.getInstance().getDevice();
                            userApi.saveDeviceList(devs);

                            for (int i = 0; i < devs.size(); i++) {
                                Device dev = devs.get(i);
                                if (dev.getState() == 0) {
                                    continue;// 设备不在线
                                }
                            }

                            // A non-empty list goes on to initDiskData. An empty one sends the
                            // user to the bind-device screen with a toast.
                            if (devs != null && devs.size() != 0) {
                                initDiskData();
                            } else {
                                ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.go_to_bind_device));// 此时需要绑定新设备
                                System.out.println("bindDevice 1 ->");
                                startActivity(new Intent(mActivity, BindDeviceActivity1.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LoadingDialog.stop();

                }

                @Override
                public void exception(ApiException exception) {
                    LoadingDialog.stop();
                }

                @Override
                public void error(ApiError error) {
                    // Error state 5003 also leads to the bind-device screen. Every branch stops
                    // the loading dialog.
                    if (error.getState() == 5003) {
                        ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.user_no_bind_device));// 此时需要绑定新设备
                        startActivity(new Intent(mActivity, BindDeviceActivity1.class));
                    }
                    LoadingDialog.stop();

                }
            });
        }

    }

    /**
     * Full-screen pop-up for "no device found", built from the layout shared with the empty-disk
     * state. The device image and the Wi-Fi and connected buttons are shown, and closing it by any
     * route starts a new search.
     */
    protected void showEmptyDevice() {

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeigh = dm.heightPixels;

        // The height is the screen height minus the status bar. For example, 1920 px minus a 72 px
        // status bar gives 1848 px.
        int height = screenHeigh - statusBarHeight;

        View emptyView = View.inflate(mActivity, R.layout.show_emptydevice_disk_popwindow, null);

        ImageView ivEmptyDevice = (ImageView) emptyView.findViewById(R.id.iv_empty_device);
        ImageView ivEmptyDeviceDisk = (ImageView) emptyView.findViewById(R.id.iv_empty_device_disk);
        ivEmptyDeviceDisk.setVisibility(View.GONE);
        ivEmptyDevice.setVisibility(View.VISIBLE);

        // This assigns the field rather than a local, so the field always holds the latest
        // empty-device view.
        tvLookFile = (TextView) emptyView.findViewById(R.id.tv_look_download_file);
        TextView tvTitle = (TextView) emptyView.findViewById(R.id.tv_title);
        View line = emptyView.findViewById(com.calberio.nassdk.R.id.line);
        TextView tvKnow = (TextView) emptyView.findViewById(R.id.tv_know);
        ImageView ivBack = (ImageView) emptyView.findViewById(R.id.iv_back);
        TextView tvWifi = (TextView) emptyView.findViewById(R.id.tv_wifi);
        TextView tvYlj = (TextView) emptyView.findViewById(R.id.tv_yilianjie);
        TextView tvMiaoShu = (TextView) emptyView.findViewById(R.id.tv_miaoshu);
        TextView tvMiaoShu2 = (TextView) emptyView.findViewById(R.id.tv_miaoshu2);

        tvMiaoShu2.setText(R.string.conn_device_wifi);
        tvMiaoShu.setText(R.string.device_wifi2);

        tvKnow.setVisibility(View.GONE);
        line.setVisibility(View.VISIBLE);

        tvWifi.setVisibility(View.VISIBLE);
        tvYlj.setVisibility(View.VISIBLE);

        emptyDevicePopWindow = new PopupWindow(emptyView, LayoutParams.MATCH_PARENT, height);
        emptyDevicePopWindow.setFocusable(true);
        emptyDevicePopWindow.setOutsideTouchable(true);
        emptyDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
        emptyDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        emptyDevicePopWindow.showAtLocation(HomeActivity.llHome, Gravity.BOTTOM, -1, -1);

        tvTitle.setText(R.string.empty_device);

        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyDevicePopWindow.dismiss();
            }
        });

        // Opens the system Wi-Fi picker through the PICK_WIFI_NETWORK action, then closes the
        // pop-up, which triggers a new search.
        tvWifi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                mActivity.startActivity(intent);

                emptyDevicePopWindow.dismiss();
            }
        });

        tvYlj.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyDevicePopWindow.dismiss();
            }
        });

        // The "look at downloads" text is drawn underlined and anti-aliased, and opens
        // DownloadFileActivity.
        tvLookFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvLookFile.getPaint().setAntiAlias(true);// 抗锯齿
        tvLookFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, DownloadFileActivity.class));// 跳转到下载文件页面
            }
        });

        // Every dismissal runs initDevice, so returning from Wi-Fi settings or tapping "connected"
        // retries discovery. The second dismiss call here does nothing visible.
        emptyDevicePopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                emptyDevicePopWindow.dismiss();
                initDevice();
            }
        });
    }

    // 查询该设备的数据和网盘
    public void initDiskData() {
        // Chooses the device to work with and installs a new pager adapter for it. The adapter's
        // constructor logs in if needed and loads the disks, and the result arrives as message 0.
        List<Device> deviceList = userApi.getDeviceList();

        Device device = null;
        if (GlobalContent.getInstance().isRemote()) {
            if (GlobalContent.getInstance().getCurrentDevice() == null) {
                for (int i = 0; i < deviceList.size(); i++) {
                    Device deviceInfo = deviceList.get(i);
                    if (deviceInfo.getState() == 1) {// 1为在线
                        device = deviceList.get(i);
                        break;
                    }
                }
            } else {
                device = GlobalContent.getInstance().getCurrentDevice();
            }

        } else {// 局域网内，取绑定的第一台
            if (deviceList != null) {
                device = deviceList.get(0);
            }
        }

        // With no device to choose, the disk list is emptied and redrawn so no stale disks remain
        // on page 0.
        if (device == null) {
            ToastUtils.showToast(mActivity, getResources().getString(R.string.no_find_online_device));// 此时没有发现在线设备
            if (homeAdapter != null) {
                homeAdapter.getHomeDiskList().clear();
                homeAdapter.notifyDataSetChanged();
            }
        } else {
            // The generic Device is converted to a NasDevice. A new pager adapter is set before
            // the device is stored, so each call restarts disk loading.
            NasDevice nas = (NasDevice) device.instanceSubClass(NasDevice.class);
            if (nas != null) {
                vpPager.setAdapter(new HomeFragmenPagerAdapter(nas));
                GlobalContent.getInstance().setCurrentDevice(nas);
            }
        }
    }

    /**
     * Same full-screen layout and height rule as showEmptyDevice, set up for a device with no
     * storage. The disk image and the "got it" button are shown, and the Wi-Fi controls are
     * hidden. Dismissing it does not start a new search.
     */
    private void showEmptyDisk() {

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeigh = dm.heightPixels;

        int height = screenHeigh - statusBarHeight;

        View emptyView2 = View.inflate(mActivity, R.layout.show_emptydevice_disk_popwindow, null);

        ImageView ivEmptyDevice = (ImageView) emptyView2.findViewById(R.id.iv_empty_device);
        ImageView ivEmptyDeviceDisk = (ImageView) emptyView2.findViewById(R.id.iv_empty_device_disk);
        ivEmptyDeviceDisk.setVisibility(View.VISIBLE);
        ivEmptyDevice.setVisibility(View.GONE);

        TextView tvTitle = (TextView) emptyView2.findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) emptyView2.findViewById(R.id.iv_back);
        TextView tvWifi = (TextView) emptyView2.findViewById(R.id.tv_wifi);
        TextView tvYlj = (TextView) emptyView2.findViewById(R.id.tv_yilianjie);
        TextView tvKnow = (TextView) emptyView2.findViewById(R.id.tv_know);
        TextView tvMiaoShu = (TextView) emptyView2.findViewById(R.id.tv_miaoshu);
        TextView tvMiaoShu2 = (TextView) emptyView2.findViewById(R.id.tv_miaoshu2);
        TextView tvLookFile = (TextView) emptyView2.findViewById(R.id.tv_look_download_file);

        tvMiaoShu2.setText(R.string.empty_storage_disk);

        View line = emptyView2.findViewById(com.calberio.nassdk.R.id.line);

        tvMiaoShu.setText(R.string.empty_disk2);

        tvKnow.setVisibility(View.VISIBLE);

        line.setVisibility(View.GONE);
        tvWifi.setVisibility(View.GONE);
        tvYlj.setVisibility(View.GONE);

        emptyDiskPopWindow = new PopupWindow(emptyView2, LayoutParams.MATCH_PARENT, height);
        emptyDiskPopWindow.setFocusable(true);
        emptyDiskPopWindow.setOutsideTouchable(true);
        emptyDiskPopWindow.setBackgroundDrawable(new BitmapDrawable());
        emptyDiskPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        emptyDiskPopWindow.showAtLocation(HomeActivity.llHome, Gravity.BOTTOM, -1, -1);

        tvTitle.setText(R.string.empty_storage_disk);

        tvLookFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        tvLookFile.getPaint().setAntiAlias(true);// 抗锯齿
        tvLookFile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, DownloadFileActivity.class));// 跳转到下载文件页面
            }
        });

        ivBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyDiskPopWindow.dismiss();
            }
        });

        // "Got it" and back both just close the pop-up, and the user stays on the empty disk list.
        tvKnow.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                emptyDiskPopWindow.dismiss();
            }
        });


    }

    /**
     * Inflates the fragment's root layout once and wires the title bar. onCreateView returns the
     * same view afterwards. Upload and search stay hidden until a disk is opened from page 0.
     */
    @Override
    public View initView() {

        view = View.inflate(getActivity(), R.layout.fragment_home, null);

        tvTaskCount2 = (TextView) view.findViewById(R.id.tv_task_count);
        rlTitle = (RelativeLayout) view.findViewById(R.id.rl_title);
        ivUpload = (ImageView) view.findViewById(R.id.iv_upload);
        ivUpload.setVisibility(View.GONE);
        ivSearch = (ImageView) view.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.GONE);
        ivMore = (ImageView) view.findViewById(R.id.iv_more);

        vpPager = (NoScrollViewPager) view.findViewById(R.id.vp_ViewPager);

        mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        // Breadcrumb taps and back-to-parent requests come back to onTabClick and onBackParent.
        mFlowLayout.setOnTabClickListener(this);

        ivUpload.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        return view;
    }

    /**
     * Builds page 0: the pull-to-refresh disk list and the bottom text shown when there are no
     * disks. The view is added to the pager container here, as PagerAdapter requires.
     */
    @SuppressLint("NewApi")
    private View initDeviceViewPaer(ViewGroup container) {
        View view = View.inflate(mActivity, R.layout.sonfrgment_home_vp_disk, null);

        tvBottom = (TextView) view.findViewById(R.id.tv_bottom);
        lvHome = (PullToRefreshListView) view.findViewById(R.id.lv_home);// 设备列表
        tvBottom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        container.addView(view);

        // A pull starts a new device search and ends the indicator at once, without waiting for
        // the search.
        lvHome.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                initDevice();
                lvHome.onRefreshComplete();
            }
        });

        return view;
    }

    // 文件列表页面的View
    private View initDataViewPagerView(ViewGroup container) {

        // Builds page 1, the pull-to-refresh file list, and adds it to the container. The list
        // adapter is attached later by jumpToFileVp.
        View view = View.inflate(mActivity, R.layout.fileitem_popwindow, null);
        // 给Viewpager设置数据
        lvFileList = (PullToRefreshListView) view.findViewById(R.id.lv_fileList);
        lvFileList.setVisibility(View.VISIBLE);

        // 设置默认提示语
        ILoadingLayout startLoading = lvFileList.getLoadingLayoutProxy(true, false);
        // Labels for pulling down from the top. The proxy is created with (true, false), so only
        // the start layout gets these texts.
        startLoading.setPullLabel(getResources().getString(R.string.down_refresh));// 下拉刷新但没有拉动到可以刷新时显示
        startLoading.setRefreshingLabel(getResources().getString(R.string.refreshing));// “正在刷新...”的提示
        startLoading.setReleaseLabel(getResources().getString(R.string.down_refresh2));

        // Labels for the bottom layout. Pull-up has an empty handler, so these texts only show
        // while the user drags.
        ILoadingLayout endLoading = lvFileList.getLoadingLayoutProxy(false, true);
        endLoading.setPullLabel(getResources().getString(R.string.up_refresh));// 上拉刷新但没有拉动到可以刷新时显示
        endLoading.setRefreshingLabel(getResources().getString(R.string.loadmore));// “正在加载...”的提示
        endLoading.setReleaseLabel(getResources().getString(R.string.release_loadmore));// 松开加载更多时显示

        // 设置listview滑动影响到加载图片的问题
        lvFileList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // 给文件列表设置监听器，实现下拉刷新
        lvFileList.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新，刷新当前界面
                if (hlListViewFileListAdapter != null) {
                    ThreadManager.exec(new Runnable() {

                        @Override
                        public void run() {
                            hlListViewFileListAdapter.refresh();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    lvFileList.onRefreshComplete();
                                }
                            }, 1000);
                        }
                    });

                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

            }
        });

        container.addView(view);

        return view;
    }

    private ViewGroup anim_mask_layout;
    private TextView moveingIV;

    /**
     * Adds a full-screen transparent LinearLayout to the window's decor view, so a view can move
     * over the whole screen. Each call adds a new layer.
     */
    private ViewGroup createAnimLayout() {
        ViewGroup rootView = (ViewGroup) mActivity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(mActivity);
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        // The id is Integer.MAX_VALUE, a value unlikely to match ids generated from layouts.
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Places the view by margins only. The margins take effect because the view sits in the
     * LinearLayout overlay.
     */
    private void addViewToAnimLayout(final View view, final int[] location) {
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }

    /**
     * Flies a label from the top-left corner to just right of and above the More button, then
     * shows the transfer badge. The movement is translation from the starting point, so the target
     * is the offset itself.
     */
    protected void playReadingAnimation() {

        moveingIV = (TextView) View.inflate(mActivity, R.layout.animator_image, null);
        moveingIV.setVisibility(View.VISIBLE);
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(moveingIV);


        // The start location stays at {0, 0}, so x1 and y1 are zero and the label starts in the
        // overlay's corner.
        int[] start_location = new int[2];
        int x1 = start_location[0];
        int y1 = start_location[1];

        addViewToAnimLayout(moveingIV, start_location);

        int[] location = new int[2];
        ivMore.getLocationInWindow(location);
        // Example: the More button at (900, 100), sized 60 × 60, gives a target of x2 = 960 and y2
        // = 40. The label therefore moves 960 px right and 40 px down.
        int x2 = location[0] + ivMore.getWidth();
        int y2 = location[1] - ivMore.getHeight();// 误差


        int offsetX = 0, offsetY = 0;// 误差
        ObjectAnimator translateAnimationX = ObjectAnimator.ofFloat(moveingIV, "translationX", 0, -(x1 - x2) - offsetX);
        translateAnimationX.setDuration(800);
        translateAnimationX.setInterpolator(new LinearInterpolator());

        // X moves at a constant speed and Y speeds up, so the path curves over 800 ms.
        ObjectAnimator translateAnimationY = ObjectAnimator.ofFloat(moveingIV, "translationY", 0, (y2 - y1) + offsetY);
        translateAnimationY.setDuration(800);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());

        // Scaling from 1 to 1 changes nothing on screen. It adds a 200 ms step after the move, and
        // the listener on scaleY removes the label and shows the badge when that step ends.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(moveingIV, "scaleX", 1f, 1f);
        scaleX.setDuration(200);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(moveingIV, "scaleY", 1f, 1f);
        scaleY.setDuration(200);


        scaleY.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim_mask_layout.removeView(moveingIV);
                tvTaskCount2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        // The two translations run together, and both scale steps start after translationX ends.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translateAnimationX).with(translateAnimationY);
        animatorSet.play(scaleX).with(scaleY).after(translateAnimationX);
        animatorSet.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(LOG_TAG, "homeFragment  onCreateView ->>");

        // onCreate has already built the view, so the cached root is normally returned, keeping
        // one layout for the fragment's life.
        return view == null ? initView() : view;// 加载的是同一个fragment中的布局
    }

    private BroadcastReceiver broadcastReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (broadcastReceiver != null) {
            // Pairs with the registration in onCreate on the same activity.
            mActivity.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(LOG_TAG, "homeFragment onDestroyView ->>");
        // The cached root is detached from its old parent, so onCreateView can return it again; a
        // view that still has a parent cannot be added to another.
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Returns the label flown by playReadingAnimation, or null until that method has run.
     */
    public TextView getTextView() {
        return moveingIV;
    }

    private FileItem getCurrentDiskRootFileItem(Disk disk) {
        FileItem diskRootFileItem = disk.getDiskRootFileItem();
        return diskRootFileItem;
    }

    @Override
    public void onClick(View v) {
        // Before dispatch, the disk root of the current device is taken for browsing by category,
        // and the open folder of the file list for uploads and new folders. Either may stay null.
        FileItem fileItem = null;
        FileItem fileItem_fenlei = null;
        FileType fileType = FileType.DIR;
        NasDevice nas = GlobalContent.getInstance().getCurrentDevice();
        if (nas != null) {
            Disk disk = nas.getDisk();
            if (disk != null) {
                fileItem_fenlei = getCurrentDiskRootFileItem(disk);
            }
        }

        if (vpPager != null && vpPager.getAdapter() != null) {
            HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();
            if (adapter.getFileItemAdapter() != null) {
                fileItem = adapter.getFileItemAdapter().getFileItem();
            }
        }

        switch (v.getId()) {
            case R.id.iv_upload:

                // APN type 1 (Wi-Fi) opens the upload picker at once, and type 0 shows a
                // no-network toast. Any other type opens the picker directly when
                // isWifiEnvironment() is false, and shows a confirmation pop-up first when it is
                // true.
                if (NetStateUtils.getAPNType(mActivity) == 1) {
                    // wifi网络
                    showUploadPopWindow(true);
                } else {
                    if (NetStateUtils.getAPNType(mActivity) == 0) {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.current_net_is_no));// 此时当前网络不可用
                    } else {
                        boolean wifiEnvironment = SingletonSetting.getInstance().isWifiEnvironment();
                        if (!wifiEnvironment) {
                            showUploadPopWindow(true);
                        } else {
                            shownetStateUploadToastPopwindow();// 此时显示弹窗提示用户是否需要继续上传
                        }
                    }
                }

                break;

            case R.id.iv_search:

                // Search starts from the open folder if the file list has one, otherwise from the
                // root of the first mounted disk. The item is stored in ParamsCached and only its
                // key travels in the intent.
                nas.getMountedDisk(new HlinkCallBack() {

                    @Override
                    public void success(Object result) {
                        List<Disk> disks = (List<Disk>) result;
                        Disk disk = disks.get(0);

                        FileItem rootItem = disk.getDiskRootFileItem();
                        FileItem item = hlListViewFileListAdapter.getFileItem();
                        String prams = null;
                        if (item != null) {
                            prams = ParamsCached.putPrams(item);
                        } else {
                            prams = ParamsCached.putPrams(rootItem);
                        }
                        Intent intent = new Intent(mActivity, SearchActivity.class);
                        intent.putExtra("fileItem_search", prams);
                        startActivity(intent);
                    }

                    @Override
                    public void exception(Exception exception) {

                    }

                    @Override
                    public void error(Object error) {

                    }
                }, false);


                break;

            case R.id.iv_more:// 更多
                // Page 0 gets the short menu (transfers, refresh, and add device in remote mode).
                // Page 1 gets the full menu, rebuilt before showing.
                if (vpPager.getCurrentItem() == 0) {
                    showMoreTransferAndFinishPopWindow();
                } else {
                    showMorePopWindow();
                }

                break;

            case R.id.ll_newfolder:// 新建文件夹

                // The name pop-up is shown before the keyboard request, which the handler runs on
                // its next turn.
                showNewForderPopWindow();
                showKeyBoard();

                MorePopWindow.dismiss();
                break;

            case R.id.ll_list:// 传输列表
                // 跳转到传输列表页面
                startActivity(new Intent(mActivity, TransferActivity.class));
                MorePopWindow.dismiss();
                break;

            case R.id.ll_new_device:

                MorePopWindow.dismiss();
                startActivity(new Intent(mActivity, BindDeviceActivity1.class));
                break;

            case R.id.ll_fenlei:// 分类
                showUploadPopWindow(false);

                MorePopWindow.dismiss();
                break;

            case R.id.ll_sort:// 排序

                SortType sortType = hlListViewFileListAdapter.getSortType();

                showSortPopWindow(sortType);
                MorePopWindow.dismiss();
                break;

            case R.id.ll_renovate:// 刷新

                ToastUtils.showToast(mActivity, getResources().getString(R.string.refresh));
                // On the disk page a refresh means a new device search. On the file page only the
                // open folder is reloaded.
                if (vpPager.getCurrentItem() == 0) {
                    initDevice();
                } else {
                    hlListViewFileListAdapter.refresh();
                }

                MorePopWindow.dismiss();
                break;

            case R.id.tv_cancel:

                upLoadPopWindow.dismiss();
                break;

            case R.id.tv_cancel2:

                newForderPopWindow.dismiss();

                break;

            case R.id.tv_confirm:

                // In remote mode the loading dialog opens before the name is checked. The
                // message-11 path, or an exception, closes it.
                if (GlobalContent.getInstance().isRemote()) {
                    LoadingDialog.start(mActivity, R.string.create_new_folder).show();
                }

                if (TextUtils.isEmpty(etNewForder.getText())) {
                    ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
                } else {
                    // The trimmed check also rejects names made only of spaces, such as "   ". The
                    // raw check above catches a truly empty field.
                    if (TextUtils.isEmpty(etNewForder.getText().toString().trim())) {
                        ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
                    } else {
                        List<FileItem> list = hlListViewFileListAdapter.getList();
                        // The folder is created only when checkNewfolderName returns false for the
                        // name and the current list. Otherwise the pop-up stays open so the name
                        // can be changed.
                        if (!(SingletonSetting.getInstance().checkNewfolderName(mActivity, etNewForder, list))) {

                            fileItem.mkDirs(etNewForder.getText().toString(), new ActionCallBack() {
                                @Override
                                public void onProcessing(Object obj) {
                                    Log.i("homeFragment", "onProcessing newfolder->");

                                }

                                @Override
                                public void onFinished(Object obj) {
                                    Log.i("homeFragment", "onFinished newfolder->");
                                    // 需要知道是本地还是远端
                                    if (GlobalContent.getInstance().isRemote()) {
                                        handler.sendEmptyMessageDelayed(11, 3000);
                                    } else {
                                        hlListViewFileListAdapter.refresh();
                                    }
                                    ToastUtils.showToastOnUiThread(mActivity, getResources().getString(com.calberio.nassdk.R.string.create_folder_suc));
                                }

                                @Override
                                public void onException(Exception e) {
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LoadingDialog.stop();
                                        }
                                    });
                                }
                            });


                            newForderPopWindow.dismiss();
                        }
                    }
                }
                break;
            // Each sort row does the same four things: highlight its icon, store the order in
            // GlobalContent, apply it to the file list, and close the pop-up.
            case R.id.ll_a_z:
                showClickSortView(SortType.FROM_A_TO_Z);

                GlobalContent.getInstance().setSortType(SortType.FROM_A_TO_Z);
                hlListViewFileListAdapter.setSortType(SortType.FROM_A_TO_Z);
                sortPopWindow.dismiss();
                break;
            case R.id.ll_d_x:
                GlobalContent.getInstance().setSortType(SortType.FROM_BIG_TO_SMALL);
                showClickSortView(SortType.FROM_BIG_TO_SMALL);
                hlListViewFileListAdapter.setSortType(SortType.FROM_BIG_TO_SMALL);
                sortPopWindow.dismiss();
                break;
            case R.id.ll_x_j:

                showClickSortView(SortType.FROM_NEW_TO_OLD);
                GlobalContent.getInstance().setSortType(SortType.FROM_NEW_TO_OLD);
                hlListViewFileListAdapter.setSortType(SortType.FROM_NEW_TO_OLD);
                sortPopWindow.dismiss();
                break;
            case R.id.ll_z_a:
                GlobalContent.getInstance().setSortType(SortType.FROM_Z_TO_A);
                showClickSortView(SortType.FROM_Z_TO_A);
                hlListViewFileListAdapter.setSortType(SortType.FROM_Z_TO_A);
                sortPopWindow.dismiss();
                break;
            case R.id.ll_x_d:

                GlobalContent.getInstance().setSortType(SortType.FROM_SMALL_TO_BIG);
                showClickSortView(SortType.FROM_SMALL_TO_BIG);
                hlListViewFileListAdapter.setSortType(SortType.FROM_SMALL_TO_BIG);
                sortPopWindow.dismiss();
                break;
            case R.id.ll_j_x:

                showClickSortView(SortType.FROM_OLD_TO_NEW);
                GlobalContent.getInstance().setSortType(SortType.FROM_OLD_TO_NEW);
                hlListViewFileListAdapter.setSortType(SortType.FROM_OLD_TO_NEW);
                sortPopWindow.dismiss();
                break;

            // Each category row sets its file type and then opens either the upload screen for the
            // open folder or the category browser for the disk root, depending on isUpload.
            case R.id.ll_picture:// 图片
                fileType = FileType.IMG_FILE;//图片类型
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);

                }
                upLoadPopWindow.dismiss();
                break;
            case R.id.ll_music:// 音乐
                fileType = FileType.AUDIO_FILE;
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);
                }
                upLoadPopWindow.dismiss();
                break;
            case R.id.ll_video:// 视频
                fileType = FileType.MEDIA_FILE;
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);
                }
                upLoadPopWindow.dismiss();
                break;
            case R.id.ll_document:// 文档
                fileType = FileType.TEXT_FILE;
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);
                }
                upLoadPopWindow.dismiss();
                break;
            case R.id.ll_zip:// zip
                fileType = FileType.ZIP_FILE;
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);
                }
                upLoadPopWindow.dismiss();
                break;
            // The plain file row passes a null type. The browse menu hides this row, so it is
            // normally reached only from the upload menu.
            case R.id.ll_file:// 文件
                fileType = null;
                if (isUpload) {
                    showUploadView(fileType, fileItem);
                } else {
                    showfenleiView(fileItem_fenlei, fileType);
                }
                upLoadPopWindow.dismiss();
                break;

        }
    }

    private PopupWindow uploadToastPopwindow;

    /**
     * A 148 dp bottom sheet asks whether to upload on the current network. Confirm closes it and
     * opens the upload picker, and the dismiss listener clears the field.
     */
    private void shownetStateUploadToastPopwindow() {
        View view = View.inflate(mActivity, R.layout.net_state_upload_popwindow, null);
        uploadToastPopwindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity, 148));
        uploadToastPopwindow.setFocusable(true);
        uploadToastPopwindow.setOutsideTouchable(true);
        uploadToastPopwindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);

        uploadToastPopwindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
                uploadToastPopwindow = null;
            }
        });


        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadToastPopwindow.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                uploadToastPopwindow.dismiss();
                showUploadPopWindow(true);
            }
        });


        uploadToastPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
        uploadToastPopwindow.showAtLocation(ivUpload, Gravity.BOTTOM, 0, 0);
    }

    private void getSortType(SortType sortType) {
        switch (sortType) {
            case FROM_A_TO_Z:

                break;

            default:
                break;
        }

    }

    // 显示分类View
    private void showfenleiView(FileItem fileItem, FileType fileType) {


        // The category browser receives the disk root and the host activity as ParamsCached keys
        // under "key" and "key1", with the file type as an extra.
        Intent intent = new Intent(mActivity, FenLeiActivity.class);

        String key = ParamsCached.putPrams(fileItem);

        intent.putExtra("fileType", fileType);

        String key1 = ParamsCached.putPrams(getActivity());

        intent.putExtra("key1", key1);
        intent.putExtra("key", key);

        mActivity.startActivity(intent);


    }

    /**
     * Exactly one of the six sort icons gets its "on" image and the other five get "off", so the
     * pop-up always shows the single active order.
     */
    private void showClickSortView(SortType sortType) {
        switch (sortType) {
            case FROM_A_TO_Z:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_on);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
                break;
            case FROM_Z_TO_A:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_on);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
                break;
            case FROM_BIG_TO_SMALL:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_on);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
                break;
            case FROM_SMALL_TO_BIG:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_on);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
                break;
            case FROM_NEW_TO_OLD:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_on);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
                break;
            case FROM_OLD_TO_NEW:
                ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
                ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
                ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
                ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
                ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
                ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_on);
                break;
            default:
                break;
        }

    }

    // 显示排序View
    public void showSortPopWindow(SortType sortType) {
        // Builds a centred sort dialog whose rows are handled by onClick, and highlights the order
        // that is passed in.
        View view = View.inflate(mActivity, R.layout.sort_popwindow, null);

        llA2Z = (LinearLayout) view.findViewById(R.id.ll_a_z);
        llZ2A = (LinearLayout) view.findViewById(R.id.ll_z_a);
        llD2X = (LinearLayout) view.findViewById(R.id.ll_d_x);
        llX2D = (LinearLayout) view.findViewById(R.id.ll_x_d);
        llX2J = (LinearLayout) view.findViewById(R.id.ll_x_j);
        llJ2X = (LinearLayout) view.findViewById(R.id.ll_j_x);

        ivA2Z = (ImageView) view.findViewById(R.id.iv_a_z);
        ivZ2A = (ImageView) view.findViewById(R.id.iv_z_a);
        ivD2X = (ImageView) view.findViewById(R.id.iv_d_x);
        ivX2D = (ImageView) view.findViewById(R.id.iv_x_d);
        ivX2J = (ImageView) view.findViewById(R.id.iv_x_j);
        ivJ2X = (ImageView) view.findViewById(R.id.iv_j_x);

        llA2Z.setOnClickListener(this);
        llZ2A.setOnClickListener(this);
        llD2X.setOnClickListener(this);
        llX2D.setOnClickListener(this);
        llX2J.setOnClickListener(this);
        llJ2X.setOnClickListener(this);

        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // The width leaves 100 px of margin, so a 1080 px wide screen gives a 980 px dialog.
        sortPopWindow = new PopupWindow(view, width - 100, LayoutParams.WRAP_CONTENT);
        sortPopWindow.setFocusable(true);
        sortPopWindow.setOutsideTouchable(true);
        sortPopWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        sortPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });

        showClickSortView(sortType);
        sortPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        sortPopWindow.showAtLocation(ivUpload, Gravity.CENTER, 0, 0);

    }

    // 上传
    private void showUploadView(FileType fileType, FileItem fileItem) {
        // The upload screen receives the file type and a ParamsCached key for the target folder
        // under "paramsKey".
        Intent intent = new Intent();

        intent.putExtra("fileType", fileType);
        String key = ParamsCached.putPrams(fileItem);

        intent.putExtra("paramsKey", key);

        intent.setClass(mActivity, UploadActivity.class);
        mActivity.startActivity(intent);
    }

    // 显示新建文件夹的popwindow
    private void showNewForderPopWindow() {
        // Each call inflates a new pop-up and replaces the field references, so onClick always
        // reads the name from the latest pop-up.
        View view = View.inflate(mActivity, R.layout.newforder_popwindow, null);
        //宽度铺满，高度根据内容变化
        newForderPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        etNewForder = (EditText) view.findViewById(R.id.et_newforder);
        tvCancel2 = (TextView) view.findViewById(R.id.tv_cancel2);
        tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        tvNewReTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
        // Spaces and emoji are filtered while typing, before any validation runs.
        EditTextInputUtils.setEditTextInhibitInputSpace(etNewForder);// 禁止Edittext输入空格
        EditTextInputUtils.setEditTextInhibitInputSpeChat(mActivity, etNewForder);//设置输入表情的过滤

        tvCancel2.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        ivDelete.setOnClickListener(this);

        newForderPopWindow.setFocusable(true);
        newForderPopWindow.setOutsideTouchable(true);
        newForderPopWindow.setBackgroundDrawable(new BitmapDrawable());
        // The resize mode keeps the bottom pop-up above the keyboard that showKeyBoard opens.
        newForderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        backgroundAlpha(0.5f);
        newForderPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }


        });

        tvNewReTitle.setText(R.string.new_folder);

        newForderPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        newForderPopWindow.showAtLocation(ivUpload, Gravity.BOTTOM, 0, 0);
    }

    private void showKeyBoard() {
        // Posted with no delay, so it runs after the current message and after the pop-up is on
        // screen. toggleSoftInput opens the keyboard if it is closed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * Sets the alpha of the whole activity window. Pop-ups call it with 0.5 when shown and 1 when
     * dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * One layout serves both upload and browse by category. The flag is kept in the field for
     * onClick, and browse mode makes the plain file row invisible while keeping its space in the
     * grid.
     */
    private void showUploadPopWindow(boolean isUpload) {

        View view = View.inflate(mActivity, R.layout.upload_window, null);
        llPciture = (LinearLayout) view.findViewById(R.id.ll_picture);
        llMusic = (LinearLayout) view.findViewById(R.id.ll_music);
        llVideo = (LinearLayout) view.findViewById(R.id.ll_video);
        llDocument = (LinearLayout) view.findViewById(R.id.ll_document);
        llZip = (LinearLayout) view.findViewById(R.id.ll_zip);
        llFile = (LinearLayout) view.findViewById(R.id.ll_file);
        tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvUploadTitle = (TextView) view.findViewById(R.id.tv_upload_title);
        this.isUpload = isUpload;
        if (isUpload) {
            tvUploadTitle.setText(R.string.uploadType);
            llFile.setVisibility(View.VISIBLE);
        } else {
            tvUploadTitle.setText(R.string.lookType);
            llFile.setVisibility(View.INVISIBLE);// 不可见，但保留布局位置
        }

        llPciture.setOnClickListener(this);
        llMusic.setOnClickListener(this);
        llVideo.setOnClickListener(this);
        llDocument.setOnClickListener(this);
        llZip.setOnClickListener(this);
        llFile.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        upLoadPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        upLoadPopWindow.setFocusable(true);
        upLoadPopWindow.setOutsideTouchable(true);
        upLoadPopWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        upLoadPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

            }
        });

        upLoadPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        upLoadPopWindow.showAtLocation(ivUpload, Gravity.BOTTOM, 0, 0);
    }

    // 显示更多窗口
    private void showMorePopWindow() {
        // The menu is rebuilt on every open, so the category row follows the current remote or LAN
        // mode.
        initMorePopWindow();
        MorePopWindow.showAsDropDown(ivMore);
    }

    // 实例化更多弹框
    private void initMorePopWindow() {

        // The More menu is 40% of the screen width; 1080 px gives 432 px. In remote mode the
        // category row and its divider are hidden.
        View view = View.inflate(mActivity, R.layout.more_popwindow, null);
        int screenWidth = getScreenWidth();
        int popWindowWidth = (int) (screenWidth * 0.4);
        MorePopWindow = new PopupWindow(view, popWindowWidth, LayoutParams.WRAP_CONTENT);
        MorePopWindow.setFocusable(true);
        MorePopWindow.setOutsideTouchable(true);
        MorePopWindow.setBackgroundDrawable(new BitmapDrawable());
        llNewFolder = (LinearLayout) view.findViewById(R.id.ll_newfolder);
        llList = (LinearLayout) view.findViewById(R.id.ll_list);
        llFenlei = (LinearLayout) view.findViewById(R.id.ll_fenlei);
        llSort = (LinearLayout) view.findViewById(R.id.ll_sort);
        llRenovate = (LinearLayout) view.findViewById(R.id.ll_renovate);
        tvTaskCount = (TextView) view.findViewById(R.id.tv_task_count);
        line3_more = view.findViewById(R.id.line3);


        llNewFolder.setOnClickListener(this);
        llList.setOnClickListener(this);
        llFenlei.setOnClickListener(this);
        llSort.setOnClickListener(this);
        llRenovate.setOnClickListener(this);

        if (GlobalContent.getInstance().isRemote()) {
            llFenlei.setVisibility(View.GONE);
            line3_more.setVisibility(View.GONE);
        } else {
            llFenlei.setVisibility(View.VISIBLE);
            line3_more.setVisibility(View.VISIBLE);
        }

    }

    private void showMoreTransferAndFinishPopWindow() {
        // The short menu for the disk page, shown right away at a (20, 30) offset below the More
        // button. Rows and dividers are then hidden, leaving the transfer list, refresh and, in
        // remote mode only, add device.
        View view = View.inflate(mActivity, R.layout.more_popwindow, null);
        int screenWidth = getScreenWidth();
        int popWindowWidth = (int) (screenWidth * 0.4);
        MorePopWindow = new PopupWindow(view, popWindowWidth, LayoutParams.WRAP_CONTENT);
        MorePopWindow.setFocusable(true);
        MorePopWindow.setOutsideTouchable(true);
        MorePopWindow.setBackgroundDrawable(new BitmapDrawable());

        MorePopWindow.showAsDropDown(ivMore, 20, 30, 0);

        llNewFolder = (LinearLayout) view.findViewById(R.id.ll_newfolder);
        llList = (LinearLayout) view.findViewById(R.id.ll_list);
        llNewDevice = (LinearLayout) view.findViewById(R.id.ll_new_device);
        llFenlei = (LinearLayout) view.findViewById(R.id.ll_fenlei);
        llSort = (LinearLayout) view.findViewById(R.id.ll_sort);
        llRenovate = (LinearLayout) view.findViewById(R.id.ll_renovate);
        View line1 = view.findViewById(R.id.line1);
        View line2 = view.findViewById(R.id.line2);
        View line3 = view.findViewById(R.id.line3);
        View line4 = view.findViewById(R.id.line4);
        View line5 = view.findViewById(R.id.line5);

        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);

        if (GlobalContent.getInstance().isRemote()) { // 远程才显示 “添加新设备”
            line5.setVisibility(View.VISIBLE);
            llNewDevice.setVisibility(View.VISIBLE);
            llNewDevice.setOnClickListener(this);
        } else {
            line5.setVisibility(View.GONE);
            llNewDevice.setVisibility(View.GONE);
        }

        llNewFolder.setVisibility(View.GONE);
        llFenlei.setVisibility(View.GONE);
        llSort.setVisibility(View.GONE);

        llList.setOnClickListener(this);
        llRenovate.setOnClickListener(this);

    }

    @Override
    public void onTabClick(FileItem tab) {

        // A breadcrumb tap loads that folder into the file list through the pager adapter set by
        // initDiskData.
        HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();
        adapter.jumpToFileVp(tab);
    }

    @Override
    public void onBackParent(FileItem tab) {

        // With a parent folder, the breadcrumb and list step back one level and leave selection
        // mode. At the disk root, the disk page is shown again and the breadcrumb, upload and
        // search icons are hidden.
        HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();

        if (tab.getParent() != null) {
            mFlowLayout.back2Parent(tab.getParent());
            hlListViewFileListAdapter.setCheckboxMode(false);
            adapter.jumpToFileVp(tab.getParent());
        } else {
            hlListViewFileListAdapter.setCheckboxMode(false);
            vpPager.setCurrentItem(0);
            HomeActivity.llHome.setVisibility(View.VISIBLE);
            mFlowLayout.setVisibility(View.GONE);

            ivUpload.setVisibility(View.GONE);
            ivSearch.setVisibility(View.GONE);
        }

    }

    /**
     * Static, so it works on the badge of the latest instance, which must have run initView.
     */
    public static void hideAndVisibleTaskCountView(boolean isHide) {
        if (isHide) {
            tvTaskCount2.setVisibility(View.GONE);
        } else {
            tvTaskCount2.setVisibility(View.VISIBLE);
        }
    }

    // 局域网登录时输入密码的popwindow
    private void showInputPwdPopwindow(final NasDevice nas) {
        View view = View.inflate(mActivity, R.layout.lan_login_input_password, null);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        etPwd = (EditText) view.findViewById(R.id.et_pwd);

        WindowManager wm = (WindowManager) mActivity.getSystemService(mActivity.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        inputPwdPopwindow = new PopupWindow(view, width - 100, LayoutParams.WRAP_CONTENT);
        inputPwdPopwindow.setFocusable(true);
        inputPwdPopwindow.setOutsideTouchable(true);
        inputPwdPopwindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        inputPwdPopwindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

        inputPwdPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
        inputPwdPopwindow.showAtLocation(rlTitle, Gravity.CENTER, 0, 0);

        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inputPwdPopwindow.dismiss();
            }
        });

        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                nas.login(null, etPwd.getText().toString(), new ActionCallBack() {

                    @Override
                    public void onProcessing(Object obj) {

                    }

                    @Override
                    public void onFinished(Object obj) {
                        // obj must be a non-null value. Only Boolean.TRUE counts as success.
                        if (obj.equals(true)) {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    inputPwdPopwindow.dismiss();
                                }
                            });

                            nas.getMountedDisk(new HlinkCallBack() {

                                @Override
                                public void success(Object result) {
                                    Message msg = handler.obtainMessage(0, result);
                                    handler.sendMessage(msg);
                                }

                                @Override
                                public void exception(Exception exception) {
                                    ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.get_disk_exception));
                                }

                                @Override
                                public void error(Object error) {
                                    ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.get_disk_error));
                                }
                            }, false);
                        } else {
                            ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.pwd_error));
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.pwd_error));
                    }
                });
            }
        });
    }

    /**
     * Adapter for page 0: one row per mounted disk, showing name, used and total size, and a usage
     * bar. Tapping a row opens that disk on page 1.
     */
    class HomeAdapter extends BaseAdapter {

        List<Disk> disks = new ArrayList<Disk>();

        public HomeAdapter(List disks) {
            this.disks = disks;
        }

        @Override
        public int getCount() {
            return disks.size();
        }

        @Override
        public Object getItem(int position) {
            return disks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Disk disk = disks.get(position);

            ViewHolder mHolder;
            // Rows are recycled through the ViewHolder tag, but the click listener is replaced on
            // every bind, so it always refers to the disk now shown.
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.home_listview_item, null);
                mHolder = new ViewHolder();

                mHolder.rlDevice = (RelativeLayout) convertView.findViewById(R.id.rl_device);
                mHolder.tvDeviceSize = (TextView) convertView.findViewById(R.id.tv_device_size);
                mHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);

                mHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pro_progressbar);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            mHolder.progressBar.setProgress(disk.getProgress());
            mHolder.tvDeviceName.setText(disk.getName());
            mHolder.tvDeviceSize.setText(disk.getUsedHumanSize() + "/" + disk.getTotalHumanSize());

            mHolder.rlDevice.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On the LAN the device is asked, by this phone's MAC, whether this client may
                    // use storage. No MAC means the tap does nothing.
                    if (!GlobalContent.getInstance().isRemote()) {// 局域网访问，先查询本机是否允许访问存储
                        final NasDevice nas = GlobalContent.getInstance().getCurrentDevice();
                        String mac = NetWorkUtils.getMac();
                        System.out.println("Mac ->" + mac);
                        if (mac != null) {
                            nas.getConnDevice(mac, new DeviceRequestCallback() {

                                @Override
                                public void success(DeviceResponse response) {
                                    String result = response.getResult();
                                    int storage = 1;
                                    if (result != null) {
                                        try {
                                            JSONObject json = new JSONObject(result);
                                            JSONArray json1 = json.getJSONArray("devices");
                                            // storage starts at 1, and each entry overwrites it,
                                            // so the last entry decides. Devices [1, 0] give 0 and
                                            // a toast; an empty array keeps 1 and opens the disk.
                                            for (int i = 0; i < json1.length(); i++) {
                                                JSONObject json2 = json1.getJSONObject(i);
                                                int internet = json2.getInt("internet");
                                                String name = json2.getString("name");
                                                storage = json2.getInt("storage");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (storage == 0) {
                                            ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.interent_toggle_close));
                                        } else {
                                            // Message 7 shows the loading bar, and the disk is
                                            // opened on the UI thread because this callback may
                                            // not run there.
                                            handler.sendEmptyMessage(7);

                                            mActivity.runOnUiThread(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The disk is stored on the device first, so later
                                                    // clicks take its root from nas.getDisk().
                                                    nas.setDisk(disk);
                                                    FileItem fileItem = disk.getDiskRootFileItem();
                                                    if (fileItem == null) {
                                                        ToastUtils.showToast(mActivity, getResources().getString(R.string.open_file_failed));
                                                    } else {
                                                        ivUpload.setVisibility(View.VISIBLE);
                                                        ivSearch.setVisibility(View.VISIBLE);

                                                        // Switches to the file page, resets the breadcrumb
                                                        // to the disk root and loads it. Setting firstTime
                                                        // to 0 means the next back press on page 0 only
                                                        // shows the exit toast.
                                                        vpPager.setCurrentItem(1);
                                                        mFlowLayout.setVisibility(View.VISIBLE);
                                                        mFlowLayout.clear();
                                                        mFlowLayout.addTab(fileItem);
                                                        HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();
                                                        adapter.jumpToFileVp(disk.getDiskRootFileItem());

                                                        firstTime = 0;
                                                        hideLoadingPopwindow();
                                                    }
                                                }
                                            });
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

                    } else {// 外网

                        // Remote access skips the storage permission query and opens the disk
                        // directly on this thread.
                        showLoadingPopwindow();

                        FileItem fileItem = disk.getDiskRootFileItem();
                        if (fileItem == null) {
                            ToastUtils.showToast(mActivity, getResources().getString(R.string.open_file_failed));
                        } else {
                            ivUpload.setVisibility(View.VISIBLE);
                            ivSearch.setVisibility(View.VISIBLE);

                            vpPager.setCurrentItem(1);
                            mFlowLayout.setVisibility(View.VISIBLE);
                            mFlowLayout.clear();
                            mFlowLayout.addTab(fileItem);
                            HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();
                            adapter.jumpToFileVp(disk.getDiskRootFileItem());

                            firstTime = 0;
                            hideLoadingPopwindow();
                        }
                    }
                }
            });

            return convertView;
        }

        /**
         * Returns the live list, so initDiskData can clear it in place before
         * notifyDataSetChanged.
         */
        public List getHomeDiskList() {
            return disks;
        }

    }

    private static class ViewHolder {
        private RelativeLayout rlDevice;
        private ProgressBar progressBar;
        private TextView tvDeviceName;
        private TextView tvDeviceSize;
    }

    /**
     * Two-page pager adapter for one device. Building it starts disk loading, and every path that
     * succeeds posts the disks as message 0. It also owns the switch to a folder on the file page.
     */
    class HomeFragmenPagerAdapter extends PagerAdapter {
        private int count = 0;
        NasDevice nas;

        public HomeFragmenPagerAdapter(final NasDevice nas) {
            count = 2;
            this.nas = nas;

            // A device already logged in, or any remote session, fetches disks directly. Otherwise
            // the stored user name and password are used to log in first.
            if (nas.isLogin() || GlobalContent.getInstance().isRemote()) {// 远端不需要登陆
                nas.getMountedDisk(new HlinkCallBack() {

                    @Override
                    public void success(Object result) {
                        Message msg = handler.obtainMessage(0, result);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void exception(Exception exception) {
                        System.out.println("exception 1-> " + exception.getStackTrace().toString());

                    }

                    @Override
                    public void error(Object error) {
                        System.out.println("error ->" + error);
                        // Only Integer errors are handled. Code 203, marked as remote login,
                        // starts remoteLogin with the device's sysId, whose callbacks here do
                        // nothing further.
                        if (!(error instanceof Integer)) {
                            return;
                        }
                        int err = (Integer) error;
                        switch (err) {
                            case 203:// 远程登陆
                                nas.remoteLogin(nas.getSysId(), new ActionCallBack() {

                                    @Override
                                    public void onProcessing(Object obj) {

                                    }

                                    @Override
                                    public void onFinished(Object obj) {

                                    }

                                    @Override
                                    public void onException(Exception e) {

                                    }
                                });
                                break;

                            default:
                                break;
                        }

                    }
                }, false);

            } else {// 此时需要登陆 才能访问 -----------本地才需要login验证

                nas.login(SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord(), new ActionCallBack() {

                    @Override
                    public void onProcessing(Object obj) {

                    }

                    // Disks are fetched whatever result the login returns. An error from that
                    // fetch is reported as a wrong password.
                    @Override
                    public void onFinished(Object obj) {

                        nas.getMountedDisk(new HlinkCallBack() {

                            @Override
                            public void success(Object result) {
                                System.out.println("msg getMount success ->" + result);
                                Message msg = handler.obtainMessage(0, result);
                                handler.sendMessage(msg);
                            }

                            @Override
                            public void exception(Exception exception) {
                                ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.get_disk_exception));
                            }

                            @Override
                            public void error(Object error) {
                                ToastUtils.showToastOnUiThread(mActivity, getResources().getString(R.string.pwd_error));
                            }
                        }, false);
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });

            }


        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Creates the file list adapter on first use and only changes its folder afterwards, then
         * attaches it to the list. Message 8 closes the loading dialog two seconds later.
         */
        public void jumpToFileVp(FileItem fileItem) {
            if (hlListViewFileListAdapter == null) {
                hlListViewFileListAdapter = new HLListViewFileListWithNavigationAdapter(fileItem, mActivity, rlTitle, mFlowLayout);
            } else {
                hlListViewFileListAdapter.setData(fileItem);
            }
            lvFileList.setAdapter(hlListViewFileListAdapter);
            handler.sendEmptyMessageDelayed(8, 2000);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Position 0 builds the disk page and every other position builds the file page. The
            // returned view is the page key, which isViewFromObject compares by identity.
            if (position == 0) {
                view = initDeviceViewPaer(container);
            } else {
                view = initDataViewPagerView(container);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            count--;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public HLBaseFileItemAdapter getFileItemAdapter() {
            return hlListViewFileListAdapter;
        }

    }


    /**
     * Bottom loading bar shared by showLoadingPopwindow and hideLoadingPopwindow. Its dismiss
     * listener clears it.
     */
    PopupWindow loadingPopWindow;
    /**
     * Time of the last back press that showed the exit toast, in milliseconds. 0 means no press is
     * pending.
     */
    private long firstTime = 0;// 第一次按下退出键的时间


    /**
     * Handles the back key for the host. It first steps the file list up one folder, then on the
     * disk page applies the press-twice-to-exit rule. Every back-down press returns true, so the
     * host does not handle it again.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        boolean isHandle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) { // 按下的是BACK键
            //把每次查询到的view调用返回

            HomeFragmenPagerAdapter adapter = (HomeFragmenPagerAdapter) vpPager.getAdapter();
            Log.i("TAG_vpPager", "vpager" + vpPager);
            Log.i("TAG_vpPager", "adapter" + adapter);
            // Stepping back at the disk root switches to page 0, so the same press that leaves the
            // file list also reaches the exit check below.
            if (adapter != null && adapter.getFileItemAdapter() != null) {
                FileItem tab = adapter.getFileItemAdapter().getFileItem();
                onBackParent(tab);
            }


            if (vpPager.getCurrentItem() == 0 && keyCode == KeyEvent.KEYCODE_BACK) {
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10 000 ms with firstTime 0 shows the toast and stores 10
                // 000. A press at 11 500 ms (1 500 ms later) exits, while one at 12 500 ms shows
                // the toast again.
                if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2秒，则不退出
                    ToastUtils.showToast(mActivity, getResources().getString(R.string.one_more_time_click_exit));// 再按一次退出程序
                    firstTime = secondTime;// 更新firstTime
                } else {// 两次按键小于2秒时，退出应用
                    getActivity().finish();
                    // Finishing the activity and then calling System.exit ends the whole process,
                    // not just this screen.
                    System.exit(0);// 结束虚拟机
                }
            }

            isHandle = true;

        }

        return isHandle;
    }

    /**
     * Returns the full display width in pixels from DisplayMetrics, which the More menus use to
     * size themselves.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        Rect frame = new Rect();
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int screenWidth = dm.widthPixels;

        return screenWidth;
    }

    private AnimationDrawable anim;

    /**
     * A 67 dp bottom bar with a frame animation and a loading message. Its cancel text is hidden,
     * and the image background must be an AnimationDrawable for the cast to succeed.
     */
    private void showLoadingPopwindow() {
        View view2 = View.inflate(mActivity, R.layout.file_edit_bottom_progress, null);
        loadingPopWindow = new PopupWindow(view2, LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mActivity, 67));
        loadingPopWindow.setFocusable(true);
        loadingPopWindow.setOutsideTouchable(true);
        loadingPopWindow.setBackgroundDrawable(new BitmapDrawable());
        backgroundAlpha(0.5f);
        loadingPopWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);

                loadingPopWindow = null;

            }
        });

        loadingPopWindow.setAnimationStyle(R.style.popwindow_anim_style);

        ImageView ivLoading = (ImageView) view2.findViewById(R.id.iv_loading);
        TextView tvLoadMsg = (TextView) view2.findViewById(R.id.tv_loadingmsg);
        tvCancel = (TextView) view2.findViewById(R.id.tv_cancel);
        tvCancel.setVisibility(View.GONE);

        tvLoadMsg.setText(getResources().getString(R.string.loading));

        anim = (AnimationDrawable) ivLoading.getBackground();
        anim.start();
        loadingPopWindow.showAtLocation(ivUpload, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Stops the animation and closes the bar if either is present, so it can be called when
     * nothing is showing.
     */
    private void hideLoadingPopwindow() {
        if (anim != null) {
            anim.stop();
        }
        if (loadingPopWindow != null) {
            loadingPopWindow.dismiss();
        }
    }

}
