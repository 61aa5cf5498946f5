/*
 * Lets a signed-in user attach an email address to their account. Tapping the bind button runs on
 * a background thread. It reads the stored user info, checks the typed address and calls bindEmail
 * with the device IMEI. The callback picks the outcome from the server state: 2007 opens a bottom
 * popup asking whether to set a password, 2112 saves a new UserInfo and opens AccountBindActivity,
 * and error states 4112 and 4116 show toasts. Both popup buttons save the captured user fields
 * locally before leaving. The window is dimmed while the popup is up and restored when it is
 * dismissed.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.calberio.utils.DensityUtil;
import com.calberio.utils.ThreadManager;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.ToastUtils;

/**
 * 绑定邮箱
 * 
 */
public class AccountBindEmailActivity extends BaseActivity implements
		OnClickListener {
	private EditText etEmail;
	private TextView tvBind;
	private UserApi userApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind_email);
		initView();
		// initView only wires listeners, so assigning userApi here works as long as it happens
		// before the first tap, which uses it.
		userApi = UserApiImpl.getInstance();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		etEmail = (EditText) findViewById(R.id.et_email);
		tvBind = (TextView) findViewById(R.id.tv_bind);
		tvTitle.setText(getResources().getString(R.string.bind_email));
		ivBack.setOnClickListener(this);
		tvBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bind:
			// Everything below runs off the UI thread, which is why toasts go through
			// showToastOnUiThread and the popup is posted with runOnUiThread.
			ThreadManager.exec(new Runnable() {
				@Override
				public void run() {
					// The stored user info is read before the email is validated, so getUserId
					// runs even when the input is rejected.
					final UserInfo userInfo = userApi
							.getUsersInfo(AccountBindEmailActivity.this);
					final String userId = userInfo.getUserId();
					// Trimming makes input of only spaces count as empty, so it gets the "please
					// input" toast rather than the format toast.
					final String email = etEmail.getText().toString().trim();
					if (TextUtils.isEmpty(email)) {
						ToastUtils
								.showToastOnUiThread(
										AccountBindEmailActivity.this,
										getResources()
												.getString(
														R.string.please_input_email_account));
					} else if (!HLUtils.isEmail(email)) {
						ToastUtils
								.showToastOnUiThread(
										AccountBindEmailActivity.this,
										getResources()
												.getString(
														R.string.please_input_right_format_email));
					} else {
						final String token = userInfo.getToken();
						final String userName = userInfo.getUserName();
						final String avatar = userInfo.getAvatar();
						final String qId = userInfo.getqId();
						final String weId = userInfo.getWeId();
						final String mobile = userInfo.getMobile();
						userApi.bindEmail(userId, token, email, "",
								SingletonSetting
										.getInstance()
										.getPhoneImei(
												AccountBindEmailActivity.this),
								new ApiCallBack() {
									@Override
									public void success(
											final ApiResponse apiResponse) {
										// States other than 2007 and 2112 change nothing on
										// screen; they only reach the log line below.
										switch (apiResponse.getState()) {
										case 2007:
											// the account has no password yet: ask whether to set one
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// The popup receives the user fields captured before
													// the request, not values from the response.
													showSetPwdPopWindow(token, apiResponse
															.getMessage(),
															email, mobile,
															userId, avatar,
															userName, qId,
															weId);
												}
											});
											break;

										case 2112:
											Intent intent = new Intent(
													AccountBindEmailActivity.this,
													AccountBindActivity.class);
											// The new UserInfo is built from the response message,
											// and the token captured before the request is put on
											// it before saving. finish removes this screen so Back
											// does not return to the bind form.
											final UserInfo up = new UserInfo(
													apiResponse.getMessage(),
													true);
											up.setToken(token);
											userApi.saveUsersInfoToLocal(
													AccountBindEmailActivity.this,
													up);
											intent.putExtra("bind_email_succ",
													true);
											startActivity(intent);
											finish();
											break;
										}
										System.out
												.println("bind email success ->"
														+ apiResponse
																.getMessage());
									}

									@Override
									public void exception(
											ApiException apiException) {
										ToastUtils
												.showToastOnUiThread(
														AccountBindEmailActivity.this,
														getResources()
																.getString(
																		R.string.bind_exception));
									}

									@Override
									public void error(ApiError apiError) {
										// Error states other than 4112 and 4116 show no toast and
										// are only logged.
										switch (apiError.getState()) {
										case 4112:
											ToastUtils
													.showToastOnUiThread(
															AccountBindEmailActivity.this,
															getResources()
																	.getString(
																			R.string.bind_lose));
											break;

										case 4116:
											ToastUtils
													.showToastOnUiThread(
															AccountBindEmailActivity.this,
															getResources()
																	.getString(
																			R.string.other_users_bind));
											break;
										}
										System.out.println("bind email error ->"
												+ apiError.getDesc());
									}
								});
					}
				}
			});
			break;

		case R.id.iv_back:
			finish();
			break;
		}
	}

	/**
	 * Kept as a field so the popup's own button listeners can dismiss it; each call to
	 * showSetPwdPopWindow replaces it.
	 */
	private PopupWindow isSettingPwdPopwindow;

	/**
	 * Builds and shows the set-password prompt. Each button overwrites the stored user info with
	 * the captured values, saves it, then leaves this screen.
	 */
	private void showSetPwdPopWindow(final String token,
			final String message, final String email, final String moblie,
			final String userId, final String avatar, final String userName,
			final String qId, final String weId) {
		View view = View.inflate(AccountBindEmailActivity.this,
				R.layout.show_set_pwd_popwindow, null);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		// Full width and 148 dp tall, converted to pixels for the current screen density.
		isSettingPwdPopwindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(AccountBindEmailActivity.this, 148));
		isSettingPwdPopwindow.setFocusable(true);
		isSettingPwdPopwindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the Back key dismiss
		// it.
		isSettingPwdPopwindow.setBackgroundDrawable(new BitmapDrawable());
		isSettingPwdPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		// Dims the activity to half opacity; the dismiss listener above restores 1.0 however the
		// popup closes.
		backgroundAlpha(0.5f);
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSettingPwdPopwindow.dismiss();
				Intent intent = new Intent(AccountBindEmailActivity.this,
						AccountBindActivity.class);
				// Cancel keeps the account without a password. Appending "" turns a null value
				// into the text "null" instead of storing null. qId and weId are written only when
				// non-empty, so any stored values stay.
				final UserInfo userInfo = userApi
						.getUsersInfo(AccountBindEmailActivity.this);
				userInfo.setToken(token + "");
				userInfo.setEmail(email + "");
				userInfo.setUserId(userId + "");
				userInfo.setAvatar(avatar + "");
				userInfo.setUserName(userName + "");
				userInfo.setMobile(moblie + "");
				if (!TextUtils.isEmpty(qId)) {
					userInfo.setqId(qId);
				}
				if (!TextUtils.isEmpty(weId)) {
					userInfo.setWeId(weId);
				}
				userApi.saveUsersInfoToLocal(AccountBindEmailActivity.this,
						userInfo);
				intent.putExtra("bind_email_succ", true);
				startActivity(intent);
				finish();
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm saves the same fields, then opens ForgotPwdActivity2 with three boolean
				// flags. The popup is dismissed before the new screen starts.
				Intent intent = new Intent(AccountBindEmailActivity.this,
						ForgotPwdActivity2.class);
				final UserInfo userInfo = userApi
						.getUsersInfo(AccountBindEmailActivity.this);
				userInfo.setToken(token + "");
				userInfo.setEmail(email + "");
				userInfo.setUserId(userId + "");
				userInfo.setAvatar(avatar + "");
				userInfo.setUserName(userName + "");
				userInfo.setMobile(moblie + "");
				if (!TextUtils.isEmpty(qId)) {
					userInfo.setqId(qId);
				}
				if (!TextUtils.isEmpty(weId)) {
					userInfo.setWeId(weId);
				}
				userApi.saveUsersInfoToLocal(AccountBindEmailActivity.this,
						userInfo);
				intent.putExtra("bind_setting_pwd", true);
				intent.putExtra("email_or_mobile", true);
				intent.putExtra("isSetPwd", true);
				isSettingPwdPopwindow.dismiss();
				startActivity(intent);
				finish();
			}
		});
		isSettingPwdPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Anchored to tvBind with BOTTOM gravity and no offset, so the popup sits at the bottom of
		// the window.
		isSettingPwdPopwindow.showAtLocation(tvBind, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sets the alpha of the whole activity window: 1.0 is fully opaque and 0.5 is half-dimmed.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

}
