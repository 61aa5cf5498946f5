/*
 * Shows a grid of file items in checkbox mode and uploads the checked ones to a destination folder
 * through TransferService. The intent carries two ParamsCached keys: "key" resolves to the
 * starting folder and "data" to the list shown in the grid. The destination is chosen in a
 * full-screen bottom popup: a ListView of folders plus a FlowLayout breadcrumb, with an extra
 * popup for creating a folder. targetFileItem is the shared state here: it starts as the starting
 * folder, changes on list clicks and breadcrumb jumps, and is read by both upload buttons.
 * onCreate must build the picker's views before the picker is shown or the back key is handled.
 */
package com.bellafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.SingletonSetting;
import com.calberio.callback.ActionCallBack;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayService;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.view.LoadingDialog;
import com.bellafen.adapter.HLFileItemChildAdapter;
import com.bellafen.adapter.HLListViewFileListWithNavigationAdapter;
import com.bellafen.fragment.HomeFragment;
import com.bellafen.fragment.PhotoUploadFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own clicks, the new-folder popup's buttons, and breadcrumb tab and back-to-parent
 * events.
 */
public class ShowImageActivity extends BaseActivity implements View.OnClickListener,
		FlowLayout.onTabClickListener {
	private TextView tvPath;
	private TextView tvEdit;
	private TextView tvSelect;
	/**
	 * Starting folder from the "key" extra; it is also the root the folder-list adapter is built
	 * on.
	 */
	private FileItem fileItem;
	private TextView tvUpload;
	private ImageView ivBack;
	private TextView tvUploadNum;
	private LinearLayout llCancel;
	/**
	 * Never null after onCreate; a missing cached list is replaced by an empty one.
	 */
	private List<FileItem> list;
	private LinearLayout llAll;
	private GridView mGridView;
	private TextView tvAll;
	private HLFileItemChildAdapter childAdapter;

	TransferService transferService = TransferServiceImpl.getInstance();
	private android.widget.PopupWindow popupWindow;
	private TextView tvUploadPath;
	private RelativeLayout rlPath;
	private ListView lvPath;
	private HLListViewFileListWithNavigationAdapter listViewFileListAdapter;
	private FlowLayout mFlowLayout;
	/**
	 * Upload destination, read only when an upload button is pressed.
	 */
	private FileItem targetFileItem;
	private TextView tvNew;
	private TextView edit;
	private ImageView ivBackPop;
	private ViewGroup anim_mask_layout;// 动画层
	private TextView moveingIV;// 执行动画的View
	private Point mPoint = new Point(0, 0);// 起始位置
	private PopupWindow newForderPopWindow;
	private EditText etNewForder;
	private TextView tvCancel2;
	private TextView tvConfirm;
	private TextView tvNewReTitle;
	private ImageView ivDelete;
	PlayService playService = PlayServiceImpl.getInstance();
	

	/**
	 * Views are looked up and listeners set before initEditView, which toggles their visibility.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_image_activity);

		tvPath = (TextView) findViewById(R.id.tv_path);
		rlPath = (RelativeLayout) findViewById(R.id.rl_path);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		tvUploadNum = (TextView) findViewById(R.id.tv_upload_number);
		llAll = (LinearLayout) findViewById(R.id.ll_all);
		llCancel = (LinearLayout) findViewById(R.id.ll_cancel);
		tvUpload = (TextView) findViewById(R.id.tv_upload);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvAll = (TextView) findViewById(R.id.tv_all);

		tvEdit.setOnClickListener(this);
		rlPath.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		tvUpload.setOnClickListener(this);
		llAll.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		initEditView();
		mGridView = (GridView) findViewById(R.id.child_grid);
		String data = getIntent().getStringExtra("data");
		String fileKey = getIntent().getStringExtra("key");
		// The "key" extra must resolve to a FileItem, otherwise the getRelativePath call below
		// throws NullPointerException.
		fileItem = (FileItem) ParamsCached.getParams(fileKey);
		targetFileItem = fileItem;
		tvPath.setText(targetFileItem.getRelativePath());

		// Unchecked cast: the cache returns whatever object was stored under this key.
		List<FileItem> list = (List<FileItem>) ParamsCached.getParams(data);
		if (null == list) {
			this.list = new ArrayList<FileItem>();
		} else {
			this.list = list;
		}
		childAdapter = new HLFileItemChildAdapter(this.list, ShowImageActivity.this);
		mGridView.setAdapter(childAdapter);

		// Checkbox mode is on from the start, so the select-all branch in onClick's isCheckboxMode
		// check always passes for this adapter.
		childAdapter.setCheckboxMode(true);

		// Builds the picker views now, so ivBackPop, tvNew and tvUploadPath exist when
		// showDestPathPopWindow sets their listeners.
		initDestPathPopwindow();

	}

	/**
	 * Stores the checked items in ParamsCached and passes only the returned key, as
	 * "childPic_checkedList", together with the file type, to TransferActivity.
	 */
	protected void showTransferView(FileType fileType) {
		List<FileItem> checkedList = childAdapter.getCheckedList();
		Intent intent = new Intent(ShowImageActivity.this,
				TransferActivity.class);
		String p_checkedListKey = ParamsCached.putPrams(checkedList);
		intent.putExtra("childPic_checkedList", p_checkedListKey);
		intent.putExtra("fileType", fileType);
		startActivity(intent);
		System.out.println("checkedList child ->" + checkedList);

	}

	/**
	 * Dispatches on view id for both the activity's views and the new-folder popup's buttons,
	 * which register this same listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_select:
			finish();
			break;
		case R.id.ll_cancel:
			// Clears every check, or shows a toast when nothing is checked.
			if (childAdapter.getCheckedList().size() == 0) {
				ToastUtils.showToast(ShowImageActivity.this, getResources()
						.getString(R.string.your_no_select));
			} else {
				childAdapter.setCheckSelectUnAll();
			}

			break;
		case R.id.ll_all:
			// The label shows the next action: after selecting all it reads "select un all", after
			// clearing it reads "select all".
			if (childAdapter.isCheckboxMode()) {
				if (childAdapter.isSelectAll()) {
					childAdapter.setCheckSelectUnAll();
					tvAll.setText(R.string.select_all);
				} else {
					childAdapter.setCheckSelectAll();
					tvAll.setText(R.string.select_un_all);
				}
			}
			break;
		case R.id.rl_path:
			// The destination picker opens only when at least one item is checked.
			List<FileItem> checkedList2 = childAdapter.getCheckedList();
			if (checkedList2.size() == 0) {
				ToastUtils.showToast(ShowImageActivity.this, getResources()
						.getString(R.string.please_select_upload_file));
			} else {
				showDestPathPopWindow();
			}
			break;

		case R.id.tv_upload: {
			List<FileItem> checkedList = childAdapter.getCheckedList();
			if (checkedList.size() == 0) {
				ToastUtils.showToast(ShowImageActivity.this, getResources()
						.getString(R.string.please_select_upload_file));
			} else {
				// Queues the upload into targetFileItem, then closes this screen and, through a
				// static call, the upload screen behind it.
				transferService.uploadFiles(checkedList, targetFileItem);
				initDefaultView();
				finish();
				PhotoUploadFragment.finishUpLoadActivity();
			}
		}
			break;

		case R.id.tv_confirm:
			// The first check catches empty text; the second catches whitespace-only text, e.g. "
			// " trims to "".
			if(TextUtils.isEmpty(etNewForder.getText())){
				ToastUtils.showToast(ShowImageActivity.this, getResources().getString(R.string.folder_name_is_not_null));
				break;
			}
			if (TextUtils.isEmpty(etNewForder.getText().toString().trim())) {
				ToastUtils.showToast(ShowImageActivity.this, getResources().getString(R.string.folder_name_is_not_null));
			} else {
				List<FileItem> list = listViewFileListAdapter.getList();
				// Creates the folder only when checkNewfolderName returns false for this name
				// against the entries now listed.
				if(!SingletonSetting.getInstance().checkNewfolderName(this, etNewForder, list)){
					// The new folder goes into the folder the picker is currently showing.
					FileItem fileItem = listViewFileListAdapter.getFileItem();
					fileItem.mkDirs(etNewForder.getText().toString(),
							new ActionCallBack() {
								@Override
								public void onProcessing(Object progress) {
									Log.i("homeFragment", "onProcessing newfolder->");
								}

								@Override
								public void onFinished(Object result) {
									Log.i("homeFragment", "onFinished newfolder->");
									// Remote mode defers the refresh by 3000 ms through handler
									// message 0; locally both adapters refresh at once.
									if (GlobalContent.getInstance().isRemote()) {
										handler.sendEmptyMessageDelayed(0, 3000);
									} else {
										listViewFileListAdapter.refresh();
										childAdapter.refresh();
										showKeyBoard();
									}
									// Uses the UI-thread toast, so it works on whichever thread
									// delivers onFinished.
									ToastUtils.showToastOnUiThread(ShowImageActivity.this,
											getResources().getString(com.calberio.nassdk.R.string.create_folder_suc));
								}

								@Override
								public void onException(Exception e) {
								}
							});
					// The popup closes as soon as mkDirs is called, before its callbacks report
					// back.
					newForderPopWindow.dismiss();
				}
			}
			break;
		case R.id.tv_cancel2:
			newForderPopWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages and posted
	 * runnables run there; message 0 stops the loading dialog and reloads the folder list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LoadingDialog.stop();
				listViewFileListAdapter.refresh();
				break;
			}
		};
	};
	
	/**
	 * Adds a transparent, full-size LinearLayout with id Integer.MAX_VALUE to the window's decor
	 * view and returns it.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * @Description: 将执行动画的view 定位到指定位置
	 */
	private void addViewToAnimLayout(View view, int[] location) {
		// location holds x then y, used as left and top margins, e.g. {40, 120} places the view 40
		// px right and 120 px down; the view is not added to any parent here.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
	}

	/**
	 * The PopupWindow is created only while the field is null; the child views are then looked up
	 * in the layout inflated on this call.
	 */
	private void initDestPathPopwindow() {
		View view = View.inflate(this, R.layout.activity_select, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view,
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}

		mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
		edit = (TextView) view.findViewById(R.id.tv_edit);
		// The picker's edit button is hidden on this screen.
		edit.setVisibility(View.GONE);
		lvPath = (ListView) view.findViewById(R.id.lv_path);
		tvNew = (TextView) view.findViewById(R.id.tv_new);
		tvUploadPath = (TextView) view.findViewById(R.id.tv_upload_path);

		ivBackPop = (ImageView) view.findViewById(R.id.iv_back);


	}

	private void showDestPathPopWindow() {
		// Listeners are reattached on each opening because they capture the current adapter state.
		ivBackPop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back in the picker moves up one folder, or closes the popup when the list has no
				// parent to return to.
				if (popupWindow.isShowing()) {
					if (listViewFileListAdapter == null
							|| !listViewFileListAdapter.hasParent()) {
						popupWindow.dismiss();
						return;
					}
					listViewFileListAdapter.backToParent();
				}
			}
		});
		// Hides the activity's edit button while the picker is in use; the same view is handed to
		// the adapter.
		tvEdit.setVisibility(View.INVISIBLE);
		tvNew.setVisibility(View.VISIBLE);

		tvUploadPath.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (childAdapter.getCheckedList().size() == 0) {
					ToastUtils.showToast(ShowImageActivity.this, getResources()
							.getString(R.string.please_select_upload_file));
				} else {
					transferService.uploadFiles(childAdapter.getCheckedList(),
							targetFileItem);
					initDefaultView();
					finish();
					PhotoUploadFragment.finishUpLoadActivity();
					// Besides finishing both screens, hides the task count view on the home
					// screen.
					HomeFragment.hideAndVisibleTaskCountView(false);
				}

			}
		});
		tvNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showNewForderPopWindow();
				showKeyBoard();

			}
		});

		// Climbs the parent chain to the root, so the breadcrumb always restarts at the top, e.g.
		// a/b/c starts from the item whose parent is null.
		FileItem parent = targetFileItem;
		while (parent.getParent() != null) {
			parent = parent.getParent();
		}
		mFlowLayout.setOnTabClickListener(this);
		mFlowLayout.clear();
		mFlowLayout.addTab(parent);
		// The regex "\\\\" matches one literal backslash, so "a\b" is shown as "a/b".
		String resultPath = targetFileItem.getRelativePath().replaceAll("\\\\", "/");
		tvUploadPath.setText(getResources()
				.getString(R.string.upload_a) + resultPath);

		// A new adapter rooted at the starting folder replaces the previous one on each opening,
		// while the label above shows the current target.
		listViewFileListAdapter = new HLListViewFileListWithNavigationAdapter(
				fileItem, ShowImageActivity.this, tvEdit,
				mFlowLayout);
		listViewFileListAdapter
				.setListFileItemOnClickCallBack(new HlinkCallBack() {
					@Override
					public void success(Object info) {
						String path = listViewFileListAdapter.getFileItem()
								.getRelativePath();
						targetFileItem = listViewFileListAdapter.getFileItem();
						path = path.replaceAll("\\\\", "/");
						tvUploadPath.setText(getResources().getString(
								R.string.upload_a)
								+ path);
					}

					@Override
					public void exception(Exception e) {
					}

					@Override
					public void error(Object error) {
					}
				});
		lvPath.setAdapter(listViewFileListAdapter);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the activity window while the picker shows; the dismiss listener restores full
		// opacity.
		backgroundAlpha(0.5f);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// Anchored to rlPath's window at the bottom with no offset.
		popupWindow.showAtLocation(rlPath, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * A new popup is built on each call; its input filters reject spaces and special characters,
	 * and focusability lets the EditText take the keyboard.
	 */
	protected void showNewForderPopWindow() {
		View view = View.inflate(this, R.layout.newforder_popwindow, null);
		newForderPopWindow = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		etNewForder = (EditText) view.findViewById(R.id.et_newforder);
		tvCancel2 = (TextView) view.findViewById(R.id.tv_cancel2);
		tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		tvNewReTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
		EditTextInputUtils.setEditTextInhibitInputSpace(etNewForder);
		EditTextInputUtils.setEditTextInhibitInputSpeChat(this, etNewForder);
		// Confirm and cancel are handled by the shared onClick switch.
		tvCancel2.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		newForderPopWindow.setFocusable(true);
		newForderPopWindow.setOutsideTouchable(true);
		newForderPopWindow.setBackgroundDrawable(new BitmapDrawable());
		newForderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		backgroundAlpha(0.5f);
		newForderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		tvNewReTitle.setText(R.string.new_folder);
		newForderPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		newForderPopWindow.showAtLocation(tvUpload, Gravity.BOTTOM, 0, 0);
	}

	private void showKeyBoard() {
		// toggleSoftInput shows the keyboard if hidden and hides it if shown; posting with zero
		// delay runs it after the current message, once the popup is on screen.
		handler .postDelayed(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
		}, 0);
	}

	/**
	 * Restores the normal bar: edit button shown, select-all and cancel hidden.
	 */
	public void initDefaultView() {
		tvEdit.setVisibility(View.VISIBLE);
		llAll.setVisibility(View.GONE);
		llCancel.setVisibility(View.GONE);
	}

	/**
	 * Select mode: edit button hidden, select-all and cancel shown.
	 */
	public void initEditView() {
		tvEdit.setVisibility(View.GONE);
		llAll.setVisibility(View.VISIBLE);
		llCancel.setVisibility(View.VISIBLE);
	}

	/**
	 * Changes the opacity of the whole activity window: 0.5f dims it, 1f restores it.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no popup the back key finishes the screen; with the picker open it moves up a
		// folder or closes the popup; otherwise the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow == null) {
				finish();
				return true;
			}
			if (popupWindow.isShowing()) {
				if (listViewFileListAdapter == null
						|| !listViewFileListAdapter.hasParent()) {
					popupWindow.dismiss();
					return false;
				}
				// Navigates up as the breadcrumb would, trimming it and loading the parent folder.
				FileItem item = listViewFileListAdapter.getFileItem();
				onBackParent(item);
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTabClick(FileItem fileItem) {
		// Null tabs are ignored.
		if (fileItem != null) {
			jumpToFile(fileItem);
		}
	}

	private void jumpToFile(FileItem file) {
		// Only folders are opened; the list, the target and the label all move to the folder.
		if (file.isDir()) {
			if (listViewFileListAdapter == null) {
				listViewFileListAdapter = new HLListViewFileListWithNavigationAdapter(
						fileItem, ShowImageActivity.this, tvEdit, mFlowLayout);
			} else {
				listViewFileListAdapter.setData(file);
			}
			lvPath.setAdapter(listViewFileListAdapter);
			targetFileItem = file;
			String resultPath = file.getRelativePath()
					.replaceAll("\\\\", "/");
			tvUploadPath.setText(getResources().getString(R.string.upload_a)
					+ resultPath);
		}
	}

	@Override
	public void onBackParent(FileItem fileItem) {
		// At the root, with no parent, nothing happens.
		if (fileItem.getParent() != null) {
			mFlowLayout.back2Parent(fileItem.getParent());
			jumpToFile(fileItem.getParent());
		}
	}
}
