/*
 * Lets the user view and change how the current device reaches the network, as one of four type
 * codes: 1 broadband dialing, 2 static IP, 3 automatic IP, 4 Wi-Fi relay. onCreate asks the device
 * for its current setting on a worker thread, and that result, like every later view change from
 * background work, passes through handler as a numbered message. The type code, loaded from the
 * device or picked in the type popup, is kept in the type field. switchView and the show methods
 * toggle which input section is visible, and confirm reads the field to send the matching request.
 * Relay is joined or removed through the scan list popups instead of the confirm button.
 */
package com.bellafen.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.NasDevice;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.LoadingDialog;
import com.bellafen.bean.ScanInfo;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.HLUtils;
import com.bellafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectNetworkActivity extends BaseActivity implements OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle;
	private RelativeLayout rlNetType;
	private TextView tvNetType;
	private EditText etNet;
	private EditText etPwd;
	private ImageView ivLook;
	private TextView tvConfirm2;
	private LinearLayout llIP;
	private EditText etIp;
	private EditText etSubNet;
	private EditText etGateway;
	private EditText etDns;
	private LinearLayout llCallNum;
	private ImageView ivSearch;
	private PopupWindow networkPopWindow;
	private TextView tvNetNum;
	private TextView tvStaticIp;
	private TextView tvDllIp;
	private TextView tvRelay;
	private TextView tvCancel;
	/**
	 * True while the password is shown as plain text; the eye icon click flips it and the input
	 * type together.
	 */
	private boolean eyeOpen = false;
	private RelativeLayout rlRelayedWifi;
	private TextView tvWifiSSID;
	private RelativeLayout rlScan;
	private LinearLayout llWifiList;
	private PopupWindow wifiScanPopwindow;
	private ListView scan_ssid_list;
	private EditText et_add;
	private TextView title;
	private TextView tvCancel2;
	private TextView tvConfirm;
	private ImageView ivDelete;
	/**
	 * Set only when the user picks dialing, static or automatic IP from the type popup, and
	 * cleared when message 0 loads the device setting; confirm refuses to send while it is false.
	 */
	private boolean isChangeType=false;
	/**
	 * Shared with every WifiScanListAdapter built in message 1, so clearing or filling it changes
	 * what the bound list shows.
	 */
	private List<ScanInfo> list=new ArrayList<ScanInfo>();
	/**
	 * Rebuilt each time the removal popup opens; message 4 and the cancel click dismiss whichever
	 * instance was created last, so they rely on the popup having been shown at least once.
	 */
	private PopupWindow removeRekayPopupWindow;

	
	
	/**
	 * Builds the views before starting the request, because message 0 writes to them. The setting
	 * request runs on ThreadManager and only success reports back, as message 0; on exception or
	 * error nothing changes and the type stays 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_connect_network);
		initView();
		
		//加载ap配置
		ThreadManager.exec(new Runnable() {
			@Override
			public void run() {
					
				GlobalContent.getInstance().getCurrentDevice().getNetworkSetting(new DeviceRequestCallback() {
					@Override
					public void success(DeviceResponse response) {
					
						Message msg=handler.obtainMessage(0, response);
						handler.sendMessage(msg);
						
					}
					@Override
					public void exception(ApiException apiException) {
						
					}
					@Override
					public void error(ApiError apiError) {
						
					}
				});
				
			}
		});
	}
		
	/**
	 * Created on the main thread, so every message below touches views there. Messages: 0 device
	 * network setting, 1 scan results, 2 relay joined with the SSID as obj, 3 and 5 open the
	 * loading dialog with the setting or loading text, 4 relay removed.
	 */
	private Handler handler=new Handler(){
	
		// Reused for each parsed scan entry; each list element is a new instance, so the field
		// only holds the last one.
		private ScanInfo info;
		private String apcli_ssid;
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				DeviceResponse networkInfo = (DeviceResponse) msg.obj;
				String result = networkInfo.getResult();
				try {
					JSONObject json=new JSONObject(result);
					// getInt throws when type is absent or not numeric, which jumps to the catch
					// and leaves the stored type, label and sections as they were.
					int type = json.getInt("type");
					
					// The type is stored before switchView, which reads it back through getType to
					// pick the section; clearing isChangeType keeps confirm blocked until the user
					// picks a type again.
					setType(type);
								
					isChangeType=false;
					if(type==4){
						apcli_ssid = json.getString("apcli_ssid");
						// The value is not kept, but a missing mac key still throws and skips
						// showRelayView and the label update below.
						json.getString("mac");
						showRelayView();
						tvWifiSSID.setText(apcli_ssid);
					}else if(type==1){
						switchView();
					}else if(type==2){
						switchView();
					}else if(type==3){
						switchView();
					}				
					// Sets the label for all four codes; for any other value the label keeps its
					// layout text and no section changes.
					getNetType(type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//处理扫描到的AP
			case 1:
				DeviceResponse scanInfo = (DeviceResponse) msg.obj;
				String sResult = scanInfo.getResult();
				System.out.println("sResult ->"+sResult);
				JSONObject json=null;
				try {
					// The shared list is emptied, each parsed access point is appended to it, and
					// a new adapter is bound to it on every scan.
					list.clear();
					json = new JSONObject(sResult);
					// Each entry needs all five string keys; the first entry missing one throws,
					// so entries before it stay in the list and the rest are dropped. For a
					// scanlist of three whose second entry lacks signal, the list ends with one
					// entry.
					JSONArray array = json.getJSONArray("scanlist");
					for(int i=0;i<array.length();i++){
						json=array.getJSONObject(i);
						String bssid = json.getString("bssid");
						String channel = json.getString("channel");
						String security = json.getString("security");
						String signal = json.getString("signal");
						String ssid = json.getString("ssid");
						System.out.println("bssid ->"+bssid+", channel :"+channel+", security :"+security+", signal :"+signal+", ssid :"+ssid);
						info = new ScanInfo();
						info.setBssid(bssid);
						info.setChannel(channel);
						info.setSecurity(security);
						info.setSignal(signal);
						info.setSsid(ssid);
						list.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs even after a parse error, so a partial or empty list is still shown and the
				// dialog opened by message 5 or the et_scan click is closed.
				WifiScanListAdapter scanListAdapter = new WifiScanListAdapter(ConnectNetworkActivity.this, list);
				scan_ssid_list.setAdapter(scanListAdapter);				
				LoadingDialog.stop();
				
				break;
			case 2:
				// Sent by the join callback; the dialog from message 3 is closed and the join
				// popup dismissed before the relayed SSID row is shown and the label set to relay.
				// The stored type is not changed here.
				String ssid = (String) msg.obj;
				LoadingDialog.stop();
				ToastUtils.showToast(ConnectNetworkActivity.this, getResources().getString(R.string.relay_success));		
				wifiScanPopwindow.dismiss();							
				rlRelayedWifi.setVisibility(View.VISIBLE);
				
				tvWifiSSID.setText(ssid);
				getNetType(4);
				
				break;
			case 3:
				LoadingDialog.start(ConnectNetworkActivity.this, R.string.setting).show();
				break;
				//删除中继成功
			case 4:
				LoadingDialog.stop();
				// Reached 10000 ms after the removal request succeeds, so the dialog from message
				// 3 stays up through that delay.
				removeRekayPopupWindow.dismiss();
				rlRelayedWifi.setVisibility(View.GONE);				
				ToastUtils.showToast(ConnectNetworkActivity.this, getResources().getString(R.string.remove_relay_success));		
				break;
			case 5:
				LoadingDialog.start(ConnectNetworkActivity.this, R.string.loading_ing).show();
				break;
			}
		};
	};
	
	
	/**
	 * Only updates the label text; it changes neither the stored type nor which section is
	 * visible.
	 */
	protected void getNetType(int type) {
		switch (type) {
		case 1:			
			tvNetType.setText(R.string.network_number);
			break;
		case 2:			
			tvNetType.setText(R.string.static_ip);
			break;
		case 3:
			tvNetType.setText(R.string.dll_ip);
			break;
		case 4:
			tvNetType.setText(R.string.wifi_relay);
			break;
		}		
	}

	/**
	 * Binds the screen's views by id; scan_ssid_list has to be bound here before message 1 can set
	 * an adapter on it. Popup views are not bound here, since each popup inflates its own layout
	 * when opened.
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		rlNetType = (RelativeLayout) findViewById(R.id.rl_netType);
		tvNetType = (TextView) findViewById(R.id.tv_netType);
		etNet = (EditText) findViewById(R.id.et_userName);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		ivLook = (ImageView) findViewById(R.id.iv_look_pwd);
		tvConfirm2 = (TextView) findViewById(R.id.tv_confirm);
		llIP = (LinearLayout) findViewById(R.id.ll_ip);
		etIp = (EditText) findViewById(R.id.et_ip);
		etSubNet = (EditText) findViewById(R.id.et_subnet_mask);
		etGateway = (EditText) findViewById(R.id.et_gateway);
		etDns = (EditText) findViewById(R.id.et_dns);
		llCallNum = (LinearLayout) findViewById(R.id.ll_call_number);
		ivSearch = (ImageView) findViewById(R.id.ic_item_search);
		rlRelayedWifi = (RelativeLayout) findViewById(R.id.rl_relayed_wifi);
		tvWifiSSID = (TextView) findViewById(R.id.tv_wifi_ssid);
		rlScan = (RelativeLayout) findViewById(R.id.rl_scan);
		llWifiList = (LinearLayout) findViewById(R.id.ll_wifi_list);
		// 添加点击事件
		rlNetType.setOnClickListener(this);
		rlScan.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rlRelayedWifi.setOnClickListener(this);
		ivLook.setOnClickListener(this);
		tvConfirm2.setOnClickListener(this);
		tvTitle.setText(R.string.netWorking);
		
		//listView ssid
		scan_ssid_list = (ListView) findViewById(R.id.scan_ssid_list);
		
	}

	/**
	 * Shared handler for the screen and for the popups, which register this activity on their own
	 * views. Each type row in the popup sets the label from the tapped row's text, dismisses the
	 * popup, switches the section and stores the code, in that order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_netType:
			showNetWorkingTypePopWindow();
			break;
		case R.id.rl_relayed_wifi:
			showRemoveRelayPopWindow();
			break;
			//密码可见
		case R.id.iv_look_pwd:
			if(eyeOpen){
				//关闭眼睛情况
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				ivLook.setImageResource(R.drawable.ic_password_off);
				eyeOpen=false;
			}else{
				//打开眼睛情况
				etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
				ivLook.setImageResource(R.drawable.ic_password_on);
				eyeOpen = true;
			}		
			
			break;
			//ssid点击搜索
		case R.id.rl_scan:
			// The scan request blocks, so it runs off the main thread; message 5 shows the dialog
			// that message 1 later closes. On exception or error stopLoadingOnUi closes it.
			ThreadManager.exec(new Runnable() {
			
				@Override
				public void run() {
					
					handler.sendEmptyMessage(5);
					
					GlobalContent.getInstance().getCurrentDevice().setScan(new DeviceRequestCallback() {
						
						@Override
						public void success(DeviceResponse response) {
							//加载扫描到的无线,消失加载框
							Message msg=handler.obtainMessage(1, response);
							handler.sendMessage(msg);
						}
						
						@Override
						public void exception(ApiException apiException) {
							System.out.println("//////////////");
							stopLoadingOnUi();
						}
						
						@Override
						public void error(ApiError apiError) {
							System.out.println("..............");			
							stopLoadingOnUi();
						}
					});
				}
			});
			
			break;
			//ssid编辑框
		case R.id.et_scan:
			// Opens the dialog here on the main thread instead of through message 5, and only
			// success sends message 1 to close it.
			LoadingDialog.start(this, R.string.loading_ing).show();
			ThreadManager.exec(new Runnable() {
				@Override
				public void run() {
					GlobalContent.getInstance().getCurrentDevice().setScan(new DeviceRequestCallback() {
						
						@Override
						public void success(DeviceResponse response) {
							//加载扫描到的无线,消失加载框
							Message msg=handler.obtainMessage(1,response);
							handler.sendMessage(msg);				
						}
						
						@Override
						public void exception(ApiException apiException) {
									
						}
						
						@Override
						public void error(ApiError apiError) {
							
						}
					});
				}
			});
			break;
			//确认按钮
		case R.id.tv_confirm:
			// isChangeType is false until a type is picked in the popup, so on a freshly loaded
			// screen this only shows a toast.
			if(!isChangeType){
				ToastUtils.showToast(this, getResources().getString(R.string.current_net_type));
			}else{
				confirm();
			}
			break;
		case R.id.tv_cancel:
			networkPopWindow.dismiss();
			break;
		case R.id.tv_network_number:
			isChangeType=true;
			tvNetType.setText(tvNetNum.getText());
			networkPopWindow.dismiss();
			showPPPoEView();
			setType(1);
			break;
		case R.id.tv_static_ip:
			isChangeType=true;
			tvNetType.setText(tvStaticIp.getText());
			networkPopWindow.dismiss();
			showStaticIPView();
			setType(2);
			break;
		case R.id.tv_dll_ip:
			isChangeType=true;
			tvNetType.setText(tvDllIp.getText());
			networkPopWindow.dismiss();
			showDllIpView();
			// showDllIpView hides every input section and leaves the confirm button alone, so it
			// is made visible here.
			tvConfirm2.setVisibility(View.VISIBLE);
			setType(3);
			break;
		// Unlike the other rows, relay leaves isChangeType as it was; showRelayView hides the
		// confirm button, and joining or removing happens through the relay popups.
		case R.id.tv_wifi_relay:
			tvNetType.setText(tvRelay.getText());
			networkPopWindow.dismiss();
			showRelayView();
			setType(4);
			break;
		case R.id.iv_delete:
			// Clears the password field of the join popup.
			et_add.setText("");
			break;
		case R.id.tv_cancel2:
			wifiScanPopwindow.dismiss();
			break;
		case R.id.tv_cancel_remove_relay:
			removeRekayPopupWindow.dismiss();
			break;
		
		default:
			break;
		}
	}

	/**
	 * 确定按钮点击后可以选择的方式配置无线连接在设备上
	 */
	private void confirm() {
		
		// Validates only the fields of the stored type and sends one request; when there is no
		// current device or a field fails, only a toast is shown. Type 4 and the initial 0 match
		// no case and send nothing.
		final NasDevice nasDevice=GlobalContent.getInstance().getCurrentDevice();
		if(nasDevice ==null){
			ToastUtils.showToast(this, getResources().getString(R.string.empty_device));
		}else{
			
			int t = getType();
			switch (t) {
			case 1:
				final String number = etNet.getText().toString();
				final String pwd = etPwd.getText().toString();
				// Checks run in order and the first failure wins: empty account, empty password,
				// then each must pass HLUtils.isNumeric.
				if(TextUtils.isEmpty(number)){
					ToastUtils.showToast(this, getResources().getString(R.string.account_not_null));
				}else if(TextUtils.isEmpty(pwd)){
					ToastUtils.showToast(this, getResources().getString(R.string.pwd_not_null));
				}else if(!HLUtils.isNumeric(number)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_account));
				} else if(!HLUtils.isNumeric(pwd)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_pwd));
				}else{
//					拨号上网
					nasDevice.setRouterWANToPPPoe(1,number,pwd,new DeviceRequestCallback() {
						@Override
						public void success(DeviceResponse response) {
							
							// A result of 101 means success; with a null result the error code
							// decides, and codes 205 to 208 each show the error text with the code
							// appended, so 206 gives that text followed by 206. Any other result
							// or code shows nothing.
							String result = response.getResult();	
							if(result!=null){
								if(result.equals("101")){
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_success));
								}
							}else{
								int error = response.getError();
								switch (error) {
								case 205:
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_error)+error);
									break;
								case 206:
										ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_error)+error);
									break;
								case 207:
										ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_error)+error);
									break;
								case 208:
										ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_error)+error);
									break;
								}						
							}
						}
						@Override
						public void exception(ApiException apiException) {							
							ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_exception));
						}
						@Override
						public void error(ApiError apiError) {							
							ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.call_number_error));
						}
					});
				}
				break;
			case 2:
				//固定IP
				String ip = etIp.getText().toString();
				String subNet = etSubNet.getText().toString();
				String gateway =etGateway.getText().toString();
				String dns = etDns.getText().toString();
				// All four empty checks come before the four address checks, so an empty gateway
				// is reported even when the IP text is malformed.
				if(TextUtils.isEmpty(ip)){
					ToastUtils.showToast(this, getResources().getString(R.string.ip_not_null_1));
				}else if(TextUtils.isEmpty(subNet)){
					ToastUtils.showToast(this, getResources().getString(R.string.ip_not_null_2));
				}else if(TextUtils.isEmpty(gateway)){
					ToastUtils.showToast(this, getResources().getString(R.string.ip_not_null_3));
				}else if(TextUtils.isEmpty(dns)){
					ToastUtils.showToast(this, getResources().getString(R.string.ip_not_null_4));
				}else if(!HLUtils.isIPAddress(ip)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_ip));
				}else if(!HLUtils.isIPAddress(subNet)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_subnet));
				}else if(!HLUtils.isIPAddress(gateway)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_gateway));
				}else if(!HLUtils.isIPAddress(dns)){
					ToastUtils.showToast(this, getResources().getString(R.string.please_input_success_dns));
				}else{		
					// The values are read again from the fields rather than from the locals
					// checked above; on the main thread both hold the same text here.
					nasDevice.setRouterWANToStaticIp(2,
							etIp.getText().toString(), 
							etSubNet.getText().toString(),
							etGateway.getText().toString(),
							etDns.getText().toString(), 
							new DeviceRequestCallback() {
								@Override
								public void success(DeviceResponse response) {									
									// Only a result of 101 produces a toast; any other result is
									// silent.
									if("101".equals(response.getResult())){
										ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_conn_success));
									}			
								}
								@Override
								public void exception(ApiException apiException) {
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_conn_exception));
								}
								@Override
								public void error(ApiError apiError) {
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_conn_error));
								}
					});
				}
				break;
			case 3:
				//动态IP
				nasDevice.setRouterWANToDynamicIp(3,new DeviceRequestCallback() {
					@Override
					public void success(DeviceResponse response) {
						// Sends no field values, only the code 3; as with static IP, only result
						// 101 shows a toast.
						if("101".equals(response.getResult())){
							ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_dynamic_conn_success));
						}						
					}
					@Override
					public void exception(ApiException apiException) {
						ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_dynamic_conn_exception));
					}
					@Override
					public void error(ApiError apiError) {
						ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.ip_dynamic_conn_error));							
					}
				});
				break;
			}		
		}		
	}
	/**
	 * 显示 宽带拨号
	 */
	private void showPPPoEView() {
		// Each show method sets visibility on the same sections, so the last one called decides
		// the layout; dialing shows the account section and the confirm button.
		llWifiList.setVisibility(View.GONE);
		llCallNum.setVisibility(View.VISIBLE);
		tvConfirm2.setVisibility(View.VISIBLE);
		llIP.setVisibility(View.GONE);
		rlRelayedWifi.setVisibility(View.GONE);		
	}			
	/**
	 * 显示静态ip
	 */
	private void showStaticIPView() {
		llIP.setVisibility(View.VISIBLE);
		tvConfirm2.setVisibility(View.VISIBLE);
		llCallNum.setVisibility(View.GONE);
		rlRelayedWifi.setVisibility(View.GONE);
		llWifiList.setVisibility(View.GONE);
	}
	/**
	 * 显示自动获取ip（动态ip）
	 */
	private void showDllIpView() {
		// Leaves tvConfirm2 unchanged, so the caller decides whether confirm is visible.
		llWifiList.setVisibility(View.GONE);
		llCallNum.setVisibility(View.GONE);
		llIP.setVisibility(View.GONE);
		rlRelayedWifi.setVisibility(View.GONE);
	}
	/**
	 * 显示wifi中继
	 */
	private void showRelayView() {
		// Relay is the only view that hides confirm and shows both the relayed SSID row and the
		// scan list.
		tvConfirm2.setVisibility(View.GONE);
		rlRelayedWifi.setVisibility(View.VISIBLE);
		llWifiList.setVisibility(View.VISIBLE);
		llCallNum.setVisibility(View.GONE);
		llIP.setVisibility(View.GONE);
	}
	/**
	 * 显示当前网络类型
	 */
	private void switchView() {
		// Reads the stored type, so setType must run first; for 0 or any unknown code no section
		// changes.
		int t = getType();
		switch (t) {
		case 1:
			//宽带拨号
			showPPPoEView();
			break;
		case 2:
			// 固定IP
			showStaticIPView();
			break;
		case 3:
			//自动更新IP
			showDllIpView();
			break;
		case 4:
			//wifi中继
			showRelayView();
			break;
		}
	}
	/**
	 * 网络的类型 1,2,3,4
	 */
	int type;
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * 取消中继
	 */
	private void showRemoveRelayPopWindow() {
		
		// A new popup is built on each call and stored in removeRekayPopupWindow, which message 4
		// dismisses later.
		View view = View.inflate(this, R.layout.popwindow_remove_relay, null);
		// The fixed height 400 is in pixels, as the PopupWindow constructor takes it.
		removeRekayPopupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,400);
		TextView tvCancelRemove=(TextView) view.findViewById(R.id.tv_cancel_remove_relay);
		TextView tvConfirmRemove=(TextView) view.findViewById(R.id.tv_confirm_remove_relay);
		
		tvCancelRemove.setOnClickListener(this);
			
		removeRekayPopupWindow.setFocusable(true);
		removeRekayPopupWindow.setOutsideTouchable(true);
		//设置popupwindow的背景 
		removeRekayPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		//解决输入法遮挡
		removeRekayPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//设置背景颜色变暗
		backgroundAlpha(0.5f);
        //添加pop窗口关闭事件
        removeRekayPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores full opacity whenever the popup closes, whether by cancel, outside
				// touch or message 4.
				backgroundAlpha(1f);
			}
		});
        // 设置动画
        removeRekayPopupWindow.setAnimationStyle(R.style.popwindow_anim_style);
        removeRekayPopupWindow.showAtLocation(rlScan, Gravity.BOTTOM, 0, 0);
        //点击确认后去除中继
        tvConfirmRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(3);
						// Removal uses the same device call as joining a network, with every
						// string empty and -1 where joining passes 1. Message 3 is queued before
						// the call, so the dialog opens before any failure closes it.
						GlobalContent.getInstance().getCurrentDevice().setScanSetting("", "", "", "", "",-1,new DeviceRequestCallback() {
							@Override
							public void success(DeviceResponse response) {													
									// Success does not close the dialog directly; message 4 does
									// that after the delay.
									handler.sendEmptyMessageDelayed(4,10000);
							}						
							@Override
							public void exception(ApiException apiException) {								
								stopLoadingOnUi();
								ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.remove_relay_exception));
							}						
							@Override
							public void error(ApiError apiError) {
								stopLoadingOnUi();
								ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.remove_relay_error));
							}
						});
					}
				});
			}
		});
	
        
	}
	/**
	 * 弹起PopWindow 显示网络的类型
	 */
	private void showNetWorkingTypePopWindow() {
		// The row views are kept in fields because onClick copies the chosen row's text into the
		// type label.
		View view = View.inflate(this, R.layout.network_encrypt_type, null);
		tvNetNum = (TextView) view.findViewById(R.id.tv_network_number);
		tvStaticIp = (TextView) view.findViewById(R.id.tv_static_ip);
		tvDllIp = (TextView) view.findViewById(R.id.tv_dll_ip);
		tvRelay= (TextView) view.findViewById(R.id.tv_wifi_relay);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		
		tvNetNum.setOnClickListener(this);
		tvStaticIp.setOnClickListener(this);
		tvDllIp.setOnClickListener(this);
		tvRelay.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		
		networkPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		networkPopWindow.setFocusable(true);
		networkPopWindow.setOutsideTouchable(true);
		//设置popupwindow的背景 
		networkPopWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置背景颜色变暗
		backgroundAlpha(0.5f);
        //添加pop窗口关闭事件
        networkPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
        // 设置动画
        networkPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
        networkPopWindow.showAtLocation(rlNetType, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * 设置popwindow显示时背景变暗
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the whole activity window's alpha: 0.5 while a popup is open and 1 again when it
		// is dismissed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; 
		getWindow().setAttributes(lp);
	}
	/**
	 * Closes the loading dialog on the main thread, after any queued message that opened it.
	 */
	private void stopLoadingOnUi() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				LoadingDialog.stop();
			}
		});
	}
	/**
	 * 显示键盘
	 */
	private void showKeyBoard(){
		// A delay of 0 queues the toggle behind the current click, so it runs after the join popup
		// has been shown. toggleSoftInput flips the keyboard state, so it hides one that is
		// already visible.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} , 0);
	}
	/**
	 * Reads from the list it was given; in message 1 that is the activity's own list, so later
	 * clearing it changes this adapter's data too. Tapping a row opens the join popup for that
	 * network.
	 */
	class WifiScanListAdapter extends BaseAdapter{
		
		private Context context;
		private List<ScanInfo> list;
		
		public WifiScanListAdapter(Context context,List<ScanInfo> list){
			this.context=context;
			this.list=list;
		}
		/**
		 * Replaces the list reference and redraws; a null list gives zero rows.
		 */
		public void setData(List<ScanInfo> list){
			this.list=list;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// A null list counts as empty so the ListView shows no rows.
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			return list==null?null:list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int  position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when there is one; the texts and click listener are set again
			// every time so a reused row shows the current network.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.listview_item_ssid, null);
			}
			final ScanInfo wifi = list.get(position);
			TextView tv_lv_ssidname = (TextView) convertView.findViewById(R.id.tv_lv_ssidname);
			TextView tv_lv_bssid = (TextView) convertView.findViewById(R.id.tv_lv_bssid);
			tv_lv_ssidname.setText(wifi.getSsid());
			tv_lv_bssid.setText(wifi.getBssid());						
			convertView.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					showNetworkPopwindow(wifi);
					showKeyBoard();
				}
			});
			return convertView;
		}
		
		/**
		 * Captures the tapped network's values in finals so the confirm callback sends what the
		 * user tapped even if the list is refilled meanwhile.
		 */
		protected void showNetworkPopwindow(final ScanInfo wifi) {
			View view = View.inflate(ConnectNetworkActivity.this, R.layout.newforder_popwindow, null);
			wifiScanPopwindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			
			final String ssid = wifi.getSsid();
			final String bssid = wifi.getBssid();
			final String security = wifi.getSecurity();
			final String channel = wifi.getChannel();
			
			
			et_add = (EditText) view.findViewById(R.id.et_newforder);
			// Passes the field to both EditTextInputUtils helpers before any text is set.
			EditTextInputUtils.setEditTextInhibitInputSpace(et_add);
			EditTextInputUtils.setEditTextInhibitInputSpeChat(context, et_add);
			et_add.setHint(getResources().getString(R.string.netWorking));
			title = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
			tvCancel2 = (TextView) view.findViewById(R.id.tv_cancel2);
			// Found by the same id as tvConfirm2 but inside the popup layout; the activity
			// listener set on it just below is replaced by the confirm listener further down.
			tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
			ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
			tvCancel2.setOnClickListener(ConnectNetworkActivity.this);
			tvConfirm.setOnClickListener(ConnectNetworkActivity.this);
			ivDelete.setOnClickListener(ConnectNetworkActivity.this);
			
			// The second hint below replaces the one set above.
			et_add.setText("");
			// 设置EditText 提示内容
			et_add.setHint(getResources().getString(R.string.please_input_wifi_pwd));
					
			
			//设置popupwindow的背景 
			wifiScanPopwindow.setFocusable(true);
			wifiScanPopwindow.setOutsideTouchable(true);
			wifiScanPopwindow.setBackgroundDrawable(new BitmapDrawable());
			//解决输入法遮挡
			wifiScanPopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			//设置背景颜色变暗
			backgroundAlpha(0.5f);
			 //添加pop窗口关闭事件
	        wifiScanPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
	        // 设置动画
	        wifiScanPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
	        wifiScanPopwindow.showAtLocation(rlScan, Gravity.BOTTOM, 0, 0);
	        
	        //点击确认，中继连接wifi
	        tvConfirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					ThreadManager.exec(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(3);
							
							// The password is read when the worker thread runs, and 1 is passed
							// here against -1 for removal. Only success sends message 2 with the
							// captured SSID; failures close the dialog and show a toast.
							GlobalContent.getInstance().getCurrentDevice().setScanSetting(ssid, bssid, security, channel, et_add.getText().toString(),1,new DeviceRequestCallback() {
								
								@Override
								public void success(DeviceResponse response) {
									Message msg = handler.obtainMessage(2,ssid );
									handler.sendMessage(msg);																		
								}
								
								@Override
								public void exception(ApiException apiException) {
									stopLoadingOnUi();
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.relay_exception));
								}
								
								@Override
								public void error(ApiError apiError) {
									stopLoadingOnUi();
									ToastUtils.showToastOnUiThread(ConnectNetworkActivity.this, getResources().getString(R.string.relay_error));									
								}
							});							
						}
					});
				}
			});
		}		
	}
}
