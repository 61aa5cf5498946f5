/*
 * Final wizard screen, shown after a successful bind. Tapping close or back asks the server for
 * the user's bound devices and opens HomeActivity at once, without waiting for the reply. When the
 * reply arrives, the "result" array is saved in GlobalContent, and on success, error or exception
 * the handler stops the loading dialog and finishes this screen.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.view.LoadingDialog;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定完成
 */
public class BindDeviceActivity5 extends BaseActivity implements View.OnClickListener {

	private UserApi userApi;
	private GlobalContent globalContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device5);
		userApi = UserApiImpl.getInstance();
		globalContent = GlobalContent.getInstance();
		initView();
	}

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		TextView tvClose = (TextView) findViewById(R.id.tv_close);

		tvTitle.setText(R.string.add_device);
		ivBack.setOnClickListener(this);
		tvClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_close:
		case R.id.iv_back:
			// The request is asynchronous, so HomeActivity starts and this screen finishes before
			// the device list is saved.
			getBindDevice();
			startActivity(new Intent(BindDeviceActivity5.this, HomeActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Bound to the main thread because it is created during construction, so it can stop the
	 * dialog and finish from any callback.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoadingDialog.stop();
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void getBindDevice() {
		UserInfo userInfo = userApi.getUserInfo();
		// The request uses the token and user id held by the user API singleton.
		userApi.getBindDevice(userInfo.getToken(), userInfo.getUserId(), new ApiCallBack() {

			@Override
			public void success(ApiResponse response) {
				if (response != null) {
					String msg = response.getMessage();
					System.out.println("getBindDevice msg success -> " + msg);
					try {
						// The response message is parsed as JSON, and its "result" array of
						// devices is handed to GlobalContent.
						JSONObject json = new JSONObject(msg);
						JSONArray devices = json.getJSONArray("result");
						GlobalContent.getInstance().saveDeivces(devices);
						// Sent only after a successful parse; a JSONException sends no message.
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void exception(ApiException e) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void error(ApiError apiError) {
				// Code 5003 means the user has no bound device, so a toast says so before the
				// screen closes.
				if (apiError.getState() == 5003) {
					ToastUtils.showToastOnUiThread(BindDeviceActivity5.this, getResources().getString(R.string.user_no_bind_device));
				}
				// Every error code sends message 0, not only 5003.
				handler.sendEmptyMessage(0);
			}

		});
	}
}
