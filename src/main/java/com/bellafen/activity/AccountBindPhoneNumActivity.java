/*
 * Binds a phone number to the signed-in account in two steps, both driven by onClick. The send
 * button asks for an SMS code and starts a 60 s countdown once the server accepts. The bind button
 * runs on a ThreadManager thread and sends the number and the code with the stored user's id and
 * token. Success state 2007 saves the number and opens a popup, where confirm opens
 * ForgotPwdActivity2 and cancel opens AccountBindActivity. State 2113 replaces the stored user
 * from the reply and opens AccountBindActivity directly. checkPhone guards both buttons, and
 * listed error states become toasts.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.Locale;

/**
 * 绑定手机号: binds a phone number to the logged-in account with an SMS code, the phone
 * counterpart of AccountBindEmailActivity.
 */
public class AccountBindPhoneNumActivity extends BaseActivity implements OnClickListener {

	/** Area code of the phone number; there is no country picker. */
	private static final int ZONE_NUMBER = 86;

	/**
	 * Both inputs are read trimmed at each click, so leading or trailing spaces never reach the
	 * server.
	 */
	private EditText etPhone, etCode;
	/**
	 * tvSendCode doubles as the countdown display; tvBind is also the view the set-password popup
	 * is shown from.
	 */
	private TextView tvSendCode, tvBind;
	private UserApi userApi;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_bind_phone_num);
		// 60000 ms counted in 1000 ms steps: one onTick about every second, then onFinish
		// re-enables the send button.
		time = new TimeCount(60000, 1000);
		userApi = UserApiImpl.getInstance();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.bind_phone_number));
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etCode = (EditText) findViewById(R.id.et_code);
		tvSendCode = (TextView) findViewById(R.id.tv_send_code);
		tvBind = (TextView) findViewById(R.id.tv_bind);
		ivBack.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send_code:
			// checkPhone shows its own toast, so a false result just ends this case with nothing
			// sent.
			String phone = etPhone.getText().toString().trim();
			if (checkPhone(phone)) {
				// A number that already has an account of its own cannot be bound, so the code is
				// asked for as for a registration.
				userApi.getSmsCode(String.valueOf(ZONE_NUMBER), phone, Locale.getDefault().getLanguage(),
						UserApi.OPERATE_TYPE_REG, new ApiCallBack() {
							@Override
							public void success(ApiResponse response) {
								// The timer is started on the UI thread because it updates
								// tvSendCode, and only after the server accepts, so a failed
								// request leaves the button usable.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										time.start();
									}
								});
							}

							@Override
							public void exception(ApiException e) {
								// Transport failures are only logged; the user sees no message and
								// the button stays enabled.
								System.out.println("bind phone get code exception ->" + e.getMessage());
							}

							@Override
							public void error(ApiError e) {
								System.out.println("bind phone get code error ->" + e.getState());
								// Only these three states get a toast; any other error state is
								// only printed.
								switch (e.getState()) {
								case 4013:
									ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.get_code_busy));
									break;
								case 4007:
									ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.sixty_not_send));
									break;
								case 4008:
									ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.other_users_bind));
									break;
								}
							}
						});
			}
			break;
		case R.id.tv_bind:
			final String mobile = etPhone.getText().toString().trim();
			final String code = etCode.getText().toString().trim();
			// Each guard toasts and leaves the switch before anything is sent.
			if (!checkPhone(mobile)) {
				break;
			}
			if (TextUtils.isEmpty(code)) {
				ToastUtils.showToast(this, getResources().getString(R.string.check_code_null));
				break;
			}
			// The stored user is read and the bind request is sent off the UI thread; the
			// callbacks below reach the UI through runOnUiThread, showToastOnUiThread or an
			// activity start.
			ThreadManager.exec(new Runnable() {
				@Override
				public void run() {
					final UserInfo userInfo = userApi.getUsersInfo(AccountBindPhoneNumActivity.this);
					// Captured before the request so the 2113 branch can put it back on the user
					// it builds from the reply.
					final String token = userInfo.getToken();
					userApi.bindPhoneNumber(userInfo.getUserId(), token, ZONE_NUMBER, mobile, code, "",
							SingletonSetting.getInstance().getPhoneImei(AccountBindPhoneNumActivity.this),
							new ApiCallBack() {
								@Override
								public void success(ApiResponse apiResponse) {
									System.out.println("bind phone success ->" + apiResponse.getMessage());
									// A success state other than 2007 or 2113 is only printed:
									// nothing is saved and the screen stays open.
									switch (apiResponse.getState()) {
									case 2007:
										// bound, but the account has no password yet: ask whether to set one
										userInfo.setMobile(mobile);
										userApi.saveUsersInfoToLocal(AccountBindPhoneNumActivity.this, userInfo);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showSetPwdPopWindow();
											}
										});
										break;
									case 2113:
										// The stored user is rebuilt from the answer, keeping the session token.
										UserInfo up = new UserInfo(apiResponse.getMessage(), true);
										up.setToken(token);
										userApi.saveUsersInfoToLocal(AccountBindPhoneNumActivity.this, up);
										Intent intent = new Intent(AccountBindPhoneNumActivity.this, AccountBindActivity.class);
										intent.putExtra("bind_mobile_succ", true);
										startActivity(intent);
										finish();
										break;
									}
								}

								@Override
								public void exception(ApiException apiException) {
									// Any transport failure of the bind request shows one generic
									// message; error states are handled separately below.
									ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.bind_exception));
								}

								@Override
								public void error(ApiError apiError) {
									// Error states other than these three show nothing; every
									// state is printed after the switch.
									switch (apiError.getState()) {
									case 4113:
										ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.bind_lose));
										break;
									case 4114:
										ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.checkcode_error));
										break;
									case 4116:
										ToastUtils.showToastOnUiThread(AccountBindPhoneNumActivity.this, getResources().getString(R.string.other_users_bind));
										break;
									}
									System.out.println("bind phone error ->" + apiError.getState());
								}
							});
				}
			});
			break;
		}
	}

	/**
	 * Shows a toast and answers false unless phone is a non-empty string of digits.
	 */
	private boolean checkPhone(String phone) {
		// Examples: "" shows account_not_null, "138-0000" shows error_mobile because of the dash,
		// "13800000000" passes; no length is checked.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_not_null));
			return false;
		}
		if (!HLUtils.isNumeric(phone)) {
			ToastUtils.showToast(this, getResources().getString(R.string.error_mobile));
			return false;
		}
		return true;
	}

	/**
	 * Kept in a field so the button listeners built in showSetPwdPopWindow can dismiss it; each
	 * call creates a new window.
	 */
	private PopupWindow isSettingPwdPopwindow;

	/**
	 * Offers to set a password after binding: confirm opens ForgotPwdActivity2 in set-password mode
	 * for a phone binding, cancel shows the binding in AccountBindActivity.
	 */
	private void showSetPwdPopWindow() {
		View view = View.inflate(this, R.layout.show_set_pwd_popwindow, null);
		TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		// Full width and 148 dp high, converted to pixels for the screen density.
		isSettingPwdPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(this, 148));
		// Focusable and outside-touchable with a background drawable, so a touch outside or the
		// back key dismisses the popup without either button; this screen then stays open.
		isSettingPwdPopwindow.setFocusable(true);
		isSettingPwdPopwindow.setOutsideTouchable(true);
		isSettingPwdPopwindow.setBackgroundDrawable(new BitmapDrawable());
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons dismiss the popup and finish this screen, so back from the next
				// screen does not land here.
				isSettingPwdPopwindow.dismiss();
				Intent intent = new Intent(AccountBindPhoneNumActivity.this, AccountBindActivity.class);
				intent.putExtra("bind_mobile_succ", true);
				startActivity(intent);
				finish();
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSettingPwdPopwindow.dismiss();
				Intent intent = new Intent(AccountBindPhoneNumActivity.this, ForgotPwdActivity2.class);
				intent.putExtra("bind_setting_pwd", true);
				intent.putExtra("email_or_mobile", false);
				intent.putExtra("isSetPwd", true);
				startActivity(intent);
				finish();
			}
		});
		isSettingPwdPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
		// showAtLocation places the window by gravity at the window's bottom; tvBind only supplies
		// the window token.
		isSettingPwdPopwindow.showAtLocation(tvBind, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Shows the seconds left on the send button and keeps it disabled until the countdown ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label, clickability and background that onTick changed.
			tvSendCode.setText(getResources().getString(R.string.getSmsCode));
			tvSendCode.setClickable(true);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick; the first tick comes right after start, so the button is
			// blocked for the whole countdown.
			tvSendCode.setClickable(false);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape2);
			// Integer division truncates: 42500 ms left shows "42s".
			tvSendCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
