/*
 * First step of the device-binding wizard, which checks that the phone can reach a device before
 * moving on. The Wi-Fi entry opens the system network picker so the user can join the device's
 * network. The "connected" entry runs a device discovery and shows a loading dialog while it
 * waits. If at least one device answers, the screen opens BindDeviceActivity2 and closes itself;
 * if none answers, a toast asks the user to connect to the device's Wi-Fi and the screen stays
 * open for another try.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.device.api.Device;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiNetWork;
import com.calberio.network.impl.ApiNetWorkHttpImpl;
import com.calberio.view.LoadingDialog;
import com.bellafen.utils.ToastUtils;

import java.util.List;

/**
 * 连接设备
 */
public class BindDeviceActivity1 extends BaseActivity implements View.OnClickListener {

	/**
	 * Discovery client singleton, assigned in onCreate before initView so that it exists before
	 * any click can use it.
	 */
	private ApiNetWork apiNetWork;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device1);
		apiNetWork = ApiNetWorkHttpImpl.getInstance();
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvWifi = (TextView) findViewById(R.id.tv_wifi);
		TextView tvYlj = (TextView) findViewById(R.id.tv_yilianjie);

		tvTitle.setText(R.string.add_device);

		tvWifi.setOnClickListener(this);
		tvYlj.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_wifi:
			Intent intent = new Intent();
			// Opens the system Wi-Fi picker without finishing, so this screen is still there when
			// the user comes back.
			intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			startActivity(intent);
			break;
		case R.id.tv_yilianjie:
			LoadingDialog.start(BindDeviceActivity1.this, R.string.loading_device_).show();
			// Both filter arguments are null, and the callback's data is cast to a list of Device.
			apiNetWork.discoverDevice(null, null, new HlinkCallBack() {

				@Override
				public void success(Object data) {
					if (data != null) {
						@SuppressWarnings("unchecked")
						List<Device> deviceList = (List<Device>) data;
						// An empty list means no device answered, so the user stays here to join
						// its network and tap again.
						if (deviceList.size() == 0) {
							ToastUtils.showToast(BindDeviceActivity1.this, getResources().getString(R.string.plause_conn_device_wifi));
							LoadingDialog.stop();

						} else {
							LoadingDialog.stop();

							startActivity(new Intent(BindDeviceActivity1.this,BindDeviceActivity2.class));
							// Finishing keeps the back button from returning to this step.
							finish();
						}
					}

				}

				@Override
				public void exception(Exception e) {
					LoadingDialog.stop();
				}

				@Override
				public void error(Object data) {
					LoadingDialog.stop();
				}
			});
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
