/*
 * Binds the discovered device to the signed-in user and shows the outcome. Right after the views
 * are set up, bindDevice sends the user's token, user id and the sysId from step 3 on a
 * ThreadManager worker. A success with state 2006 turns the progress view into a success view
 * through bHandler and opens BindDeviceActivity5. Errors 5009 and 4012, and 5012 with a non-empty
 * description, lead to BindDeviceActivity6 (with the "account" extra only on 5012); any other
 * error or exception shows a toast and closes the screen.
 */
package com.bellafen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.ThreadManager;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备
 */
public class BindDeviceActivity4 extends BaseActivity implements View.OnClickListener {
	private ProgressBar progress;
	private TextView tvMiaoShu2;
	private TextView tvCancelBind;
	private ImageView ivSuccess;
	private UserApi userApi;

	private GlobalContent globalContent;
	private String sysId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_device4);
		userApi = UserApiImpl.getInstance();
		globalContent = GlobalContent.getInstance();
		sysId = getIntent().getStringExtra("sysId");
		System.out.println("bindDevice 5 ->");
		initView();
		// Must come after initView, because bHandler writes to the views that initView assigns.
		bindDevice();
	}

	private void bindDevice() {
		/**
		 * 已联网的设备SysId与默认连接的绑定成绑定，异步绑定
		 */
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				UserInfo userInfo = userApi.getUserInfo();
				userApi.bindDevice(userInfo.getToken(), userInfo.getUserId(), sysId, new ApiCallBack() {

					@Override
					public void success(ApiResponse response) {
						// Only state 2006 counts as bound; any other success state changes nothing
						// and leaves the progress showing.
						if (response.getState() == 2006) {
							bHandler.sendEmptyMessage(0);
							startActivity(new Intent(BindDeviceActivity4.this,BindDeviceActivity5.class));
							finish();
						}
					}

					@Override
					public void exception(ApiException e) {
						System.out.println("ApiException ->>" + e);
						// Uses the UI-thread toast helper because this callback is not known to
						// run on the main thread.
						ToastUtils.showToastOnUiThread(BindDeviceActivity4.this, getResources().getString(R.string.bind_exception));
						finish();
					}

					@Override
					public void error(ApiError apiError) {
					   System.out.println("ApiError ->>" + apiError);
						// For these two codes the screen opens step 6 without an account, so step
						// 6 shows the generic failure text.
						if (apiError.getState() == 5009||apiError.getState() == 4012) {
						ToastUtils.showToastOnUiThread(BindDeviceActivity4.this,
								getResources().getString(R.string.device_bind_lose1));
						
						   startActivity(new Intent(BindDeviceActivity4.this,BindDeviceActivity6.class));
						   finish();

					    }
						// Code 5012 carries JSON in its description. For example,
						// {"account":"user01"} sends "user01" to step 6.
						if (apiError.getState() == 5012) {
							String account;
							String result = apiError.getDesc();
							try {
								// 对返回的json对象进行解析，得到账户
								if (!TextUtils.isEmpty(result)) {
									JSONObject json = new JSONObject(result);
									account = json.getString("account");
									Intent intent = new Intent(BindDeviceActivity4.this, BindDeviceActivity6.class);
									intent.putExtra("account",account);
									startActivity(intent);
								} else {
									ToastUtils.showToastOnUiThread(BindDeviceActivity4.this,
											getResources().getString(R.string.device_bind_lose5));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} finally {
								// Runs after a successful parse, an empty description or a
								// JSONException, so the screen always closes on 5012.
								finish();
							}
						}
						// Catches every code that the two checks above do not handle, so exactly
						// one of the three branches runs for each error.
						if (apiError.getState() != 5009 && apiError.getState() != 4012 && apiError.getState() != 5012) {
							ToastUtils.showToastOnUiThread(BindDeviceActivity4.this,
									getResources().getString(R.string.device_bind_lose1));
							finish();
						}
					}

				});
			}
		});
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled there and it can change views.
	 */
	private Handler bHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.showToast(BindDeviceActivity4.this, getResources().getString(R.string.device_bind_success));
				// The progress bar is swapped for the success icon, and both text views show the
				// success text.
				progress.setVisibility(View.GONE);
				ivSuccess.setVisibility(View.VISIBLE);
				tvMiaoShu2.setText(R.string.device_bind_success);
				tvCancelBind.setText(R.string.device_bind_success);
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
	    tvCancelBind=(TextView) findViewById(R.id.tv_cancel_bind); //取消绑定
		progress = (ProgressBar) findViewById(R.id.progress);
		ivSuccess = (ImageView) findViewById(R.id.iv_success);
		tvMiaoShu2 = (TextView) findViewById(R.id.tv_miaoshu2);

		tvTitle.setText(R.string.add_device);
		ivBack.setOnClickListener(this);
		tvCancelBind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
}
