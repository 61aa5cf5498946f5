/*
 * Collects an old password, a new one and its confirmation, checks them on the device, then sends
 * the change to the remote account service through UserApi or straight to the current NAS device,
 * depending on GlobalContent.isRemote(). The "guest" intent extra read in onCreate picks the
 * screen title and, in LAN mode, the account name passed to adminPasswdSetting. One shared eyeOpen
 * flag drives the show/hide icons of all three fields. A successful change finishes this screen
 * and opens a login screen, while both back paths open HomeActivity.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.LimitInputTextWatcher;
import com.bellafen.utils.ToastUtils;

public class ChangePwdActivity extends BaseActivity implements OnClickListener {

	// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
	private static final int HIDE_PASSWORD = 129;
	// TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	private static final int SHOW_PASSWORD = 144;

	private LinearLayout llConfirm;
	private ImageView ivBack, ivLookPwd1, ivLookPwd2, ivLookPwd3;
	private EditText etOldPwd, etNewPwd, etConfirmPwd;
	private GlobalContent globalContent;
	private TextView tvTitle;
	/**
	 * Every eye icon reads and flips this one flag. After showing the old password, the next tap
	 * on the new-password icon therefore takes the "hide" branch.
	 */
	private boolean eyeOpen = false;
	private SingletonSetting setting;
	/**
	 * Holds the "guest" intent extra, or null when the caller sent none. Only the exact value
	 * "guest" selects the guest title and guest account.
	 */
	private String guest;
	private UserApi userApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_pwd);
		
		userApi = UserApiImpl.getInstance();
		globalContent = GlobalContent.getInstance();
		setting = SingletonSetting.getInstance();
		initView();
		Intent intent = getIntent();
		// Read after initView but before onResume, which runs after onCreate, so the title logic
		// there already sees it.
		guest = intent.getStringExtra("guest");

	}

	private void initView() {
		ivLookPwd1 = (ImageView) findViewById(R.id.iv_look_pwd1);
		ivLookPwd2 = (ImageView) findViewById(R.id.iv_look_pwd2);
		ivLookPwd3 = (ImageView) findViewById(R.id.iv_look_pwd3);
		etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		etConfirmPwd = (EditText) findViewById(R.id.et_confirm_pwd);
		llConfirm = (LinearLayout) findViewById(R.id.ll_confirm);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
		ivLookPwd1.setOnClickListener(this);
		ivLookPwd2.setOnClickListener(this);
		ivLookPwd3.setOnClickListener(this);
		llConfirm.setOnClickListener(this);
		etOldPwd.addTextChangedListener(new LimitInputTextWatcher(etOldPwd));
		etNewPwd.addTextChangedListener(new LimitInputTextWatcher(etNewPwd));
		etConfirmPwd.addTextChangedListener(new LimitInputTextWatcher(
				etConfirmPwd));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Replaces the default back behaviour: the screen is closed and HomeActivity is started
		// explicitly. Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(this, HomeActivity.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In LAN mode the title tells guest and admin apart. In remote mode one generic title is
		// used whatever the extra holds.
		if (!globalContent.isRemote()) {
			if (guest != null && guest.equals("guest")) {
				tvTitle.setText(R.string.change_guest_pwd);
			}else{
				tvTitle.setText(R.string.change_admin_pwd);
			}

		} else {
			tvTitle.setText(R.string.change_pwd);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			startActivity(new Intent(this, HomeActivity.class));
			break;
		case R.id.iv_look_pwd1:
			if (eyeOpen) {
				etOldPwd.setInputType(HIDE_PASSWORD);
				ivLookPwd1.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			} else {
				etOldPwd.setInputType(SHOW_PASSWORD);
				ivLookPwd1.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}
			break;
		case R.id.iv_look_pwd2:

			if (eyeOpen) {
				etNewPwd.setInputType(HIDE_PASSWORD);
				ivLookPwd2.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			} else {
				etNewPwd.setInputType(SHOW_PASSWORD);
				ivLookPwd2.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}

			break;
		case R.id.iv_look_pwd3:

			if (eyeOpen) {
				etConfirmPwd.setInputType(HIDE_PASSWORD);
				ivLookPwd3.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			} else {
				etConfirmPwd.setInputType(SHOW_PASSWORD);
				ivLookPwd3.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}

			break;
		case R.id.ll_confirm:
			// Checks run in a fixed order: all fields filled, minimum length, mode-specific format
			// of the new password, then a match with the confirmation. Each failure shows its own
			// toast and stops.
			if (TextUtils.isEmpty(etOldPwd.getText())
					|| TextUtils.isEmpty(etNewPwd.getText())
					|| TextUtils.isEmpty(etConfirmPwd.getText())) {
				ToastUtils.showToast(this,getResources().getString(R.string.pwd_not_null));
				return;
			}
			// Example: new password "abc12" has length 5, so the toast appears and the new and
			// confirm fields are cleared. The old password is kept.
			if (etNewPwd.getText().length()<6 || etConfirmPwd.getText().length()<6) {
				if (globalContent.isRemote()) {
					ToastUtils.showToast(this,getResources().getString(R.string.pwd_format_error));
				}else{
					ToastUtils.showToast(this,getResources().getString(R.string.pwd_format_error_lan));
				}
				etConfirmPwd.setText("");
				etNewPwd.setText("");
				return;
			}
			// Remote accounts are checked with HLUtils.isPwd and LAN device accounts with
			// HLUtils.isPassword. Each mode has its own error text.
			if(GlobalContent.getInstance().isRemote()){
			if (!HLUtils.isPwd(etNewPwd.getText().toString())) {
				ToastUtils.showToast(this, getResources().getString(R.string.pwd_format_error));
				return;
			}
			}else{
				if(!HLUtils.isPassword(etNewPwd.getText().toString())){
					ToastUtils.showToast(this, getResources().getString(R.string.pwd_format_error_lan));
					return;

				}
			}
			if(!etConfirmPwd.getText().toString().equals(etNewPwd.getText().toString())){
				ToastUtils.showToast(this, getResources().getString(R.string.pwd_no_same));
				return;
			}

			// The new password has already passed every local check by this point, so the request
			// is only sent for input that passed them.
			if (globalContent.isRemote()) {

				// The remote call sends the current session token and user id, plus the old and
				// new passwords. The confirmation is not sent.
				UserInfo userInfo = userApi.getUserInfo();
				userApi.updatePwd(userInfo.getToken(), userInfo.getUserId(), 
						etOldPwd.getText().toString(), etNewPwd.getText().toString(), new ApiCallBack() {
							
							@Override
							public void success(ApiResponse response) {
								System.out.println("remote change pwd ->"+response.getState());
								ToastUtils.showToast(ChangePwdActivity.this, getResources().getString(R.string.update_succ));
								finish();
								// After a remote change the user is sent to LoginActivity to sign
								// in again.
								startActivity(new Intent(ChangePwdActivity.this, LoginActivity.class));
								
							}
							
							@Override
							public void exception(ApiException exception) {
								ToastUtils.showToast(ChangePwdActivity.this, getResources().getString(R.string.action_exception));
							}
							
							@Override
							public void error(ApiError error) {
								// Only state 4014 is mapped to a message, "old password wrong",
								// and it clears all three fields. Any other error state gives no
								// feedback.
								int state = error.getState();
								if (state==4014) {
								
									ToastUtils.showToast(ChangePwdActivity.this, getResources().getString(R.string.old_pwd_error));
									etOldPwd.setText("");
									etNewPwd.setText("");
									etConfirmPwd.setText("");
								}
								
							}
						});

			} else {

				// With no current device selected, the confirm tap does nothing after validation.
				NasDevice nas = setting.getCurrentDevice();
				if (nas != null) {
					if (guest != null) {
						if (guest.equals("guest")) {

							// Guest mode passes the literal account name "guest" along with all
							// three password strings, the confirmation included.
							nas.adminPasswdSetting(guest, etOldPwd.getText()
									.toString(), etNewPwd.getText().toString(),
									etConfirmPwd.getText().toString(),
									new DeviceRequestCallback() {

										@Override
										public void success(
												DeviceResponse response) {
											// The device reports its outcome in the error code of
											// a successful response: 301 means the old password is
											// wrong, 303 means the passwords differ, and any other
											// value is treated as success.
											int error = response.getError();
											if (error == 301) {
												ToastUtils
														.showToastOnUiThread(
																ChangePwdActivity.this,
																getResources()
																		.getString(
																				R.string.old_pwd_error));

											}else if (error==303) {
												ToastUtils.showToastOnUiThread(ChangePwdActivity.this, getResources().getString(R.string.pwd_no_same));
											}else {
												ToastUtils
														.showToastOnUiThread(
																ChangePwdActivity.this,
																getResources()
																		.getString(
																				R.string.update_succ));
												finish();
												// The LAN login screen gets ischangePwd=true so it
												// can tell it was opened after a password change.
												Intent intent = new Intent(
														ChangePwdActivity.this,
														LoginLanActivity.class);
												intent.putExtra("ischangePwd",
														true);
												startActivity(intent);
											}

										}

										@Override
										public void exception(
												ApiException exception) {
											ToastUtils
													.showToastOnUiThread(
															ChangePwdActivity.this,
															getResources()
																	.getString(
																			R.string.action_exception));

										}

										@Override
										public void error(ApiError error) {
											// Any transport-level error is shown as a wrong old
											// password, and all three fields are cleared for a
											// fresh attempt.
											ToastUtils
													.showToastOnUiThread(
															ChangePwdActivity.this,
															getResources()
																	.getString(
																			R.string.old_pwd_error));
											etOldPwd.setText("");
											etNewPwd.setText("");
											etConfirmPwd.setText("");

										}
									});
							// Returning here keeps the admin request below from also being sent
							// for the guest account.
							return;
						}
					}
					// Used when guest is null or any value other than "guest": the account name
					// comes from the logged-in user in SingletonSetting.
					nas.adminPasswdSetting(SingletonSetting.getInstance()
							.getUserName(), etOldPwd.getText().toString(),
							etNewPwd.getText().toString(), etConfirmPwd
									.getText().toString(),
							new DeviceRequestCallback() {

								@Override
								public void success(DeviceResponse response) {
									int error = response.getError();
									if (error == 301) {
										ToastUtils
												.showToastOnUiThread(
														ChangePwdActivity.this,
														getResources()
																.getString(
																		R.string.old_pwd_error));

									}else if (error==303) {
										ToastUtils.showToastOnUiThread(ChangePwdActivity.this, getResources().getString(R.string.pwd_no_same));
									} else {
										ToastUtils.showToastOnUiThread(
												ChangePwdActivity.this,
												getResources().getString(
														R.string.update_succ));
										finish();
										Intent intent = new Intent(
												ChangePwdActivity.this,
												LoginLanActivity.class);
										intent.putExtra("ischangePwd", true);
										startActivity(intent);
									}
								}

								@Override
								public void exception(ApiException exception) {
									ToastUtils
											.showToastOnUiThread(
													ChangePwdActivity.this,
													getResources()
															.getString(
																	R.string.action_exception));

								}

								@Override
								public void error(ApiError error) {
									ToastUtils.showToastOnUiThread(
											ChangePwdActivity.this,
											getResources().getString(
													R.string.old_pwd_error));
									etOldPwd.setText("");
									etNewPwd.setText("");
									etConfirmPwd.setText("");

								}
							});
				}

			}

			break;

		default:
			break;
		}
	}
}
