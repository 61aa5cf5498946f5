/*
 * Lists the clients connected to the current NAS device and shows each client's details in a
 * popup. onCreate shows a loading dialog and calls getOnlineDevice on a ThreadManager worker. On
 * success the response goes to the handler as message 0, which parses the JSON on the main thread
 * into DeviceInfo objects, installs DeviceOnlineAdapter and stops the dialog. The failure
 * callbacks toast and post the same dialog stop. In the popup, the two toggles write internet and
 * storage flags into the chosen DeviceInfo from a worker thread.
 */
package com.bellafen.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.NasDevice;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.bean.DeviceInfo;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.ToggleView;
import com.bellafen.view.ToggleView.OnToggleStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接设备管理
 */
public class ConnectDeviceActivity extends BaseActivity {

	private ImageView ivBack;
	private TextView tvTitle;
	private ListView lvConnectDevice;
	/**
	 * Parsed clients are appended here and handed to the adapter itself, not a copy of it.
	 * onCreate makes only one request, so the list is filled once per screen.
	 */
	private List<DeviceInfo> list = new ArrayList<DeviceInfo>();
	private NasDevice currentDevice;
	/**
	 * Built during activity construction on the main thread, so its messages run on the UI thread
	 * and can touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DeviceResponse response = (DeviceResponse) msg.obj;
				String result = response.getResult();
				System.out.println("哈哈 -> 设备管理->>" + result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					// getInt throws JSONException when a key is missing or not numeric. That skips
					// the rest of the parsing, but clients already appended stay in the list.
					int count = jsonObject.getInt("count");

					int internet_access = jsonObject.getInt("internet_access");
					int storage_access = jsonObject.getInt("storage_access");
					JSONArray devices = jsonObject.getJSONArray("devices");
					for (int i = 0; i < devices.length(); i++) {
						JSONObject deviceInfo = devices.getJSONObject(i);

						int conTime = deviceInfo.getInt("connectTime");
						int conType = deviceInfo.getInt("connectType");
						int internetAccess = deviceInfo.getInt("internet");
						String ip = deviceInfo.getString("ip");
						String mac = deviceInfo.getString("mac");
						String name = deviceInfo.getString("name");
						int storageAccess = deviceInfo.getInt("storage");
						
						// Each entry keeps a reference to the device it was read from.
						DeviceInfo deviceInfo1 = new DeviceInfo(conTime, conType, internetAccess, ip, mac, name, storageAccess,currentDevice);
						list.add(deviceInfo1);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			
				// Reached after a parse failure as well, so the list shows whatever was parsed and
				// the dialog always closes.
				DeviceOnlineAdapter deviceOnlineAdapter = new DeviceOnlineAdapter(ConnectDeviceActivity.this, list);
				lvConnectDevice.setAdapter(deviceOnlineAdapter);
				LoadingDialog.stop();
				
				break;

			default:
				break;
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_connect_device);
		currentDevice = GlobalContent.getInstance().getCurrentDevice();
		initView();
		// The dialog is stopped on a successful response and by the exception and error callbacks.
		LoadingDialog.start(this, R.string.loading_device).show();
		ThreadManager.exec(new Runnable() {

			@Override
			public void run() {
				currentDevice.getOnlineDevice(new DeviceRequestCallback() {

					@Override
					public void success(DeviceResponse response) {
						// what 0 with the response as obj matches the handler's only real case.
						Message message = handler.obtainMessage(0, response);
						handler.sendMessage(message);

					}

					@Override
					public void exception(ApiException exception) {
						ToastUtils.showToastOnUiThread(ConnectDeviceActivity.this, getResources().getString(R.string.error_info));
						// The dialog is stopped on the handler's thread rather than on the
						// callback thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.stop();
							}
						});
					}

					@Override
					public void error(ApiError error) {
						String desc = error.getDesc();
						ToastUtils.showToastOnUiThread(ConnectDeviceActivity.this, getResources().getString(R.string.error_info));
						handler.post(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.stop();
							}
						});
					}
				});
			}
		});
	}

	private void initView() {
		lvConnectDevice = (ListView) findViewById(R.id.lv_connect_device);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		
		tvTitle.setText(R.string.device_manage);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Adapts the client list to rows. Clicking a row opens its detail popup, and the popup and its
	 * views are kept in fields.
	 */
	class DeviceOnlineAdapter extends BaseAdapter {
		private Context context;
		private TextView tvDeviceName;
		private ImageView ivCard;
		private PopupWindow deviceInfoPopWindow;
		private TextView tvDate;
		private TextView tvMac;
		
		public DeviceOnlineAdapter(Context context,
				List<DeviceInfo> list) {
			super();
			this.context = context;
			this.list = list;
		}

		private List<DeviceInfo> list;

		@Override
		public int getCount() {
			// A null list gives an empty ListView rather than an exception.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but their child views are looked up again on every call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.device_manager_item, null);

			}
			tvDeviceName = (TextView) convertView.findViewById(R.id.tv_device_name);
			ivCard = (ImageView) convertView.findViewById(R.id.iv_card);
			DeviceInfo deviceInfo = list.get(position);
			tvDeviceName.setText(deviceInfo.getName());
			int deviceIcon = getDeviceIcon(deviceInfo.getName());
			ivCard.setImageResource(deviceIcon);
			// The listener is replaced on every bind, so a recycled row opens the client at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DeviceInfo deviceInfo = list.get(position);
					showDeviceInfoPopWindow(deviceInfo);
				}
			});
			return convertView;
		}

		private int getDeviceIcon(String name) {
			int icon = R.drawable.ic_device_management_pc;
			// A null name keeps the PC icon. "iphone" is tested first, so "iPhone mini" gets the
			// iOS icon even though it contains "mi".
			if(name != null){
				name = name.toLowerCase();
				// The match runs on the lowercased name: "Redmi-Note" becomes "redmi-note", which
				// contains "mi", so it gets the Android icon.
				if(name.contains("iphone")){
					icon = R.drawable.ic_device_management_ios;
				}else if(name.contains("android") || name.contains("mi") ||
						name.contains("honor") || name.contains("huawei") ||
						name.contains("vivi") || name.contains("oppo") ||
						name.contains("zte") || name.contains("glaxy")){
					icon = R.drawable.ic_device_management_andriod;
				}
			}
			return icon;
		}
		
		/**
		 * Uses the same classification as getDeviceIcon but picks the popup's icon set, and falls
		 * back to the iOS icon for a null name.
		 */
		private int getDeviceIcon2(String name) {
			int icon = R.drawable.ic_device_management_ios2;
			if(name != null){
				name = name.toLowerCase();
				if(!name.contains("iphone")){
					if(name.contains("android") || name.contains("mi") ||
							name.contains("honor") || name.contains("huawei") ||
							name.contains("vivi") || name.contains("oppo") ||
							name.contains("zte") || name.contains("glaxy")){
						icon = R.drawable.ic_device_management_andriod2;
					}else{
						icon = R.drawable.ic_device_management_pc2;
					}
				}
			}
			return icon;
		}

		protected void showDeviceInfoPopWindow(final DeviceInfo deviceInfo) {
			//由context得到 DisplayMetrics
			DisplayMetrics dm = new DisplayMetrics();
			ConnectDeviceActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			//窗口的布局
			Rect outRect = new Rect();
			ConnectDeviceActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
			//窗口顶端距离屏幕顶部的距离
			int top = outRect.top;
			int heightPixels = dm.heightPixels;
			// The popup fills the screen below the top of the visible frame. Example: 1920 px of
			// screen with the frame starting at 72 px gives a popup 1848 px tall.
			int height = heightPixels - top;
			View view = View.inflate(context, R.layout.deviceinfo_popwindow, null);
			ImageView ivBack = (ImageView) view.findViewById(R.id.iv_back);
			TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
			ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			int deviceIcon = getDeviceIcon2(deviceInfo.getName());
			ivIcon.setImageResource(deviceIcon);
			TextView tvDeviceName = (TextView) view.findViewById(R.id.tv_deviceName);
			TextView tvIp = (TextView) view.findViewById(R.id.tv_ip);
			tvMac = (TextView) view.findViewById(R.id.tv_mac);
			ToggleView toggleViewNet = (ToggleView) view.findViewById(R.id.toggleView_net);
			ToggleView toggleViewDisk = (ToggleView) view.findViewById(R.id.toggleView_disk);
			
			tvTitle.setText(deviceInfo.getName());
			tvTitle.setTextColor(getResources().getColor(com.calberio.nassdk.R.color.white));
			tvDeviceName.setText(deviceInfo.getName());
			tvIp.setText(deviceInfo.getIp());
			tvMac.setText(deviceInfo.getMac());
			// A flag value of exactly 1 switches a toggle on, and any other value shows it off.
			toggleViewNet.setToggleState(deviceInfo.getInternet() == 1 ? true : false);
			toggleViewDisk.setToggleState(deviceInfo.getStorage() == 1 ? true : false);
			
			deviceInfoPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, height);
			deviceInfoPopWindow.setFocusable(true);
			deviceInfoPopWindow.setOutsideTouchable(true);
			// A background drawable is set together with focusable and outside-touchable so that
			// touches outside the popup dismiss it.
			deviceInfoPopWindow.setBackgroundDrawable(new BitmapDrawable());

			// 添加各种动画
			deviceInfoPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
			// 设置显示位置
			deviceInfoPopWindow.showAtLocation(ConnectDeviceActivity.this.tvTitle, Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
			
			toggleViewNet.setOnToggleStateLinstener(new OnToggleStateChangeListener() {
				
				@Override
				public void onToggleState(final boolean state) {
					ThreadManager.exec(new Runnable() {
						
						@Override
						public void run() {
							if(state){
								// Only the in-memory DeviceInfo is changed, from a worker thread:
								// on maps to 1 and off to 0.
								deviceInfo.setInternet(1);
								
							}else{
								deviceInfo.setInternet(0);
								
							}
						}
					});
				}
				
			});
			
			toggleViewDisk.setOnToggleStateLinstener(new OnToggleStateChangeListener() {
				
				@Override
				public void onToggleState(final boolean state) {
					ThreadManager.exec(new Runnable() {
						
						@Override
						public void run() {
							if(state){
								deviceInfo.setStorage(1);
								
							}else{
								deviceInfo.setStorage(0);
								
							}
						}
					});
				}
			});
			ivBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This back icon belongs to the popup layout, so it closes only the popup and
					// leaves the activity open.
					deviceInfoPopWindow.dismiss();
				}
			});
			
		}
	}

}
