/*
 * Shows and changes the link between the signed-in user and one outside account: mobile number,
 * email, QQ, WeChat, Facebook or Twitter. The account is chosen by the integer bind_type from the
 * launch intent. onCreate reads the intent extras, finds the views and calls switchBindType, which
 * wires the bind and unbind buttons and draws a first state from the intent alone. onResume then
 * redraws from the locally saved UserInfo, replacing that first state when a bind record exists.
 * Binding opens a separate screen for mobile and email; for the others it runs a Umeng platform
 * login, sends the profile to UserApi on a ThreadManager worker and saves the server's reply
 * locally. Unbinding calls unBindAccount, clears the matching id on state 2303 and posts a code to
 * the main-thread handler, which resets the screen.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * @Description: 账号绑定
 */
public class AccountBindActivity extends BaseActivity {

    /**
     * Set in onCreate from UserApiImpl.getInstance(). Every bind and unbind request goes through
     * it, as does every read and save of the local UserInfo, so the screen and the saved profile
     * stay in step only through this object.
     */
    private UserApi userApi;
    /**
     * Shows a fixed drawable per platform when the account is unbound. When a QQ, WeChat or
     * Facebook account is bound it shows that account's avatar instead, loaded through
     * PlayServiceImpl with options and drawn as a circle.
     */
    private ImageView ivBindicon;
    /**
     * tvUnBind and tvBind are meant to be shown one at a time: tvBind while the account is not
     * linked, tvUnBind once it is. Each click handler branches on bind_type at click time, not on
     * which button is visible.
     */
    private TextView tvUnBind;
    private TextView tvBind;
    /**
     * Bound-state text is an "is bound" prefix string plus the name, number or address. Facebook
     * and Twitter show the bare name, and unbound states use a "not bound" string.
     */
    private TextView tvBindDesc;// 绑定描述
    private TextView tvTitle;// 标题
    /**
     * Account kind: 0 mobile, 1 QQ, 2 WeChat, 3 email, 4 Facebook, 5 Twitter. switchBindType fills
     * it from the intent, with 0 if the extra is absent. onResume can overwrite it with 3 or 0
     * when a success flag is set, and both click handlers read it on every click, so that
     * overwrite also changes what the buttons do.
     */
    private int bind_type;// 绑定类型

    /**
     * Only switchBindType's first render uses it, for mobile and email when isBinded is true. A
     * non-empty value is appended after ": " to the label; null or empty shows the label alone.
     */
    private String bind_name;// 绑定的名称
    /**
     * Intent flag "binded", false when absent. Only the mobile and email cases of the first render
     * read it; the other types ignore it.
     */
    private boolean isBinded;// 是否已经绑定了该账号
    /**
     * Read once from the launch intent and never cleared. While true, every onResume forces
     * bind_type to 3 and shows the bound-email look, and this check runs before bind_mobile_succ.
     */
    private boolean bind_email_succ; // 绑定邮箱成功
    /**
     * Checked in onResume only when bind_email_succ is false; when true it forces bind_type to 0
     * and the bound-mobile look on every resume.
     */
    private boolean bind_mobile_succ;// 绑定手机成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because findViewById searches the current
        // content view and would find nothing without it.
        setContentView(R.layout.activity_account_bind);
        userApi = UserApiImpl.getInstance();
        // The extras are read before switchBindType runs, because its first render reads isBinded
        // and bind_name straight away.
        isBinded = getIntent().getBooleanExtra("binded", false);
        bind_name = getIntent().getStringExtra("bind_name");
        bind_email_succ = getIntent().getBooleanExtra("bind_email_succ",false);
        bind_mobile_succ = getIntent().getBooleanExtra("bind_mobile_succ",false);

        // initView must come before switchBindType, which adds listeners to the view fields and
        // writes text into them; in the other order those fields would still be null.
        initView();
        switchBindType();
    }

    /**
     * Runs after onCreate each time the screen comes to the front, so bind_type already holds the
     * intent value (or a value forced on an earlier resume). The two success flags take priority.
     * Otherwise the saved BindInfo for bind_type decides what is shown, and a null BindInfo leaves
     * whatever switchBindType or the handler last drew. Only the two flag branches set the title.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Read again on each resume rather than cached, so anything saved through userApi since
        // the last resume, such as a bind reply or a cleared id, is reflected.
        UserInfo userInfo = userApi.getUsersInfo(this);

        // These stored ids decide bound versus unbound in each case below. TextUtils.isEmpty is
        // true for both null and "", so a missing id shows the unbound look even when a BindInfo
        // record exists.
        String fId = userInfo.getfId();
        String tId = userInfo.gettId();
        String qId = userInfo.getqId();
        String weId = userInfo.getWeId();
        String email = userInfo.getEmail();
        String mobile = userInfo.getMobile();
        String avatar = userInfo.getAvatar();

        if (bind_email_succ) {
            // Forcing the type here also retargets both buttons, which read bind_type on every
            // click; after this line tvUnBind unbinds the email address whatever type the intent
            // asked for.
            bind_type = 3;
            tvBind.setVisibility(View.GONE);
            tvUnBind.setVisibility(View.VISIBLE);
            // The text is the email prefix plus the address from the saved UserInfo, not from
            // bind_name.
            tvTitle.setText(getResources().getString(R.string.bind_email));
            tvBindDesc.setText(
                    getResources().getString(R.string.is_bind_email) + userInfo.getEmail());
            ivBindicon.setImageDrawable(
                    getResources().getDrawable(R.drawable.bg_bind_e_maill_off));
        }else if(bind_mobile_succ){
            bind_type = 0;
            tvBind.setVisibility(View.GONE);
            tvUnBind.setVisibility(View.VISIBLE);
            tvTitle.setText(getResources().getString(R.string.bind_phone_number));
            tvBindDesc.setText(
                    getResources().getString(R.string.is_bind_phone_number)
                    + userInfo.getMobile());
            ivBindicon.setImageDrawable(
                    getResources().getDrawable(R.drawable.bg_bind_mobile_phone_off));
        }else {

            // The record is looked up by bind_type, but the switch goes by the record's own
            // getType(). A type outside 0 to 5 matches no case, and the screen stays as it was.
            UserInfo.BindInfo bindInfoByType = userInfo.getBindInfoByType(bind_type);
            if (bindInfoByType != null) {
                int type = bindInfoByType.getType();
                switch (type) {
                    // QQ bound look: the prefix plus the nickname from the BindInfo, with its head
                    // URL loaded as a circular avatar. The id tested is qId, not the record.
                    case 1:
                        if (!TextUtils.isEmpty(qId)) {
                            String qq_headUrl = bindInfoByType.getHeadUrl();
                            String q_name = bindInfoByType.getName();
                            Log.i("bellafen_type", "Type qq_headUrl ->" + qq_headUrl + ", -> q_name ->" + q_name);
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(getResources().getString(R.string.is_binded_QQ) + q_name);
                            // PlayServiceImpl loads the URL into ivBindicon with options.
                            // resetViewBeforeLoading clears the old icon first, so a slow or
                            // failed load leaves the view empty rather than showing the QQ
                            // drawable.
                            PlayServiceImpl.getInstance().playImage(this, qq_headUrl, ivBindicon, options);
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_qq));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_qq));
                            ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_qq));
                        }
                        break;
                    case 2:
                        // WeChat follows the QQ pattern, keyed on weId, with the WeChat prefix and
                        // the record's name and head URL.
                        if (!TextUtils.isEmpty(weId)) {
                            String we_headUrl = bindInfoByType.getHeadUrl();
                            String we_name = bindInfoByType.getName();
                            Log.i("bellafen_type", "Type we_headUrl ->" + we_headUrl + ", -> we_name ->" + we_name);
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(
                                    getResources().getString(R.string.is_binded_wechat) + we_name);
                            PlayServiceImpl.getInstance().playImage(this, we_headUrl, ivBindicon, options);
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_wechat));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_wechat));
                            ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_wechat));
                        }
                        break;
                    case 3:
                        // Email has no avatar. The bound and unbound states differ only by the
                        // _off and _on variants of the email drawable, and the address comes from
                        // userInfo.
                        if (!TextUtils.isEmpty(email)) {
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(
                                    getResources().getString(R.string.is_bind_email) + userInfo.getEmail());
                            ivBindicon.setImageDrawable(
                                    getResources().getDrawable(R.drawable.bg_bind_e_maill_off));
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_email));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_email));
                            ivBindicon.setImageDrawable(
                                    getResources().getDrawable(R.drawable.bg_bind_e_maill_on));
                        }
                        break;
                    case 4:
                        // Facebook shows the bare record name without a prefix string, and its
                        // avatar URL is loaded like QQ and WeChat.
                        if (!TextUtils.isEmpty(fId)) {
                            String f_headUrl = bindInfoByType.getHeadUrl();
                            String f_name = bindInfoByType.getName();
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(f_name);
                            PlayServiceImpl.getInstance().playImage(this, f_headUrl, ivBindicon, options);
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_facebook));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_facebook));
                            ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_fb));
                        }
                        break;
                    case 5:
                        // When bound, Twitter keeps the same Twitter drawable as the unbound
                        // state; only the texts and button visibility change.
                        if (!TextUtils.isEmpty(tId)) {
                            String t_headUrl = bindInfoByType.getHeadUrl();
                            String t_name = bindInfoByType.getName();
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(t_name);
                            ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_twitter));
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_twitter));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_twitter));
                            ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_twitter));
                        }
                        break;
                    case 0:
                        // Mobile, like email, shows the number read from userInfo with the phone
                        // prefix and switches between the _off and _on phone drawables.
                        if (!TextUtils.isEmpty(mobile)) {
                            tvBind.setVisibility(View.GONE);
                            tvUnBind.setVisibility(View.VISIBLE);
                            tvBindDesc.setText(
                                    getResources().getString(R.string.is_bind_phone_number) + userInfo.getMobile());
                            ivBindicon.setImageDrawable(
                                    getResources().getDrawable(R.drawable.bg_bind_mobile_phone_off));
                        } else {
                            tvBind.setVisibility(View.VISIBLE);
                            tvUnBind.setVisibility(View.GONE);
                            tvBind.setText(getResources().getString(R.string.bind_phone_number));
                            tvBindDesc.setText(getResources().getString(R.string.not_bind_phone_number));
                            ivBindicon.setImageDrawable(
                                    getResources().getDrawable(R.drawable.bg_bind_mobile_phone_on));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Finds the title, icon, description and the two buttons by id. The back arrow only finishes
     * the activity and saves nothing.
     */
    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBindicon = (ImageView) findViewById(R.id.iv_bind_icon);
        tvBindDesc = (TextView) findViewById(R.id.tv_bind_desc);

        tvBind = (TextView) findViewById(R.id.tv_bind);
        tvUnBind = (TextView) findViewById(R.id.tv_unbind);

        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 切换绑定类型
     */
    private void switchBindType() {
        // Runs once, from onCreate. A launch without the extra behaves as the mobile screen,
        // because getIntExtra returns 0. The listeners set up below read bind_type again on each
        // click, so later changes to it in onResume take effect without re-registering.
        bind_type = getIntent().getIntExtra("bind_type", 0);
        tvBind.setOnClickListener(new View.OnClickListener() {
            // Field of the anonymous listener, filled once when the listener is built during
            // onCreate. Every bind success copies this snapshot's token into the saved result. QQ
            // and WeChat also send its token and user id, Facebook only its token, and Twitter
            // reads both fresh from userApi.
            UserInfo userInfo = userApi.getUsersInfo(AccountBindActivity.this);
            @Override
            public void onClick(View v) {
                switch (bind_type) {
                    case 0:// 绑定手机号
                        // Mobile and email are bound on their own screens. This activity finishes
                        // right after starting them, so it is not on the back stack when the user
                        // returns.
                        Intent intent = new Intent(
                                AccountBindActivity.this, AccountBindPhoneNumActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:// 绑定qq号
                        // Clears any stored QQ authorisation first and starts getPlatformInfo only
                        // from that call's onComplete, so a new QQ login is requested. If
                        // deleteOauth fails or is cancelled, the empty handlers below mean no
                        // login and no bind happen.
                        UMShareAPI.get(AccountBindActivity.this).deleteOauth(AccountBindActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                // The platform login result arrives here through the
                                // UMAuthListener. That depends on onActivityResult passing results
                                // on to UMShareAPI.
                                UMShareAPI.get(AccountBindActivity.this).getPlatformInfo(AccountBindActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {

                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                        System.out.println("授权成功 ->" + platform + " ->> " + action);

                                        // Values come from the Umeng profile map, and missing keys
                                        // are null and are passed on unchanged. expires_in is the
                                        // exception: Long.parseLong throws NumberFormatException
                                        // for null or non-numeric text, which ends this callback
                                        // before any bind call.
                                        String openid = data.get("openid");
                                        String access_token = data.get("access_token");
                                        String expires_in = data.get("expires_in");
                                        // The parsed value goes to a local that hides the time
                                        // field. bindQQ receives expires_in as the original
                                        // string.
                                        Long time = Long.valueOf(Long.parseLong(expires_in));
                                        String gender = data.get("gender");
                                        final String nickname = data.get("name");
                                        final String avatarUrl = data.get("profile_image_url");
                                        // bindQQ runs on a ThreadManager worker, so its callbacks
                                        // may come off the main thread. That is why the view
                                        // changes below go through runOnUiThread and the toasts
                                        // through showToastOnUiThread.
                                        ThreadManager.exec(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Values passed in order: openid, the snapshot's
                                                // token, access token, expiry string, gender,
                                                // nickname, avatar URL, an empty string, the device
                                                // IMEI from SingletonSetting, and the snapshot's
                                                // user id.
                                                userApi.bindQQ(openid, userInfo.getToken(),
                                                        access_token, expires_in, gender, nickname, avatarUrl, "", SingletonSetting.getInstance().getPhoneImei(AccountBindActivity.this), userInfo.getUserId(), new ApiCallBack() {
                                                            @Override
                                                            public void success(ApiResponse apiResponse) {
                                                                System.out.println("QQ bind success ->" + apiResponse.getMessage());
                                                                // The reply message is turned into a new UserInfo,
                                                                // with true as the second argument. The snapshot's
                                                                // token is then set on it before saving, so the
                                                                // saved profile carries the token captured when this
                                                                // listener was built.
                                                                UserInfo userInfo1 = new UserInfo(apiResponse.getMessage(), true);
                                                                String token = userInfo.getToken();
                                                                userInfo1.setToken(token);
                                                                userApi.saveUsersInfoToLocal(AccountBindActivity.this, userInfo1);
                                                                // View changes run on the main thread. The nickname
                                                                // and avatar shown come from the Umeng profile, not
                                                                // from the server reply.
                                                                AccountBindActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Stops the shared LoadingDialog before switching
                                                                        // the buttons, so the bound look and avatar appear
                                                                        // together.
                                                                        LoadingDialog.stop();
                                                                        tvBind.setVisibility(View.GONE);
                                                                        tvUnBind.setVisibility(View.VISIBLE);
                                                                        tvBindDesc.setText(getResources().getString(R.string.is_binded_QQ) + nickname);
                                                                        PlayServiceImpl.getInstance().playImage(AccountBindActivity.this, avatarUrl, ivBindicon,
                                                                                options);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void exception(ApiException e) {
                                                                System.out.println("QQ bind ApiException ->" + e.getMessage());
                                                                // Any ApiException, for example a failed request,
                                                                // gets one generic bind-failure toast on the main
                                                                // thread.
                                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                        getResources().getString(R.string.bind_exception));
                                                            }

                                                            @Override
                                                            public void error(ApiError apiError) {
                                                                // Only two server states get their own toast, "taken
                                                                // by another user" and "bind failed"; any other
                                                                // state is only printed. Each platform has its own
                                                                // pair of codes: QQ 4805/4801, WeChat 4905/4901,
                                                                // Facebook 4605/4601, Twitter 4705/4701.
                                                                switch (apiError.getState()) {
                                                                    case 4805:// 该账号已被其他用户绑定
                                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                                getResources().getString(R.string.other_users_bind));
                                                                        break;
                                                                    case 4801:
                                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                                getResources().getString(R.string.bind_lose));
                                                                        break;
                                                                }
                                                                System.out.println("QQ bind ApiError ->" + apiError.getDesc() + " error state -> " + apiError.getState());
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

                            // If deleteOauth fails or is cancelled, nothing is shown and the QQ
                            // login never starts.
                            @Override
                            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media, int i) {
                            }
                        });
                    break;
                    case 2:// 绑定微信号
                        // Same two-step flow as QQ: clear the stored WeChat authorisation, then
                        // fetch the profile. This branch also forwards unionid, refreshToken,
                        // country, province, city and language.
                        UMShareAPI.get(AccountBindActivity.this).deleteOauth(AccountBindActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                UMShareAPI.get(AccountBindActivity.this).getPlatformInfo(AccountBindActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                    @Override
                                    public void onStart(SHARE_MEDIA share_media) {
                                        System.out.println("微信授权开始->");
                                    }

                                    @Override
                                    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                        System.out.println("微信授权成功 ->" + platform + " ->> " + action);

                                        // Map keys are fixed by the Umeng WeChat profile. A
                                        // missing key yields null, which is passed to bindWeChat
                                        // unchanged.
                                        final String openid = data.get("openid");
                                        final String unionid = data.get("unionid");
                                        final String access_token = data.get("access_token");
                                        final String refreshToken = data.get("refreshToken");
                                        String gender = data.get("gender");
                                        final String name = data.get("name");
                                        final String avatarUrl = data.get("profile_image_url");
                                        final String country = data.get("country");
                                        final String province = data.get("province");
                                        final String city = data.get("city");
                                        final String language = data.get("language");
                                        String expires_in = data.get("expires_in");
                                        // As in the QQ branch, expires_in must parse as a long or
                                        // the callback stops here; the parsed number is not sent.
                                        Long time = Long.parseLong(expires_in);
                                        ThreadManager.exec(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The gender text becomes an int code: exactly "男"
                                                // gives 1, and anything else, including null or an
                                                // empty string, gives 2.
                                                int sex;
                                                if ("男".equals(gender)) {
                                                    sex = 1;
                                                } else {
                                                    sex = 2;
                                                }
                                                // Unlike bindQQ, gender goes as the int sex and no
                                                // expiry is passed. The empty string, IMEI and
                                                // snapshot user id follow the same pattern as QQ.
                                                userApi.bindWeChat(openid, userInfo.getToken(), unionid, access_token, refreshToken,
                                                        sex, name, avatarUrl, country, province, city, language, "", SingletonSetting
                                                                .getInstance().getPhoneImei(AccountBindActivity.this), userInfo.getUserId(),
                                                        new ApiCallBack() {
                                                            @Override
                                                            public void success(ApiResponse apiResponse) {
                                                                System.out.println(
                                                                        "weChat bind success ->" + apiResponse.getMessage());
                                                                // Same save pattern as QQ: parse the reply into a
                                                                // UserInfo, copy in the snapshot token, save
                                                                // locally, then update the views on the main thread.
                                                                UserInfo userInfo1 = new UserInfo(apiResponse.getMessage(), true);
                                                                String token = userInfo.getToken();
                                                                userInfo1.setToken(token);
                                                                userApi.saveUsersInfoToLocal(AccountBindActivity.this, userInfo1);
                                                                AccountBindActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        LoadingDialog.stop();
                                                                        tvBind.setVisibility(View.GONE);
                                                                        tvUnBind.setVisibility(View.VISIBLE);
                                                                        tvBindDesc.setText(getResources()
                                                                                .getString(R.string.is_binded_wechat) + name);
                                                                        PlayServiceImpl.getInstance()
                                                                                .playImage(AccountBindActivity.this, avatarUrl, ivBindicon,
                                                                                        options);
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void exception(ApiException e) {
                                                                System.out
                                                                        .println("weChat bind exception ->" + e.getMessage());
                                                                ToastUtils
                                                                        .showToastOnUiThread(AccountBindActivity.this, getResources()
                                                                                .getString(R.string.bind_exception));
                                                            }

                                                            @Override
                                                            public void error(ApiError apiError) {
                                                                // WeChat's own codes: 4905 means the account is
                                                                // taken by another user and 4901 gives the
                                                                // bind-failed toast. Other states are only printed.
                                                                switch (apiError.getState()) {
                                                                    case 4905:// 该账号已被其他用户绑定
                                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                                getResources().getString(R.string.other_users_bind));
                                                                        break;
                                                                    case 4901:
                                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                                getResources().getString(R.string.bind_lose));
                                                                        break;
                                                                }
                                                                System.out.println("weChat bind error ->" + apiError.getDesc());
                                                            }
                                                        });
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                        System.out.println("微信授权失败 ->" + t.getMessage());
                                        // If the failure message contains 2008, a toast asks the
                                        // user to install the WeChat app from the app market; any
                                        // other failure is only printed.
                                        if(t.getMessage().contains("2008")){
                                            ToastUtils.showToast(AccountBindActivity.this,"请先去应用市场下载微信app");
                                        }
                                    }

                                    @Override
                                    public void onCancel(SHARE_MEDIA platform, int action) {
                                        System.out.println("取消微信授权 ->");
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
                    case 3:
                        // Email binding is done on its own screen, and this activity finishes so
                        // the back stack does not hold it.
                        Intent intent1 = new Intent(AccountBindActivity.this, AccountBindEmailActivity.class);
                        startActivity(intent1);
                        finish();
                        break;
                    case 4:
                        // Facebook and Twitter call getPlatformInfo directly, without first
                        // clearing the stored authorisation as QQ and WeChat do.
                        UMShareAPI.get(AccountBindActivity.this).getPlatformInfo(AccountBindActivity.this, SHARE_MEDIA.FACEBOOK, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                System.out.println("Facebook 授权开始 ->" + share_media);
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                System.out.println("Facebook 授权成功 ->" + platform + " ->>" + action);

                                // Facebook's map uses different keys from the Chinese platforms:
                                // uid for the id, accessToken, profilePictureUri for the avatar,
                                // linkUri, and an expiration text.
                                final String linkUri = data.get("linkUri");
                                final String fid = data.get("uid");
                                final String accessToken = data.get("accessToken");
                                final String nickname = data.get("name");
                                final String avatarUrl = data.get("profilePictureUri");
                                String expiration = data.get("expiration");

                                // The pattern expects a day name, month name, day, 24-hour time,
                                // numeric zone offset and year. Locale.US makes the English day
                                // and month names parse on a device set to any language.
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
                                try {
                                    Date parse = sdf.parse(expiration);
                                    // getTime() turns the parsed date into epoch milliseconds and
                                    // stores it in the field. On ParseException only a stack trace
                                    // is printed: the field keeps its previous value (0 if no
                                    // earlier parse worked), and that value is still sent.
                                    time = parse.getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // The worker reads the field time when it runs. The value sent is
                                // therefore the one last written, which for a single login is the
                                // one just parsed.
                                ThreadManager.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The user id is read fresh from userApi here, while the
                                        // token comes from the listener's snapshot.
                                        userApi.bindFacebook(fid, userInfo.getToken(), linkUri, accessToken, nickname,
                                                avatarUrl, time, "", SingletonSetting.getInstance().getPhoneImei(AccountBindActivity.this), userApi.getUsersInfo(AccountBindActivity.this).getUserId(),
                                                new ApiCallBack() {
                                                    @Override
                                                    public void success(ApiResponse apiResponse) {
                                                        // Success only saves the new profile. The screen is
                                                        // not changed here, so the bound Facebook look
                                                        // appears only when onResume next redraws from the
                                                        // saved data.
                                                        UserInfo userInfo1 = new UserInfo(apiResponse.getMessage(), true);
                                                        String token = userInfo.getToken();
                                                        userInfo1.setToken(token);
                                                        userApi.saveUsersInfoToLocal(AccountBindActivity.this, userInfo1);
                                                        System.out.println(
                                                                "Facebook bind success ->" + apiResponse.getMessage());
                                                    }

                                                    @Override
                                                    public void exception(ApiException e) {
                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                getResources().getString(R.string.bind_exception));
                                                        System.out.println(
                                                                "Facebook bind exception ->" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void error(ApiError apiError) {
                                                        // Facebook's codes: 4605 for an account already
                                                        // bound to another user and 4601 for a failed bind.
                                                        // Other states are only printed.
                                                        switch (apiError.getState()) {
                                                            case 4605:// 用户已被其他用户绑定
                                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                        getResources().getString(R.string.other_users_bind));
                                                                break;
                                                            case 4601:
                                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                        getResources().getString(R.string.bind_lose));
                                                                break;
                                                        }
                                                        System.out
                                                                .println("Facebook bind exception ->" + apiError.getDesc());
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                System.out.println("Facebook 授权失败 ->" + t.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform, int action) {
                                System.out.println("Facebook 授权取消 ->");
                            }
                        });
                        break;
                    case 5:
                        // Twitter also skips deleteOauth and asks the SDK for the profile straight
                        // away.
                        UMShareAPI.get(AccountBindActivity.this).getPlatformInfo(AccountBindActivity.this, SHARE_MEDIA.TWITTER, new UMAuthListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {
                                System.out.println("Twitter 授权开始->");
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                                System.out.println("Twitter 授权成功->" + platform + " ->>" + action);
					/*
					 * 1.twitter uid 2.用户令牌secret 3.用户令牌token 4.昵称
					 */
                                final String usid = data.get("usid");
                                final String access_token_secret = data.get("access_token_secret");
                                final String access_token = data.get("access_token");
                                final String nickname = data.get("name");

                                ThreadManager.exec(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Token and user id are both read fresh from userApi when
                                        // the call is made, yet the success handler still copies
                                        // the token from the listener's snapshot.
                                        userApi.bindTwitter(usid, userApi.getUsersInfo(AccountBindActivity.this).getToken(),
                                                access_token_secret, access_token, nickname, "", SingletonSetting.getInstance().getPhoneImei(AccountBindActivity.this), userApi.getUsersInfo(AccountBindActivity.this).getUserId(),
                                                new ApiCallBack() {
                                                    @Override
                                                    public void success(ApiResponse apiResponse) {
                                                        // As with Facebook, success only saves. The bound
                                                        // Twitter look appears only on the next onResume.
                                                        UserInfo userInfo1 = new UserInfo(apiResponse.getMessage(), true);
                                                        String token = userInfo.getToken();
                                                        userInfo1.setToken(token);
                                                        userApi.saveUsersInfoToLocal(AccountBindActivity.this, userInfo1);
                                                        System.out
                                                                .println("Twitter bind success ->" + apiResponse.getMessage());
                                                    }

                                                    @Override
                                                    public void exception(ApiException e) {
                                                        ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                getResources().getString(R.string.bind_exception));
                                                        System.out
                                                                .println("Twitter bind exception ->" + e.getMessage());
                                                    }

                                                    @Override
                                                    public void error(ApiError apiError) {
                                                        // Twitter's codes: 4705 for an account taken by
                                                        // another user and 4701 for a failed bind. Other
                                                        // states are only printed.
                                                        switch (apiError.getState()) {
                                                            case 4705:// 用户已被其他用户绑定
                                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                        getResources().getString(R.string.other_users_bind));
                                                                break;
                                                            case 4701:
                                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                                        getResources().getString(R.string.bind_lose));
                                                                break;
                                                        }
                                                        System.out
                                                                .println("Twitter bind error ->" + apiError.getDesc());
                                                    }
                                                });
                                    }
                                });
                            }

                            @Override
                            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                                System.out.println("Twitter 授权失败->" + t.getMessage());
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA platform, int action) {
                                System.out.println("Twitter 授权取消->");
                            }
                        });
                        break;
                }
            }
        });

        // Unlike the bind listener, this one reads the saved UserInfo again on every click. The
        // call sends a server type code that is numbered differently from bind_type: mobile "1",
        // email "2", QQ "3", WeChat "4", Twitter "5", Facebook "6".
        tvUnBind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The success callbacks clear one id on this same object and save it back. All the
                // other fields are kept as they were read at click time.
                final UserInfo info = userApi.getUsersInfo(AccountBindActivity.this);
                String imei = SingletonSetting.getInstance().getPhoneImei(AccountBindActivity.this);
                String userId = info.getUserId();
                // userId, token and imei are taken once per click and are the same for every
                // branch below.
                String token = info.getToken();

                // The branches differ only in the server type code, which id they clear and which
                // handler code they send. A bind_type outside 0 to 5 sends no request.
                switch (bind_type) {
                    case 0:// 解除手机号绑定
                        userApi.unBindAccount(userId, "1", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        // Only state 2303 counts as unbound; any other success
                                        // state leaves the saved data and the screen unchanged.
                                        // The handler code then picks the reset layout: mobile 0,
                                        // email 1, QQ 2, WeChat 3, Facebook 4, Twitter 5.
                                        if (apiResponse.getState() == 2303) {
                                            System.out
                                                    .println("unbind mobile success ->" + apiResponse.getMessage());
                                            info.setMobile("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            // Goes through the handler, which runs on the main
                                            // thread, because this callback may run on another
                                            // thread.
                                            handler.sendEmptyMessage(0);
                                        }
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind mobile exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind mobile error ->" + apiError.getState());
                                        // 4303 and 4305 show the two "cannot unbind" toasts. Other
                                        // error states are only printed, and an ApiException shows
                                        // nothing to the user.
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                    case 1:// 解除qq绑定
                        userApi.unBindAccount(userId, "3", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        System.out
                                                .println("unbind qq success ->" + apiResponse.getMessage());
                                        // Clearing qId means that onResume's QQ case shows the
                                        // unbound look from now on, even while the BindInfo record
                                        // still exists.
                                        if (apiResponse.getState() == 2303) {
                                            info.setqId("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            // QQ resets with handler code 2, not its bind_type of
                                            // 1.
                                            handler.sendEmptyMessage(2);
                                        }
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind qq exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind qq error ->" + apiError.getState());
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                    case 2:// 解除微信绑定
                        userApi.unBindAccount(userId, "4", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        System.out
                                                .println("unbind wechat success ->" + apiResponse.getMessage());
                                        if (apiResponse.getState() == 2303) {
                                            info.setWeId("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            // WeChat resets with handler code 3, not its bind_type
                                            // of 2.
                                            handler.sendEmptyMessage(3);
                                        }
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind wechat exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind wechat error ->" + apiError.getState());
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                    case 3:// 邮箱解绑
                        userApi.unBindAccount(userId, "2", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        if (apiResponse.getState() == 2303) {
                                            System.out
                                                    .println("unbind email success ->" + apiResponse.getMessage());
                                            // Clearing email makes the email case in onResume show
                                            // unbound, unless bind_email_succ is still set, since
                                            // that branch is checked first.
                                            info.setEmail("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            // Email resets with handler code 1, though its
                                            // bind_type is 3.
                                            handler.sendEmptyMessage(1);
                                        }
                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind email exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind email error ->" + apiError.getDesc());
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                    case 4:// 解除facebook绑定
                        userApi.unBindAccount(userId, "6", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        System.out
                                                .println("unbind facebook success ->" + apiResponse.getMessage());
                                        if (apiResponse.getState() == 2303) {
                                            // Clearing fId is what makes onResume's Facebook case
                                            // fall to the unbound look on later resumes.
                                            info.setfId("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            handler.sendEmptyMessage(4);
                                        }

                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind facebook exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind facebook error ->" + apiError.getState());
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                    case 5:// 解除twitter绑定
                        userApi.unBindAccount(userId, "5", token, "", imei,
                                new ApiCallBack() {

                                    @Override
                                    public void success(ApiResponse apiResponse) {
                                        System.out
                                                .println("unbind twitter success ->" + apiResponse.getMessage());
                                        if (apiResponse.getState() == 2303) {
                                            // Clearing tId has the same effect for Twitter in
                                            // onResume.
                                            info.settId("");
                                            userApi.saveUsersInfoToLocal(AccountBindActivity.this,
                                                    info);
                                            handler.sendEmptyMessage(5);
                                        }

                                    }

                                    @Override
                                    public void exception(ApiException e) {
                                        System.out
                                                .println("unbind twitter exception ->" + e.getMessage());
                                    }

                                    @Override
                                    public void error(ApiError apiError) {
                                        System.out
                                                .println("unbind twitter error ->" + apiError.getState());
                                        switch (apiError.getState()) {
                                            case 4303:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind_error));
                                                break;
                                            case 4305:
                                                ToastUtils.showToastOnUiThread(AccountBindActivity.this,
                                                        getResources().getString(R.string.no_can_unbind));
                                                break;
                                        }
                                    }
                                });
                        break;
                }
            }
        });

        // First render, from the intent alone. Every case sets the title, but only mobile and
        // email use isBinded. The other types always show the unbound text and icon and leave
        // button visibility as the layout sets it; a bound account for those types is shown by
        // onResume.
        switch (bind_type) {
            case 0:
                if (isBinded) {
                    tvBind.setVisibility(View.GONE);
                    tvUnBind.setVisibility(View.VISIBLE);
                    // Null or empty bind_name shows the label alone; for example, bind_name "abc"
                    // gives the label followed by ": abc".
                    if (bind_name == null || TextUtils.isEmpty(bind_name)) {
                        tvBindDesc.setText(getResources().getString(R.string.bind_phone_number));
                    } else {
                        tvBindDesc.setText(getResources().getString(R.string.bind_phone_number) + ": " + bind_name);
                    }
                    tvTitle.setText(getResources().getString(R.string.bind_phone_number));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_mobile_phone_off));
                } else {
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_phone_number));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_phone_number));
                    tvTitle.setText(getResources().getString(R.string.bind_phone_number));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_mobile_phone_on));
                }
                break;

            case 1:
                tvBind.setText(getResources().getString(R.string.bind_qq));
                tvBindDesc.setText(getResources().getString(R.string.not_bind_qq));
                tvTitle.setText(getResources().getString(R.string.bind_qq));
                ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_qq));
                break;
            case 2:
                tvBind.setText(getResources().getString(R.string.bind_wechat));
                tvBindDesc.setText(getResources().getString(R.string.not_bind_wechat));
                tvTitle.setText(getResources().getString(R.string.bind_wechat));
                ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_wechat));
                break;
            case 3:
                // Email follows mobile, except that its unbound branch sets the texts and icon but
                // not the button visibility.
                if (isBinded) {
                    tvBind.setVisibility(View.GONE);
                    tvUnBind.setVisibility(View.VISIBLE);
                    if (bind_name == null || TextUtils.isEmpty(bind_name)) {
                        tvBindDesc.setText(getResources().getString(R.string.bind_email));
                    } else {
                        tvBindDesc.setText(getResources().getString(R.string.bind_email) + ": " + bind_name);
                    }
                    tvTitle.setText(getResources().getString(R.string.bind_email));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_e_maill_off));
                } else {
                    tvBind.setText(getResources().getString(R.string.bind_email));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_email));
                    tvTitle.setText(getResources().getString(R.string.bind_email));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_e_maill_on));
                }
                break;
            case 4:
                tvBind.setText(getResources().getString(R.string.bind_facebook));
                tvBindDesc.setText(getResources().getString(R.string.not_bind_facebook));
                tvTitle.setText(getResources().getString(R.string.bind_facebook));
                ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_fb));
                break;
            case 5:
                tvBind.setText(getResources().getString(R.string.bind_twitter));
                tvBindDesc.setText(getResources().getString(R.string.not_bind_twitter));
                tvTitle.setText(getResources().getString(R.string.bind_twitter));
                ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_twitter));
                break;
        }
    }

    /**
     * Built during construction on the main thread with the no-argument constructor, so it is tied
     * to the main looper and handleMessage runs there. The unbind callbacks send it one code per
     * account.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each code restores the complete unbound look for one account: buttons, label,
            // description, title and icon. bind_type is not changed, so a later tvBind click binds
            // the same account again.
            switch (msg.what) {
                case 0:// 手机号
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_phone_number));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_phone_number));
                    tvTitle.setText(getResources().getString(R.string.bind_phone_number));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_mobile_phone_on));
                    break;
                case 1:// 邮箱
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_email));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_email));
                    tvTitle.setText(getResources().getString(R.string.bind_email));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_e_maill_on));
                    break;
                case 2:// QQ
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_qq));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_qq));
                    tvTitle.setText(getResources().getString(R.string.bind_qq));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_qq));
                    break;
                case 3:// 微信
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_wechat));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_wechat));
                    tvTitle.setText(getResources().getString(R.string.bind_wechat));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_wechat));
                    break;
                case 4:// facebook
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_facebook));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_facebook));
                    tvTitle.setText(getResources().getString(R.string.bind_facebook));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_fb));
                    break;
                case 5:// twitter
                    tvBind.setVisibility(View.VISIBLE);
                    tvUnBind.setVisibility(View.GONE);
                    tvBind.setText(getResources().getString(R.string.bind_twitter));
                    tvBindDesc.setText(getResources().getString(R.string.not_bind_twitter));
                    tvTitle.setText(getResources().getString(R.string.bind_twitter));
                    ivBindicon.setImageDrawable(getResources().getDrawable(R.drawable.bg_bind_twitter));
                    break;
            }
        }
    };
    /**
     * Facebook expiry in epoch milliseconds. The date parse in the Facebook login callback writes
     * it, and the bind call on the worker reads it. It is 0 until a parse succeeds and is not
     * reset between attempts.
     */
    private long time;
    /**
     * Avatar display options for every playImage call in this screen. Images are cached in memory
     * and on disk, drawn as a circle, stretched exactly to the view, and decoded as RGB_565 with
     * no alpha channel.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer())
            .resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).build();

    /**
     * The Umeng platform logins return through this activity's results. Passing them on to
     * UMShareAPI lets the SDK finish the login and call the UMAuthListener given to deleteOauth or
     * getPlatformInfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
