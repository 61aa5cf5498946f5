/*
 * Lets the user pick a destination folder on the current NAS device and paste into it a list of
 * files and folders chosen elsewhere, as either a copy or a cut. Tapping a folder row adds it to a
 * navigation bar and tells an optional callback; a bottom popup offers cancel or paste. Paste runs
 * on a worker thread. It refuses a target that is a source or lies under one, and asks before
 * replacing a same-named entry. It then calls moveTo and reports the result. Devices with a
 * version code above 22 get their result by polling, through the shared timer, until it reports
 * success or failure.
 */
package com.bellafen.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.adapter.HLBaseFileItemWithHeaderAndBottomAdapter;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.ThreadManager;
import com.calberio.view.HLCenterTextView;
import com.calberio.view.LoadingDialog;
import com.bellafen.activity.ContactActivity;
import com.bellafen.activity.CutToActivity;
import com.bellafen.activity.SelectDirectoryActivity;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件树的主要实现类
 */
public class HLListViewFileListWithNavigationCustomBottomViewAdapter extends HLBaseFileItemWithHeaderAndBottomAdapter {
	/**
	 * Cast from the View given to the constructor; tapped folders are appended to it as tabs on
	 * the UI thread.
	 */
	private FlowLayout view; // 导航条对象
	/**
	 * The items to paste. Only the reference is kept, so the list must still hold the selection
	 * when paste is pressed.
	 */
	private List<FileItem> cList;
	/**
	 * True sends 1 as the moveTo mode and picks the copy toasts. False sends 0 and picks the cut
	 * toasts, and a successful polled cut also refreshes the list.
	 */
	private boolean copy = false; // 复制or剪切
	/**
	 * Optional listener. It is notified on the UI thread with each folder row tapped, and skipped
	 * while null.
	 */
	HlinkCallBack hcb;
	/**
	 * Polling timer shared by both paste paths. It is created only when null, so a second paste
	 * reuses it. It is set back to null once a final state is handled, and that null check is what
	 * makes later replies ignore the result.
	 */
	private Timer timer=null;
	

	/**
	 * The view argument must be a FlowLayout, or the cast throws ClassCastException. The base
	 * adapter is built with FileType.DIR.
	 */
	public HLListViewFileListWithNavigationCustomBottomViewAdapter(FileItem rootFileItem, Context context,
			View parentViewforPopWindow, View view, List<FileItem> cList,boolean copy) {
		super(rootFileItem, context, parentViewforPopWindow, FileType.DIR);
		this.view = (FlowLayout) view;
		this.cList = cList;
		this.copy=copy;
	}

	/**
	 * Read-only access to the copy/cut mode described on the field.
	 */
	public boolean isCopy() {
		return copy;
	}

	/**
	 * Changing the mode before paste affects the moveTo mode, the toasts and whether a cut
	 * refreshes the list.
	 */
	public void setCopy(boolean copy) {
		this.copy = copy;
	}

	/**
	 * Passing null turns the folder-tap notification off.
	 */
	public void setListFileItemOnClickCallBack(HlinkCallBack hcb) {
		this.hcb = hcb;
	}

	/**
	 * Standard view-holder binding. A new row is inflated and its holder stored as the view's tag;
	 * a recycled row reuses that tag.
	 */
	@Override
	public View getCoustomView(int position, View convertView, ViewGroup parent) {
		HLFileListHolder fileHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.listview_item_file_list, null);
			fileHolder = new HLFileListHolder();
			fileHolder.fileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
			fileHolder.fileName = (TextView) convertView.findViewById(R.id.file_name);
			fileHolder.fileDate = (TextView) convertView.findViewById(R.id.file_date);
			fileHolder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
			fileHolder.right_img = (ImageView) convertView.findViewById(R.id.right_img);
			fileHolder.ivDot=(ImageView) convertView.findViewById(R.id.iv_dot);

			convertView.setTag(fileHolder);
		} else {
			fileHolder = (HLFileListHolder) convertView.getTag();
		}
		// 得到文件或者文件夹的信息对象
		FileItem fileItem = (FileItem) getList().get(position);
		// Both icons are hidden on every bind, because a recycled row could still show them from
		// an earlier use.
		fileHolder.right_img.setVisibility(View.GONE);
		fileHolder.ivDot.setVisibility(View.GONE);
		// Folders hide the size column. Files show it, formatted by Disk.convertFileSize.
		if (fileItem.isDir()) {
			fileHolder.fileSize.setVisibility(View.GONE);
		} else {
			// 将文件的大小进行格式化处理
			fileHolder.fileSize.setVisibility(View.VISIBLE);
			String formatStr = Disk.convertFileSize(fileItem.getSize());
			fileHolder.fileSize.setText(formatStr);
		}
		// The last-modified time is formatted by transferLongToDate from the base adapter.
		fileHolder.fileDate.setText(transferLongToDate(fileItem.lastModified()));

		fileHolder.fileName.setText(fileItem.getName());

		return convertView;
	}

	//获取预览图标
	@Override
	public ImageView getPreviewIcon(int position, View convertView, ViewGroup parent) {
		// Depends on the tag set in getCoustomView, so convertView must be a row produced there.
		HLFileListHolder fileHolder = (HLFileListHolder) convertView.getTag();
		return fileHolder.fileIcon;
	}

	//获取checkBox（cp文件树中隐藏checkbox）
	@Override
	public CheckBox getCheckBox(int position, View convertView, ViewGroup parent) {
		// Hidden on every call, since rows in this picker never show checkboxes; the view itself
		// is still returned to the base class.
		convertView.findViewById(R.id.file_checkbox).setVisibility(View.GONE);
		return (CheckBox) convertView.findViewById(R.id.file_checkbox);
	}

	//返回联系人页面的Intent
	@Override
	public Intent getContactIntent(FileItem contactFileItem) {
		// The intent carries only the key returned by ParamsCached.putPrams under "fileItem". The
		// receiving activity must use that key to obtain the item.
		String key = ParamsCached.putPrams(contactFileItem);
		Intent it = new Intent(context, ContactActivity.class);
		it.putExtra("fileItem", key);
		return it;
	}

	//在cp文件树下，此方法为进入下一层文件夹点击的具体实现
	@Override
	public void setCheckBoxModeConvertViewProcess(int position, View convertView, ViewGroup parent) {
		// A folder tap first posts two UI-thread tasks: appending a navigation tab, then notifying
		// hcb. Afterwards, for folders and files alike, the base class's normal click handling
		// runs.
		final FileItem fileItem = (FileItem) getList().get(position);
		if (fileItem.isDir()) {
			runOnUIThread(new Runnable() {
				@Override
				public void run() {
					if (view != null) {
						view.addTab(fileItem);
					}
				}
			});
			if (hcb != null) {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						hcb.success(fileItem);
					}
				});
			}

		}
		super.setNomalConvertViewOnClickProcess(position,convertView,parent);
	}
	
	//返回null，cp文件树的head部分不用注入
	@Override
	public PopupWindow initHeader() {
		// With no header popup returned, the base class gets nothing to show above the list.
		return null;
	}

	/**
	 * Builds the 67 dp bottom bar. The context must be a SelectDirectoryActivity, since both
	 * buttons cast it to that class.
	 */
	@Override
	public PopupWindow initBottom() {
		// The layout must contain ll_cancel and ll_paste.
		View contentView = View.inflate(context, R.layout.custom_bottom_edit_view, null);
		PopupWindow customBottomEditViewPopwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 67));

		LinearLayout llCancel = (LinearLayout) contentView.findViewById(R.id.ll_cancel);
		LinearLayout llPaste = (LinearLayout) contentView.findViewById(R.id.ll_paste);
		// Cancel only closes the picker activity; nothing is sent to the device.
		llCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((SelectDirectoryActivity) context).finish();
			}
		});
		// Paste does its file listing and device calls on a ThreadManager worker. Every UI change
		// is posted back through runOnUIThread.
		llPaste.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ThreadManager.exec(new Runnable() {
					@Override
					public void run() {
						// Built before the device check. When no current device is set, the
						// runnable ends without any toast or dialog.
						final String[] srcPath = new String[cList.size()];
						final NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
						if (nas != null) {
							for (int i = 0; i < cList.size(); i++) {
								String path = cList.get(i).getRelativePath();
								srcPath[i] = path;
							}
							// The folder now open in this adapter is the destination.
							final String targetPath = getFileItem().getRelativePath();
							
							//如果粘贴的文件夹与源文件夹为同一个文件夹或者子文件夹
							for (int i = 0; i < cList.size(); i++) {
								// Both paths are compared with "/" as the device gets them: SMB paths use
								// backslashes and end a folder with one.
								String path = nas.coverToNasPath(cList.get(i).getRelativePath());
								// Worked example: source /a/b with target /a/b/c matches the
								// prefix /a/b/ and is refused. Target /a/bc does not match,
								// because the slash is added before the prefix test.
								String target = nas.coverToNasPath(targetPath);
								// If the destination path is a source path or lies under one, the paste is
								// refused and the whole selection flow is closed. This stops a
								// folder being moved into itself or into one of its children.
								// Nothing is sent to the device.
								if (target.equals(path) || target.startsWith(path.endsWith("/") ? path : path + "/")) {
									// 给相关提示
									runOnUIThread(new Runnable() {
										@Override
										public void run() {
											ToastUtils.showToast(context,
													context.getResources().getString(R.string.no_copy_toast));
											LoadingDialog.stop();
											((SelectDirectoryActivity) context).finish();
											((SelectDirectoryActivity) context).finishToCutActivity();
											((SelectDirectoryActivity) context).finishToSearchActivity();
										}
									});
									return;
								}
							}
							// Loads the destination's entries so names can be compared against the
							// selection.
							List<FileItem> listFiles = getFileItem().listFiles(false);
							for (int i = 0; i < cList.size(); i++) {
								FileItem f = cList.get(i);
								for (final FileItem targetFile : listFiles) {
									// Names must match exactly. The first source whose name is
									// already in the destination stops the scan. That one entry is
									// passed to the replace prompt, and the paste waits there.
									if (targetFile.getName().equals(f.getName())) {
										// 如果名字相同则提示让用户选择是否替换
										runOnUIThread(new Runnable() {
											@Override
											public void run() {
												showSameNameToastPopwindow(nas, srcPath, targetPath, copy, targetFile);
											}
										});
										return;
									}
								}
							}
							// Reached only when no name clashes. Any earlier dialog is closed
							// before the pasting dialog is opened.
							runOnUIThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.stop();
									LoadingDialog.start(context, R.string.pasteing).show();
									LoadingDialog d = LoadingDialog.getInstance(context);
									// A key listener on the shared LoadingDialog instance swallows
									// back presses, so the user cannot dismiss it while the move
									// runs.
									d.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											// 禁止取消（监听返回键）
											if (keyCode == 4) {
												// Key code 4 is Android's back key. It shows a toast
												// and returns true, so the dialog stays up.
												ToastUtils.showToast(context,
														context.getResources().getString(R.string.moving_loading));
												return true;
											}
											return false;
										}
									});
								}
							});

							// Devices above version 22 get sync 0 and report their outcome by
							// polling. Others get sync 1 and report it in the moveTo reply.
							int sync = nas.getVersionCode() > 22 ? 0 : 1;
							// The same srcPath, targetPath and mode are also used by the replace
							// flow.
							nas.moveTo(srcPath, targetPath, copy ? 1 : 0, sync, new DeviceRequestCallback() {

								@Override
								public void success(final DeviceResponse response) {
									// For polled devices the loading dialog is left open here; it
									// is closed only by the final state handlers.
									if(nas.getVersionCode()>22) {	
										runOnUIThread(new Runnable() {
											
											@Override
											public void run() {
												// The timer is created on the UI thread, and only
												// when absent.
												if(timer==null) {
													timer=new Timer();
												}
												//轮询移动状态
												timer.schedule(new TimerTask() {
												
													@Override
													public void run() {
														// The status query starts 1000 ms after scheduling
														// and repeats every 2000 ms until state 10 or 11
														// cancels the timer.
														nas.queryFileState(new DeviceRequestCallback() {
														
															@Override
															public void success(DeviceResponse response) {
																// A null result skips this round and polling goes
																// on.
																String result=response.getResult();
																if(result!=null) {
																	try {
																		JSONObject json=new JSONObject(result);
																		// getInt throws JSONException when the key is
																		// missing or not a number. That exception is caught
																		// below and polling continues.
																		final int state=json.getInt("state");
																		// progress is read but not used. It still has to be
																		// present, or the whole reply is treated as a parse
																		// failure.
																		json.getInt("progress");
																		//state: 2进行中, 10成功, 11失败
																		switch(state) {
																		// Any state not listed, including 1, changes
																		// nothing, and the next poll follows.
																		case 1:
																			break;
																		case 2:
																			//显示一个移动loading
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					// Shown again on every in-progress poll, about every
																					// two seconds.
																					LoadingDialog.start(context,context.getResources().getString(R.string.pasteing)).show();
																				}
																			});
																			break;
																		case 10:
																			// The null check makes sure only the first final
																			// reply is handled once the timer is cancelled.
																			// Later replies skip the toast and the finish calls.
																			if(timer==null) break;
																			timer.cancel();
																			timer=null;
																			//移动成功，剪切时刷新列表
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					LoadingDialog.stop();
																					if(copy) {
																						ToastUtils.showToast(context, context.getResources().getString(R.string.copyed));
																					}
																					else {
																						ToastUtils.showToast(context, context.getResources().getString(R.string.cuted));
																						// Only a cut refreshes this list on success, since
																						// it changes what the folders hold.
																						notifyDataSetChanged();
																					}
																				}
																			});
																			// A separate task closes the bottom bar and all
																			// three related activities, whatever the toast was.
																			runOnUIThread(new Runnable() {
																		
																				@Override
																				public void run() {
																					dismissBottomPopwindow();
																					((SelectDirectoryActivity) context).finish();
																					((SelectDirectoryActivity) context).finishToCutActivity();
																					((SelectDirectoryActivity) context).finishToSearchActivity();
																				}
																			});
																			break;
																		case 11:
																			// Failure is handled like success: the timer is
																			// stopped once, an error toast is shown, and the
																			// same screens are closed.
																			if(timer==null) break;
																			timer.cancel();
																			timer=null;
																			//移动失败
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					LoadingDialog.stop();
																					if(copy) {
																						ToastUtils.showToast(context,
																								context.getResources().getString(R.string.copyed_error));
																					}
																					else {
																						ToastUtils.showToast(context,
																								context.getResources().getString(R.string.cuted_error));
																					}
																				}
																			});
																			runOnUIThread(new Runnable() {
																		
																				@Override
																				public void run() {
																					dismissBottomPopwindow();
																					((SelectDirectoryActivity) context).finish();
																					((SelectDirectoryActivity) context).finishToCutActivity();
																					((SelectDirectoryActivity) context).finishToSearchActivity();
																				}
																			});
																			break;
																		}
																	} catch (JSONException e) {
																		// A bad reply is only logged. The timer keeps
																		// running, so the next poll tries again.
																		e.printStackTrace();
																	}
																}
															}
														
															@Override
															public void exception(ApiException apiException) {
																// Query exceptions and errors are only printed, and
																// the polling continues.
																System.out.println("queryFileState exception->"+apiException.getMessage());
															}
														
															@Override
															public void error(ApiError apiError) {
																System.out.println("queryFileState error->"+apiError.getDesc());
															}
														});
													}
												},1000,2000);
											}
										});
									}
									else {
										//版本号不大于22的设备直接返回结果
										runOnUIThread(new Runnable() {
											@Override
											public void run() {
												// Only a result of exactly "101" counts as success;
												// any other string gets the error toast.
												if (response.getResult().equals("101")) {
													if(copy)
														ToastUtils.showToast(context,context.getResources().getString(R.string.copyed));
													else
														ToastUtils.showToast(context,context.getResources().getString(R.string.cuted));
												}
												else {
													if(copy)
														ToastUtils.showToast(context,context.getResources().getString(R.string.copyed_error));
													else
														ToastUtils.showToast(context,context.getResources().getString(R.string.cuted_error));
												}
											}
										});
										// Whether it succeeded or failed, the bottom bar and the
										// related activities are closed once the toast is posted.
										runOnUIThread(new Runnable() {
											
											@Override
											public void run() {
												dismissBottomPopwindow();
												((SelectDirectoryActivity) context).finish();
												((SelectDirectoryActivity) context).finishToCutActivity();
												((SelectDirectoryActivity) context).finishToSearchActivity();
											}
										});
									}
								}

								@Override
								public void exception(ApiException apiException) {
									// An exception only closes the loading dialog. There is no
									// toast, and the picker stays open for another try.
									runOnUIThread(new Runnable() {

										@Override
										public void run() {
											LoadingDialog.stop();
										}
									});
								}

								@Override
								public void error(ApiError apiError) {
									// An API error closes the dialog and shows the copy or cut
									// failure toast, and the picker stays open.
									runOnUIThread(new Runnable() {

										@Override
										public void run() {
											LoadingDialog.stop();
											if(copy)
												ToastUtils.showToast(context,
													context.getResources().getString(R.string.copyed_error));
											else
												ToastUtils.showToast(context,
													context.getResources().getString(R.string.cuted_error));
										}
									});
								}
							});
						}
					}
				});

			}

			//显示相同文件名的提示弹窗
			private PopupWindow sameNameToastPopwindow;
			// The copy parameter is a snapshot of the mode when the clash was found, and it is
			// what this prompt's paste uses. targetFile is the clashing entry.
			private void showSameNameToastPopwindow(final NasDevice nas,final String[] srcPath,final String targetPath,final boolean copy,final FileItem targetFile) {
				View contentView = View.inflate(context, R.layout.show_same_name_toast_popwindow, null);
				// A 148 dp prompt that is focusable and can be dismissed by touching outside it.
				sameNameToastPopwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 148));
				sameNameToastPopwindow.setFocusable(true);
				sameNameToastPopwindow.setOutsideTouchable(true);
				sameNameToastPopwindow.setBackgroundDrawable(new BitmapDrawable());
				// The screen is dimmed while the prompt is up. The dismiss listener restores full
				// alpha and clears the field, whichever way the prompt closes.
				backgroundAlpha(0.5f);
				sameNameToastPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
						sameNameToastPopwindow = null;
					}
				});
				
				TextView tvCancel = (TextView) contentView.findViewById(R.id.tv_cancel);
				TextView tvConfirm = (TextView) contentView.findViewById(R.id.tv_confirm);
				HLCenterTextView tvToastTitle = (HLCenterTextView) contentView.findViewById(R.id.tv_net_state_toast_title);
				
				tvToastTitle.setText(context.getResources().getString(R.string.same_name_toast_title));
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling the replace dismisses the prompt and leaves checkbox mode.
						// Nothing is sent to the device.
						sameNameToastPopwindow.dismiss();
						setCheckboxMode(false);
					}
				});
				tvConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On confirm, the loading dialog is posted to the UI thread. moveTo is
						// then called on the worker with the same arguments the plain paste would
						// have used.
						ThreadManager.exec(new Runnable() {
							@Override
							public void run() {
								// The prompt is dismissed and the non-cancellable pasting dialog
								// opened, with the same back-key guard as the plain paste.
								runOnUIThread(new Runnable() {
									@Override
									public void run() {
										sameNameToastPopwindow.dismiss();
										LoadingDialog.stop();
										LoadingDialog.start(context, R.string.pasteing).show();
										LoadingDialog d = LoadingDialog.getInstance(context);
										d.setOnKeyListener(new DialogInterface.OnKeyListener() {
											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												// 禁止取消（监听返回键）
												if (keyCode == 4) {
													ToastUtils.showToast(context,
															context.getResources().getString(R.string.moving_loading));
													return true;
												}
												return false;
											}
										});
									}
								});
								// The same version rule as the plain paste: sync 0 above 22,
								// otherwise 1.
								int sync = nas.getVersionCode() > 22 ? 0 : 1;
								nas.moveTo(srcPath, targetPath, copy ? 1 : 0, sync, new DeviceRequestCallback() {

									@Override
									public void success(final DeviceResponse response) {
										// After confirming a replace, devices above version 22 start
										// the status polling. Older ones report the result in the
										// moveTo response itself.
										if(nas.getVersionCode()<=22) {
											// For older devices, one task stops the dialog, shows
											// the toast for "101" or for failure, and closes the
											// screens.
											runOnUIThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.stop();
													// The constant is on the left, so a null result
													// counts as failure rather than throwing.
													if ("101".equals(response.getResult())) {
														if(copy)
															ToastUtils.showToast(context,context.getResources().getString(R.string.copyed));
														else
															ToastUtils.showToast(context,context.getResources().getString(R.string.cuted));
													}
													else {
														if(copy)
															ToastUtils.showToast(context,context.getResources().getString(R.string.copyed_error));
														else
															ToastUtils.showToast(context,context.getResources().getString(R.string.cuted_error));
													}
													dismissBottomPopwindow();
													((SelectDirectoryActivity) context).finish();
													((SelectDirectoryActivity) context).finishToCutActivity();
													((SelectDirectoryActivity) context).finishToSearchActivity();
												}
											});
											// Returning here keeps older devices from starting the
											// polling timer.
											return;
										}
										runOnUIThread(new Runnable() {
											
											@Override
											public void run() {
												// The polling below uses the same timer rules and
												// state handling as the plain paste.
												if(timer==null) {
													timer=new Timer();
												}
												//轮询移动状态
												timer.schedule(new TimerTask() {
												
													@Override
													public void run() {
														// The status query runs on the timer's thread every
														// 2000 ms after a 1000 ms delay.
														nas.queryFileState(new DeviceRequestCallback() {
														
															@Override
															public void success(DeviceResponse response) {
																String result=response.getResult();
																if(result!=null) {
																	try {
																		JSONObject json=new JSONObject(result);
																		final int state=json.getInt("state");
																		json.getInt("progress");
																		//state: 2进行中, 10成功, 11失败
																		switch(state) {
																		case 1:
																			break;
																		case 2:
																			//显示一个移动loading
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					LoadingDialog.start(context,context.getResources().getString(R.string.pasteing)).show();
																				}
																			});
																			break;
																		case 10:
																			// As in the plain paste, only the first final reply
																			// acts, because it nulls the timer.
																			if(timer==null) break;
																			timer.cancel();
																			timer=null;
																			//移动成功，剪切时刷新列表
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					LoadingDialog.stop();
																					if(copy) {
																						ToastUtils.showToast(context, context.getResources().getString(R.string.copyed));
																					}
																					else {
																						ToastUtils.showToast(context, context.getResources().getString(R.string.cuted));
																						// A successful cut refreshes the destination list
																						// before the screens close.
																						notifyDataSetChanged();
																					}
																				}
																			});
																			runOnUIThread(new Runnable() {
																		
																				@Override
																				public void run() {
																					dismissBottomPopwindow();
																					((SelectDirectoryActivity) context).finish();
																					((SelectDirectoryActivity) context).finishToCutActivity();
																					((SelectDirectoryActivity) context).finishToSearchActivity();
																				}
																			});
																			break;
																		case 11:
																			if(timer==null) break;
																			timer.cancel();
																			timer=null;
																			//移动失败
																			runOnUIThread(new Runnable() {
																				@Override
																				public void run() {
																					LoadingDialog.stop();
																					if(copy) {
																						ToastUtils.showToast(context,
																								context.getResources().getString(R.string.copyed_error));
																					}
																					else {
																						ToastUtils.showToast(context,
																								context.getResources().getString(R.string.cuted_error));
																					}
																				}
																			});
																			runOnUIThread(new Runnable() {
																		
																				@Override
																				public void run() {
																					dismissBottomPopwindow();
																					((SelectDirectoryActivity) context).finish();
																					((SelectDirectoryActivity) context).finishToCutActivity();
																					((SelectDirectoryActivity) context).finishToSearchActivity();
																				}
																			});
																			break;
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}
														
															@Override
															public void exception(ApiException apiException) {
																System.out.println("queryFileState exception->"+apiException.getMessage());
															}
														
															@Override
															public void error(ApiError apiError) {
																System.out.println("queryFileState error->"+apiError.getDesc());
															}
														});
													}
												},1000,2000);
											}
										});
									}
									
									@Override
									public void exception(ApiException apiException) {
										// Only the dialog is closed; no toast is shown, and the
										// picker remains open.
										runOnUIThread(new Runnable() {

											@Override
											public void run() {
												LoadingDialog.stop();
											}
										});
									}

									@Override
									public void error(ApiError apiError) {
										// The failure toast is shown before the dialog is stopped,
										// and the picker stays open.
										runOnUIThread(new Runnable() {

											@Override
											public void run() {
												if(copy)
													ToastUtils.showToast(context,
														context.getResources().getString(R.string.copyed_error));
												else
													ToastUtils.showToast(context,
														context.getResources().getString(R.string.cuted_error));
												LoadingDialog.stop();
											}
										});
									}
								});
							}
						});
					}
				});
				// The prompt is anchored at the bottom of the navigation bar's window, with the
				// shared popup animation.
				sameNameToastPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
				sameNameToastPopwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
		});
		return customBottomEditViewPopwindow;
	}

	@Override
	public Intent getCutToActivityIntent() {
		// A plain explicit intent with no extras.
		return new Intent(context, CutToActivity.class);
	}
}
