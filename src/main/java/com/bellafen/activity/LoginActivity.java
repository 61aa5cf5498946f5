/*
 * Runs the login screen: an account-and-password login plus WeChat, QQ, Facebook and Twitter
 * logins through the Umeng share SDK, each login request sent through the shared UserApi together
 * with the telephony device id. Clicks on every wired view arrive in onClick, which branches on
 * the view id. The account, WeChat and QQ flows end on success by saving a UserInfo built from the
 * server response, opening HomeActivity and finishing this screen. The LoadingDialog is started
 * and stopped through static calls, so any thread or callback can close it. The SDK depends on
 * this screen forwarding activity results in onActivityResult and on the release call in
 * onDestroy.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.CheckPermissionsUtils;
import com.calberio.utils.NetWorkUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the click listener of the password eye, the forgot-password row, the
 * register and login buttons and the four social rows, so every click ends in the one onClick
 * switch.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Singleton from UserApiImpl, shared by every login call and by saveUsersInfoToLocal after a
     * successful login.
     */
    private UserApi userApi;
    private TextView tvReg;
    private TextView tvLogin;
    private RelativeLayout rlForgotPwd;
    private ImageView ivLookPwd;
    /**
     * True while the password is shown in plain text; it starts false, matching the hidden state
     * the field is in before the first toggle.
     */
    private boolean eyeOpen = false;
    private EditText etPwd;
    private EditText etAccount;
    private List<UserInfo> deviceLoginInfoList = new ArrayList<>();
    //Toast
    private long firstTime = 0;
    /**
     * Read on every login request by getDeviceIdOrEmpty, so it must be set in onCreate before any
     * click can arrive.
     */
    private TelephonyManager telephonyManager;

    private LinearLayout llWechatLogin;
    private LinearLayout llQQLogin;
    private LinearLayout llFackbookLogin;
    private LinearLayout llTwitterLogin;
    private boolean connNetWork;
    boolean isConnnetWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this call has to stay
        // ahead of setContentView or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // init view
        tvReg = (TextView) findViewById(R.id.tv_reg);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        rlForgotPwd = (RelativeLayout) findViewById(R.id.rl_forgot_pwd);
        ivLookPwd = (ImageView) findViewById(R.id.iv_look_pwd);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etAccount = (EditText) findViewById(R.id.et_userName);
        // The views must be found after setContentView; before it findViewById returns null and
        // these calls would throw.
        ivLookPwd.setOnClickListener(this);
        rlForgotPwd.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvReg.setOnClickListener(this);

        // init user api
        userApi = UserApiImpl.getInstance();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);


        llWechatLogin = (LinearLayout) findViewById(R.id.ll_wechat_login);
        llQQLogin = (LinearLayout) findViewById(R.id.ll_qq_login);
        llFackbookLogin = (LinearLayout) findViewById(R.id.ll_facebook_login);
        llTwitterLogin = (LinearLayout) findViewById(R.id.ll_twitter_login);
        LinearLayout llZHlogin = (LinearLayout) findViewById(R.id.ll_zh_login);
        LinearLayout llENlogin = (LinearLayout) findViewById(R.id.ll_en_login);
        LinearLayout ll_party_login = (LinearLayout) findViewById(R.id.ll_party_login);
        // The social rows get listeners whatever their visibility; hiding a row below only stops
        // it from being tapped.
        llWechatLogin.setOnClickListener(this);
        llQQLogin.setOnClickListener(this);
        llFackbookLogin.setOnClickListener(this);
        llTwitterLogin.setOnClickListener(this);

        //实例化SS
        SingletonSetting instance = SingletonSetting.getInstance();
        // When isZh returns true the zh row is shown and the en row hidden. Otherwise the
        // party-login row, which holds the social options, is hidden along with both rows, leaving
        // only the account login.
        boolean zh = instance.isZh(this);
        if (zh) {
            llZHlogin.setVisibility(View.VISIBLE);
            llENlogin.setVisibility(View.GONE);
        } else {
            ll_party_login.setVisibility(View.GONE);
            llZHlogin.setVisibility(View.GONE);
            llENlogin.setVisibility(View.GONE);
        }
        // Runtime permissions exist from API 23, so older devices skip the request. The result is
        // not handled in onRequestPermissionsResult; denial surfaces later as the
        // SecurityException caught in getDeviceIdOrEmpty.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            CheckPermissionsUtils.verifyUMSDKPermissions(LoginActivity.this);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_look_pwd:
                // Each tap flips both the field's input type and the eye icon, then flips eyeOpen
                // so the next tap takes the other branch.
                if (eyeOpen) {
                    // Restoring the text class together with the password variation makes the
                    // field mask its characters again.
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    ivLookPwd.setImageResource(R.drawable.ic_password_off);
                    eyeOpen = false;
                } else {
                    // The visible-password variation shows the characters as typed.
                    etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivLookPwd.setImageResource(R.drawable.ic_password_on);
                    eyeOpen = true;
                }
                break;
            case R.id.tv_reg:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                // Finishing after the navigation removes the login screen from the back stack, so
                // Back from the register screen does not return here.
                this.finish();
                break;
            case R.id.rl_forgot_pwd:
                startActivity(new Intent(LoginActivity.this, ForgotPwdActivity1.class));
                this.finish();
                break;
            case R.id.tv_login:
                // The dialog is shown before validation, so every exit of this branch must stop
                // it: the empty check, a failed ping and each of the three login callbacks do so.
                LoadingDialog.start(this, R.string.logging).show();
                if (TextUtils.isEmpty(etAccount.getText()) || TextUtils.isEmpty(etPwd.getText())) {
                    ToastUtils.showToast(this, getResources().getString(R.string.account_pwd_not_null));
                    LoadingDialog.stop();
                    return;
                }

                // The reachability ping runs through ThreadManager in parallel with the login
                // request below. A failed ping shows a toast and stops the dialog but does not
                // cancel the request, which still reaches one of its callbacks.
                ThreadManager.exec(new Runnable() {
                    @Override
                    public void run() {
                        if (!NetWorkUtils.ping()) {
                            ToastUtils.showToastOnUiThread(LoginActivity.this, getResources().getString(R.string.network_conn_lose2));
                            LoadingDialog.stop();
                        }
                    }
                });

                // The fourth argument is the telephony device id, and every social login passes it
                // as well. If the permission for it has not been granted, an empty id is sent.
                userApi.login(etAccount.getText().toString().trim(), etPwd.getText().toString().trim(), "" + "", getDeviceIdOrEmpty(), new ApiCallBack() {
                    @Override
                    public void success(ApiResponse response) {
                        // The response message becomes the UserInfo that is persisted locally;
                        // HomeActivity starts only after the save call returns.
                        String msg = response.getMessage();
                        System.out.println("msg login success ->" + msg);
                        UserInfo userInfo = new UserInfo(msg, false);
                        userApi.saveUsersInfoToLocal(LoginActivity.this, userInfo);
                        startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                        ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.login_success));
                        // The screen is finished before the dialog is stopped. runOnUiThread runs
                        // the stop immediately when already on the UI thread and posts it
                        // otherwise.
                        LoginActivity.this.finish();
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.stop();
                            }
                        });
                    }

                    @Override
                    public void exception(ApiException e) {
                        System.out.println("ApiException ->" + e);
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.stop();
                            }
                        });
                    }

                    @Override
                    public void error(ApiError error) {
                        // Server states 4004, 4110 and 4111 all show the wrong-account-or-password
                        // toast, and 4117 shows the not-registered toast. Any other state shows
                        // nothing, but the dialog is still stopped below.
                        switch (error.getState()) {
                            case 4004:
                                ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.account_pwd_error));
                                break;
                            case 4110:
                                ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.account_pwd_error));
                                break;
                            case 4111:
                                ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.account_pwd_error));
                                break;
                            case 4117:
                                ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.account_not_register));
                        }
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.stop();
                            }
                        });
                    }
                });
                break;
            // WeChat runs in three stages: clear the cached authorization, fetch the platform
            // profile, then send the profile to the server on ThreadManager.
            case R.id.ll_wechat_login:
                //在点击授权前，首先清除上次授权的缓存
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // The profile request starts only from the completion of deleteOauth, so
                        // each tap forces a fresh authorization instead of reusing a cached one.
                        UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                System.out.println("微信授权开始->");
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                                System.out.println("微信授权成功 ->" + share_media + " ->> " + i);
                                // Keys are read from the map the SDK returns; a missing key yields
                                // null, which is passed on to loginFromWechat unchanged.
                                final String openid = data.get("openid");
                                final String unionid = data.get("unionid");
                                final String access_token = data.get("access_token");
                                final String refreshToken = data.get("refreshToken");
                                final String gender = data.get("gender");  //性別
                                final String name = data.get("name");
                                final String avatarUrl = data.get("profile_image_url");
                                String country = data.get("country");
                                String province = data.get("province");
                                String city = data.get("city");
                                String language = data.get("language");
                                String expiresIn = data.get("expires_in");
                                // The parsed value is not kept. A null or non-numeric expires_in
                                // throws NumberFormatException here, and the callback ends before
                                // any server request is made.
                                Long.parseLong(expiresIn);
                                ThreadManager.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        int sex;

                                        // Only a gender string exactly equal to 男 maps to 1; any
                                        // other value, including null, maps to 2. For example, a
                                        // missing gender key gives sex 2.
                                        if ("男".equals(gender)) {
                                            sex = 1;
                                        } else {
                                            sex = 2;
                                        }
                                        // An empty lang is sent, while the separately read
                                        // language field from the profile is passed alongside it.
                                        String lang = "";
                                        userApi.loginFromWechat(openid, unionid, access_token, refreshToken, sex, name, avatarUrl, country, province, city, language, lang, getDeviceIdOrEmpty(), new ApiCallBack() {
                                            @Override
                                            public void success(ApiResponse response) {
                                                System.out.println("weChat login success ->" + response.getMessage());
                                                UserInfo userInfo = new UserInfo(response.getMessage(), false);
                                                userApi.saveUsersInfoToLocal(LoginActivity.this, userInfo);
                                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                LoginActivity.this.finish();
                                                LoginActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.stop();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void exception(ApiException e) {
                                                System.out.println("weChat login exception ->" + e.getMessage());
                                            }

                                            @Override
                                            public void error(ApiError error) {
                                                System.out.println("weChat login error ->" + error.getDesc());
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                System.out.println("微信授权失败 ->" + throwable.getMessage());
                                // The error text is searched for 2008; only then is a toast shown,
                                // prompting the user to install the app from the app market. Other
                                // authorization errors are only printed.
                                if (throwable.getMessage().contains("2008")) {
                                    ToastUtils.showToast(LoginActivity.this, "请先去应用市场下载微信app");
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                System.out.println("取消微信授权 ->");
                            }
                        });
                    }

                    // If clearing the cached authorization fails or is cancelled, no profile
                    // request follows and the user sees nothing.
                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });
                break;
            case R.id.ll_qq_login:
                //在点击授权前，首先清除上次授权的缓存
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        // QQ uses the same clear-then-fetch order as WeChat, so each tap requests
                        // a fresh authorization.
                        UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                                System.out.println("授权成功 ->" + share_media + " ->> " + i);
                                final String openid = data.get("openid");
                                final String access_token = data.get("access_token");
                                final String expires_in = data.get("expires_in");
                                // Used only to check the value: a null or non-numeric expires_in
                                // throws here, before loginFromQQ is queued. The raw string, not a
                                // number, is what the server receives.
                                Long.valueOf(Long.parseLong(expires_in));

                                final String gender = data.get("gender"); // 性别
                                final String nickname = data.get("name");
                                final String avatarUrl = data.get("profile_image_url");
                                ThreadManager.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Gender goes to the server as the raw profile string,
                                        // with no numeric mapping as in the WeChat flow, followed
                                        // by an empty string and the device id.
                                        userApi.loginFromQQ(openid, access_token, expires_in, gender, nickname, avatarUrl, "", getDeviceIdOrEmpty(), new ApiCallBack() {
                                            @Override
                                            public void success(ApiResponse response) {
                                                System.out.println("QQ login success ->" + response.getMessage());
                                                UserInfo userInfo = new UserInfo(response.getMessage(), false);
                                                userApi.saveUsersInfoToLocal(LoginActivity.this, userInfo);
                                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                                LoginActivity.this.finish();
                                                LoginActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.stop();
                                                    }
                                                });
                                            }

                                            // Exceptions and errors here are only printed; no
                                            // toast or dialog call is made.
                                            @Override
                                            public void exception(ApiException e) {
                                                System.out.println("QQ login ApiException ->" + e.getMessage());
                                            }

                                            @Override
                                            public void error(ApiError error) {
                                                System.out.println("QQ login ApiError ->" + error.getDesc() + " error state -> " + error.getState());
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                                System.out.println("授权失败 ->");
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                                System.out.println("取消授权 ->");
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {

                    }
                });


                break;
            case R.id.ll_facebook_login:
                // Facebook and Twitter skip deleteOauth and ask for the profile directly, so a
                // cached authorization can be reused.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.FACEBOOK, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        //  授权开始回调
                        System.out.println("Facebook 授权开始 ->" + share_media);
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                        System.out.println("Facebook 授权成功 ->" + share_media + " ->>" + i);
                        final String linkUri = data.get("linkUri"); //个人地址
                        final String fid = data.get("uid"); //用户唯一id
                        final String accessToken = data.get("accessToken");
                        final String nickname = data.get("name");
                        final String avatarUrl = data.get("profilePictureUri");
                        final String expiration = data.get("expiration");  //过期时间
                        // expirationTime stays 0 when the text does not match the pattern; the
                        // stack trace is printed and the server receives 0.
                        long expirationTime = 0;
                        // Locale.US keeps the English day and month names parseable whatever the
                        // device language; Z expects a numeric offset such as +0800.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                        try {
                            Date date = sdf.parse(expiration);
                            expirationTime = date.getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // A final copy is needed because the anonymous Runnable can only capture
                        // effectively final locals.
                        final long time = expirationTime;
                        ThreadManager.exec(new Runnable() {
                            @Override
                            public void run() {
                                String lang = "";
                                userApi.loginFromFacebook(fid, linkUri, accessToken, nickname, avatarUrl, time, lang, getDeviceIdOrEmpty(), new ApiCallBack() {
                                    @Override
                                    public void success(ApiResponse response) {
                                        // On success only the response message is printed; no
                                        // UserInfo is saved, HomeActivity is not opened and this
                                        // screen stays open.
                                        System.out.println("Facebook login success ->" + response.getMessage());
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out.println("Facebook login exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError error) {
                                        System.out.println("Facebook login exception ->" + error.getDesc());
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        System.out.println("Facebook 授权失败 ->" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        System.out.println("Facebook 授权取消 ->");
                    }
                });
                break;
            case R.id.ll_twitter_login:
                // Twitter returns the token secret as well as the token, and both are sent,
                // together with usid and the display name, but no avatar.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.TWITTER, new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        System.out.println("Twitter 授权开始->");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> data) {
                        System.out.println("Twitter 授权成功->" + share_media + " ->>" + i);
                        final String usid = data.get("usid");
                        final String access_token_secret = data.get("access_token_secret");
                        final String access_token = data.get("access_token");
                        final String nickname = data.get("name");
                        ThreadManager.exec(new Runnable() {
                            @Override
                            public void run() {
                                String lang = "";
                                userApi.loginFromTwitter(usid, access_token_secret, access_token, nickname, lang, getDeviceIdOrEmpty(), new ApiCallBack() {
                                    @Override
                                    public void success(ApiResponse response) {
                                        // As with Facebook, a successful response is only printed
                                        // and the user stays on this screen.
                                        System.out.println("Twitter login success ->" + response.getMessage());
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out.println("Twitter login exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError error) {
                                        System.out.println("Twitter login error ->" + error.getDesc());
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        System.out.println("Twitter 授权失败->" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        System.out.println("Twitter 授权取消->");
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Only the first event of a press is handled, so a held Back key repeating does not count
        // as a second press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long secondTime = System.currentTimeMillis();
            // A second press counts only when more than 2000 ms have passed since firstTime.
            // Example: firstTime 0, a press at 10000 shows the toast and stores 10000; a press at
            // 11500 (1500 apart) exits; a press at 12500 instead would show the toast again.
            if (secondTime - firstTime > 2000) {
                ToastUtils.showToast(this, getResources().getString(R.string.again_according_to_exit));
                firstTime = secondTime;
            } else {
                finish();
                // System.exit ends the whole process right after finish, not just this screen.
                System.exit(0);
            }
            flag = true;
        } else {
            // Every key other than a first Back press falls through to the default handling.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives authorization results through this call; without it the WeChat,
        // QQ, Facebook and Twitter listeners would not be told when the authorization screen
        // returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty on purpose in effect: a denied phone-state permission is handled per request by
     * getDeviceIdOrEmpty rather than here.
     */
    @Override
    public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
    }

    /**
     * Called by every login path. Returns the TelephonyManager device id, or an empty string when
     * the read is refused with a SecurityException because the permission is not granted.
     */
    private String getDeviceIdOrEmpty() {
        try {
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once the screen is destroyed; any pending
        // authorization callbacks after this point are not delivered here.
        UMShareAPI.get(this).release();
    }
}
