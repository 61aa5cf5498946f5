/*
 * Lets the user check files in a grid and upload them either to the folder supplied by
 * UploadActivity or to a folder picked in a bottom popup that browses from the root of that
 * folder's tree. initView binds the views and builds the destination popup once. Opening the popup
 * resets a FlowLayout of breadcrumb tabs and a list adapter, and onTabClick, onBackParent and
 * jumpToFileVp1 keep the two in step. A second popup creates a folder inside the currently browsed
 * directory and then refreshes the listing. Both popups dim the activity window while shown.
 * onKeyDown is a plain method, so it runs only when the host calls it.
 */
package com.bellafen.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.FileType;
import com.calberio.view.LoadingDialog;
import com.bellafen.activity.UploadActivity;
import com.bellafen.adapter.HLFileItemGroupAdapter1;
import com.bellafen.adapter.HLListViewFileListWithNavigationAdapter;
import com.bellafen.bean.ImageBean;
import com.bellafen.fragment.base.BaseFragment;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;
import com.bellafen.view.FlowLayout.onTabClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PhotoUploadFragment extends BaseFragment implements OnClickListener, onTabClickListener {
	private ImageView ivBackPop;
	private TextView tvPath;
	private TextView tvEdit;
	private TextView tvSelect;
	private TextView tvUploadNum;
	private LinearLayout llAll;
	private LinearLayout llCancel;
	private GridView mGroupGridView;// 展示图片分组的GridView
	private HLFileItemGroupAdapter1 fileItemGroupAdapter1;
	private TextView tvUpload;
	private List<ImageBean> list = new ArrayList<ImageBean>();
	/**
	 * Host cast to UploadActivity; it supplies the default upload target.
	 */
	private UploadActivity activity;
	private FileItem uploadTargetItem; // 上传的目标目录
	private FlowLayout mFlowLayout;
	private EditText etNewForder;
	private TextView tvConfirm;
	private TextView tvNew;
	private TextView tvUploadPath;
	private ListView lvPath;
	private RelativeLayout rlPath;
	/**
	 * Set only by the one-argument constructor and returned unchanged by getPhotoFragment, so it
	 * stays null with the no-argument constructor.
	 */
	private PhotoUploadFragment pFragment;
	
	/**
	 * Adapter for the destination popup, rebuilt on each showDestPathPopWindow call. Its
	 * getFileItem is the browsed directory, which serves as both the parent for new folders and
	 * the popup's upload target.
	 */
	private HLListViewFileListWithNavigationAdapter changeFileListViewAdapter;
	private PopupWindow popupWindow;
	private static final int SCAN_OK = 1;
	private TextView edit;
	private ProgressDialog mProgressDialog;
	/**
	 * Static so finishUpLoadActivity can work without an instance; it holds the activity from
	 * whichever fragment ran onCreate most recently.
	 */
	private static UploadActivity uploadActivity;
	private TextView tvNewReTitle;// 新建文件夹弹框标题
	private ImageView ivDelete;
	private TextView tvCancel2;
	/**
	 * Replaced with a fresh popup on every showNewForderPopWindow call.
	 */
	private PopupWindow newForderPopWindow;
	private FileItem targetFileItem;
	
	public PhotoUploadFragment(PhotoUploadFragment photoFragment) {
		pFragment = photoFragment;
	}

	public PhotoUploadFragment() {
	}
	@Override
	public View initView() {
		View view = View.inflate(mActivity, R.layout.photo_upload, null);
		tvPath = (TextView)view.findViewById(R.id.tv_path);
		rlPath = (RelativeLayout)view.findViewById(R.id.rl_path);
		tvEdit = (TextView)view.findViewById(R.id.tv_edit);
		tvSelect = (TextView)view.findViewById(R.id.tv_select);
		tvUploadNum = (TextView)view.findViewById(R.id.tv_upload_number);
		llAll = (LinearLayout)view.findViewById(R.id.ll_all);
		llCancel = (LinearLayout)view.findViewById(R.id.ll_cancel);
		tvUpload = (TextView)view.findViewById(R.id.tv_upload);
		ImageView ivBack = (ImageView)view.findViewById(R.id.iv_back);
		
		tvEdit.setVisibility(View.INVISIBLE);
		tvEdit.setOnClickListener(this);
		rlPath.setOnClickListener(this);
		tvSelect.setOnClickListener(this);
		tvSelect.setText(R.string.select_photo);
		tvUpload.setOnClickListener(this);
		llAll.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		
		mGroupGridView = (GridView)view.findViewById(R.id.main_grid);
		// The host must be an UploadActivity whose getFileItem is non-null, because the cast and
		// getRelativePath run unguarded.
		activity = (UploadActivity)getActivity();
		uploadTargetItem = activity.getFileItem();
		String path = uploadTargetItem.getRelativePath();
		tvPath.setText(path);
		fileItemGroupAdapter1 = new HLFileItemGroupAdapter1(null, mActivity);
		mGroupGridView.setAdapter(fileItemGroupAdapter1);
		// Checkboxes are off for a remote connection and on for a local one.
		if(GlobalContent.getInstance().isRemote()){
			fileItemGroupAdapter1.setCheckboxMode(false);
		}else{
			fileItemGroupAdapter1.setCheckboxMode(true);
		}
		// The destination popup is built here, so showDestPathPopWindow needs initView to have run
		// first.
		initDestPathPopwindow();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadActivity = (UploadActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LoadingDialog.stop();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		// The checked list is read for every click, including clicks that never use it.
		List<FileItem> checkedList = fileItemGroupAdapter1.getCheckedList();
		switch (v.getId()) {
		case R.id.iv_back:
			mActivity.finish();
			break;
		case R.id.tv_confirm:
			String name = etNewForder.getText().toString();
			// The first check rejects empty text. The second rejects whitespace-only text, so "
			// " trims to "" and shows the same toast. The untrimmed name is what goes to mkDirs.
			if (TextUtils.isEmpty(etNewForder.getText())) {
				ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
				return;
			}
			if (TextUtils.isEmpty(etNewForder.getText().toString().trim())) {
				ToastUtils.showToast(mActivity, getResources().getString(R.string.folder_name_is_not_null));
				return;
			}
			
			FileItem fileItem = changeFileListViewAdapter.getFileItem();
			Log.i("info", "changeFileListViewAdapter file path -> " + fileItem.getPath());
			final List<FileItem> list = changeFileListViewAdapter.getList();
			// Only a false result, computed from the name field and the current listing, lets the
			// folder be created; true leaves the popup open.
			boolean flag = SingletonSetting.getInstance().checkNewfolderName(mActivity, etNewForder, list);
			if (!flag) {	
				fileItem.mkDirs(name, new ActionCallBack() {
					@Override
					public void onProcessing(Object arg0) {
						Log.i("homeFragment", "onProcessing newfolder->");
					}

					@Override
					public void onFinished(Object arg0) {
						Log.i("homeFragment", "onFinished newfolder->");
						// For remote, the refresh comes 3000 ms later through mHandler message 0.
						// For local, the list refreshes at once and the keyboard is toggled. The
						// toast uses the UI-thread helper, so it works on whatever thread the
						// callback arrives.
						if(GlobalContent.getInstance().isRemote()){
							mHandler.sendEmptyMessageDelayed(0, 3000);
						}else{
							changeFileListViewAdapter.refresh();
							showKeyBoard();
						}
						ToastUtils.showToastOnUiThread(mActivity, getResources().getString(com.calberio.nassdk.R.string.create_folder_suc));
					}

					@Override
					public void onException(Exception arg0) {
					}
				});
				// Dismissed as soon as mkDirs returns, without waiting for any callback.
				newForderPopWindow.dismiss();	
			}
			break;
		case R.id.tv_select:
			mActivity.finish();
			break;
		case R.id.ll_cancel:
			// Restores the default header, clears every check and turns checkboxes off.
			initDefaultView();
			fileItemGroupAdapter1.setCheckSelectUnAll();
			fileItemGroupAdapter1.setCheckboxMode(false);
			break;
		case R.id.ll_all:
			fileItemGroupAdapter1.setCheckSelectAll();
			break;
		case R.id.rl_path:
			// The destination popup opens only when at least one item is checked.
			if(checkedList.isEmpty()){
				ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
				return;
			}else{
				showDestPathPopWindow();
			}
			break;	
		case R.id.tv_upload:
			if(checkedList.size()==0){
				ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
				return;
			}else{
				// For remote, a single directory anywhere in the selection aborts the whole
				// upload. For example, two photos plus one folder uploads nothing.
				if(GlobalContent.getInstance().isRemote()){
					for (int i = 0; i < checkedList.size(); i++) {
						FileItem f = checkedList.get(i);
						if(f.getFileType()==FileType.DIR){
							ToastUtils.showToast(mActivity, getResources().getString(R.string.pause_no_support_folder_upload_and_download));
							return;
						}
					}
				}
				// This button always uploads to the original target, never to the directory
				// browsed in the popup.
				transferService.uploadFiles(checkedList, uploadTargetItem);
				initDefaultView();
				mActivity.finish();
				HomeFragment.hideAndVisibleTaskCountView(false);
			}
			break;
		case R.id.tv_cancel2:
			newForderPopWindow.dismiss();
			break;
		}
	}
	
	/**
	 * Inflates the popup layout and binds its views. The PopupWindow is created only while the
	 * field is null.
	 */
	private void initDestPathPopwindow() {
		View view = View.inflate(mActivity, R.layout.activity_select, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		}
		mFlowLayout = (FlowLayout)view.findViewById(R.id.flowLayout);
		edit = (TextView)view.findViewById(R.id.tv_edit);
		edit.setVisibility(View.GONE);
		lvPath = (ListView)view.findViewById(R.id.lv_path);
		tvNew = (TextView)view.findViewById(R.id.tv_new);
		tvUploadPath = (TextView)view.findViewById(R.id.tv_upload_path);
		ivBackPop = (ImageView)view.findViewById(R.id.iv_back);
	}
	
	private void showDestPathPopWindow() {
		// Listeners are registered again each time the popup opens; each call replaces the
		// previous one.
		ivBackPop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		edit.setVisibility(View.GONE);
		lvPath.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		tvEdit.setVisibility(View.INVISIBLE);
		tvNew.setVisibility(View.VISIBLE);
		
		tvUploadPath.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(fileItemGroupAdapter1.getCheckedList().isEmpty()){
					ToastUtils.showToast(mActivity, getResources().getString(R.string.please_select_upload_file));
					return;
				}else{
					// Uploads the checked items to the directory currently browsed in the popup,
					// then closes the activity.
					transferService.uploadFiles(fileItemGroupAdapter1.getCheckedList(), changeFileListViewAdapter.getFileItem());
					initDefaultView();
					mActivity.finish();
					getActivity().finish();
					HomeFragment.hideAndVisibleTaskCountView(false);			
				}
			}
		});
		
		tvNew.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				showNewForderPopWindow();
				showKeyBoard();
			}
		});
		
		// Follows parent links up to the topmost ancestor. For a chain b → a → root, the loop
		// stops at root because its getParent is null.
		FileItem rootFileItem = uploadTargetItem;
		while(rootFileItem.getParent()!=null){
			rootFileItem = rootFileItem.getParent();
		}
		// Old tabs are cleared, so the breadcrumbs start with only the root tab.
		mFlowLayout.clear();
		mFlowLayout.addTab(rootFileItem);// 添加根节点
		// The regex replaces each backslash with a slash for display, so "a\b" becomes "a/b".
		String relativePath = rootFileItem.getRelativePath().replaceAll("\\\\", "/");
		tvUploadPath.setText(getResources().getString(R.string.upload_a)+relativePath);
		changeFileListViewAdapter = new HLListViewFileListWithNavigationAdapter(rootFileItem, mActivity, tvUpload, mFlowLayout);
		changeFileListViewAdapter.setHideDot(true);
		// After a list-item click, the label is updated to the directory just entered.
		changeFileListViewAdapter.setListFileItemOnClickCallBack(new HlinkCallBack() {					
			@Override
			public void success(Object arg0) {
				//当前路径
				String path = changeFileListViewAdapter.getFileItem().getRelativePath().replaceAll("\\\\", "/");
				tvUploadPath.setText(getResources().getString(R.string.upload_a)+path);
			}
			
			@Override
			public void exception(Exception arg0) {
			}
			
			@Override
			public void error(Object arg0) {
			}
		});
		lvPath.setAdapter(changeFileListViewAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The background drawable, together with focusable and outside-touchable, lets an outside
		// tap or the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置背景颜色变暗
		backgroundAlpha(0.5f);
		// 添加pop窗口关闭事件
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			// Every dismissal, including an outside tap, restores full opacity and undoes the 0.5
			// dim.
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		// rlPath only provides the window. Gravity.BOTTOM with zero offsets places the popup at
		// the bottom of the screen.
		popupWindow.showAtLocation(rlPath, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Throws if no instance has run onCreate yet, because the static field is still null.
	 */
	public static void finishUpLoadActivity(){
		uploadActivity.finish();
	}
	
	/**
	 * Creates the adapter lazily if the popup has never opened; otherwise it retargets the
	 * existing adapter to the tab. A lazily created adapter gets neither the hide-dot setting nor
	 * the path-label callback.
	 */
	public void jumpToFileVp1(FileItem tab) {		
		if (changeFileListViewAdapter == null) {
			changeFileListViewAdapter = new HLListViewFileListWithNavigationAdapter(tab, mActivity, tvUpload, mFlowLayout);
			lvPath.setAdapter(changeFileListViewAdapter);
		} else {
			changeFileListViewAdapter.setData(tab);
		}
	}
	
	@Override
	public void onBackParent(FileItem tab) {
		if(tab.getParent()!=null){
			jumpToFileVp1(tab.getParent());
			mFlowLayout.back2Parent(tab.getParent());
		}else{
			changeFileListViewAdapter.setCheckboxMode(false);
			mFlowLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A new view is inflated on each call, so the tv_confirm branch of onClick reads the latest
	 * etNewForder.
	 */
	protected void showNewForderPopWindow() {
		View view = View.inflate(mActivity, R.layout.newforder_popwindow, null);
		newForderPopWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		etNewForder = (EditText) view.findViewById(R.id.et_newforder);
		tvCancel2 = (TextView) view.findViewById(R.id.tv_cancel2);
		tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
		ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
		tvNewReTitle = (TextView) view.findViewById(R.id.tv_newfolder_rename_title);
		
		// Both helpers are applied to the name field, covering spaces and special characters.
		EditTextInputUtils.setEditTextInhibitInputSpace(etNewForder);
		EditTextInputUtils.setEditTextInhibitInputSpeChat(mActivity, etNewForder);
		
		// This fragment's onClick dispatches cancel and confirm by view id.
		tvCancel2.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		

		newForderPopWindow.setFocusable(true);
		newForderPopWindow.setOutsideTouchable(true);
		newForderPopWindow.setBackgroundDrawable(new BitmapDrawable());
		newForderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置背景颜色变暗
		backgroundAlpha(0.5f);
		// 添加pop窗口关闭事件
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
	
	/**
	 * Created during field initialisation, so it uses the looper of the thread that constructs the
	 * fragment. Message 0 comes from the remote mkDirs path.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				changeFileListViewAdapter.refresh();
				break;			
			}
		}
	};
	
	private void showKeyBoard() {
		// A 0 ms post defers the work until after the current event. toggleSoftInput shows the
		// keyboard when hidden and hides it when shown, so the tvNew call and a later local
		// onFinished call flip it back and forth.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
	/**
	 * The default header shows the edit label and hides the select-all and cancel rows;
	 * initEditView does the reverse.
	 */
	public void initDefaultView(){
		tvEdit.setVisibility(View.VISIBLE);
		llAll.setVisibility(View.GONE);
		llCancel.setVisibility(View.GONE);
	}
	
	public void initEditView(){
		tvEdit.setVisibility(View.GONE);
		llAll.setVisibility(View.VISIBLE);
		llCancel.setVisibility(View.VISIBLE);
	}
	
	public BaseFragment getPhotoFragment(){
		return pFragment;
	}

	@Override
	public void onTabClick(FileItem tab) {
		jumpToFileVp1(tab);		
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha 透明度 0.0-1.0
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window: 0.5 dims it to half and 1 restores it.
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}
	
	/**
	 * Returns true only when no popup exists and the activity is finished. Stepping up a level or
	 * dismissing still returns false. When the popup exists but is hidden, nothing happens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//拦截返回键：弹框显示时若在子目录则返回上一层目录，否则关闭弹框；没有弹框时关闭Activity
		if(keyCode == KeyEvent.KEYCODE_BACK&&
				event.getAction() == KeyEvent.ACTION_DOWN){
			if(popupWindow != null){
				if(popupWindow.isShowing()){
					if(changeFileListViewAdapter!=null&&changeFileListViewAdapter.hasParent()){
						FileItem tab = changeFileListViewAdapter.getFileItem();
						onBackParent(tab);
						return false;
					}else{
						popupWindow.dismiss();
						return false;
					}
				}
			}else{
				activity.finish();
				return true;
			}
		}
		return false;
	}
}
