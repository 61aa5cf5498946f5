/*
 * Hosts the main screen, a ViewPager of fragments under a bottom tab bar, and starts the playback
 * and transfer services. onCreate starts the services, then initData builds the page map and
 * pager, initView wires the tabs, and initFileView highlights the first tab. Local admin sessions
 * get three pages (home, tools, my); other sessions get two (home, my). The tab bar, both adapters
 * and the fragment getters all read the same mFragmentPagers map. A back press goes to
 * HomeFragment while it is shown; otherwise a press-twice rule ends the whole app.
 */
package com.bellafen.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.http.HLNanoSmbFileHttpd;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.impl.ApiNetWorkHttpImpl;
import com.calberio.service.play.PlayFileService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.CheckPermissionsUtils;
import com.calberio.utils.ParamsCached;
import com.bellafen.broadcastreceiver.LockScreenBroadcastReceiver;
import com.bellafen.fragment.HomeFragment;
import com.bellafen.fragment.MyFragment;
import com.bellafen.fragment.ToolsFragment;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends FragmentActivity implements View.OnClickListener,ActivityCompat.OnRequestPermissionsResultCallback{

    public static final String LOG_TAG = "HomeActivity";

    private LinearLayout llFile;
    private LinearLayout llTools;
    private LinearLayout llMine;

    private ImageView ivFile;
    private ImageView ivTools;
    private ImageView ivMine;

    private TextView tvDoc;
    private TextView tvTools;
    private TextView tvMy;

    private ViewPager vpPager;

    private FragmentManager fm;

    /**
     * Holds the page fragments under the keys "home", "doc" (the tools page) and "my". Both
     * adapters report the map's size as the page count, so adding or removing an entry changes the
     * number of pages.
     */
    private Map<String, BaseFragment> mFragmentPagers = new HashMap<>();

    private UserApi userApi;
    private ApiNetWork apiNetWork;
    List<Device> deviceList;

    public static HomeActivity hActivity ;

    private Fragment fg;

    /**
     * Request code used when opening the app settings screen. onActivityResult re-checks storage
     * permissions whatever the request code, so this value is never tested on return.
     */
    private int  REQUEST_PERMISSION_SETTING = 2;
    public static LinearLayout llHome;

    private ServiceConnection conn;

    long time = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, because a window feature can only be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Adds this activity to the shared activity list, so the exit path in onKeyDown can close
        // every activity through finishAllActivity; onDestroy removes it again.
        BaseActivity.AtyContainer.getInstance().addActivity(this);

        //开启友盟的log日志
        UMConfigure.setLogEnabled(true);
        //开启友盟加密
        UMConfigure.setEncryptEnabled(true);
        MobclickAgent.setScenarioType(HomeActivity.this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //设置会话续接间隔
        MobclickAgent.setSessionContinueMillis(1 * 1000);
        userApi = UserApiImpl.getInstance();
        apiNetWork = ApiNetWorkHttpImpl.getInstance();
        //初始化putPrams到上下文
        Intent it = new Intent().setClass(this, PlayFileService.class);
        // Each service gets its own key from ParamsCached.putPrams in the "ctx" extra; that key is
        // the only link the intent carries to the cached parameters.
        String key = ParamsCached.putPrams(this);
        it.putExtra("ctx",key);
        Intent it2 = new Intent().setClass(this, TransferServiceImpl.class);
        String transferKey = ParamsCached.putPrams(HomeActivity.this);
        it2.putExtra("ctx", transferKey);
        startService(it);

        conn= new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }
        };

        // Binding with flags 0 (without BIND_AUTO_CREATE) does not create the service. The
        // startService call on the next line creates it, and the binding then connects; the
        // callbacks are empty and onDestroy unbinds.
        bindService(it2,conn,0);
        startService(it2);

        // Order matters here. initFileView colours views that initView looks up, so initView must
        // come first. If initData returns early, vpPager stays null, which is why onClick and
        // getCurrentFragment test it for null.
        initData();
        initView();
        initFileView();

        CheckPermissionsUtils.verifyStoragePermissions(this);
        //创建播放服务所需的临时文件夹
        File file = new File(PlayServiceImpl.tmpFolderPath);
        // The test skips the call when the path already exists; mkdirs also creates any missing
        // parent folders.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }

        // The Wi-Fi state is read once at creation and stored in SingletonSetting.
        boolean isWifi = SingletonSetting.getInstance().isWifi(HomeActivity.this);
        SingletonSetting.getInstance().setWifiEnvironment(isWifi);
        // The minute tick reaches only receivers registered at run time; on each tick it starts
        // PlayFileService again when it no longer runs.
        getApplicationContext().registerReceiver(new LockScreenBroadcastReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(conn!=null){
            unbindService(conn);
        }
        // The local HTTP bridge (PlayFileService) stops with the home screen.
        stopService(new Intent(this, PlayFileService.class));
        BaseActivity.AtyContainer.getInstance().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. For each denied permission that the system still shows a
        // rationale for, the user gets a toast and the app details settings page opens; the result
        // comes back through onActivityResult.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//未授权储存卡权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                            ToastUtils.showToast(this, getResources().getString(R.string.please_open_all_pormissions));
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                            intent.setData(uri);
                            this.startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从设置返回后权限可能已修改，需再次校验
        CheckPermissionsUtils.verifyStoragePermissions(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HomeActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(HomeActivity.this);

        // Runs only when a device is selected. On success the result is ignored. On exception or
        // error a toast is posted through showToastOnUiThread, so it shows whichever thread calls
        // back.
        NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
        if(nas != null) {
            nas.getMountedDisk(new HlinkCallBack() {
                @Override
                public void success(Object resultVal) {
                }

                @Override
                public void exception(Exception e) {
                    ToastUtils.showToastOnUiThread(HomeActivity.this,
                            HomeActivity.this.getResources().getString(R.string.get_disk_exception));
                }

                @Override
                public void error(Object restultError) {
                    ToastUtils.showToastOnUiThread(HomeActivity.this,
                            HomeActivity.this.getResources().getString(R.string.get_disk_error));
                }
            }, false);
        }

        // An extra "prams" equal to "prams" opens page 1. That is the tools page in the three-page
        // layout, or the my page in the two-page layout.
        String prams=getIntent().getStringExtra("prams");
        if (prams!=null){
            if (prams.equals("prams")){
                vpPager.setCurrentItem(1);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static HomeActivity getHomeActivity(){
        return  hActivity;
    }

    private void initView() {
        tvDoc = (TextView) findViewById(R.id.tv_doc);
        tvTools = (TextView) findViewById(R.id.tv_tools);
        tvMy = (TextView) findViewById(R.id.tv_my);

        ivFile = (ImageView) findViewById(R.id.iv_file);
        ivTools = (ImageView) findViewById(R.id.iv_tools);
        ivMine = (ImageView) findViewById(R.id.iv_mine);

        llFile = (LinearLayout) findViewById(R.id.ll_file);
        llTools = (LinearLayout) findViewById(R.id.ll_tools);
        llMine = (LinearLayout) findViewById(R.id.ll_mine);

        llHome = (LinearLayout)findViewById(R.id.ll_home);

        llFile.setOnClickListener(this);
        llTools.setOnClickListener(this);
        llMine.setOnClickListener(this);

        // These tests match the ones initData uses to choose the three-page pager, so the tools
        // tab shows only with that layout.
        if(!GlobalContent.getInstance().isRemote()){//本地访问且为admin才显示工具分页，远程不显示
            if("admin".equals(SingletonSetting.getInstance().getUserName())) {
                llTools.setVisibility(View.VISIBLE);
            }else{
                llTools.setVisibility(View.GONE);
            }
        }else{
            llTools.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // vpPager is null when initData returned early for a local session that has no user name.
        if (vpPager == null) {
            return;
        }
        // Page 2 exists only in the three-page layout. In the two-page layout, ViewPager clamps
        // setCurrentItem(2) to the last page, 1, which is the my page.
        switch (v.getId()) {
            case R.id.ll_file:
                vpPager.setCurrentItem(0);
                break;
            case R.id.ll_tools:
                vpPager.setCurrentItem(1);
                break;
            case R.id.ll_mine:
                vpPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * A local session with no user name stops here and leaves the pager unbuilt.
     */
    private void initData() {
        if(!SingletonSetting.getInstance().isRemote()) {
            String username = SingletonSetting.getInstance().getUserName();
            if (username == null) {
                return;
            }
        }

        if(!GlobalContent.getInstance().isRemote() && SingletonSetting.getInstance().getUserName().equals("admin")) {
            mFragmentPagers.put("home", new HomeFragment());
            mFragmentPagers.put("my", new MyFragment());
            mFragmentPagers.put("doc", new ToolsFragment());
            fm = getSupportFragmentManager();
            vpPager = (ViewPager) findViewById(R.id.vp_ViewPager);
            // An offscreen limit equal to the page count keeps every page alive once it is
            // created, so switching tabs does not rebuild the fragments.
            vpPager.setOffscreenPageLimit(3);
            vpPager.setAdapter(new HomeViewPager(fm));
            vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reads getCurrentItem instead of the position argument; both hold the same
                    // index at selection. Index 0 maps to the file tab, 1 to tools and 2 to my.
                    int port = vpPager.getCurrentItem();
                    switch (port) {
                        case 0:
                            initFileView();
                            break;
                        case 1:
                            initToolsView();
                            break;
                        case 2:
                            initMyView();
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            mFragmentPagers.put("home", new HomeFragment());
            mFragmentPagers.put("my", new MyFragment());
            fm = getSupportFragmentManager();
            vpPager = (ViewPager) findViewById(R.id.vp_ViewPager);
            vpPager.setOffscreenPageLimit(2);
            vpPager.setAdapter(new HomeViewPagerRemote(fm));
            vpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // In the two-page layout, index 1 is the my page, so it maps to initMyView
                    // rather than the tools tab.
                    int port = vpPager.getCurrentItem();
                    switch (port) {
                        case 0:
                            initFileView();
                            break;
                        case 1:
                            initMyView();
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

    }

    /**
     * Colours the file tab green_a and the other two gray_k, and swaps all three icons.
     * initToolsView and initMyView do the same for their own tab, so only one tab is highlighted
     * at a time.
     */
    private void initFileView() {
        tvDoc.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.green_a));
        tvTools.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        tvMy.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        ivFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_doc_off));
        ivTools.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tool_box_on));
        ivMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mine_on));
    }

    private void initToolsView() {
        tvDoc.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        tvTools.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.green_a));
        tvMy.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        ivFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_doc_on));
        ivTools.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tool_box_off));
        ivMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mine_on));
    }

    private void initMyView() {
        tvDoc.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        tvTools.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
        tvMy.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.green_a));
        ivFile.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_doc_on));
        ivTools.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tool_box_on));
        ivMine.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_mine_off));
    }

    /**
     * Adapter for the three-page layout, mapping positions 0, 1 and 2 to the keys home, doc and
     * my. Any other position falls back to home.
     */
    class HomeViewPager extends FragmentPagerAdapter {

        public HomeViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter may return a fragment the FragmentManager already holds, such
            // as one restored after the activity is recreated, without calling getItem.
            // replacePagerFragment then puts that attached instance into the map, so the getters
            // return the fragment actually shown.
            Object item = super.instantiateItem(container, position);
            replacePagerFragment(getItem(position), item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            String key = "home";
            switch (position) {
                case 0:
                    key = "home";
                    break;
                case 1:
                    key = "doc";
                    break;
                case 2:
                    key = "my";
                    break;
                default:
                    break;
            }
            return (Fragment) mFragmentPagers.get(key);
        }

        @Override
        public int getCount() {
            return mFragmentPagers.size();
        }
    }

    /**
     * Adapter for the two-page layout: position 0 is home and position 1 is my.
     */
    class HomeViewPagerRemote extends FragmentPagerAdapter {

        public HomeViewPagerRemote(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            replacePagerFragment(getItem(position), item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            String key = "home";
            switch (position) {
                case 0:
                    key = "home";
                    break;
                case 1:
                    key = "my";
                    break;
                default:
                    break;
            }
            return (Fragment) mFragmentPagers.get(key);
        }

        @Override
        public int getCount() {
            return mFragmentPagers.size();
        }
    }

    /**
     * Finds the entry holding the instance getItem returned and replaces it with the instantiated
     * one; if they are the same object, the value is set to itself. Only the first match changes,
     * and nothing happens when item is not a BaseFragment.
     */
    private void replacePagerFragment(Fragment created, Object item) {
        for (Map.Entry<String, BaseFragment> entry : mFragmentPagers.entrySet()) {
            if (entry.getValue() == created && item instanceof BaseFragment) {
                entry.setValue((BaseFragment) item);
                return;
            }
        }
    }

    public HomeFragment getHomeFragment() {
        return (HomeFragment) mFragmentPagers.get("home");
    }

    /**
     * Returns null in remote sessions, whose pager has no tools page.
     */
    public ToolsFragment getToolsFragment() {
        if(!GlobalContent.getInstance().isRemote()) {
            return (ToolsFragment) mFragmentPagers.get("doc");
        }else{
            return null;
        }
    }

    public MyFragment getMyFragment() {
        return (MyFragment) mFragmentPagers.get("my");
    }

    /**
     * Maps the pager index to a fragment through the getters: 0 is home, 1 is tools, 2 is my, and
     * anything else is home. With no pager, it returns home.
     */
    public Fragment getCurrentFragment() {
        if (vpPager == null) {
            return getHomeFragment();
        }
        int port = vpPager.getCurrentItem();
        Fragment fragment;
        if (port == 0) {
            fragment = getHomeFragment();
        } else if (port == 1) {
            fragment = getToolsFragment();
        } else if (port == 2) {
            fragment = getMyFragment();
        }else{
            fragment = getHomeFragment();
        }
        return fragment;
    }
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always shows the hint, since the current time is far above 2000 ms.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the home page is shown, the key and the returned value belong entirely to
        // HomeFragment.onKeyDown.
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof HomeFragment){
            HomeFragment homeFragment = (HomeFragment)fragment;
            return homeFragment.onKeyDown(keyCode,event);
        }else{
            boolean flag = true;
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long secondTime = System.currentTimeMillis();
                // Example: a press at 10,000 ms shows the hint and records 10,000. A press at
                // 11,500 is 1,500 ms later, within 2,000, so the app exits. A press at 12,100
                // instead shows the hint again.
                if (secondTime - firstTime > 2000) {
                    ToastUtils.showToast(this, getResources().getString(R.string.again_according_to_exit));
                    firstTime = secondTime;
                } else {
                    // Before System.exit ends the process, this saves the transfer task list,
                    // stops the local HTTP server and finishes every tracked activity.
                    TransferServiceImpl.getInstance().saveTaskList();
                    HLNanoSmbFileHttpd.getInstance().stop();
                    BaseActivity.AtyContainer.getInstance().finishAllActivity();
                    System.exit(0);
                }
            } else {
                flag = super.onKeyUp(keyCode, event);
            }
            // Back presses return true, so the system does not run its own back handling.
            return flag;
        }
    }

    /**
     * 退到后台或结束当前界面
     *
     */
    private void setBackTask(boolean isRealFinished) {
        // false moves the whole task to the background and keeps the activity alive; true finishes
        // only this activity through super.finish.
        if (!isRealFinished) {
            moveTaskToBack(true);
        } else {
            super.finish();
        }
    }

}
