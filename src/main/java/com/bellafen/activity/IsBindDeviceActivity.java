/*
 * Shows the user's bound devices from GlobalContent in a swipeable list, with the name, an online
 * or offline icon, a check mark on the current device and an unbind action revealed by swiping
 * each row. Tapping an online row marks it and points the rename and switch buttons at that row's
 * position, replacing the activity-level handlers that initView installs. Rename and unbind run
 * their API calls through ThreadManager and post refresh requests to sHandler. The isOnclickItem
 * and isSwitchDevice flags carry state between taps, button clicks and the back key, which opens
 * HomeActivity after a successful switch.
 */
package com.bellafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.Device;
import com.calberio.device.api.DeviceApi;
import com.calberio.device.api.DeviceApiImpl;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiCallBack;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.network.api.ApiResponse;
import com.calberio.user.api.UserApi;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.ThreadManager;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.SwipeItemLayout;
import com.bellafen.view.SwipeListView;

import java.lang.reflect.Field;
import java.util.List;

public class IsBindDeviceActivity extends BaseActivity implements android.view.View.OnClickListener {
	private TextView tvTitle;
	private LinearLayout llSwitch;
	private ImageView ivBack;
	private SwipeListView lvBindDevice;
	private TextView tvRenameDevice;
	private TextView tvSwitchDevice;
	private DeviceApi deviceApi;
	private GetBindDeviceListViewAdapter getBindDeviceListViewAdapter;
	private PopupWindow renamePopWindow;
	private PopupWindow unBindDevicePopWindow;
	private EditText etRename;
	private UserApi userApi;
	private GlobalContent globalContent;
	/**
	 * These match the values returned by Device.getState() that getView switches on; elsewhere the
	 * same states are compared as the literals 0 and 1.
	 */
	private static final int OFFLINE = 0;
	private static final int ONLINE = 1;
	/**
	 * Set only by switchDevice after a successful switch and read by onKeyDown to decide whether
	 * to reopen HomeActivity.
	 */
	private boolean isSwitchDevice = false;
	/**
	 * Set when a row is tapped and not reset here; while true it suppresses the "select a device"
	 * toasts in onClick.
	 */
	private boolean isOnclickItem = false;
	
	/**
	 * Caches a row's child views as the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class BindDeviceItemHolder {
		private ImageView ivIcon;
		private TextView tvName;
		private TextView tvState;
		private ImageView ivState;
		private TextView tvUnBind;

	}
    /**
     * Holds the given list object itself rather than a copy, so removerDevice changes the same
     * list that globalContent.getDevice() returned.
     */
    class GetBindDeviceListViewAdapter extends BaseAdapter {
    	List<Device> list;
		public GetBindDeviceListViewAdapter(List<Device> list) {
			this.list = list;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Device getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so ids shift when a device is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BindDeviceItemHolder bHolder = null;
			// A new row combines the bind layout and the unbind layout into one SwipeItemLayout,
			// and the ids from both layouts are looked up through that combined view.
			if(convertView == null) {
				bHolder = new BindDeviceItemHolder();
				View mBindBiew = View.inflate(IsBindDeviceActivity.this, R.layout.bind_device_item, null);
				View mUnBindView = View.inflate(IsBindDeviceActivity.this, R.layout.unbind_device_item, null);	
				convertView = new SwipeItemLayout(mBindBiew, mUnBindView, null, null);
				bHolder.ivIcon = (ImageView)convertView.findViewById(R.id.iv_device);
				bHolder.tvName = (TextView) convertView.findViewById(R.id.tv_device_name);
				bHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
				bHolder.ivState = (ImageView) convertView.findViewById(R.id.iv_state);
				bHolder.tvUnBind = (TextView)convertView.findViewById(R.id.tv_unbind);
				convertView.setTag(bHolder);
			} else {
				bHolder = (BindDeviceItemHolder) convertView.getTag();
			}
			
			final BindDeviceItemHolder bindDeviceItemHolder = bHolder;
			Device mapDevice = list.get(position);
			bindDeviceItemHolder.tvName.setText(mapDevice.getName());
			bindDeviceItemHolder.tvName.setSelected(true);
			// The check mark shows only when both sysIds are non-empty and equal; if either is
			// empty, the visibility is left as the recycled row had it.
			NasDevice currentDevice = globalContent.getCurrentDevice();
			if(currentDevice != null) {
				if(!TextUtils.isEmpty(mapDevice.getSysId()) && !TextUtils.isEmpty(currentDevice.getSysId())) {
					if(mapDevice.getSysId().equals(currentDevice.getSysId())){
						bindDeviceItemHolder.ivState.setVisibility(View.VISIBLE);
					} else {
						bindDeviceItemHolder.ivState.setVisibility(View.GONE);
					}
				}
			} else {
				bindDeviceItemHolder.ivState.setVisibility(View.GONE);
			}

			// Counts the online devices in the whole list on every row bind to pick the switch bar
			// background, e.g. states [1,0,1] give 2 and the SDK's radius_square_button, while a
			// single online device gives btn_toggle_equipment and none gives the switch_device
			// variant.
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getState() == 1) {
					index++;
				}
			}
			if(index == 1) {
				llSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_toggle_equipment));
			} else if (index > 1) {
				llSwitch.setBackgroundDrawable(getResources().getDrawable(com.calberio.nassdk.R.drawable.radius_square_button));
			} else if(index < 1) {
				llSwitch.setBackgroundDrawable(getResources().getDrawable(R.drawable.radius_square_button_switch_device));
			}
			// A state other than 0 or 1 leaves the icon and text from the recycled row unchanged.
			switch (mapDevice.getState()) {
			case OFFLINE:
				bindDeviceItemHolder.ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_equipment_offline));
				bindDeviceItemHolder.tvState.setText(R.string.offline);
				break;
			case ONLINE:
				bindDeviceItemHolder.ivIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_equipment_online));
				bindDeviceItemHolder.tvState.setText(R.string.online);
				break;
			}

			// Rebuilt on each bind so the listener captures this row's current position.
			bindDeviceItemHolder.tvUnBind.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 取消绑定设备的代码
					ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.unbind_device));
					showUnBindDevicePopwindow(list.get(position));
				}

				// The popup is the display width minus 100 pixels, e.g. 1080 gives 980; the
				// background drawable lets outside touches dismiss it, and the dismiss listener
				// undoes the 0.5 dimming.
				private void showUnBindDevicePopwindow(final Device device) {
					View contentView = View.inflate(IsBindDeviceActivity.this, R.layout.show_unbind_hint_popwindow, null);
					TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
					TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
					WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = windowManager.getDefaultDisplay().getWidth();
					unBindDevicePopWindow = new PopupWindow(contentView,width-100, ViewGroup.LayoutParams.WRAP_CONTENT);
					unBindDevicePopWindow.setFocusable(true);
					unBindDevicePopWindow.setOutsideTouchable(true);
					unBindDevicePopWindow.setBackgroundDrawable(new BitmapDrawable());
					backgroundAlpha(0.5f);
					unBindDevicePopWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							backgroundAlpha(1f);
						}
					});

					unBindDevicePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
					// The state text only supplies the window token, and Gravity.CENTER places the
					// dialog in the middle of the screen.
					unBindDevicePopWindow.showAtLocation(bindDeviceItemHolder.tvState, Gravity.CENTER, 0, 0);
					tvCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
									unBindDevicePopWindow.dismiss();
						}
					});
					
					tvConfirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							unBindDevice(GetBindDeviceListViewAdapter.this, device);
						}
					});
					
				}
			});

				// Replaced on every getView call, so the last one set handles all item clicks;
				// each reads from the same list.
				lvBindDevice.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							isOnclickItem = true;
							Device device = list.get(position);
							// Any non-zero state counts as online here.
							if(device.getState() != 0) {
								// Clears the check mark on every visible child before marking the
								// tapped one.
								for (int i = 0; i < parent.getChildCount(); i++) {
									parent.getChildAt(i).findViewById(R.id.iv_state).setVisibility(View.GONE);
								}					
								// getChildAt takes an index among visible children, so the adapter
								// position is taken relative to the first visible one.
								parent.getChildAt(position - parent.getFirstVisiblePosition()).findViewById(R.id.iv_state).setVisibility(View.VISIBLE);
								// rename and switchDevs replace the click listeners of
								// tvRenameDevice and tvSwitchDevice so the buttons act on this
								// position from now on.
								rename(position);					
								// With only one device in the list the switch listener is not
								// installed and a toast is shown instead.
								if(device.getState() != 0 && list.size() > 1) {
									switchDevs(list, position);
								} else {
									ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.only_one_online_device));
								}					
							} else {
								ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.no_off_line_device));
							}
						}

						private void switchDevs(final List<Device> list2, final int position) {
							tvSwitchDevice.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									 switchDevice(list2, position);
								}
							});
						}
						private void rename(final int position) {
							tvRenameDevice.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Device device = list.get(position);
									showRenamePopwindow((NasDevice)device);
									showKeyBoard();
								}
							});
						}
					});

			return convertView;
		}
	
		/**
		 * List.remove(Object) removes the first matching element; the list view needs a
		 * notifyDataSetChanged afterwards, which unBindDevice requests through sHandler.
		 */
		public void removerDevice(Device device) {
		    list.remove(device);
		}
		
    }
    
    /**
     * Callbacks from ThreadManager work send refresh requests here so they run on the handler's
     * thread: what 0 refreshes the adapter carried in obj, what 1 refreshes this activity's
     * adapter.
     */
    private Handler sHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Object obj = msg.obj;
				GetBindDeviceListViewAdapter adapter = (GetBindDeviceListViewAdapter)obj;
				adapter.notifyDataSetChanged();
				break;
			case 1:
				getBindDeviceListViewAdapter.notifyDataSetChanged();
				break;
			}
		};
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_is_bind_device);
		deviceApi = DeviceApiImpl.getInstance();
		
		// Uses reflection to turn on the private ViewConfiguration flag mFadingMarqueeEnabled so
		// the scrolling, selected device names fade at the edges; if the field is missing or
		// inaccessible the failure is only printed.
		ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
		Class<? extends ViewConfiguration> class1 = viewConfiguration.getClass();
		Field field;
		try {
			field = class1.getDeclaredField("mFadingMarqueeEnabled");
			field.setAccessible(true);
			field.set(viewConfiguration, true);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		userApi = UserApiImpl.getInstance();
		globalContent = GlobalContent.getInstance();
		// initView must run before setAdapter because it assigns lvBindDevice, and globalContent
		// must already be set because getView reads it.
		initView();
		getBindDeviceListViewAdapter = new GetBindDeviceListViewAdapter(globalContent.getDevice());
		lvBindDevice.setAdapter(getBindDeviceListViewAdapter);
	}

	private void initView() {
		lvBindDevice = (SwipeListView)findViewById(R.id.lv_device_list);
		tvRenameDevice = (TextView)findViewById(R.id.tv_rename_device);
		tvSwitchDevice = (TextView)findViewById(R.id.tv_switch_device);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		llSwitch = (LinearLayout)findViewById(R.id.ll_switch);
		
		tvTitle.setText(getResources().getString(R.string.binded_device));
		ivBack.setOnClickListener(this);
		
		// These activity-level handlers are replaced once a row is tapped.
		tvRenameDevice.setOnClickListener(this);
		tvSwitchDevice.setOnClickListener(this);
	}
	/**
	 * Unbinds on a ThreadManager thread using the logged-in user's token and id; only a response
	 * state of 2007 removes the device locally and clears SingletonSetting's current device.
	 */
	private void unBindDevice(final GetBindDeviceListViewAdapter adapter, final Device device) {
		ThreadManager.exec(new Runnable(){
			@Override
			public void run() {
				String sysId = device.getSysId();
				final UserInfo userInfo = userApi.getUserInfo();
				userApi.unbindDevice(userInfo.getToken(), userInfo.getUserId(), sysId, new ApiCallBack() {
					@Override
					public void success(ApiResponse resp) {
						System.out.println("unBind device ->"+resp.getMessage());
						if(resp.getState() == 2007) {
							ToastUtils.showToastOnUiThread(IsBindDeviceActivity.this, getResources().getString(R.string.device_cancel_bind_success));
							if(device != null) {
								deviceApi.unBindDevice(device);
								SingletonSetting.getInstance().setCurrentDevice(null);
							}
							adapter.removerDevice(device);
						}
						// The refresh is sent and the popup dismissed whatever the response state
						// was.
						android.os.Message msg = sHandler.obtainMessage(0,adapter);
						sHandler.sendMessage(msg);
						unBindDevicePopWindow.dismiss();
					}
					
					@Override
					public void exception(ApiException exception) {
						ToastUtils.showToastOnUiThread(IsBindDeviceActivity.this, getResources().getString(R.string.unbind_exception));
						unBindDevicePopWindow.dismiss();
					}
					
					@Override
					public void error(ApiError error) {
						// Only error state 5010 gets a toast; other errors just close the popup.
						if(error.getState() == 5010) {
							ToastUtils.showToastOnUiThread(IsBindDeviceActivity.this, getResources().getString(R.string.device_cancel_bind_lose));
						}
						unBindDevicePopWindow.dismiss();
					}
				});
			}
		});

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		// With exactly one device, rename applies to it directly; otherwise, including a null
		// list, a row must have been tapped first.
		case R.id.tv_rename_device:
			List<Device> device2 = globalContent.getDevice();
			if(device2 != null && device2.size() == 1) {
				Device device = device2.get(0);
				showRenamePopwindow((NasDevice)device);
				showKeyBoard();
			} else {
				if(!isOnclickItem) {
					ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.select_rename_device));	
				}
			}
			break;
		case R.id.tv_switch_device:
			List<Device> device3 = globalContent.getDevice();
			// Returns early only when the list has exactly one device and it is online, e.g. [1]
			// shows the toast, while [0] or [1,1] fall through to the select prompt unless a row
			// was tapped.
			for (int i = 0; i < device3.size(); i++) {
				int state = device3.get(i).getState();
				if( state == 1 && device3.size() == 1) {
					ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.only_one_online_device));
					return;
				} 
			}
			if(!isOnclickItem) {
				ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.select_switch_device));	
			}
			break;

		}
	}
	
    /**
     * Refuses state 0; state 1 becomes the current device and sets isSwitchDevice; any other
     * non-zero state changes nothing and only logs the current name.
     */
    private void switchDevice(List<Device> list, int position) {
    	NasDevice devs = (NasDevice)list.get(position);
			if(devs != null) {
				if(devs.getState() == 0) {
					ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.no_switch_offline_device));	
				} else {
					if(devs.getState() == 1) {
						globalContent.setCurrentDevice(devs);
						isSwitchDevice = true;	
						ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.switch_device_success));
					}
					String name = globalContent.getCurrentDevice().getName();
					System.out.println("switch device name ->" + name);
				}
			} else {
				ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.no_find_online_device));
			}
		}

	/**
	 * Builds a new popup on each call and reassigns etRename, so the confirm handler reads the
	 * field of the popup that is showing.
	 */
	private void showRenamePopwindow(final NasDevice device) {
		View contentView = View.inflate(IsBindDeviceActivity.this, R.layout.newforder_popwindow, null);
		renamePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etRename = (EditText) contentView.findViewById(R.id.et_newforder);
		TextView tvCancel2 = (TextView) contentView.findViewById(R.id.tv_cancel2);
		TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
		ImageView ivDelete = (ImageView) contentView.findViewById(R.id.iv_delete);
		TextView tvRenameTitle = (TextView) contentView.findViewById(R.id.tv_newfolder_rename_title);
		
		etRename.setHint(getResources().getString(R.string.rename));
		// EditTextInputUtils input filters are applied to the name field.
		EditTextInputUtils.setEditTextInhibitInputSpace(etRename);
		EditTextInputUtils.setEditTextInhibitInputSpeChat(this, etRename);
		
		// These activity listeners are overwritten below by the popup's own handlers.
		tvCancel2.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		
		renamePopWindow.setFocusable(true);
		renamePopWindow.setOutsideTouchable(true);
		renamePopWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// ADJUST_RESIZE lets the bottom-anchored popup move above the soft keyboard.
		renamePopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		backgroundAlpha(0.5f);
		renamePopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		
		tvRenameTitle.setText(R.string.rename);
		renamePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		renamePopWindow.showAtLocation(tvRenameDevice, Gravity.BOTTOM, 0, 0);
		
		tvCancel2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				renamePopWindow.dismiss();
			}
		});
		ivDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etRename.setText("");
			}
		});
		tvConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input is rejected with a toast; otherwise the request is queued and the
				// popup closes at once without waiting for the result.
				if (!TextUtils.isEmpty(etRename.getText())) {
					ThreadManager.exec(new Runnable(){
						@Override
						public void run() {
							userApi.renameDevice(device.getSysId(), userApi.getUserInfo().getToken(), etRename.getText().toString(), new ApiCallBack() {
								@Override
								public void success(ApiResponse resp) {
									System.out.println("device rename succ->"+resp.getMessage());
									ToastUtils.showToastOnUiThread(IsBindDeviceActivity.this, getResources().getString(R.string.edit_success));
									// The new name is stored on the local device object, and
									// message 1 refreshes the list to show it.
									device.setName(etRename.getText().toString());
									sHandler.sendEmptyMessage(1);
								}
								@Override
								public void exception(ApiException exception) {}
								
								@Override
								public void error(ApiError error) {
									if(error.getState() == 5013) {
										ToastUtils.showToastOnUiThread(IsBindDeviceActivity.this, getResources().getString(R.string.edit_device_name_failed));
									}
								}
							});
						}
					});	
					renamePopWindow.dismiss();
				} else {
					ToastUtils.showToast(IsBindDeviceActivity.this, getResources().getString(R.string.rename_is_not_null));
				}
			}
		});	
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		// Only the first back press, with repeat count 0, is handled; it reopens HomeActivity
		// after a switch and always finishes, and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if(isSwitchDevice) {
				startActivity(new Intent(this, HomeActivity.class));	
				overridePendingTransition(R.anim.side_left, R.anim.side_right);
			}
			finish();
			System.out.println("哈哈 IsBindDeviceActivity onKeyDown() ->");
			isConsumed = true;
			} else {
				isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("哈哈 IsBindDeviceActivity onDestory() ->");
	}
	
	private void showKeyBoard() {
		// Posting with zero delay runs the toggle after the current message, once the popup is
		// showing; toggleSoftInput shows the keyboard when it is hidden.
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Dims the whole activity window, with 0.5 while a popup is open and 1 restored by each
		// popup's dismiss listener.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
	
}
