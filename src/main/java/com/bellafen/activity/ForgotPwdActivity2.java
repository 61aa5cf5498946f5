/*
 * Second step, which saves a new password in one of two modes chosen by intent extras. With
 * bind_setting_pwd false, as ForgotPwdActivity1 launches it, it calls forgotPassWord with step
 * one's tmpToken and account, then opens ForgotPwdActivity3. With it true, it reads the stored
 * UserInfo and calls setPassword with that session token. On state 2104 it saves the info and
 * returns to AccountBindActivity with a flag chosen by email_or_mobile. The network work runs
 * through ThreadManager.exec, and callback toasts go through showToastOnUiThread.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.calberio.utils.ThreadManager;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.ToastUtils;

public class ForgotPwdActivity2 extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivBack;
	private EditText etNewPwd,etOkNewPwd;
	private ImageView ivLookPwd1,ivLookPwd2;
	/**
	 * A single visibility flag that both eye icons read and flip; it records the last toggle on
	 * either field.
	 */
	private boolean eyeOpen = false;
	private RelativeLayout rlOk,rlPage2;
	private UserApi userApi;
	private String tempToken = null;
	/**
	 * The account handed over from step one, sent as the contact to forgotPassWord.
	 */
	private String contactWay = null;
	/**
	 * True selects set-password mode for an existing session; it comes from the extra of the same
	 * name and defaults to false.
	 */
	private boolean bind_setting_pwd;
	/**
	 * In set-password mode, true returns with bind_email_succ and false with bind_mobile_succ.
	 */
	private boolean email_or_mobile;
	/**
	 * When true, the back icon only closes this screen instead of reopening step one.
	 */
	private boolean isSetPwd;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_pwd2);
		
		Intent intent = getIntent();
		// Missing extras leave tmpToken and account null and every flag false.
		String tmpToken = intent.getStringExtra("tmpToken");
		String account = intent.getStringExtra("account");
		bind_setting_pwd = intent.getBooleanExtra("bind_setting_pwd", false);
		email_or_mobile = intent.getBooleanExtra("email_or_mobile", false);
		
		isSetPwd = intent.getBooleanExtra("isSetPwd", false);
		this.tempToken = tmpToken;
		this.contactWay = account;
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etNewPwd = (EditText) findViewById(R.id.et_newPwd);
		etOkNewPwd = (EditText) findViewById(R.id.et_ok_newPwd);
		ivLookPwd1 = (ImageView) findViewById(R.id.iv_lookPwd1);
		ivLookPwd2 = (ImageView) findViewById(R.id.iv_lookPwd2);
		rlOk = (RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		ivLookPwd1.setOnClickListener(this);
		ivLookPwd2.setOnClickListener(this);
		
		if(bind_setting_pwd){
			tvTitle.setText(getResources().getString(R.string.setting_pwd));
		}else{
			tvTitle.setText(getResources().getString(R.string.forgot_pwd));
		}
		
		userApi = UserApiImpl.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回第一步
			finish();
			// Without isSetPwd, going back restarts the flow at step one, so a new code must be
			// verified.
			if(!isSetPwd){
				startActivity(new Intent(this,ForgotPwdActivity1.class));
			}
			break;
		case R.id.iv_lookPwd1://看新密码
			if(eyeOpen){
				// Hiding needs TYPE_CLASS_TEXT combined with the password variation; showing sets
				// only TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
				etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivLookPwd1.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			}else{
				etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ivLookPwd1.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}
			break;
		case R.id.iv_lookPwd2://确认密码
			// Because eyeOpen is shared, a tap on eye 1 sets it true, and a following tap here
			// takes this hide branch and sets it false.
			if(eyeOpen){
				etOkNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivLookPwd2.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			}else{
				etOkNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ivLookPwd2.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}
			break;
		case R.id.rl_ok:
			// Validation order: both fields non-empty, then password format, then equality. A
			// mismatch clears both fields so the user must retype them.
			if(TextUtils.isEmpty(etNewPwd.getText()) || TextUtils.isEmpty(etOkNewPwd.getText())){
				ToastUtils.showToast(this, getResources().getString(R.string.pwd_not_null));
				break;
			}else if(!HLUtils.isPassword(etNewPwd.getText().toString().trim()) && !HLUtils.isPassword(etOkNewPwd.getText().toString().trim())){
				ToastUtils.showToast(this, getResources().getString(R.string.send_right_pwd));
				break;
			}else{
				if(etNewPwd.getText().toString().trim().equals(etOkNewPwd.getText().toString().trim())){
					// getUsersInfo and both API calls run on a ThreadManager thread, and the field
					// text is read from that thread too.
					ThreadManager.exec(new Runnable() {
						@Override
						public void run() {
							if(bind_setting_pwd){//设置密码
								// Declared final so the success callback can update and save this
								// same object.
								final UserInfo userInfo = userApi.getUsersInfo(ForgotPwdActivity2.this);
								String sessionId = userInfo.getToken();
								String email = userInfo.getEmail();
								String mobile = userInfo.getMobile();
								if(email_or_mobile){
									// The IMEI from SingletonSetting goes with the request, and
									// the third argument is sent empty.
									userApi.setPassword(sessionId, etNewPwd.getText().toString().trim(),"", SingletonSetting.getInstance().getPhoneImei(ForgotPwdActivity2.this), new ApiCallBack() {
										@Override
										public void success(ApiResponse response) {
											// Only state 2104 counts as success here; any other
											// state reaching success() is only printed.
											if(response.getState() == 2104){
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_success));
												userInfo.setPassword_had_set(false);
												userApi.saveUsersInfoToLocal(ForgotPwdActivity2.this, userInfo);
												Intent intent = new Intent(ForgotPwdActivity2.this,AccountBindActivity.class);
												intent.putExtra("bind_email_succ", true);
												startActivity(intent);
												finish();
											}
											System.out.println("set email pwd succ ->"+response.getMessage());
										}
										
										@Override
										public void exception(ApiException e) {
											System.out.println("set email pwd exception ->"+e.getMessage());
										}
										
										@Override
										public void error(ApiError e) {
											// 4104 shows setting_pwd_lose and 4107 shows
											// setting_pwd_lose3; other states are only printed.
											switch (e.getState()) {
											case 4104:
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_lose));
												break;
											case 4107:
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_lose3));
												break;
											default:
												break;
											}
											System.out.println("set email pwd error ->"+e.getState());
										}
									});
								}else{
									// Same call as the email branch; only the return extra
									// (bind_mobile_succ) and the handled error states (4104, 4109)
									// differ.
									userApi.setPassword(sessionId, etNewPwd.getText().toString().trim(),"", SingletonSetting.getInstance().getPhoneImei(ForgotPwdActivity2.this), new ApiCallBack() {
										@Override
										public void success(ApiResponse response) {
											if(response.getState() == 2104){
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_success));
												userInfo.setPassword_had_set(false);
												userApi.saveUsersInfoToLocal(ForgotPwdActivity2.this, userInfo);
												Intent intent = new Intent(ForgotPwdActivity2.this,AccountBindActivity.class);
												intent.putExtra("bind_mobile_succ", true);
												startActivity(intent);
												finish();
											}
											System.out.println("set mobile pwd succ ->"+response.getMessage());
										}
										
										@Override
										public void exception(ApiException e) {
											System.out.println("set mobile pwd exception ->"+e.getMessage());
										}
										
										@Override
										public void error(ApiError e) {
											switch (e.getState()) {
											case 4104:
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_lose));
												break;
											case 4109:
												ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.setting_pwd_lose2));
												break;
											default:
												break;
											}
											System.out.println("set mobile pwd error ->"+e.getState());
										}
									});
								}
							}else{//忘记密码 设置新密码
								// Forgot-password mode: tempToken carries the code check from step
								// one, and contactWay names the account whose password changes.
								userApi.forgotPassWord(tempToken, contactWay, etNewPwd.getText().toString().trim(), new ApiCallBack() {
									@Override
									public void success(ApiResponse response) {
										String msg = response.getMessage();
										System.out.println("msg forgot password ->"+msg);
										// This screen finishes and ForgotPwdActivity3 opens
										// whatever state the response carries.
										finish();
										startActivity(new Intent(ForgotPwdActivity2.this,ForgotPwdActivity3.class));
									}
									
									@Override
									public void exception(ApiException e) {
									}
									
									@Override
									public void error(ApiError e) {
										int stateCode = e.getState();
										// 4014 shows old_pwd_error and 4005 shows send_right_pwd;
										// exceptions produce no message.
										if(stateCode == 4014){
											ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.old_pwd_error));
										}else if(stateCode == 4005){
											ToastUtils.showToastOnUiThread(ForgotPwdActivity2.this, getResources().getString(R.string.send_right_pwd));
										}
									}
								});
							}
						}
					});
				}else{
					// A mismatch stops before any network call.
					ToastUtils.showToast(this, getResources().getString(R.string.pwd_no_same));
					etNewPwd.setText("");
					etOkNewPwd.setText("");
					break;
				}
			}
			break;
		default:
			break;
		}
	}
}
