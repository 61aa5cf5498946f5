/*
 * Third wizard step, which shows the discovered device's Wi-Fi name and waits for the user to
 * confirm. The sysId and wifiName extras from step 2 are kept in fields. On "bind", the sysId is
 * forwarded to BindDeviceActivity4 and this screen closes.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;

/**
 * 第3连接设备
 */
public class BindDeviceActivity3 extends BaseActivity implements View.OnClickListener {
	private String sysId;
	private String wifiName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device3);
        // Both extras are null if the screen is started without them.
        sysId= getIntent().getStringExtra("sysId");
        wifiName=getIntent().getStringExtra("wifiName");
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvMiaoShu3 = (TextView) findViewById(R.id.tv_miaoshu3);
		TextView tvBind = (TextView) findViewById(R.id.tv_bind);// 绑定
		TextView tvMiaoShu2=(TextView) findViewById(R.id.tv_miaoshu2);
		// With no name, the layout's default text is left in place instead of showing "null".
		if (wifiName != null){
			tvMiaoShu2.setText(getResources().getString(R.string.device_bind5) + wifiName);	
	    }
		tvTitle.setText(R.string.add_device);
		ivBack.setOnClickListener(this);
		tvMiaoShu3.setOnClickListener(this);
		tvBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_bind:
			Intent intent = new Intent();
			// The sysId is passed on unchanged, even when it is null.
			intent.putExtra("sysId",sysId);
			intent.setClass(BindDeviceActivity3.this, BindDeviceActivity4.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
