/*
 * Reads and edits the current device's Wi-Fi name, security mode and password. onCreate fetches
 * the Wi-Fi info on a worker, and handler message 0 parses its JSON into the form through
 * setWifiInfo. The security mode is chosen from a bottom popup that writes its label into
 * tvWifiEncry. getAuthMode later maps that label back to a code from 0 to 3. Confirm checks the
 * password length for secured modes, shows a loading dialog with message 1, and sends
 * setWifiSetting on a worker. Success hides the dialog ten seconds later with message 2, and
 * failures go through showSetWifiFailed.
 */
package com.bellafen.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSettingActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;
	private ImageView ivBack;
	private TextView tvWifiEncry;
	private TextView tvNoPwd;
	private TextView tvWPA_PSK;
	private TextView tvWPA2_PSK;
	private TextView tvWPA_PSK_WPA2_PSK;
	private TextView tvCancel;
	private RelativeLayout rlWIfiEncry;
	/**
	 * Rebuilt on each showWifiEncryptView call; each option click and the cancel button dismiss
	 * it.
	 */
	private PopupWindow wifiPopWindow;
	private LinearLayout rlPwd;
	private EditText etPwd;
	private RelativeLayout rlConfirom;
	private ImageView ivEye;
	/**
	 * Whether the password text is currently visible; flipped by the iv_eye branch of onClick.
	 */
	private boolean eyeOpen = false;
	private EditText et_ssid;
	/**
	 * Main-thread handler: 0 fills the form from a DeviceResponse, 1 shows the loading dialog, 2
	 * hides it and shows the success toast.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:DeviceResponse wiFiInfo = (DeviceResponse) msg.obj;
				   String result = wiFiInfo.getResult();
				   try {
					JSONObject json = new JSONObject(result);
					   // Every key here is read with getInt/getString, so any missing key throws,
					   // the stack trace is printed and the form keeps its current contents.
					   int sw = json.getInt("sw");//switch
					   String wifiName = json.getString("ssid");
					   int authMode = json.getInt("authMode");
					   String pwd = json.getString("password");
					   int hide = json.getInt("hide");
					   setWifiInfo(wifiName,authMode,pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:LoadingDialog.start(WifiSettingActivity.this, R.string.setting).show();
				break;
			case 2:LoadingDialog.stop();
				// The toast appends the SSID currently in the field in parentheses, e.g.
				// "...(HomeNet)".
				ToastUtils.showToast(WifiSettingActivity.this,getResources().getString(R.string.setting_success_wifi_pwd)+"("+et_ssid.getText().toString()+")");
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wifi_setting);
		initView();
		
		ThreadManager.exec(new Runnable() {
			
			@Override
			public void run() {
				// Only success is forwarded; exception and error do nothing, so the form stays
				// empty with the password row hidden.
				GlobalContent.getInstance().getCurrentDevice().getWifiInfo(new DeviceRequestCallback() {
					
					@Override
					public void success(DeviceResponse response) {
						Message msg = handler .obtainMessage(0, response);
						handler.sendMessage(msg);
					}
					
					@Override
					public void exception(ApiException exception) {
						
					}
					
					@Override
					public void error(ApiError error) {
						
					}
				});
			}
		});
		
		
	}
	
	/**
	 * Maps the displayed label back to a code: WPA_PSK gives 1, WPA2_PSK gives 2, the combined
	 * label gives 3, and any other text gives 0.
	 */
	private int  getAuthMode(){
		int authMode = 0;
		if(!tvWifiEncry.getText().equals(R.string.noPassWord)){
			if(tvWifiEncry.getText().equals(getResources().getString(R.string.WPA_PSK))){
				authMode = 1;
			}else if(tvWifiEncry.getText().equals(getResources().getString(R.string.WPA2_PSK))){
				authMode = 2;
			}else if(tvWifiEncry.getText().equals(getResources().getString(R.string.WPA_PSK_WPA2_PSK))){
				authMode = 3;
			}
		}
		return authMode;
	}
	
	/**
	 * Inverse of getAuthMode. A mode outside 0–3 sets only the SSID and leaves the label and
	 * password row as they were.
	 */
	protected void setWifiInfo(String wifiName,int authMode,String pwd){
		et_ssid.setText(wifiName);
		switch (authMode) {
		case 0:rlPwd.setVisibility(View.GONE);
			   tvWifiEncry.setText(R.string.noPassWord);
			break;
		case 1:rlPwd.setVisibility(View.VISIBLE);
			   etPwd.setText(pwd);
			   tvWifiEncry.setText(R.string.WPA_PSK);
			break;
		case 2:rlPwd.setVisibility(View.VISIBLE);
			   etPwd.setText(pwd);
			   tvWifiEncry.setText(R.string.WPA2_PSK);
			break;
		case 3:rlPwd.setVisibility(View.VISIBLE);
			   etPwd.setText(pwd);
			   tvWifiEncry.setText(R.string.WPA_PSK_WPA2_PSK);
			break;
		}
	}
	
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		et_ssid = (EditText) findViewById(R.id.et_ssid);
		rlWIfiEncry = (RelativeLayout) findViewById(R.id.rl_wifi_encryption);
		tvWifiEncry = (TextView) findViewById(R.id.tv_wifi_encry);
		rlConfirom = (RelativeLayout) findViewById(R.id.rl_confirom);
		
		tvTitle.setText(R.string.wifi_setting);
		rlPwd = (LinearLayout) findViewById(R.id.rl_wifiSetting_pwd);
		etPwd = (EditText) rlPwd.findViewById(R.id.et_ppwd);
		ivEye = (ImageView) findViewById(R.id.iv_eye);
		// Hidden until the fetched mode or a popup choice shows a secured mode.
		rlPwd.setVisibility(View.GONE);
		ivEye.setOnClickListener(this);
		
		ivBack.setOnClickListener(this);
		rlWIfiEncry.setOnClickListener(this);
		rlConfirom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_cancel:
			wifiPopWindow.dismiss();
			break;
		case R.id.rl_wifi_encryption:
			showWifiEncryptView();
			break;
		case R.id.iv_eye:
			// Toggles between masked and plain password input and swaps the eye icon to match.
			if(eyeOpen){
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivEye.setImageResource(R.drawable.ic_password_off);
				eyeOpen = false;
			}else{
				etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				ivEye.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}
			
			break;
		case R.id.rl_confirom:
			// Secured modes need a trimmed password of 8 to 32 characters: 7 is rejected with a
			// toast and no request is sent, while 8 passes. Mode 0 skips the check.
			int authMode = getAuthMode();
			if(authMode != 0){
				String pwd = etPwd.getText().toString().trim();
				if(pwd.length() < 8 || pwd.length()>32){
					ToastUtils.showToast(this, getResources().getString(R.string.pwd_length2));
					return;
				}
			}
			// The loading dialog is shown before the request starts. It is hidden by message 2 on
			// success, or by showSetWifiFailed on exception or error.
			handler.sendEmptyMessage(1);
			ThreadManager.exec(new Runnable() {
				
				@Override
				public void run() {
					// SSID, mode and password are read again on the worker at send time; the final
					// argument is passed as 0.
					GlobalContent.getInstance().getCurrentDevice().setWifiSetting(et_ssid.getText().toString(),
							getAuthMode(), etPwd.getText().toString(),0, new DeviceRequestCallback() {
						
						@Override
						public void success(DeviceResponse response) {
							// Message 2 arrives 10*1000 ms = 10 s after success. Only then does
							// the dialog close and the success toast show.
							handler.sendEmptyMessageDelayed(2, 10*1000);
						}
						
						@Override
						public void exception(ApiException exception) {
							showSetWifiFailed(getResources().getString(R.string.action_exception));
						}
						
						@Override
						public void error(ApiError error) {
							showSetWifiFailed(getResources().getString(R.string.action_exception));
						}
					});
				}
			});
			break;
		case R.id.tv_noPwd:
			// Each option copies its own label into tvWifiEncry, which getAuthMode reads later. It
			// shows or hides the password row to match, then closes the popup.
			tvWifiEncry.setText(tvNoPwd.getText());
			rlPwd.setVisibility(View.GONE);
			wifiPopWindow.dismiss();
			break;
		case R.id.tv_wpa_psk:
			tvWifiEncry.setText(tvWPA_PSK.getText());
			rlPwd.setVisibility(View.VISIBLE);
			wifiPopWindow.dismiss();
			break;
		case R.id.tv_wpa2_psk:
			tvWifiEncry.setText(tvWPA2_PSK.getText());
			rlPwd.setVisibility(View.VISIBLE);
			wifiPopWindow.dismiss();
			break;
		case R.id.tv_wpa_psk_wpa2_psk:
			tvWifiEncry.setText(tvWPA_PSK_WPA2_PSK.getText());
			rlPwd.setVisibility(View.VISIBLE);
			wifiPopWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Builds a new popup on each call and registers this activity as click listener, so the option
	 * ids are handled in onClick.
	 */
	private void showWifiEncryptView(){
		View view = View.inflate(this, R.layout.wifi_encrypt_type, null);
		tvNoPwd = (TextView) view.findViewById(R.id.tv_noPwd);
		tvWPA_PSK = (TextView) view.findViewById(R.id.tv_wpa_psk);
		tvWPA2_PSK = (TextView) view.findViewById(R.id.tv_wpa2_psk);
		tvWPA_PSK_WPA2_PSK = (TextView) view.findViewById(R.id.tv_wpa_psk_wpa2_psk);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		tvNoPwd.setOnClickListener(this);
		tvWPA_PSK.setOnClickListener(this);
		tvWPA2_PSK.setOnClickListener(this);
		tvWPA_PSK_WPA2_PSK.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		wifiPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wifiPopWindow.setFocusable(true);
		wifiPopWindow.setOutsideTouchable(true);
		// With a background drawable set, touching outside or pressing back closes the popup.
		wifiPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the screen to half opacity; the dismiss listener restores 1.0 however the popup
		// closes.
		backgroundAlpha(0.5f);
		wifiPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		wifiPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		wifiPopWindow.showAtLocation(rlWIfiEncry, 
				Gravity.BOTTOM, 0, 0);
		
	}
	
	 /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha)
    {
        // Setting alpha on the activity window's attributes fades the whole screen behind the
        // popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

	/**
	 * Posts to the handler so the dialog stop and the toast run on the main thread, whichever
	 * thread the failure callback arrives on.
	 */
	private void showSetWifiFailed(final String detail) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.stop();
				ToastUtils.showToast(WifiSettingActivity.this, detail);
			}
		});
	}

	
	
}
