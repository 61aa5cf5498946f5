/*
 * Shows a fading splash screen with a four-second countdown, then decides on a worker thread where
 * to go next. In remote mode it reloads the saved user. A missing or expired user leads to login;
 * otherwise the token is refreshed through the user API, and a refreshed token also triggers
 * loading of the bound devices into the global content and the user API. In LAN mode it heads for
 * the LAN login. Each branch of that check ends by posting a delayed message to the main-thread
 * handler, which finishes this activity and starts the chosen one.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.ThreadManager;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity{

    private RelativeLayout rlSplash;
    private TextView tvLastTime;
    private UserInfo userInfo;
    private UserApi userApi;
    /**
     * Message codes for the handler below; each one picks the activity to start once the splash
     * closes.
     */
    public static final int GOTO_LOGIN = 0;
    public static final int GOTO_LOGIN_LAN = 1;
    public static final int GOTO_HOME = 2;

    /**
     * Created during construction on the main thread, so handleMessage runs there even when
     * messages are posted from the worker thread or the API callbacks. Each case finishes the
     * splash before starting its target, so the splash does not stay in the back stack.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GOTO_LOGIN:
                    finish();
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    break;
                case GOTO_LOGIN_LAN:
                    finish();
                    Intent intentLan = new Intent(SplashActivity.this, LoginLanActivity.class);
                    startActivity(intentLan);
                    break;
                case GOTO_HOME:
                    finish();
                    Intent intentHome = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intentHome);
                    break;
            }
        }
    };

    /**
     * Drives only the countdown label; navigation comes from the handler messages, not from this
     * timer.
     */
    class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture
         *            The number of millis in the future from the call to start()
         *            until the countdown is done and onFinish() is called.
         * @param countDownInterval
         *            The interval along the way to receive onTick(long) callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Stays on screen after the countdown ends, until a delayed navigation message
            // arrives.
            tvLastTime.setText(SplashActivity.this.getResources().getString(
                    R.string.is_jumping));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2999 ms left shows 2; the countdown string is
            // followed by the seconds and a closing parenthesis.
            tvLastTime.setText(SplashActivity.this.getResources().getString(
                    R.string.countdown)
                    + (millisUntilFinished / 1000) + ")");
        }

    }

    private MyCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When other activities already lie below this one in the task, the splash closes at once
        // and none of the setup or navigation below runs.
        if (!isTaskRoot()) {
            //如果不是根Activity
            finish();
        }else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView( R.layout.activity_splash);
            // Chinese is applied when isZh reports so, and English in every other case.
            boolean isZh = SingletonSetting.getInstance().isZh(this);
            if(isZh){
                SingletonSetting.getInstance().setLanguage(this, Locale.CHINESE);
            }else{
                SingletonSetting.getInstance().setLanguage(this, Locale.ENGLISH);
            }


            userApi = UserApiImpl.getInstance();
            // Kept in the field because getBindDevice later reads the token and user id from this
            // object.
            userInfo = userApi.getUsersInfo(this);
            GlobalContent.getInstance().setPreview(true);
            tvLastTime = (TextView) findViewById(R.id.tv_lastTime);
            rlSplash = (RelativeLayout) findViewById(R.id.rl_splash);
            startAlphaAnim();
        	// Four seconds with one-second ticks, matching the 4000 ms delay used for every
        	// navigation message.
        	countDownTimer = new MyCountDownTimer(4000, 1000);
            countDownTimer.start();

            // The login check runs off the main thread and reports back only through the handler
            // and the API callbacks.
            ThreadManager.exec(new Runnable() {
                @Override
                public void run() {
                    if(GlobalContent.getInstance().isRemote()){//远程
                        UserInfo userInfo = userApi.getUsersInfo(SplashActivity.this);

                        // Expiry is compared as a millisecond timestamp against the current clock;
                        // a missing user is treated like an expired one.
                        if(userInfo == null || userInfo.getExpired() < System.currentTimeMillis()){//本地用户信息不存在或用户超期
                            handler.sendEmptyMessageDelayed(GOTO_LOGIN, 4000);
                        }else{ //用户信息正常
                            // Each callback below schedules exactly one navigation message, so the
                            // outcome of the token refresh chooses between home and login.
                            userApi.updateToken(userInfo.getToken(), new ApiCallBack() {
                                @Override
                                public void success(ApiResponse response) {

                                    // Only state 2000 is parsed; any other state in a success
                                    // response still goes home without saving a new token.
                                    if(response.getState() == 2000){
                                        String message = response.getMessage();
                                        try {
                                            JSONObject resultJson = new JSONObject(message);
                                            JSONObject result =  resultJson.getJSONObject("result");

                                            // The new token is set on the user object the API
                                            // returns and saved locally before devices are
                                            // requested.
                                            UserInfo userInfo = userApi.getUserInfo();
                                            userInfo.setToken(result.getString("token"));
                                            userApi.saveUsersInfoToLocal(SplashActivity.this,userInfo);

                                            // Runs only after the token is saved; a JSONException
                                            // earlier skips device loading but still leads home.
                                            getBindDevice();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Posted whatever the state or parse result, so any success
                                    // callback ends on the home screen.
                                    handler.sendEmptyMessageDelayed(GOTO_HOME, 4000);
                                }

                                @Override
                                public void exception(ApiException exception) {
                                    handler.sendEmptyMessageDelayed(GOTO_LOGIN, 4000);
                                }

                                @Override
                                public void error(ApiError error) {
                                    // Every error shows the account-overdue message and goes to
                                    // login; the switch below only writes log lines for three
                                    // known states and ignores the rest.
                                    ToastUtils.showToast(SplashActivity.this,getResources().getString(R.string.account_overdue));
                                    handler.sendEmptyMessageDelayed(GOTO_LOGIN, 4000);

                                    switch (error.getState()) {
                                        case 4000://4000 资源错误
                                            Log.i("update token", "4000 资源错误 ->");
                                            break;
                                        case 4002://4002  token 过期
                                            Log.i("update token", "4002 token 过期 ->");
                                            break;
                                        case 4012://4012  参数不完整
                                            Log.i("update token", "4012  参数不完整 ->");
                                            break;
                                    }
                                }

                            });
                        }
                    }else{ //局域网
                        // LAN mode skips the token check and always heads for the LAN login after
                        // the same delay.
                        handler.sendEmptyMessageDelayed(GOTO_LOGIN_LAN, 4000);
                    }
                }
            });

        }
    }

    /**
     * Fetches the devices bound to the user and stores them twice: as the raw JSON array and as a
     * converted device list, in the global content and in the user API. Navigation does not wait
     * for this call; it only updates shared state.
     */
    private void getBindDevice() {
        userApi = UserApiImpl.getInstance();
        String token = userInfo.getToken();
        String userId = userInfo.getUserId();
        userApi.getBindDevice(token,userId, new ApiCallBack() {
            @Override
            public void success(ApiResponse response) {

                // A null response is dropped without storing anything.
                if(response == null){
                    return;
                }

                String message = response.getMessage();
                System.out.println("getBindDevice msg success -> " + message);
                try {
                    JSONObject jsonObj = new JSONObject(message);
                    // The raw array is stored before parsing, so it is kept even if a later entry
                    // fails.
                    JSONArray devices = jsonObj.getJSONArray("result");
                    // 保存设备信息到全局单例
                    GlobalContent.getInstance().saveDeivces(devices);

                    List<Device> devicelist = new ArrayList<>();
                    // Every key except isNeedUpdate is read with a throwing getter, so one entry
                    // missing a field raises JSONException, ends the loop and leaves the converted
                    // list unsaved.
                    for (int i = 0; i < devices.length(); i++) {

                        JSONObject dev = devices.getJSONObject(i);

                        String deviceId = dev.getString("deviceId");
                        boolean isNeedUpdate = false;
                        // isNeedUpdate is optional and defaults to false.
                        if(dev.has("isNeedUpdate"))
                            isNeedUpdate = dev.getBoolean("isNeedUpdate");
                        String deviceName = dev.getString("name");

                        //获取固件版本
                        String version = dev.getString("version");
                        //获取Code
                        int versionCode = dev.getInt("versionCode");

                        JSONObject product = dev.getJSONObject("product");

                        // companyId is read both as a string for setCompanyId and as an int for
                        // setN_company, so it must suit both getters, e.g. 12 or "12".
                        String cCompanyId = product.getString("companyId");
                        int companyId = product.getInt("companyId");
                        int deviceTypeId = product.getInt("deviceTypeId");
                        String model = product.getString("model");
                        String productId = dev.getString("productId");
                        int state = dev.getInt("state");
                        String sysId = dev.getString("sysId");

                        Device d = new Device();
                        // Every device from this call is marked as bound and remote.
                        d.setBind(true);
                        d.setName(deviceName);
                        d.setN_company(companyId);
                        d.setN_devType(deviceTypeId);
                        d.setN_model(model);
                        d.setState(state);
                        d.setSysId(sysId);
                        d.setRemote(true);
                        d.setNeedUpdate(isNeedUpdate);
                        d.setCompanyId(cCompanyId);
                        d.setProductId(productId);
                        d.setDeviceId(deviceId);
                        d.setN_producteId(productId);
                        d.setVersion(version);
                        d.setVersionCode(versionCode);

                        // The list holds the NasDevice form of each device, not the Device built
                        // above.
                        NasDevice nasDevice = (NasDevice) d.instanceSubClass(NasDevice.class);
                        devicelist.add(nasDevice);
                    }
                    // This overload receives the converted list, after the raw array was saved
                    // above.
                    GlobalContent.getInstance().saveDeivces(devicelist);
                    userApi.saveDeviceList(devicelist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void exception(ApiException exception) {

            }

            @Override
            public void error(ApiError error) {
                int state = error.getState();
                // Only state 5003 is shown to the user; other error states and all exceptions pass
                // without notice.
                if(state == 5003){
                    ToastUtils.showToastOnUiThread(SplashActivity.this,getResources().getString(R.string.user_no_bind_device));
                }
            }
        });

    }

    private void startAlphaAnim() {
        // Fades the splash layout from 20% to full opacity over three seconds; fill-after keeps it
        // opaque when the animation ends instead of snapping back to 20%.
        AlphaAnimation alphaAnim = new AlphaAnimation(0.2F, 1F);
        alphaAnim.setDuration(3000);
        alphaAnim.setFillAfter(true);

        rlSplash.startAnimation(alphaAnim);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
