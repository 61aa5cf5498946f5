/*
 * Builds the bottom edit bar for a file list and wires its actions to the items returned by
 * getCheckedList(): download, share, delete, cut, and a "more" menu with copy, rename and
 * set-as-wallpaper. Each action first checks the selection and shows a toast if it does not fit,
 * then opens a PopupWindow, dims the screen with backgroundAlpha(0.5f) and restores it to 1 on
 * dismiss. Slow work (rename, wallpaper decoding, deletion) runs through ThreadManager.exec and
 * returns via runOnUIThread to refresh the list, leave checkbox mode and toast the result. The
 * share, delete and wallpaper progress windows all reuse the progressPopWindow, ivLoading,
 * tvLoadMsg and tvCancel fields. Subclasses supply getCutToActivityIntent, which both cut and copy
 * use.
 */
package com.calberio.adapter;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.calberio.HlinkCallBack;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.DensityUtil;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.FileType;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.NetStateUtils;
import com.calberio.utils.ThreadManager;
import com.calberio.view.FileEditBottomPopwindow;
import com.calberio.view.HLCenterTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete subclasses only add the target of cut and copy through getCutToActivityIntent;
 * everything else in the bottom bar comes from here and from the parent adapter's transferService,
 * parentView, backgroundAlpha and refresh.
 */
public abstract class HLBaseFileItemWithHeaderAndBottomAdapter extends
		HLBaseFileItemCoutomBottomAdapter {

	/**
	 * The three menu entries are looked up again each time the "more" menu opens, so they always
	 * point at the views of the menu currently shown.
	 */
	private TextView tvCopy;
	private TextView tvRename;
	private TextView tvWallPaper;
	/**
	 * Shared by the wallpaper, delete and share progress windows; each of them overwrites it, so
	 * dismissProgressPopWindow closes whichever was opened last.
	 */
	private PopupWindow progressPopWindow;
	private ImageView ivLoading;
	private TextView tvLoadMsg;
	private TextView tvCancel;
	/**
	 * The delete confirmation dialog; kept as a field so dismissConfirmDialogPopWindow can close
	 * it from the confirm and cancel handlers.
	 */
	private PopupWindow confirmPopWindow;
	private FileEditBottomPopwindow fileEditBottomPopwindow;
	/**
	 * Polling timer for batch deletes. It is created lazily on a "101" reply and set back to null
	 * whenever polling stops, because a cancelled java.util.Timer cannot be scheduled again.
	 */
	private Timer timer =null ;

	public HLBaseFileItemWithHeaderAndBottomAdapter(Context context) {
		super(context);
	}
	public HLBaseFileItemWithHeaderAndBottomAdapter(Context context ,View parentView) {
		super(context,parentView);
	}
	public HLBaseFileItemWithHeaderAndBottomAdapter(FileItem root, Context context) {
		super(root,context);
	}
	public HLBaseFileItemWithHeaderAndBottomAdapter(FileItem root, Context context,View parentView) {
		super(root,context,parentView);
	}

	public HLBaseFileItemWithHeaderAndBottomAdapter(FileItem root, Context context, View parentViewForPopwindow, FileType type) {
		super(root,context,parentViewForPopwindow,type);
	}
	public HLBaseFileItemWithHeaderAndBottomAdapter(FileItem root, Context context,FileType type) {
		super(root,context,type);
	}

	public HLBaseFileItemWithHeaderAndBottomAdapter(List list, Context mContext) {
		super(list,mContext);
	}

	public HLBaseFileItemWithHeaderAndBottomAdapter(List list, Context mContext, View parentViewForPopwindow) {
		super(list,mContext,parentViewForPopwindow);
	}

	@Override
	public PopupWindow initBottom() {
		View bootomView = View.inflate(context, R.layout.file_edit_bottom,
				null);
		fileEditBottomPopwindow = new FileEditBottomPopwindow(bootomView,
				LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(context, 67));
		initDownload(fileEditBottomPopwindow.getLlDownload());
		if(SingletonSetting.getInstance().isRemote()){
			fileEditBottomPopwindow.getLlShare().setVisibility(View.GONE);
		}else{
			fileEditBottomPopwindow.getLlShare().setVisibility(View.VISIBLE);
			initShare(fileEditBottomPopwindow.getLlShare());
		}

		initDetele(fileEditBottomPopwindow.getLlDelete());
		initCut(fileEditBottomPopwindow.getLlCut());
		
		// Each tap on "more" inflates a fresh menu, swaps the more icon to its selected state and
		// binds new copy, rename and wallpaper handlers to the new views.
		fileEditBottomPopwindow.setMoreListener(new OnClickListener() {
			private PopupWindow morePopWindow;
			private ImageView ivMore;
			@Override
			public void onClick(View v) {
				ivMore = fileEditBottomPopwindow.getIvMore();
				ivMore.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_photo_more_select));
				View view = View.inflate(context, R.layout.popwindow_more_photo, null);
				tvWallPaper = (TextView) view.findViewById(R.id.tv_wallpaper);
				tvRename = (TextView) view.findViewById(R.id.tv_rename);
				tvCopy = (TextView) view.findViewById(R.id.tv_copy);
				View line_copy = view.findViewById(R.id.line_copy);
				View line_wallpaper = view.findViewById(R.id.line_wallpaper);
				// The user named "guest" does not get the copy entry or its divider; a null user
				// name is treated like any other user.
				if (SingletonSetting.getInstance().getUserName() != null && SingletonSetting.getInstance().getUserName().equals("guest")) {
					tvCopy.setVisibility(View.GONE);
					line_copy.setVisibility(View.GONE);
				} else {
					tvCopy.setVisibility(View.VISIBLE);
					line_copy.setVisibility(View.VISIBLE);
				}

				// Wallpaper appears only when exactly one image is checked. With nothing checked,
				// both views keep whatever visibility the layout gives them.
				if(getCheckedList().size()!=0){
					FileItem f = (FileItem) getCheckedList().get(0);
					if (getCheckedList().size()==1 && f.getFileType() == FileType.IMG_FILE) {
						tvWallPaper.setVisibility(View.VISIBLE);
						line_wallpaper.setVisibility(View.VISIBLE);
					}else{
						tvWallPaper.setVisibility(View.GONE);
						line_wallpaper.setVisibility(View.GONE);
					}
				}
				// Focusable, outside-touchable and a non-null background drawable together let a
				// tap outside or the back key close the menu, which then fires the dismiss
				// listener that undims and resets the icon.
				morePopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				morePopWindow.setFocusable(true);
				morePopWindow.setOutsideTouchable(true);
				morePopWindow.setBackgroundDrawable(new BitmapDrawable());
				morePopWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1);
						ivMore.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_photo_more_deselect));
					}
				});
				morePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
				// The y offset of the bar's height places the menu directly above the edit bar
				// instead of covering it.
				morePopWindow.showAtLocation(parentView, Gravity.BOTTOM,0, fileEditBottomPopwindow.getHeight());
				backgroundAlpha(0.5f);
				tvCopy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getCheckedList().size() == 0) {
							HLToastUtil.createToast(context, R.string.please_select_need_copy_file).show();
						} else {
							// Copy reuses the subclass's cut intent and only adds "copyto" = true,
							// so the target activity tells the two apart by that extra.
							Intent cutToActivityIntent = getCutToActivityIntent();
							cutToActivityIntent.putExtra("copyto", true);
							context.startActivity(cutToActivityIntent);
							morePopWindow.dismiss();
							setCheckboxMode(false);
						}
					}
				});
				tvRename.setOnClickListener(new OnClickListener() {
					private PopupWindow renamePopWindow;

					@Override
					public void onClick(View v) {
						// Rename needs exactly one checked item; zero and several items get
						// different toasts.
						if (getCheckedList().isEmpty()) {
							HLToastUtil.createToast(context, R.string.rename_toast).show();
						} else if (getCheckedList().size() != 1) {
							HLToastUtil.createToast(context,R.string.select_only_one_rename).show();
						} else {
							FileItem fileItem = (FileItem) getCheckedList().get(0);
							showRenamePopWindow(fileItem);
							showOrHideKeyBoard();
							morePopWindow.dismiss();
						}
					}

					/**
					 * 显示或者隐藏软键盘
					 */
					private void showOrHideKeyBoard() {
						// The keyboard is toggled, not shown outright, and posted with zero delay
						// so the toggle runs after the rename popup has been shown.
						runOnUIThread(new Runnable() {
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							}
						}, 0);
					}

					private void showRenamePopWindow(final FileItem fileItem) {
						View view = View.inflate(context,R.layout.newforder_popwindow, null);
						// The rename dialog reuses the new-folder layout and sets its title to
						// "rename".
						renamePopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
						final EditText etRename = (EditText) view.findViewById(R.id.et_newforder);
						TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel2);
						TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
						ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
						TextView tvNewReTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
						tvNewReTitle.setText(context.getResources().getString(R.string.rename));
						// These filters block spaces and special characters while typing, so only
						// the empty and blank checks below remain for the confirm step.
						EditTextInputUtils.setEditTextInhibitInputSpace(etRename);
						EditTextInputUtils.setEditTextInhibitInputSpeChat(context,etRename);
						etRename.setLongClickable(false);
						renamePopWindow.setFocusable(true);
						renamePopWindow.setOutsideTouchable(true);
						renamePopWindow.setBackgroundDrawable(new BitmapDrawable());
						backgroundAlpha(0.5f);
						renamePopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						renamePopWindow.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								backgroundAlpha(1);
							}
						});
						// Directory names may end in "/". For example, "photos/" is shown as
						// "photos" so the slash is never part of the new name.
						String name = fileItem.getName();
						if (name.endsWith("/")) {
							name = name.substring(0, name.length() - 1);
						}
						etRename.setText(name);
						// 选择(不包含扩展名的名称)
						int lastIndexOf = fileItem.getName().lastIndexOf(".");
						if (!fileItem.isDir() && lastIndexOf > 1) {
							etRename.setSelection(0, lastIndexOf);
						} else {
							etRename.setSelectAllOnFocus(true);
						}
						tvNewReTitle.setText(R.string.rename);
						renamePopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						renamePopWindow.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
						ivDelete.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								etRename.setText("");
							}
						});
						tvCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								renamePopWindow.dismiss();
							}
						});
						tvConfirm.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The first check catches an empty field and the second a field of
								// only whitespace; both show the same toast.
								if (TextUtils.isEmpty(etRename.getText())) {
									HLToastUtil.createToast(context, R.string.input_file_name).show();
								} else if (TextUtils.isEmpty(etRename.getText().toString().trim())) {
									HLToastUtil.createToast(context, R.string.input_file_name).show();
								} else {
									// The rename only goes ahead when checkNewfolderName returns
									// false for this text against the current list.
									if (!SingletonSetting.getInstance().checkNewfolderName(context,etRename, getList())) {
										// For files, the part before the last dot must not be
										// blank. For example, " .txt" gives " " and is rejected,
										// while "notes" has no dot and is checked whole.
										if (!fileItem.isDir()) {
											String str = etRename.getText().toString();
											int lastIndexOf = str.lastIndexOf(".");
											String name = lastIndexOf >= 0 ? str.substring(0,lastIndexOf) : str;
											if (TextUtils.isEmpty(name.toString().trim())) {
												HLToastUtil.createToast(context, R.string.input_file_name).show();
												return;
											}
										}
										// rename runs off the UI thread. The list refresh, closing
										// the dialog and leaving checkbox mode happen afterwards
										// on the UI thread, in that order.
										ThreadManager.exec(new Runnable() {
											@Override
											public void run() {
												fileItem.rename(etRename.getText().toString());
												runOnUIThread(new Runnable() {
													@Override
													public void run() {
														notifyDataSetChanged();
														refresh();
														renamePopWindow.dismiss();
														setCheckboxMode(false);
														HLToastUtil.createToast(context,R.string.rename_suc).show();
													}
												});
											}
										});
									}
								}
							}
						});
					}
				});
				tvWallPaper.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getCheckedList().isEmpty()) {
							HLToastUtil.createToast(context,R.string.select_wall_paper).show();
						} else if (getCheckedList().size() != 1) {
							HLToastUtil.createToast(context,R.string.select_only_one).show();
						} else {
							final FileItem fileItem = (FileItem) getCheckedList().get(0);
							// The type is checked again because this handler reads the selection
							// at click time, not when the menu was opened.
							if(fileItem.getFileType() != FileType.IMG_FILE){
								HLToastUtil.createToast(context,R.string.select_only_one).show();
								return;
							}
							morePopWindow.dismiss();
							// The progress window opens before the worker starts, and the worker's
							// finally block always closes it.
							showSerWallPaperProgressPopWindow();
							ThreadManager.exec(new Runnable() {
								@Override
								public void run() {
									boolean isSuccess = false;
									try {
										// Drawable.createFromStream returns null when the stream
										// cannot be decoded, so isSuccess stays false and the
										// failure toast is shown without an exception.
										Drawable drawable = Drawable.createFromStream(fileItem.getInputStream(), fileItem.getName());
										WallpaperManager wm = WallpaperManager.getInstance(context);
										if (drawable != null) {
											wm.setBitmap(drawableToBitmap(drawable));
											isSuccess = true;
										}
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										// A copy is needed because the local isSuccess cannot be
										// captured by the inner Runnable. Running this in finally
										// means both an IOException and an undecodable file still
										// close the window and report failure.
										final boolean fIsSuccess = isSuccess;
										runOnUIThread(new Runnable() {
											@Override
											public void run() {
												progressPopWindow.dismiss();
												setCheckboxMode(false);
												if (fIsSuccess) {
													HLToastUtil.createToast(context,R.string.has_set_to_wall_paper).show();
												} else {
													HLToastUtil.createToast(context,R.string.set_to_wall_paper_failed).show();
												}
											}
										});
									}
								}
							});
						}
					}

					/**
					 * 显示设置壁纸进度框
					 */
					private void showSerWallPaperProgressPopWindow() {
						View view = View.inflate(context,R.layout.file_edit_bottom_progress, null);
						// Same 67dp height as the edit bar, so the progress strip takes the bar's
						// place at the bottom.
						progressPopWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 67));
						progressPopWindow.setFocusable(true);
						progressPopWindow.setOutsideTouchable(true);
						progressPopWindow.setBackgroundDrawable(new BitmapDrawable());
						backgroundAlpha(0.5f);
						progressPopWindow.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								backgroundAlpha(1f);
							}
						});
						progressPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						// The interceptor swallows outside touches only when the window is not
						// focusable. It is made focusable above, so here it returns false and
						// leaves outside touches to the window's default handling.
						progressPopWindow.setTouchInterceptor(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_OUTSIDE&& !progressPopWindow.isFocusable()) {
									return true;
								}
								return false;
							}
						});
						ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
						tvLoadMsg = (TextView) view.findViewById(R.id.tv_loadingmsg);
						tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
						// Setting the wallpaper has no cancel path, so the cancel button is
						// hidden.
						tvCancel.setVisibility(View.GONE);
						tvLoadMsg.setText(R.string.setting_wall_paper);
						// The cast assumes the loading image's background in this layout is an
						// AnimationDrawable.
						final AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
						anim.start();
						progressPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0 , 0);
					}

					/**
					 * Drawable转化为Bitmap
					 */
					private Bitmap drawableToBitmap(Drawable drawable) {
						// Renders the drawable at its intrinsic size. Non-opaque drawables get
						// ARGB_8888 to keep alpha, while opaque ones use RGB_565 at 2 bytes per
						// pixel instead of 4.
						Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),	drawable.getIntrinsicHeight(),drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
						Canvas canvas = new Canvas(bitmap);
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
						drawable.draw(canvas);
						return bitmap;
					}
				});
			}
		});
		return fileEditBottomPopwindow;
	}

	private void initCut(LinearLayout llCut) {
		// Cut sends the subclass's intent without extras and leaves checkbox mode right away; the
		// target activity works out the move.
		llCut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCheckedList().size() == 0) {
					HLToastUtil.createToast(context, R.string.please_select_need_cut_file).show();
				} else {
					context.startActivity(getCutToActivityIntent());
					setCheckboxMode(false);
				}
			}
		});
	}

	/**
	 * 初始化下载
	 */
	public void initDownload(View viewDownload) {
		// Download queues the checked items on transferService, checking remote mode and network
		// type first.
		viewDownload.setOnClickListener(new OnClickListener() {
			private PopupWindow downloadToastPopwindow;

			@Override
			public void onClick(View v) {
				if (getCheckedList().isEmpty()) {
					HLToastUtil.createToast(context, R.string.download_toast).show();
				} else {
					// In remote mode, any folder in the selection cancels the whole download and
					// leaves checkbox mode, even when files were also checked.
					if(SingletonSetting.getInstance().isRemote()){
						List<FileItem> cList = getCheckedList();
						for(int i=0;i<cList.size();i++){
							FileItem f = cList.get(i);
							if(f.getFileType()== FileType.DIR){
								HLToastUtil.createToast(context,R.string.pause_no_support_folder_upload_and_download).show();
								setCheckboxMode(false);
								return;
							}
						}
					}
					// APN type 1 is Wi-Fi and downloads at once. On any other type, the
					// wifi-environment setting decides: when it is off the download is queued, and
					// when it is on the user must confirm in a popup first.
					if (NetStateUtils.getAPNType(context) != 1) {// 当前网络类型不是wifi
						boolean isWifiEnvironment = SingletonSetting.getInstance().isWifiEnvironment();
						if (!isWifiEnvironment) {// 未开启保护
							transferService.downloadFiles(getCheckedList(),null);
							setCheckboxMode(false);
							HLToastUtil.createToast(context, R.string.add_transfer_list).show();
						} else {
							showNetStateDownloadToastPopwindow();
						}
					} else {// wifi环境下直接下载
						if (NetStateUtils.getAPNType(context) == 0) {
							HLToastUtil.createToast(context, R.string.current_net_is_no).show();
							return;
						}
						transferService.downloadFiles(getCheckedList(),null);
						setCheckboxMode(false);
						HLToastUtil.createToast(context, R.string.add_transfer_list).show();
					}
					// Logged for every non-empty selection, whichever branch ran.
					Log.i("HLBaseFileItem", "setDownloadListener");
				}
			}

			/**
			 * 显示网络状态下载Toast提示
			 */
			private void showNetStateDownloadToastPopwindow() {
				View view = View.inflate(context, R.layout.show_net_state_dialog, null);
				// A 148dp confirmation popup. The field is cleared on dismiss, so a later tap
				// builds a new one.
				downloadToastPopwindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 148));
				downloadToastPopwindow.setFocusable(true);
				downloadToastPopwindow.setOutsideTouchable(true);
				downloadToastPopwindow.setBackgroundDrawable(new BitmapDrawable());
				backgroundAlpha(0.5f);
				downloadToastPopwindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1);
						downloadToastPopwindow = null;
					}
				});
				TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
				HLCenterTextView tvToastTitle = (HLCenterTextView) view.findViewById(R.id.tv_net_state_toast_title);
				tvToastTitle.setText(context.getResources().getString(R.string.net_state_download_toast));
				tvCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadToastPopwindow.dismiss();
						setCheckboxMode(false);
					}
				});
				tvConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm queues the selection as it is at confirm time, then leaves
						// checkbox mode and closes the popup.
						transferService.downloadFiles(getCheckedList(),null);
						setCheckboxMode(false);
						HLToastUtil.createToast(context, R.string.add_transfer_list).show();
						downloadToastPopwindow.dismiss();
					}
				});
				downloadToastPopwindow.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * 初始化共享
	 */
	public void initShare(View viewShare) {
		viewShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share allows exactly one checked item, and it must not be a folder. With one
				// item the loop runs once and only checks that item.
				if(getCheckedList().isEmpty()){
					HLToastUtil.createToast(context, R.string.share_toast).show();
				}else{
					if(getCheckedList().size()==1){
						for (int i = 0; i < getCheckedList().size(); i++) {
							FileItem f = (FileItem) getCheckedList().get(i);
							if(f.isDir()){
								HLToastUtil.createToast(context, R.string.share_cannot_share_folder_toast).show();
								return;
							}
						}
						showShareProgessPopwindow();
					}else{
						HLToastUtil.createToast(context,R.string.choiceOnlyOne).show();
					}
				}
			}
		});
	}

	/**
	 * 初始化删除
	 */
	public void initDetele(View viewDetele) {
		// Delete needs at least one checked item and always asks for confirmation before any work
		// starts.
		viewDetele.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getCheckedList().isEmpty()) {
					HLToastUtil.createToast(context, R.string.delete_toast).show();
				}else{
					showDeleteConfirmDialogPopWindow();
				}
			}

			/**
			 * 显示删除确认框
			 */
			private void showDeleteConfirmDialogPopWindow() {
				View view = View.inflate(context, R.layout.file_edit_bottom_dialog, null);
				// A 148dp confirmation dialog stored in confirmPopWindow, so the dismiss helper
				// below can close it.
				confirmPopWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 148));
				confirmPopWindow.setFocusable(true);
				confirmPopWindow.setOutsideTouchable(true);
				confirmPopWindow.setBackgroundDrawable(new BitmapDrawable());
				backgroundAlpha(0.5f);
				confirmPopWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1);
					}
				});
				TextView tvCancelDelete = (TextView) view.findViewById(R.id.tv_cancel);
				TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
				tvCancelDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissConfirmDialogPopWindow();
					}
				});
				tvConfirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The edit bar and confirm dialog close first, so only the progress window
						// is visible during deletion.
						dismissHeaderAndBootomPopwindow();
						dismissConfirmDialogPopWindow();
						showDeletePorgressPopWindow();
					}

					private void showDeletePorgressPopWindow() {
						View view = View.inflate(context,R.layout.file_edit_bottom_progress, null);
						progressPopWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context, 67));
						progressPopWindow.setFocusable(true);
						progressPopWindow.setOutsideTouchable(true);
						progressPopWindow.setBackgroundDrawable(new BitmapDrawable());
						progressPopWindow.setOutsideTouchable(true);
						backgroundAlpha(0.5f);
						progressPopWindow.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								backgroundAlpha(1f);
							}
						});
						progressPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
						progressPopWindow.setTouchInterceptor(new OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_OUTSIDE&& !progressPopWindow.isFocusable()) {
									return true;
								}
								return false;
							}
						});
						ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
						tvLoadMsg = (TextView) view.findViewById(R.id.tv_loadingmsg);
						tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
						tvCancel.setVisibility(View.GONE);
						// The animation is handed to the batch and per-item completion paths,
						// which stop it before closing the window.
						final AnimationDrawable anim = (AnimationDrawable) ivLoading.getBackground();
						anim.start();
						progressPopWindow.showAtLocation(parentView, Gravity.BOTTOM, 0 , 0);
						// A snapshot of the selection: the worker thread iterates this copy, while
						// setCheckboxMode(false) and other UI changes may alter the live checked
						// list.
						final List<FileItem> cklist = new ArrayList(getCheckedList());
						// Starts at "1/N", where N is the number of items being deleted.
						tvLoadMsg.setText(context.getResources().getString(R.string.deteleing)+"1/"+cklist.size());
						ThreadManager.exec(new Runnable() {
							@Override
							public void run() {
								// When isVersionCode() is true, a single device request deletes
								// everything. Otherwise the files are deleted one by one on this
								// thread.
								if(SingletonSetting.getInstance().isVersionCode()){
									//大量文件删除,批量删除
									FileItem[] array = cklist.toArray(new FileItem[cklist.size()]);
									List<String> listPath = new ArrayList<String>();
									for(int i=0;i<array.length;i++){
										FileItem fileItem=array[i];
										String relativePath = fileItem.getRelativePath();
										// Every "_guest" in the relative path is turned into
										// "/guest". For example, "share_guest/a.jpg" becomes
										// "share/guest/a.jpg".
										if(relativePath.contains("_guest")){
											relativePath = relativePath.replace("_guest","/guest");
										}
										listPath.add(relativePath);
									}
									final NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
									// Sends all paths in one moveTo call with an empty destination
									// and the arguments 2 and 0. The result arrives through the
									// callback, not as a return value.
									nas.moveTo(listPath.toArray(new String[listPath.size()]),"", 2, 0, new DeviceRequestCallback() {
										@Override
										public void success(DeviceResponse response) {
											String result = response.getResult();
											// Status polling is started only when the move request
											// returns the result "101". Any other result closes
											// the progress window and reports the failure.
											if (result != null && result.equals("101")) {
												// An existing timer is reused while polling is still
												// running, so a second "101" reply adds another task
												// to the same timer.
												if(timer ==null){
													timer = new Timer();
												}
												// Polls queryFileState first after 1 second, then
												// every 2 seconds, until a state of 0, 10 or 11
												// cancels the timer.
												timer.schedule(new TimerTask() {
													@Override
													public void run() {
														nas.queryFileState(new DeviceRequestCallback() {
															@Override
															public void success(DeviceResponse response) {
																String result = response.getResult();
																if (result != null) {
																	try {
																		JSONObject json = new JSONObject(result);
																		// Each reply is a JSON object with integer "state"
																		// and "progress". A missing key throws
																		// JSONException, which is printed, and polling goes
																		// on.
																		int state = json.getInt("state");
																		int progress = json.getInt("progress");
																		switch (state) {
																			// State 0 cancels polling without changing the UI or
																			// the progress window.
																			case 0:
																				// The null check stops a reply that arrives after
																				// polling was already cancelled from cancelling a
																				// second time.
																				if (timer == null) break;
																				timer.cancel();
																				timer =null;
																				break;
																			// States 10 and 11 end the batch: polling stops, the
																			// list refreshes, the animation stops and the
																			// success toast is shown on the UI thread.
																			case 10:
																			case 11:
																				if (timer == null) break;
																				timer.cancel();
																				timer =null;
																				runOnUIThread(new Runnable() {
																					@Override
																					public void run() {
																						notifyDataSetChanged();
																						refresh();
																						setCheckboxMode(false);
																						anim.stop();
																						dismissProgressPopWindow();
																						HLToastUtil.createToast(context,R.string.delete_succ).show();
																					}
																				});
																				//结束了
																				break;
																			// Any other state leaves the timer running so the
																			// next tick polls again.
																			default:
																				break;
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}
															// Polling exceptions and errors are ignored; the
															// timer keeps running and tries again on its next
															// tick.
															@Override
															public void exception(ApiException apiException) {
															}
															@Override
															public void error(ApiError apiError) {
															}
														});
													}
												},1000,2000);
											} else {
												// Any result other than "101", including null, goes
												// to the shared failure path.
												onBatchDeleteFailed(anim);
											}
										}

										@Override
										public void exception(ApiException apiException) {
											System.out.println("nas delete exception->" + apiException.getMessage());
											onBatchDeleteFailed(anim);
										}

										@Override
										public void error(ApiError apiError) {
											System.out.println("nas delete error->" + apiError.getDesc());
											onBatchDeleteFailed(anim);
										}
									});
								}else{
									// Items are deleted in order and the counter shows i+1 after
									// each one. For example, with 3 items the text moves from
									// "1/3" to "2/3" to "3/3".
									for (int i = 0; i < cklist.size(); i++) {
										FileItem fileItem = cklist.get(i);
										fileItem.detele();
										Log.i("HLBaseFileItem", "delet progress -> " + i+"/"+cklist.size());
										final int ii = i;
										runOnUIThread(new Runnable() {
											@Override
											public void run() {
												tvLoadMsg.setText(context.getResources().getString(R.string.deteleing) +(ii+1) + "/" + cklist.size());
											}
										});
									}
									// refresh runs here on the worker thread. The UI cleanup is
									// posted with a 1500ms delay, so the final count stays visible
									// briefly before the window closes.
									refresh();
									runOnUIThread(new Runnable() {
										@Override
										public void run() {
											notifyDataSetChanged();
											setCheckboxMode(false);
											anim.stop();
											dismissProgressPopWindow();
											HLToastUtil.createToast(context, R.string.delete_succ).show();
										}
									},1500);
								}
								Log.i("show detele", "detele ->");
							}
						});
					}
				});
				confirmPopWindow.showAtLocation(parentView,Gravity.BOTTOM, 0, 0);
			}
		});
	}

	/**
	 * 隐藏确认框
	 */
	private void dismissConfirmDialogPopWindow() {
		// The null check lets this run before any confirm dialog has been created.
		if (confirmPopWindow != null) {
			confirmPopWindow.dismiss();
		}
	}

	/**
	 * 隐藏进度框
	 */
	private void dismissProgressPopWindow() {
		// Closes only the window most recently stored in the shared field.
		if (progressPopWindow != null) {
			progressPopWindow.dismiss();
		}
	}

	/**
	 * The batch path uses this on every failure: a non-"101" result, an exception or an error. It
	 * stops the animation, closes the progress window and leaves checkbox mode on the UI thread.
	 */
	private void onBatchDeleteFailed(final AnimationDrawable anim) {
		runOnUIThread(new Runnable() {
			@Override
			public void run() {
				anim.stop();
				dismissProgressPopWindow();
				setCheckboxMode(false);
				Toast.makeText(context, "Delete failed", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示共享进度框
	 */
	private void showShareProgessPopwindow() {
		// Unlike the delete and wallpaper windows, share shows its cancel button, because
		// transferService.stopShare can stop it.
		View view = View.inflate(context,R.layout.file_edit_bottom_progress, null);
		progressPopWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT, DensityUtil
				.dip2px(context, 67));
		progressPopWindow.setFocusable(true);
		progressPopWindow.setOutsideTouchable(true);
		progressPopWindow.setBackgroundDrawable(new BitmapDrawable());
		progressPopWindow.setOutsideTouchable(true);
		backgroundAlpha(0.5f);
		progressPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		progressPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		progressPopWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE
						&& !progressPopWindow.isFocusable()) {
					return true;
				}
				return false;
			}
		});
		ivLoading = (ImageView) view.findViewById(R.id.iv_loading);
		tvLoadMsg = (TextView) view.findViewById(R.id.tv_loadingmsg);
		tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		tvCancel.setVisibility(View.VISIBLE);
		final AnimationDrawable anim = (AnimationDrawable) ivLoading
				.getBackground();
		// The message starts at "0%" and then follows the progress integers the share callback
		// reports.
		tvLoadMsg.setText(context.getResources().getString(R.string.preparing)	+ 0 + "%");
		anim.start();
		progressPopWindow.showAtLocation(parentView,
				Gravity.BOTTOM, 0, 0);
		// success is used as a progress report: the value is cast to Integer, a value of 100
		// closes the window and leaves checkbox mode, and any other value updates the percentage
		// text.
		transferService.share(getCheckedList(), context, new HlinkCallBack() {
			@Override
			public void success(Object progress) {
				final int progress2 = (Integer) progress;
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						if(progress2==100){
							anim.stop();
							dismissProgressPopWindow();
							setCheckboxMode(false);
						}else{
							System.out.println("share progress ->"+progress2);
							tvLoadMsg.setText(context.getResources().getString(R.string.preparing)	+ progress2 + "%");
						}
					}
				});
			}

			@Override
			public void exception(Exception exception) {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						HLToastUtil.createToast(context, R.string.share_exception).show();
					}
				});
			}

			@Override
			public void error(Object error) {
				runOnUIThread(new Runnable() {
					@Override
					public void run() {
						HLToastUtil.createToast(context, R.string.share_error).show();
					}
				});
			}
		});
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops the share on the transfer service first, then closes the window and
				// leaves checkbox mode.
				transferService.stopShare();
				dismissProgressPopWindow();
				setCheckboxMode(false);
			}
		});
	}


	/**
	 * Returns the intent for the cut/copy target activity. Copy adds the "copyto" extra to it; cut
	 * starts it unchanged.
	 */
	public abstract Intent getCutToActivityIntent();
}
