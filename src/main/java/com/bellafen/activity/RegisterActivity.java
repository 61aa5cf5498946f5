/*
 * Drives registration from three buttons. The send-code button chooses SMS or email by whether the
 * account is all digits. The register button validates the fields, shows a loading dialog,
 * exchanges the code for a temporary token and passes it to the matching registration call. The
 * two ApiCallBack fields are shared by both account kinds: codeCallBack starts the 60 s countdown
 * and regCallBack closes the dialog and returns to login. Every failure after the dialog appears
 * goes through fail, which closes it on the UI thread.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.view.LoadingDialog;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new cloud account by phone number or email. The account gets a verification code,
 * the code is checked for a temporary token, and the token registers the account; on success the
 * user goes back to LoginActivity, which finished itself when it opened this screen.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** Area code sent with a phone number; there is no country picker. */
	private static final String AREA_CODE = "86";

	private EditText etAccount, etCode, etPwd;
	private TextView tvSendCode;
	private UserApi userApi;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after the content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		// 60 s countdown that keeps the send button disabled while a new code cannot be requested.
		time = new TimeCount(60000, 1000);
		userApi = UserApiImpl.getInstance();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.acct_register);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		etAccount = (EditText) findViewById(R.id.et_account);
		etCode = (EditText) findViewById(R.id.et_code);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		tvSendCode = (TextView) findViewById(R.id.tv_send_code);
		TextView tvReg = (TextView) findViewById(R.id.tv_reg);
		ivBack.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvReg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			backToLogin();
			break;
		case R.id.tv_send_code:
			sendCode();
			break;
		case R.id.tv_reg:
			register();
			break;
		}
	}

	/**
	 * An all-digit account is a phone number and gets an SMS code; an email address gets an email
	 * code. Both ask for a registration code (OPERATE_TYPE_REG).
	 */
	private void sendCode() {
		String account = etAccount.getText().toString().trim();
		// The device locale's language, such as "en", is passed to either code request.
		String lang = Locale.getDefault().getLanguage();
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_not_null));
		} else if (HLUtils.isNumeric(account)) {
			userApi.getSmsCode(AREA_CODE, account, lang, UserApi.OPERATE_TYPE_REG, codeCallBack);
		} else if (HLUtils.isEmail(account)) {
			userApi.getEmailCode(lang, account, UserApi.OPERATE_TYPE_REG, codeCallBack);
		} else {
			ToastUtils.showToast(this, getResources().getString(R.string.please_input_right_format_email));
		}
	}

	private final ApiCallBack codeCallBack = new ApiCallBack() {
		@Override
		public void success(ApiResponse response) {
			// Started only after the server accepts, and on the UI thread because the timer
			// updates tvSendCode.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					time.start();
				}
			});
		}

		@Override
		public void exception(ApiException e) {
			System.out.println("register get code exception ->" + e.getMessage());
		}

		@Override
		public void error(ApiError e) {
			System.out.println("register get code error ->" + e.getState());
			// Only these states get a toast; any other is just printed, and the button stays
			// usable.
			switch (e.getState()) {
			case 4013:
				ToastUtils.showToastOnUiThread(RegisterActivity.this, getResources().getString(R.string.get_code_busy));
				break;
			case 4007:
				ToastUtils.showToastOnUiThread(RegisterActivity.this, getResources().getString(R.string.sixty_not_send));
				break;
			case 4008:
				ToastUtils.showToastOnUiThread(RegisterActivity.this, getResources().getString(R.string.register_account_exists));
				break;
			}
		}
	};

	/**
	 * Checks the code, which answers a temporary token in result.tempToken, then registers the
	 * account with that token.
	 */
	private void register() {
		final String account = etAccount.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		final String pwd = etPwd.getText().toString().trim();
		// Decided before validation: an all-digit account is always treated as a phone number, and
		// any other account must pass isEmail.
		final boolean mobile = HLUtils.isNumeric(account);
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_not_null));
		} else if (!mobile && !HLUtils.isEmail(account)) {
			ToastUtils.showToast(this, getResources().getString(R.string.please_input_right_format_email));
		} else if (TextUtils.isEmpty(code)) {
			ToastUtils.showToast(this, getResources().getString(R.string.check_code_null));
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtils.showToast(this, getResources().getString(R.string.pwd_not_null));
		} else if (!HLUtils.isPwd(pwd)) {
			// Examples: "abc123" passes isPwd, "abcdef" fails for lack of a digit, and "abc12" is
			// too short.
			ToastUtils.showToast(this, getResources().getString(R.string.pwd_format_error));
		} else {
			// From here every path closes this dialog, regCallBack's success directly and each
			// failure through fail.
			LoadingDialog.start(this, R.string.loading).show();
			// The code type follows the same isNumeric test sendCode used, so an unchanged account
			// is checked against the kind of code it was sent.
			userApi.checkCode(mobile ? UserApi.CODE_TYPE_SMS : UserApi.CODE_TYPE_EMAIL, account, code, new ApiCallBack() {
				@Override
				public void success(ApiResponse response) {
					String tempToken;
					try {
						// Expects a reply shaped like {"result":{"tempToken":"…"}}; a missing key
						// or a message that is not JSON throws JSONException.
						tempToken = new JSONObject(response.getMessage()).getJSONObject("result").getString("tempToken");
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply without a token is reported like a wrong code, and return stops
						// the registration.
						fail(R.string.checkcode_error);
						return;
					}
					String lang = Locale.getDefault().getLanguage();
					String imei = SingletonSetting.getInstance().getPhoneImei(RegisterActivity.this);
					if (mobile) {
						userApi.userMobileReg(tempToken, AREA_CODE, lang, account, pwd, imei, regCallBack);
					} else {
						userApi.userEmailReg(tempToken, lang, account, pwd, imei, regCallBack);
					}
				}

				@Override
				public void exception(ApiException e) {
					fail(R.string.network_is_error);
				}

				@Override
				public void error(ApiError e) {
					System.out.println("register check code error ->" + e.getState());
					// Every error state of the code check is shown as a wrong code.
					fail(R.string.checkcode_error);
				}
			});
		}
	}

	/**
	 * Shared by the mobile and email registration calls, so their outcomes are handled alike.
	 */
	private final ApiCallBack regCallBack = new ApiCallBack() {
		@Override
		public void success(ApiResponse response) {
			System.out.println("register success ->" + response.getMessage());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoadingDialog.stop();
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(R.string.register_success));
					backToLogin();
				}
			});
		}

		@Override
		public void exception(ApiException e) {
			fail(R.string.network_is_error);
		}

		@Override
		public void error(ApiError e) {
			System.out.println("register error ->" + e.getState());
			// Unlisted states fall to default, where fail(0) closes the dialog without a message.
			switch (e.getState()) {
			case 4008:
				fail(R.string.register_account_exists);
				break;
			case 4005:
				fail(R.string.pwd_format_error);
				break;
			case 4006:// the temporary token is unknown or expired
				fail(R.string.checkcode_error);
				break;
			default:
				fail(0);
				break;
			}
		}
	};

	/**
	 * Closes the loading dialog and, unless msgId is 0, shows the message; callable from any
	 * thread.
	 */
	private void fail(final int msgId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.stop();
				// Resource ids are never 0, so 0 serves as the no-message marker.
				if (msgId != 0) {
					ToastUtils.showToast(RegisterActivity.this, getResources().getString(msgId));
				}
			}
		});
	}

	private void backToLogin() {
		// Used by the back arrow, the back key and a successful registration.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed so it goes through backToLogin; other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToLogin();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			tvSendCode.setText(getResources().getString(R.string.getSmsCode));
			tvSendCode.setClickable(true);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabled on every tick; the first tick follows start at once, so the button stays
			// blocked for the whole 60 s.
			tvSendCode.setClickable(false);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape2);
			// Integer division truncates: 42500 ms left shows "42s".
			tvSendCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
