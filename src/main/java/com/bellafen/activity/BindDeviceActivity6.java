/*
 * Failure screen of the binding wizard. If step 4 passed an "account" (error 5012), the message
 * names that account twice; otherwise it shows the generic failure text. "Again", the back icon
 * and the hardware back key all restart the wizard at BindDeviceActivity1. The network-settings
 * entry opens the system Wi-Fi picker and closes this screen.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.bellafen.view.CenterTextView;

/**
 * 绑定设备
 */
public class BindDeviceActivity6 extends BaseActivity implements View.OnClickListener {
	private CenterTextView tvMiaoShu;
	private String account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device6);
		// Only set when step 4 handled error 5012; on the other failure paths it is null.
		account = getIntent().getStringExtra("account");
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvAgain = (TextView) findViewById(R.id.tv_again);
		TextView tvNetSetting = (TextView) findViewById(R.id.tv_net_setting);
		tvMiaoShu = (CenterTextView) findViewById(R.id.tv_miaoshu);

		if (account != null) {
			// The message is built from three strings with the account placed between them. For
			// example, "user01" gives lose6 + "user01" + lose7 + "user01" + lose8.
			tvMiaoShu.setText(getResources().getString(R.string.device_bind_lose6) + account
					+ getResources().getString(R.string.device_bind_lose7) + account
					+ getResources().getString(R.string.device_bind_lose8));
		}else{
			tvMiaoShu.setText(getResources().getString(R.string.device_bind_lose1));
		}

		tvTitle.setText(R.string.add_device);
		tvAgain.setOnClickListener(this);
		tvNetSetting.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_again:
		// Both the back icon and "again" restart the wizard instead of going back in the history.
		case R.id.iv_back:
			startActivity(new Intent(BindDeviceActivity6.this, BindDeviceActivity1.class));
			finish();
			break;
		case R.id.tv_net_setting:
			Intent intent = new Intent();
			intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			startActivity(intent);
			// Unlike step 1, this screen closes after opening the Wi-Fi picker.
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run in addition to
		// the restart at step 1.
		if(keyCode==KeyEvent.KEYCODE_BACK){		
			 startActivity(new Intent(BindDeviceActivity6.this, BindDeviceActivity1.class));
			 finish();
	        return true;
		}
		// All other keys keep their default handling.
		return super.onKeyDown(keyCode, event);
	}
}
