/*
 * Runs the local-network login screen. It fills the user and password fields from stored
 * preferences, and when login is pressed it discovers a device on the LAN and logs into the first
 * one found before opening HomeActivity. Discovery, the app version check and the APK download all
 * work off the UI thread and report back through the handler by message code: 1 carries a device
 * list and 13 carries a newer version. A new-version popup leads to a download popup, and the
 * downloaded file is MD5-checked before it is installed. The preference keys "user", "pwd" and
 * "isRemember" tie onClick, initView and onResume together.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.callback.ActionCallBack;
import com.calberio.callback.AppDownloadCallBack;
import com.calberio.device.api.Device;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.api.ApiResponse;
import com.calberio.network.impl.ApiNetWorkHttpImpl;
import com.calberio.remotefile2.MD5FileUtil;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.utils.HttpDownload;
import com.calberio.utils.PrefUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.bean.CheckversionInfo;
import com.bellafen.utils.LimitInputTextWatcher;
import com.bellafen.utils.TimeChange;
import com.bellafen.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view, including the two entries inside the user picker popup, reports to the
 * single onClick below, which branches on the view id.
 */
public class LoginLanActivity extends BaseActivity implements View.OnClickListener{
	private EditText etUserName;
	private EditText etPwd;
	private ImageView ivDown;
	private ImageView ivLookPwd;
	/**
	 * True while the password is shown as plain text; only the eye icon branch of onClick reads or
	 * flips it.
	 */
	private boolean eyeOpen = false;
	private CheckBox cbRememberPwd;
	private TextView tvLogin;
	/**
	 * Rebuilt on every showSelectUserPopwindow call; tvAdmin and tvGuest are only bound there, so
	 * the tv_admin and tv_guest cases of onClick assume the picker has been opened at least once.
	 */
	private PopupWindow selectUserPopWindow;
	private TextView tvAdmin;
	private TextView tvGuest;
	private TextView tvRememberPwd;
	private PopupWindow showCheckNewVersionPopWindow;
	private PopupWindow showDownloadApkPopupWindow ;
	private UserApi userApi;
	private ApiNetWork apiNetWork;
	private LinearLayout llAccount;
	private LinearLayout llPwd;
	private TransferService transferService;
	/**
	 * 判断当前线程是否正在初始化设备
	 */
	private  boolean isIniting = false;

	/**
	 * Built during construction on the UI thread without a looper argument, so it runs on the main
	 * thread. This lets worker-thread callbacks hand it results that touch views. Code 0 stops the
	 * loading dialog and opens HomeActivity without finishing this screen.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoadingDialog.stop();
				startActivity(new Intent(LoginLanActivity.this,HomeActivity.class));
				break;
			case 1:
				final List<Device> deviceList = (List<Device>) msg.obj;
				// The list is never empty here, because initDevice only posts code 1 when the
				// discovered list has at least one entry; only the first device is used.
				Device device = deviceList.get(0);
				final NasDevice nas = (NasDevice) device.instanceSubClass(NasDevice.class);
				if(nas != null){
					// User name, password and host go into SingletonSetting before login is
					// attempted, so the shared settings already hold them whatever the login
					// outcome.
					SingletonSetting.getInstance().setUserName(etUserName.getText().toString());
					if(etUserName.getText().toString().equals("guest")){
						SingletonSetting.getInstance().setPassWord("guest");//当用户名为guest时，密码固定为guest
					}else{
						SingletonSetting.getInstance().setPassWord(etPwd.getText().toString());
					}
					SingletonSetting.getInstance().setIp(nas.getHost());
					// Any name other than USERNAME logs in with the fixed password "guest",
					// whatever the field holds. The typed password is only sent for USERNAME.
					// Example: "guest" gives login("guest","guest"), while "admin" with "abc"
					// typed gives login("admin","abc").
					if(!etUserName.getText().toString().equals(USERNAME)){
						etPwd.setHint(R.string.go_to_login);
						nas.login(etUserName.getText().toString(), "guest", new ActionCallBack() {

							@Override
							public void onProcessing(Object value) {
								
							}

							@Override
							public void onFinished(Object result) {
								// The result is unboxed as a Boolean; on true the screen is
								// finished after HomeActivity starts, so back does not return to
								// login.
								boolean state =(Boolean) result;
								if(state){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.stop();
										}
									});
									startActivity(new Intent(LoginLanActivity.this,HomeActivity.class));
									ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.login_success));
									finish();
								}else{
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.stop();
										}
									});
									ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.pwd_error));
								}

							}

							@Override
							public void onException(Exception e) {
								ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.pwd_error));
								
							}
						});
					}else{
						nas.login(etUserName.getText().toString(), etPwd.getText().toString(), new ActionCallBack() {

							@Override
							public void onProcessing(Object value) {
								
							}

							@Override
							public void onFinished(Object result) {
								// Same outcome handling as the non-admin branch above; only the
								// password passed to login differs.
								boolean state =(Boolean) result;
								if(state){
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.stop();
										}
									});
									startActivity(new Intent(LoginLanActivity.this,HomeActivity.class));
									ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.login_success));
									finish();
								}else{
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											LoadingDialog.stop();
										}
									});
									ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.pwd_error));
								}

							}

							@Override
							public void onException(Exception e) {
								ToastUtils.showToastOnUiThread(LoginLanActivity.this, getResources().getString(R.string.pwd_error));

							}
						});
					}
					
				}

				break;
			case 13:
				// Sent by checkNewVersion; the popup only appears when version, url and md5 are
				// all present, because the download and its MD5 check need url and md5.
				CheckversionInfo checkversionInfo = (CheckversionInfo) msg.obj;
				if(checkversionInfo != null){
					final String version = checkversionInfo.getVersion();
					final String url = checkversionInfo.getUrl();
					final String md5 = checkversionInfo.getMd5();
					final int level = checkversionInfo.getLevel();
					final String vInfo = checkversionInfo.getvInfo();
					final String enDesc = checkversionInfo.getEnDesc();
					if(version !=null && url !=null && md5!= null){
						showCheckNewVersionPopwindow(version, url,md5,level,vInfo,enDesc);
					}
				}
				break;
			}
		}
	};
	/**
	 * USERNAME decides the login branch, whether the password field is enabled, and whether
	 * PASSWORD is prefilled in initView and onResume.
	 */
	private String USERNAME = "admin";
	private String PASSWORD = "12345678";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the framework rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_lan);
		/**
		 * 获取当前设备的IMEI
		 */
		// Without the phone-state permission the id cannot be read; the client id then stays unset.
		final String szImei = SingletonSetting.getInstance().getPhoneImei(this);
		// These singletons must exist before checkNewVersion uses userApi on a worker thread, and
		// before a login click reaches initDevice through apiNetWork.
		apiNetWork = ApiNetWorkHttpImpl.getInstance(szImei);
		userApi = UserApiImpl.getInstance();
		transferService  = TransferServiceImpl.getInstance();
		initView();
		checkNewVersion();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the download popup is up, every touch on the activity window is dropped, so the
		// login form cannot be used. The popup is its own window, so its cancel button still gets
		// touches.
		if(showDownloadApkPopupWindow != null && showDownloadApkPopupWindow.isShowing()){
			return false;
		}
		return super.dispatchTouchEvent(ev) ;
	}

	/**
	 * Shows download progress for the APK at url and installs it only when its MD5 matches md5;
	 * cancel and error both dismiss the popup.
	 */
	private void showDonwingApkPopwindow(final String url,final String md5) {
		View view = View.inflate(LoginLanActivity.this, R.layout.show_download_apk_popwindow, null);
		final TextView tvProgress = (TextView) view.findViewById(R.id.tv_progress);
		final TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
		final TextView tvTotalSize = (TextView) view.findViewById(R.id.tv_total_size);
		TextView tvCancelDownload = (TextView) view.findViewById(R.id.tv_cancel);
		final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.pro_progressbar);
		final TextView tvDownloadTitle = (TextView) view.findViewById(R.id.tv_download_title);
		showDownloadApkPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Not focusable and not outside-touchable, so a tap outside cannot close it; cancel,
		// finish and error close it.
		showDownloadApkPopupWindow.setFocusable(false);
		showDownloadApkPopupWindow.setOutsideTouchable(false);
		showDownloadApkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the activity to half opacity; the dismiss listener restores full opacity on every
		// way the popup closes.
		backgroundAlpha(0.5f);  
		showDownloadApkPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f); 
			}
		});
		// A one-element array lets the anonymous listeners share a writable flag. Cancel sets it,
		// and onFinished then returns early, so a file that completes after cancel is neither
		// checked nor installed.
		final boolean[] downloadCancelled = new boolean[1];
		tvCancelDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadCancelled[0] = true;
				showDownloadApkPopupWindow.dismiss();
			}
		});
		// The download runs on a ThreadManager worker; each callback below reposts to the UI
		// thread because it updates views.
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				// The file is saved under the root of external storage.
				HttpDownload.download(url, Environment.getExternalStorageDirectory().getAbsolutePath(), new AppDownloadCallBack() {

					@Override
					public void onTotalSize(final long totalSize) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String total_size = TimeChange.bytes2kb(totalSize);
								// Together with tvSize this reads as "(<current> / <total>)":
								// tvSize supplies the opening bracket and slash, and this supplies
								// the closing bracket.
								tvTotalSize.setText(total_size+")");
								System.out.println("download file tvTotalSize"+total_size);
							}
						});
					}

					@Override
					public void onProgress(final int progress) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// progress is used directly as a percentage, e.g. 42 sets the bar
								// to 42 and the label to "42%".
								progressbar.setProgress(progress);
								tvProgress.setText(progress+"%");
							}
						});
					}

					@Override
					public void onFinished(final Object file) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if(downloadCancelled[0]){
									return;
								}
								File f;
								try {
									f = (File)file;
									// The popup is dismissed before hashing, so an IOException
									// from hashing leaves only a printed stack trace and no
									// message to the user.
									showDownloadApkPopupWindow.dismiss();
									ToastUtils.showToast(LoginLanActivity.this, getResources().getString(R.string.download_finish));
									String fileMD5String = MD5FileUtil.getFileMD5String(f);
									// The hex digest is compared without case against the server
									// value; only a match installs, and a null md5 or any
									// difference shows the check-error toast.
									if(md5 != null && md5.equalsIgnoreCase(fileMD5String)){
										SingletonSetting.getInstance().installapk(f,LoginLanActivity.this);
									}else{
										ToastUtils.showToast(LoginLanActivity.this, getResources().getString(R.string.file_check_error));
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
					}

					@Override
					public void onCurrentSize(final long currentSize) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String current_size = TimeChange.bytes2kb(currentSize);
								tvSize.setText("("+current_size+ " / ");
							}
						});
					}

					@Override
					public void onError(Object error) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								showDownloadApkPopupWindow.dismiss();
								ToastUtils.showToast(LoginLanActivity.this, getResources().getString(R.string.download_error));
							}
						});
					}
				});
			}
		});
		showDownloadApkPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);  
		showDownloadApkPopupWindow.showAtLocation(tvLogin, Gravity.BOTTOM, 0 , 0);
	}


	/**
	 * Shows the new-version prompt; its Install button closes this popup and opens the download
	 * popup for url and md5.
	 */
	private void showCheckNewVersionPopwindow(final String version,final String url,final String md5,int level, String vInfo, String enDesc) {
		View view = View.inflate(LoginLanActivity.this, R.layout.show_check_version_popwindow, null);
		TextView tvCheckTitle = (TextView) view.findViewById(R.id.tv_check_version_title);
		ListView  lvUpdateDesc = (ListView) view.findViewById(R.id.lv_update_desc);
		TextView tvInstall = (TextView) view.findViewById(R.id.tv_install);
		tvCheckTitle.setText(getResources().getString(R.string.checked_new_version)+version);
		List<String> descList = new ArrayList<String>();
		// The list always holds one entry: vInfo when SingletonSetting reports a Chinese locale,
		// otherwise enDesc.
		if(SingletonSetting.getInstance().isZh(this)){
			descList.add(vInfo);
		}else{
			descList.add(enDesc);
		}
		lvUpdateDesc.setAdapter(new AppNewVersionDescAdapter(descList));
		showCheckNewVersionPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so back or a tap outside dismisses it without starting
		// a download.
		showCheckNewVersionPopWindow.setFocusable(true);
		showCheckNewVersionPopWindow.setOutsideTouchable(true);
		showCheckNewVersionPopWindow.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);  
		showCheckNewVersionPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f); 
			}
		});
		tvInstall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCheckNewVersionPopWindow.dismiss();
				showDonwingApkPopwindow(url,md5);
			}
		});
		showCheckNewVersionPopWindow.setAnimationStyle(R.style.popwindow_anim_style);  
		// The version check answers asynchronously; showing a popup for an activity that is
		// already finishing can fail with a bad-token error, so it is skipped then.
		if(!isFinishing()){
			showCheckNewVersionPopWindow.showAtLocation(tvLogin, Gravity.CENTER, 0 , 0);
		}
	}

	private void checkNewVersion() {
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				// Sends the app's version name, version code, package name and phone id; the reply
				// arrives in the ApiCallBack below.
				userApi.appCheckVersion("9", SingletonSetting.getInstance().getVersionName(LoginLanActivity.this),
						SingletonSetting.getInstance().getVersionCode(LoginLanActivity.this),
						SingletonSetting.getInstance().getPackageName(LoginLanActivity.this),
						"", SingletonSetting.getInstance().getPhoneImei(LoginLanActivity.this), new ApiCallBack() {

							@Override
							public void success(ApiResponse response) {
								System.out.println("check app version  success ->" + response.getMessage());		
								String message = response.getMessage();
								if(message != null){
									try {
										JSONObject json = new JSONObject(message);
										int code = json.getInt("code");
										// Only code 3100 leads to a popup; any other code is
										// ignored silently. A missing field in "result" throws
										// JSONException, which is printed, and then no popup is
										// shown.
										switch (code) {
										case 3100:
											JSONObject resultJson = json.getJSONObject("result");
											int level = resultJson.getInt("level");
											String md5 = resultJson.getString("md5");
											String url = resultJson.getString("url");
											resultJson.getInt("v_code");
											String version = resultJson.getString("version");
											String v_info = resultJson.getString("v_info");
											String enDesc = resultJson.getString("en_desc");
											CheckversionInfo checkversionInfo = 
											new CheckversionInfo(version, url, md5, level, v_info, enDesc);
											// The parsed info goes through the handler as code 13
											// so the popup is built on the main thread.
											Message msg = handler.obtainMessage(13, checkversionInfo);
											handler.sendMessage(msg);
											break;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void exception(ApiException e) {
								System.out.println("check app version  exception ->" + e.getMessage());	
							}

							@Override
							public void error(ApiError error) {
								System.out.println("check app version  error ->" + error.getDesc());		

							}
						});

			}
		});

	}


	/**
	 * Binds the views and routes their clicks to onClick. The user name is seeded with USERNAME
	 * and its password with PASSWORD; onResume then overrides both from preferences.
	 */
	private void initView() {
		etUserName = (EditText) findViewById(R.id.et_userName);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		ivDown = (ImageView) findViewById(R.id.iv_arrows_down);
		ivLookPwd = (ImageView) findViewById(R.id.iv_look_pwd);
		cbRememberPwd = (CheckBox) findViewById(R.id.cb_remember_pwd);
		tvLogin = (TextView) findViewById(R.id.tv_login);
		llAccount = (LinearLayout) findViewById(R.id.ll_account);
		tvRememberPwd = (TextView) findViewById(R.id.tv_remember_pwd);
		llPwd = (LinearLayout) findViewById(R.id.ll_pwd);
		ivDown.setOnClickListener(LoginLanActivity.this);
		ivLookPwd.setOnClickListener(LoginLanActivity.this);
		tvLogin.setOnClickListener(LoginLanActivity.this);
		etUserName.setOnClickListener(LoginLanActivity.this);
		etUserName.setText(USERNAME);
		//用户名为admin时，默认填入密码
		if(etUserName.getText().toString().equals(USERNAME)){
			etPwd.setText(PASSWORD);
		}else{
			llPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_pwd_));
			etPwd.setEnabled(false);
			etPwd.setHint(R.string.go_to_login);
		}
		// Checked before the listener below is attached, so this initial state does not write
		// "isRemember".
		cbRememberPwd.setChecked(true);
		etPwd.addTextChangedListener(new LimitInputTextWatcher(etPwd));
		cbRememberPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					tvRememberPwd.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.green_a));
				}else{
					tvRememberPwd.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
				}
				// Persisted so onResume can decide whether to refill PASSWORD when no password is
				// stored.
				PrefUtils.putBoolean(LoginLanActivity.this, "isRemember", isChecked);
			}
		});

	}

	/**
	 * Runs after onCreate and each time the screen returns, so stored preferences win over
	 * initView's defaults. A stored "user" replaces the name. For USERNAME, a stored "pwd" wins;
	 * otherwise "isRemember" (default true) refills PASSWORD, and if that is false the field is
	 * cleared and unchecked. Any other name gets an empty, disabled password field.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String pwd = PrefUtils.getString(LoginLanActivity.this, "pwd",null);
		String user = PrefUtils.getString(LoginLanActivity.this, "user",  null);
		boolean isRemember = PrefUtils.getBoolean(LoginLanActivity.this, "isRemember", true);
		if(!TextUtils.isEmpty(etUserName.getText())
				&& etUserName.getText().toString().equals("guest")){
			llPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_pwd_));
			etPwd.setEnabled(false);
			etPwd.setHint(R.string.go_to_login);
		}
		if(user == null){
			etUserName.setHint(R.string.please_input_username);
		}else{
			etUserName.setText(user);
		}
		if(etUserName.getText().toString().equals(USERNAME)){
			llPwd.setBackgroundDrawable(null);
			etPwd.setHint(R.string.please_input_pwd);
			etPwd.setEnabled(true);
			if(pwd != null){
				etPwd.setText(pwd);
				cbRememberPwd.setChecked(true);
				// setChecked(true) on a box that is already checked does not fire the listener, so
				// the label colour is set here explicitly.
				tvRememberPwd.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.green_a));
			}else if(isRemember){
				etPwd.setText(PASSWORD);
				cbRememberPwd.setChecked(true);
			}else{
				etPwd.setText("");
				cbRememberPwd.setChecked(false);
				tvRememberPwd.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_k));
			}
		}else{
			llPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_pwd_));
			etPwd.setEnabled(false);
			etPwd.setHint(R.string.go_to_login);
			etPwd.setText("");
		}
		// When opened with "ischangePwd", any remembered or default password is cleared so the new
		// one must be typed.
		boolean ischangePwd = getIntent().getBooleanExtra("ischangePwd", false);
		if(ischangePwd){
			etPwd.setText("");
			etPwd.setFocusable(true);
		}

	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
		case R.id.et_userName:
		case R.id.iv_arrows_down:
			showSelectUserPopwindow();
			break;
		// Switches between hidden and visible password input and swaps the eye icon to match
		// eyeOpen.
		case R.id.iv_look_pwd:
			if(eyeOpen){
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivLookPwd.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			}else{
				etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ivLookPwd.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}
			break;
		case R.id.tv_login:
			// Only USERNAME needs a typed password; other names log in with the fixed "guest"
			// password, so an empty field is accepted for them.
			if(TextUtils.isEmpty(etUserName.getText())){
				ToastUtils.showToast(LoginLanActivity.this, getResources().getString(R.string.username_is_not_null));
				break;
			}
			if(etUserName.getText().toString().equals(USERNAME) && TextUtils.isEmpty(etPwd.getText())){
				ToastUtils.showToast(LoginLanActivity.this, getResources().getString(R.string.please_input_pwd));
				break;
			}
			// Whatever the field holds is stored, so a non-admin login stores an empty string. An
			// unchecked box stores null, which onResume treats as no saved password.
			if(cbRememberPwd.isChecked()){
				String pwd = etPwd.getText().toString();
				if(pwd != null){
					PrefUtils.putString(LoginLanActivity.this, "pwd", pwd);
				}
			}else{
				PrefUtils.putString(LoginLanActivity.this, "pwd", null);
			}
			initDevice();
			break;
		// Picker choices set the name, clear the password and persist "user" so onResume restores
		// the same choice; admin enables the password field and guest disables it.
		case R.id.tv_admin:
			String admin = tvAdmin.getText().toString();
			etUserName.setText(admin);
			etPwd.setText("");
			selectUserPopWindow.dismiss();
			llPwd.setBackgroundDrawable(null);
			etPwd.setHint(R.string.please_input_pwd);
			etPwd.setEnabled(true);
			PrefUtils.putString(LoginLanActivity.this, "user",  etUserName.getText().toString());
			break;
		case R.id.tv_guest:
			String guest = tvGuest.getText().toString();
			etUserName.setText(guest);
			etPwd.setText("");
			etPwd.setHint(R.string.go_to_login);
			etPwd.setHintTextColor(getResources().getColor(com.calberio.nassdk.R.color.gray_g));
			selectUserPopWindow.dismiss();
			llPwd.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_login_pwd_));
			etPwd.setEnabled(false);
			PrefUtils.putString(LoginLanActivity.this, "user",  etUserName.getText().toString());
			break;
		default:
			break;
		}

	}

	/**
	 * isIniting drops repeated login taps while a discovery is pending. Every callback path resets
	 * it, so a failed or empty discovery allows a retry.
	 */
	private void initDevice() {
		if(!isIniting){
			isIniting = true;
			apiNetWork.discoverDevice(null, null, new HlinkCallBack() {

				@Override
				public void success(Object result) {
					final List<Device> deviceList = (List<Device>) result;
					if(deviceList.size() > 0){
						if(deviceList.size() == 0){
							ToastUtils.showToast(LoginLanActivity.this,  getResources().getString(R.string.not_find_device_wifi));
						}else{
							// The list is saved through userApi before the handler logs into its
							// first device.
							userApi.saveDeviceList(deviceList);
							final Message msg = handler.obtainMessage(1, deviceList);
							handler.sendMessage(msg);
							LoadingDialog.stop();
							isIniting = false;
						}
					}else{
						// Reached when discovery succeeds but finds nothing; the toast asks the
						// user to join the device's network.
						ToastUtils.showToast(LoginLanActivity.this,  getResources().getString(R.string.plause_conn_device_wifi));
						LoadingDialog.stop();
						isIniting = false;
					}

				}

				@Override
				public void exception(Exception e) {
					isIniting = false;
					LoadingDialog.stop();
				}

				@Override
				public void error(Object error) {
					isIniting = false;
					LoadingDialog.stop();
				}
			});
		}

	}

	/**
	 * The picker is as wide as llAccount and drops down beneath it; tvAdmin and tvGuest are
	 * rebound because each call inflates a fresh view.
	 */
	private void showSelectUserPopwindow() {
		View view = View.inflate(LoginLanActivity.this, R.layout.select_user_popwindow, null);
		int width = llAccount.getWidth();
		selectUserPopWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		selectUserPopWindow.setFocusable(true);
		selectUserPopWindow.setOutsideTouchable(true);
		selectUserPopWindow.setBackgroundDrawable(new BitmapDrawable());
		tvAdmin = (TextView) view.findViewById(R.id.tv_admin);
		tvGuest = (TextView) view.findViewById(R.id.tv_guest);
		tvAdmin.setOnClickListener(this);
		tvGuest.setOnClickListener(this);
		selectUserPopWindow.showAsDropDown(llAccount);
	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Held-key repeats are ignored. A second press within 2000 ms of the recorded one closes
		// every activity and ends the process. Example: presses at 10000 and 11500 ms differ by
		// 1500, so the app exits; a press at 13000 instead differs by 3000 and just toasts again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				ToastUtils.showToast(LoginLanActivity.this,getResources().getString(R.string.again_according_to_exit) );
				firstTime = secondTime;
			} else {
				BaseActivity.AtyContainer.getInstance().finishAllActivity();
				System.exit(0);
			}
		}else{
			// Keys other than a first back press keep their normal handling.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}  

	/**
	 * Feeds the one-entry description list into the version popup, reusing row views through an
	 * AppHolder stored in the view tag.
	 */
	class AppNewVersionDescAdapter extends BaseAdapter{

		private List<String> list;

		public AppNewVersionDescAdapter(List<String> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppHolder aHolder = null;
			if(convertView == null){
				convertView = View.inflate(LoginLanActivity.this, R.layout.app_desc_item, null);
				aHolder = new AppHolder();
				aHolder.tvAppDesc = (TextView) convertView.findViewById(R.id.tv_app_desc);
				convertView.setTag(aHolder);
			}else{
				aHolder = (AppHolder) convertView.getTag();
			}
			// A newline is appended to each entry, so every description ends with an extra blank
			// line.
			aHolder.tvAppDesc.setText(list.get(position)+"\n");
			return convertView;
		}

	}

	class AppHolder{

		public TextView tvAppDesc;

	}

	/**
	 * Changes the opacity of the whole activity window; the popups call it with 0.5 to dim the
	 * screen and with 1 on dismiss.
	 */
	public void backgroundAlpha(float bgAlpha) {  
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
		lp.alpha = bgAlpha; //0.0-1.0  
		this.getWindow().setAttributes(lp);  
	} 

}
