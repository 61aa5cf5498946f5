/*
 * First step of password recovery: the user enters a phone number or email, requests a
 * verification code and moves on once the server accepts it. Sending a code starts the 60-second
 * TimeCount that locks the send button. It also attaches a watcher that submits the code to
 * checkCode when it reaches 4 or 6 characters. A successful check sets isSuccess and stores the
 * server's tempToken, which Next forwards with the account to ForgotPwdActivity2. The back icon
 * and the back key both return to LoginActivity.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**忘记密码第一步**/
public class ForgotPwdActivity1  extends BaseActivity implements View.OnClickListener{
	
	private ImageView ivBack;
	private EditText etAccount,etCode,etPicCode;
	private TextView tvSendCode,tvNext;
	private ImageView ivPicCode;
	private String codeToken = null;
	private UserApi userApi;
	private TimeCount time;
	private LinearLayout llPicCode;
	/**
	 * Set only by showPicCode and hidePicCode; while true, Next also requires a picture code.
	 */
	private boolean picCodeChecked = false;
	private boolean smsCodeChecked = false;
	/**
	 * Gates the Next button; only the checkCode success callback sets it to true, and nothing in
	 * this class sets it back to false.
	 */
	private boolean isSuccess = false;
	/**
	 * Read from result.tempToken of the checkCode response and passed on as the "tmpToken" extra;
	 * stays null if that parse fails.
	 */
	private String tmpToken = null;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forgot_pwd);
		// 60000 ms in total with 1000 ms ticks gives the 60-second resend lock shown on
		// tvSendCode.
		time = new TimeCount(60000, 1000);
		userApi = UserApiImpl.getInstance();
		initView();
		// hidePicCode uses views found in initView, so it must come after it; the screen starts
		// with picCodeChecked false.
		hidePicCode();
	}
	
	private void initView(){
		ivBack = (ImageView) findViewById(R.id.iv_back);
		
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.forgot_pwd);
		
		etAccount = (EditText) findViewById(R.id.et_account);//帐号
		tvSendCode = (TextView) findViewById(R.id.tv_send_code);//获取短信验证码
		
		etCode = (EditText) findViewById(R.id.et_code);//手机收到的验证码
		tvNext = (TextView) findViewById(R.id.tv_next);//下一步
		
		llPicCode = (LinearLayout) findViewById(R.id.ll_picCode);
		etPicCode = (EditText) findViewById(R.id.et_picCode);//图片验证码
		ivPicCode = (ImageView)findViewById(R.id.iv_picCode);//图片验证码
		
		ivBack.setOnClickListener(this);
		tvSendCode.setOnClickListener(this);
		tvNext.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			startActivity(new Intent(this,LoginActivity.class));
			break;
		case R.id.tv_send_code://获取验证码
			if(TextUtils.isEmpty(etAccount.getText())){
				ToastUtils.showToast(getApplicationContext(), getResources().getString(R.string.account_not_null));
			}else{
				// The route is chosen by format: an all-digit account such as "12345678901" takes
				// the SMS route, an email address takes the email route. Input matching neither
				// sends no request, but still gets the code watcher below.
				if(HLUtils.isNumeric(etAccount.getText().toString().trim())){
					// The device locale's language, e.g. "en", goes with the request; the purpose
					// value 1 is the same one later given to checkCode.
					userApi.getSmsCode("", etAccount.getText().toString().trim(), Locale.getDefault().getLanguage(), 1, new ApiCallBack(){
						@Override
						public void success(final ApiResponse response) {
							// The countdown starts only after the server accepts the request, so a
							// failed request leaves the button usable.
							time.start();
							smsCodeChecked = false;
						}

						@Override
						public void exception(ApiException e) {
							System.out.println("forgot pwd exception->"+e.getMessage());
						}

						@Override
						public void error(ApiError e) {
							System.out.println("apiError  forgot pwd->"+e.getState()+"apiError  forgot pwd ->"+e.getDesc());
							// Each known state maps to one toast: 4013 to get_code_busy, 4009 to
							// account_not_register, 4007 to sixty_not_send. Any other state is
							// only printed.
							switch (e.getState()) {
							case 4013:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this, getResources().getString(R.string.get_code_busy));
								break;
							case 4009:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this,getResources().getString(R.string.account_not_register));
								break;
							case 4007:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this,getResources().getString(R.string.sixty_not_send));
								break;
							default:
								break;
							}
						}
					});
				}else if(HLUtils.isEmail(etAccount.getText().toString().trim())){
					userApi.getEmailCode(Locale.getDefault().getLanguage(), etAccount.getText().toString().trim(), 1, new ApiCallBack() {
						@Override
						public void success(ApiResponse response) {
							time.start();
							String msg=response.getMessage();
							System.out.println("msg email forgot pwd -> "+msg);
						}
						@Override
						public void exception(ApiException e) {
							System.out.println("忘记密码 异常 ->"+e.getStackTrace());
						}
						@Override
						public void error(ApiError e) {
							System.out.println("忘记密码  error ->"+e.getState());
							// Same mapping as the SMS route, except that 4013 shows too_more.
							switch (e.getState()) {
							case 4013:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this, getResources().getString(R.string.too_more));
								break;
							case 4009:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this,getResources().getString(R.string.account_not_register));
								break;
							case 4007:
								ToastUtils.showToastOnUiThread(ForgotPwdActivity1.this,getResources().getString(R.string.sixty_not_send));
								break;
							default:
								break;
							}
						}
					});
				}
				// The code is checked automatically as it is typed, so Next makes no network call
				// itself.
				etCode.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Only lengths 4 and 6 trigger a check; for example, typing the sixth
						// digit of 123456 sends "123456", while 5 digits send nothing.
						if(s.length() == 4 || s.length() == 6){
							userApi.checkCode(1, etAccount.getText().toString(), s.toString().trim(), new ApiCallBack() {
								@Override
								public void success(ApiResponse response) {
									smsCodeChecked = true;
									isSuccess = true;
									String msg=response.getMessage();
									try {
										// Expects a body shaped like {"result":{"tempToken":...}};
										// a parse error only prints its stack trace.
										JSONObject jsonObject = new JSONObject(msg);
										JSONObject jsonObject2 = jsonObject.getJSONObject("result");
										tmpToken = jsonObject2.getString("tempToken");
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
								@Override
								public void exception(ApiException e) {
								}
								@Override
								public void error(ApiError e) {
								}
							});
						}
					}
				});
			}
			break;
		case R.id.tv_next:
			// Checks run in order: account, then code, then the picture code (only while
			// picCodeChecked). The first failure shows its toast and stops.
			if(TextUtils.isEmpty(etAccount.getText())){
				ToastUtils.showToast(this, getResources().getString(R.string.account_not_null));
				break;
			}else if(TextUtils.isEmpty(etCode.getText())){
				ToastUtils.showToast(this, getResources().getString(R.string.check_code_null));
				break;
			}else if(picCodeChecked == true){
				if(TextUtils.isEmpty(etPicCode.getText())){
					ToastUtils.showToast(this, getResources().getString(R.string.check_code_null));
					break;
				}
			}
			// Filled fields are not enough; Next proceeds only after the server has accepted a
			// code through the watcher's checkCode call.
			if(!isSuccess){
				ToastUtils.showToast(this, getResources().getString(R.string.checkcode_error));
			}else{
				// ForgotPwdActivity2 reads these two extras as tempToken and contactWay. No bind
				// flags are set, so it runs in forgot-password mode.
				Intent intent = new Intent(this,ForgotPwdActivity2.class);
				intent.putExtra("tmpToken", tmpToken);
				intent.putExtra("account", etAccount.getText().toString().trim());
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Drives the resend button: each tick disables it and shows the whole seconds left, and
	 * onFinish restores its label, background and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tvSendCode.setText(getResources().getString(R.string.getSmsCode));
			tvSendCode.setClickable(true);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvSendCode.setClickable(false);
			tvSendCode.setBackgroundResource(R.drawable.sms_code_shape2);
			// Integer division truncates, e.g. 45500 ms left shows "45s".
			tvSendCode.setText(millisUntilFinished / 1000 + "s");
		}
	}
	
	/**
	 * Reveals the picture-code row and makes Next require a picture code.
	 */
	private void showPicCode(){
		llPicCode.setVisibility(View.VISIBLE);
		etPicCode.setVisibility(View.VISIBLE);
		ivPicCode.setVisibility(View.VISIBLE);
		picCodeChecked = true;
	}

	private void hidePicCode(){
		llPicCode.setVisibility(View.GONE);
		etPicCode.setVisibility(View.GONE);
		ivPicCode.setVisibility(View.GONE);
		picCodeChecked = false;
	}
	
    /**
     * 监听手机返回键
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to LoginActivity just like the back icon; the event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(ForgotPwdActivity1.this,LoginActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}
}
