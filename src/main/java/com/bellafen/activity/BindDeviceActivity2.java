/*
 * Second wizard step, which runs discovery again and reads the first discovered device. If no
 * device answers, the screen simply closes. If the device reports no sysId, a toast asks the user
 * to put it online and the screen stays for a retry. Otherwise the device's sysId and name are
 * passed as the "sysId" and "wifiName" extras to BindDeviceActivity3, and this screen finishes.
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
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.view.LoadingDialog;
import com.bellafen.utils.ToastUtils;

import java.util.List;

/**
 * 第2连接设备
 */
public class BindDeviceActivity2 extends BaseActivity implements View.OnClickListener {
	private TextView tvYlj;
	private ApiNetWork apiNetWork;
	private UserApi userApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device2);
		apiNetWork = ApiNetWorkHttpImpl.getInstance();
		userApi = UserApiImpl.getInstance();
		initView();
	}

	/**
	 * Called on each "connected" tap, so every tap runs a new discovery round with its own loading
	 * dialog.
	 */
	private void initDevice() {
		LoadingDialog.start(BindDeviceActivity2.this, R.string.loading_device_2).show();
		apiNetWork.discoverDevice(null, null, new HlinkCallBack() {

			@Override
			public void success(Object data) {
				if (data != null) {
					@SuppressWarnings("unchecked")
					List<Device> deviceList = (List<Device>) data;
					// An empty result closes this step without a message.
					if (deviceList.size() == 0) {
						finish();
					} else {
						// Only the device at index 0 is used; any other device in the list is
						// ignored.
						String sysId = deviceList.get(0).getSysId();
						String wifiName=deviceList.get(0).getName();
						deviceList.get(0).getState();
						
						// A null sysId is treated as a device that is not yet online, so the
						// dialog is stopped and the user can tap again.
						if (sysId == null) {
							ToastUtils.showToast(BindDeviceActivity2.this,getResources().getString(R.string.plause_conn_net));
							LoadingDialog.stop();
						} else {
							LoadingDialog.stop();
					        Intent intent = new Intent();  
					        // These extra keys must match the names that BindDeviceActivity3 reads
					        // in its onCreate.
					        intent.putExtra("sysId", sysId); 
					        intent.putExtra("wifiName", wifiName); 
					        intent.setClass(BindDeviceActivity2.this, BindDeviceActivity3.class); 
					        startActivity(intent); 
							finish();
						}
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
	}

	/**
	 * Only the back and "connected" ids have branches in onClick.
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvMiaoShu3 = (TextView) findViewById(R.id.tv_miaoshu3);
		tvYlj = (TextView) findViewById(R.id.tv_yilianjie);

		tvTitle.setText(R.string.add_device);
		ivBack.setOnClickListener(this);
		tvMiaoShu3.setOnClickListener(this);
		tvYlj.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_yilianjie:
			initDevice();
			break;
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
}
