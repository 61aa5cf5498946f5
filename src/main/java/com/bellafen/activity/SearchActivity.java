/*
 * Searches the connected device for files under a folder passed in through ParamsCached, and shows
 * the matches in a pull-to-refresh list. The search key or a pull sends message 0 to the
 * activity's handler. The handler starts a search on the device and, when the device answers
 * "101", polls its search state every second on a Timer. Each poll turns the reply into remote or
 * SMB file items. Once the state reads 2, those items replace searchFileItems and a fresh adapter
 * is set on the list. The timer field is shared by the handler, the poll callbacks and onDestroy,
 * which cancels it.
 */
package com.bellafen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.ParamsCached;
import com.calberio.view.LoadingDialog;
import com.bellafen.adapter.HLListViewFileListSearchFileAdapter;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
	private Timer timer;
	private ImageView ivClean;
	/**
	 * The folder being searched; its relative path becomes the search root sent to the device.
	 */
	private FileItem fileItem;
	private PullToRefreshListView lvSearch;
	private HLListViewFileListSearchFileAdapter hlListViewAdapter;
	private EditText etSearch;
	private TextView tvCancel;
	/**
	 * Backing list given to every adapter; it is cleared and refilled in place, on the UI thread,
	 * when a search finishes.
	 */
	List<FileItem> searchFileItems = new ArrayList<FileItem>();
	private NasDevice nas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		String str = getIntent().getStringExtra("fileItem_search");
		// The extra is a ParamsCached key; the item itself is looked up here.
		fileItem = (FileItem) ParamsCached.getParams(str);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any polling task from running after the screen is gone.
		if(timer != null){
			timer.cancel();
		}
		timer = null;
		super.onDestroy();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.et_search);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		lvSearch = (PullToRefreshListView) findViewById(R.id.lv_search);
		ivClean = (ImageView) findViewById(R.id.iv_clean);

		lvSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> arg0) {
				// A pull reruns the current search, and message 1 ends the refresh animation one
				// second later, whatever the search is doing.
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessageDelayed(1, 1000);
				
			}
		});


		
		EditTextInputUtils.setEditTextInhibitInputSpace(etSearch);
		ivClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etSearch.setText("");
				ivClean.setVisibility(View.GONE);
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon shows only while the field holds text.
				if(s.length()!=0){
					ivClean.setVisibility(View.VISIBLE);
				}else{
					ivClean.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flage = false;
				// With blank or space-only text the search key shows a hint instead of searching.
				// Both cases return true so the key is consumed, and any other action returns
				// false.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (!TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						etSearch.clearFocus();
						handler.sendEmptyMessage(0);
						flage = true;	
					} else {
						ToastUtils.showToast(SearchActivity.this,getResources().getString(R.string.search_hint));
						flage = true;
					}
				}
				return flage;
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlage = false;
		// Once results exist, back moves to the parent of the folder the adapter shows and
		// finishes only at the top; before any results, back just closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hlListViewAdapter != null) {
				FileItem tab = hlListViewAdapter.getFileItem();
				onBackParent(tab);
				isFlage = true;
			} else {
				finish();
			}
		} else {
			isFlage = super.onKeyDown(keyCode, event);
		}
		return isFlage;
	}

	/**
	 * Finishes when there is no item or it has no parent, so back never goes above the top folder.
	 */
	public void onBackParent(FileItem tab) {
		

		if (tab != null && tab.getParent() != null) {
			jumpToFileVp(tab.getParent());
		} else {
			finish();
		}
	}

	/**
	 * The first call creates the adapter over searchFileItems and ignores the given item; later
	 * calls hand the item to the adapter through setData.
	 */
	public void jumpToFileVp(FileItem fileItem) {
		if (hlListViewAdapter == null) {
			hlListViewAdapter = new HLListViewFileListSearchFileAdapter(searchFileItems, this,etSearch,lvSearch);
			lvSearch.setAdapter(hlListViewAdapter);
		} else {
			hlListViewAdapter.setData(fileItem);
		}
	}

	private void showKeyBoard() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);

	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Closes any dialog left from an earlier search before deciding whether to start a
				// new one.
				LoadingDialog.stop();
				nas = GlobalContent.getInstance().getCurrentDevice();
				if(nas!=null){
					if(!TextUtils.isEmpty(etSearch.getText().toString().trim())){
						LoadingDialog.start(SearchActivity.this,R.string.searching).show();
						boolean isVersionCode = SingletonSetting.getInstance().isVersionCode();
						// sync is 0 when the firmware flag is set; otherwise it is 1 and the
						// search stops with an update toast.
						int sync = isVersionCode?0:1;
						if(sync == 1){
							LoadingDialog.stop();
							ToastUtils.showToast(SearchActivity.this, getResources().getString(R.string.please_update_new_firmware));
							return;
						}
						String  path = fileItem.getRelativePath();
						// Backslashes become forward slashes, so a\b turns into a/b. For a
						// non-admin user every "_guest/" then becomes "/guest/", so x_guest/y
						// turns into x/guest/y.
						path = path.replaceAll("\\\\", "/");
						if(!SingletonSetting.getInstance().isAdmin()){
							path = path.replace("_guest/", "/guest/");
						}
						// Only a "101" result starts polling; any other result leaves the loading
						// dialog up until another search or refresh stops it, and an error or
						// exception closes it and says the search failed.
						nas.searchToNas(path, etSearch.getText().toString(), 1, 1, 0, 100, sync, new DeviceRequestCallback(){
							@Override
							public void success(DeviceResponse response) {
						    	if("101".equals(response.getResult())){
									System.out.println("search nas fileitem -> " + response.getResult());
									if(timer == null){
										// Created lazily; if a timer already exists, the new
										// polling task is added to it.
										timer = new Timer();
									}
									// poll the search state every second until the device reports it finished
									timer.schedule(new TimerTask() {
										
										@Override
										public void run() {
											// This runs on the Timer's thread, so all view work
											// below is posted with runOnUiThread.
											nas.searchState(new DeviceRequestCallback(){
												@Override
												public void success(DeviceResponse response) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
													           // The first poll answer closes the dialog, so later
													           // polls run without one.
													           LoadingDialog.stop();
														}
													});
													
													try {
														JSONObject j = new JSONObject(response.getResult());
														j.getInt("count");
														// State 1 keeps the timer polling, state 0 stops it
														// without touching the list, and state 2 stops it
														// and shows the results.
														int state = j.getInt("state");
														JSONArray ja = j.getJSONArray("files");
														final List<FileItem> items = new ArrayList<FileItem>();
														// Items are built on every poll, but only a state 2
														// reply puts them on screen.
														for(int i=0;i<ja.length();i++){
															JSONObject j2 = (JSONObject) ja.get(i);
															long mtime = j2.getLong("mtime");
															String path = j2.getString("path");
															long size = j2.getLong("size");
															int type = j2.getInt("type");
															if(SingletonSetting.getInstance().isRemote()){
																// Entries of type 0 get a trailing slash and are
																// built with the true flag.
																if(type == 0){
																	path = path+"/";
																	items.add(new RemoteFileItem(path,true,nas,mtime,size));
																}else{
																	items.add(new RemoteFileItem(path,false,nas,mtime,size));
																}
															}else{
																if(type == 0){
																	path = path+"/";
																}
																if(!path.startsWith("smb://")){
																	path = "smb://"+nas.getHost() + path;
																	items.add(new SMBFileItem(path, nas.getHost(), SingletonSetting.getInstance().getUserName(), SingletonSetting.getInstance().getPassWord()));
																}
															}
														}
														switch (state) {
														case 0:
																if(timer != null){
																	timer.cancel();
																}
																timer = null;
															break;
														case 2:
																if(timer != null){
																	timer.cancel();
																}
																timer = null;
																
																// The list is changed on the UI thread because the
																// adapter reads it there.
																runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		searchFileItems.clear();
																		searchFileItems.addAll(items);
																		if(hlListViewAdapter != null){
																			hlListViewAdapter.notifyDataSetChanged();
																		}
																		if(searchFileItems.size()==0){
																			ToastUtils.showToastOnUiThread(SearchActivity.this, getResources().getString(R.string.search_is_null));
																			LoadingDialog.stop();
																		}else{
																			// A new adapter over the same list also drops any
																			// folder the old adapter had moved into.
																			hlListViewAdapter = new HLListViewFileListSearchFileAdapter(searchFileItems, SearchActivity.this,etSearch,lvSearch);
																			lvSearch.setAdapter(hlListViewAdapter);
																			hlListViewAdapter.notifyDataSetChanged();
																			LoadingDialog.stop();
																		}
																		
																	}
																});
																
															break;
														case 1:
															break;
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
												@Override
												public void error(ApiError error) {
													// A failed poll stops polling and closes the dialog
													// without a toast.
													if(timer != null){
														timer.cancel();
													}
													timer = null;
													LoadingDialog.stop();
												}
												@Override
												public void exception(ApiException exception) {
													if(timer != null){
														timer.cancel();
													}
													timer = null;
													LoadingDialog.stop();
												}
											});
										}
									}, 1000,1000);
							    	}
							}
							@Override
							public void error(ApiError error) {
								LoadingDialog.stop();
								ToastUtils.showToastOnUiThread(SearchActivity.this, getResources().getString(R.string.action_exception));
							}
							@Override
							public void exception(ApiException exception) {
								LoadingDialog.stop();
								ToastUtils.showToastOnUiThread(SearchActivity.this, getResources().getString(R.string.action_exception));
							}
						});
					}
				}
				break;
			case 1:
				// Ends the pull-to-refresh started in onRefresh.
				lvSearch.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
}
