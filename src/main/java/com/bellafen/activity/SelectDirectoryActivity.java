/*
 * A destination-folder picker for a copy or move: the launching intent carries ParamsCached keys,
 * not objects, for the disk, the chosen items and the cut and search screens, plus a copy flag.
 * The chosen items and the flag go into one list adapter that shows the current directory. The
 * FlowLayout breadcrumb holds the path, and tab clicks and the back key both go through
 * jumpToFile, which points that adapter at another directory. A "more" menu opens popups to create
 * a folder in the current directory or to pick a sort order. Each of those two popups dims the
 * window to half alpha and restores it on dismiss.
 */
package com.bellafen.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calberio.Disk;
import com.calberio.callback.ActionCallBack;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.utils.EditTextInputUtils;
import com.calberio.utils.HLToastUtil;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.SortType;
import com.calberio.view.LoadingDialog;
import com.bellafen.adapter.HLListViewFileListWithNavigationCustomBottomViewAdapter;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.bellafen.view.FlowLayout;

import java.util.List;

/**
 * One OnClickListener serves the header icons and every popup row, and onClick tells them apart by
 * view id.
 */
public class SelectDirectoryActivity extends BaseActivity implements View.OnClickListener, FlowLayout.onTabClickListener {

	private ImageView ivBack, ivMore;

	/**
	 * Breadcrumb of directories from the disk root to the one shown; it is reset to the root on
	 * each onResume.
	 */
	private FlowLayout flowlayout;
	/**
	 * The single adapter that lists the current directory; onResume rebuilds it and jumpToFile
	 * retargets it with setData.
	 */
	private HLListViewFileListWithNavigationCustomBottomViewAdapter hlAdapter;
	private ListView lvList;

	private LinearLayout llNewFolder, llSort;
	/**
	 * Popup fields are rebuilt each time their popup is shown, so their views stay null until
	 * first shown.
	 */
	private PopupWindow morePopWindow;

	private PopupWindow newForderPopWindow;
	private EditText etNewForder;
	private TextView tvCancel, tvConfirm;
	private ImageView ivDelete;

	private PopupWindow sortPopWindow;
	private LinearLayout llA2Z, llZ2A, llD2X, llX2D, llX2J, llJ2X;
	private ImageView ivA2Z, ivZ2A, ivD2X, ivX2D, ivX2J, ivJ2X;

	/**
	 * Looked up again on every onResume from the "disk" extra key.
	 */
	private Disk disk;
	/**
	 * Items being transferred, read once in onCreate and handed to every adapter built here.
	 */
	private List<FileItem> checkList;
	/**
	 * Set from the "copyd" extra, false when absent, and passed to the adapter.
	 */
	private boolean isCopy;
	/**
	 * Screens kept only so the finishTo methods can close them; null when no key was passed.
	 */
	private CutToActivity cutActivity;

	private SearchActivity searchActivity;


	/**
	 * Created during activity construction, so it is bound to the main looper and delayed posts
	 * from callbacks run on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent one second after mkDirs reports completion, so the reloaded listing can show
			// the new folder.
			case 0:
				if (null != hlAdapter) {
					hlAdapter.refresh();
					ToastUtils.showToast(SelectDirectoryActivity.this, getResources().getString(R.string.create_folder_suc));
				}
				break;
			// Sent 500 ms after onResume installs a fresh adapter; the check keeps a repeated
			// message from setting the mode again.
			case 1:
				if (!hlAdapter.isCheckboxMode()) {
					hlAdapter.setCheckboxMode(true);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calberio.nas.kingfast.R.layout.activity_select_directory);
		
		initView();
		// onCreate resolves the items and the copy flag before the first onResume, which needs
		// both to build the adapter.
		String clist = getIntent().getStringExtra("clist");
		checkList = (List<FileItem>) ParamsCached.getParams(clist);
		
		String cutactivity = getIntent().getStringExtra("cutactivity");
		cutActivity = (CutToActivity) ParamsCached.getParams(cutactivity);
		
		String search = getIntent().getStringExtra("searchActivity");
		searchActivity = (SearchActivity) ParamsCached.getParams(search);
		
		isCopy = getIntent().getBooleanExtra("copyd", false);

	}
	
	//完成从 cutActivity 跳转到当前的 SelectDirectoryActivity
	public void finishToCutActivity(){
		// Does nothing when no cut screen key was supplied.
		if (cutActivity!=null) {
			cutActivity.finish();
		}
	}
	
	public void finishToSearchActivity(){
		// Same pattern for the search screen that may have started this flow.
		if (searchActivity!=null) {
			searchActivity.finish();
		}
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		System.out.println("哈 onResume ->");
		
		// Rebuilding here means every return to this screen starts again at the disk root with a
		// one-tab breadcrumb.
		String key = getIntent().getStringExtra("disk");
		disk =  (Disk) ParamsCached.getParams(key);
		// With no disk cached under the key, the list and breadcrumb are left as they were.
		if (null != disk) {
			FileItem fileItem = disk.getDiskRootFileItem();
			flowlayout.clear();
			flowlayout.addTab(fileItem);
			hlAdapter = new HLListViewFileListWithNavigationCustomBottomViewAdapter(fileItem,
					SelectDirectoryActivity.this, ivBack, flowlayout, checkList, isCopy);
			lvList.setAdapter(hlAdapter);
			// A loading dialog left open by the launching screen is closed once the listing is in
			// place.
			if(LoadingDialog.getInstance(this).isShowing()){
				LoadingDialog.stop();
			}
			
			handler.sendEmptyMessageDelayed(1, 500);
		}

	}

	/**
	 * Public read of the flag set from the intent in onCreate.
	 */
	public boolean isCopy() {
		return isCopy;
	}

	/**
	 * Binds only the header views; popup contents are bound in their own show methods.
	 */
	private void initView() {
		ivBack = (ImageView) findViewById(com.calberio.nas.kingfast.R.id.iv_back);
		flowlayout = (FlowLayout) findViewById(com.calberio.nas.kingfast.R.id.flowLayout);
		ivMore = (ImageView) findViewById(com.calberio.nas.kingfast.R.id.iv_more);
		lvList = (ListView) findViewById(com.calberio.nas.kingfast.R.id.lv_list);

		ivBack.setOnClickListener(this);
		ivMore.setOnClickListener(this);

		flowlayout.setOnTabClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.calberio.nas.kingfast.R.id.iv_back:
			finish();
			break;
		// The confirm and cancel ids belong to the new-folder popup, so those cases can only fire
		// after showFolderPopwindow has bound its views.
		case com.calberio.nas.kingfast.R.id.tv_confirm:
			confirm();
			break;
		case com.calberio.nas.kingfast.R.id.iv_more:
			shoMorePopwindow();
			break;
		case com.calberio.nas.kingfast.R.id.ll_newfolder:
			showFolderPopwindow();
			// The menu is dismissed after the next popup is built; both calls run in the same
			// click.
			morePopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_sort:
			// The adapter's current order is read so the sort popup opens with that option
			// highlighted.
			SortType sortType = hlAdapter.getSortType();
			showSortPopwindow(sortType);
			morePopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.iv_delete:
			etNewForder.setText("");
			break;
		case com.calberio.nas.kingfast.R.id.tv_cancel2:
			newForderPopWindow.dismiss();
			break;
		// Each sort case does the same four steps: store the order globally, highlight its icon,
		// apply it to the adapter, and dismiss the popup, which also restores window alpha.
		case com.calberio.nas.kingfast.R.id.ll_a_z:
			showClickSortView(SortType.FROM_A_TO_Z);
			GlobalContent.getInstance().setSortType(SortType.FROM_A_TO_Z);
			hlAdapter.setSortType(SortType.FROM_A_TO_Z);
			sortPopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_d_x:
			GlobalContent.getInstance().setSortType(SortType.FROM_BIG_TO_SMALL);
			showClickSortView(SortType.FROM_BIG_TO_SMALL);
			hlAdapter.setSortType(SortType.FROM_BIG_TO_SMALL);
			sortPopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_x_j:
			showClickSortView(SortType.FROM_NEW_TO_OLD);
			GlobalContent.getInstance().setSortType(SortType.FROM_NEW_TO_OLD);
			hlAdapter.setSortType(SortType.FROM_NEW_TO_OLD);
			sortPopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_z_a:
			GlobalContent.getInstance().setSortType(SortType.FROM_Z_TO_A);
			showClickSortView(SortType.FROM_Z_TO_A);
			hlAdapter.setSortType(SortType.FROM_Z_TO_A);
			sortPopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_x_d:
			GlobalContent.getInstance().setSortType(SortType.FROM_SMALL_TO_BIG);
			showClickSortView(SortType.FROM_SMALL_TO_BIG);
			hlAdapter.setSortType(SortType.FROM_SMALL_TO_BIG);
			sortPopWindow.dismiss();
			break;
		case com.calberio.nas.kingfast.R.id.ll_j_x:
			showClickSortView(SortType.FROM_OLD_TO_NEW);
			GlobalContent.getInstance().setSortType(SortType.FROM_OLD_TO_NEW);
			hlAdapter.setSortType(SortType.FROM_OLD_TO_NEW);
			sortPopWindow.dismiss();
			break;
		default:
			break;
		}

	}

	/**
	 * Needs the new-folder popup to have been shown, since etNewForder is bound there.
	 */
	private void confirm() {
		// An empty name shows a toast and leaves the popup open for another try.
		if (TextUtils.isEmpty(etNewForder.getText())) {
			ToastUtils.showToast(this, getResources().getString(com.calberio.nas.kingfast.R.string.folder_name_is_not_null));
		} else {
			List<FileItem> list = hlAdapter.getList();
			if (null != list) {
				for (int i = 0; i < list.size(); i++) {
					String name = list.get(i).getName();
					// Directory names may end in a slash, so it is removed before comparing;
					// "Photos/" becomes "Photos" and matches the input "Photos".
					if (name.endsWith("/")) {
						name = name.substring(0, name.length() - 1);
					}
					// 是否存在重复文件夹
					if (etNewForder.getText().toString().equals(name)) {
						HLToastUtil.createToast(this, com.calberio.nas.kingfast.R.string.folder_name_existence).show();
						return;
					}
				}
			}
			// The folder is created under the directory the adapter is showing now, not the disk
			// root.
			hlAdapter.getFileItem().mkDirs(etNewForder.getText().toString(), new ActionCallBack() {

				@Override
				public void onProcessing(Object obj) {

				}

				@Override
				public void onFinished(Object obj) {
					// Only completion is acted on: a delayed message 0 refreshes the list and
					// shows the success toast.
					handler.sendEmptyMessageDelayed(0, 1000);
				}

				@Override
				public void onException(Exception e) {
				}
			});
			// The popup closes as soon as the request starts, without waiting for the callback.
			newForderPopWindow.dismiss();
		}
	}

	/**
	 * Exactly one of the six icons gets its "on" image and the other five get "off"; the icons
	 * must already be bound by showSortPopwindow.
	 */
	private void showClickSortView(SortType sortType) {
		switch (sortType) {
		case FROM_A_TO_Z:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_on);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_Z_TO_A:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_on);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_BIG_TO_SMALL:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_on);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_SMALL_TO_BIG:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_on);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_NEW_TO_OLD:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_on);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_OLD_TO_NEW:
			ivA2Z.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(com.calberio.nas.kingfast.R.drawable.ic_doc_sort_old_to_new_on);
			break;
		default:
			break;
		}
	}

	/**
	 * Width is 40% of the screen width, for example 1080 px gives 432 px.
	 */
	protected void initMorePopwindow() {
		View view = View.inflate(this, com.calberio.nas.kingfast.R.layout.show_more_cut_popwindow, null);
		llNewFolder = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_newfolder);
		llSort = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_sort);
		int screenWidth = getScreenWidth();
		int popWindowWidth = (int) (screenWidth * 0.4);
		morePopWindow = new PopupWindow(view, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable and outside-touchable with a background drawable lets a tap outside close the
		// menu.
		morePopWindow.setFocusable(true);
		morePopWindow.setOutsideTouchable(true);
		morePopWindow.setBackgroundDrawable(new BitmapDrawable());

		llNewFolder.setOnClickListener(this);
		llSort.setOnClickListener(this);
	}

	/**
	 * The menu is inflated again on each tap and dropped below the more icon.
	 */
	private void shoMorePopwindow() {
		initMorePopwindow();
		morePopWindow.showAsDropDown(ivMore);
	}

	private void showSortPopwindow(SortType sortType) {
		View view = View.inflate(this, com.calberio.nas.kingfast.R.layout.sort_popwindow, null);

		llA2Z = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_a_z);
		llZ2A = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_z_a);
		llD2X = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_d_x);
		llX2D = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_x_d);
		llX2J = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_x_j);
		llJ2X = (LinearLayout) view.findViewById(com.calberio.nas.kingfast.R.id.ll_j_x);

		ivA2Z = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_a_z);
		ivZ2A = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_z_a);
		ivD2X = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_d_x);
		ivX2D = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_x_d);
		ivX2J = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_x_j);
		ivJ2X = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_j_x);

		llA2Z.setOnClickListener(this);
		llZ2A.setOnClickListener(this);
		llD2X.setOnClickListener(this);
		llX2D.setOnClickListener(this);
		llX2J.setOnClickListener(this);
		llJ2X.setOnClickListener(this);

		// The popup is 100 px narrower than the display, for example 1080 px gives 980 px, and
		// sits centered.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		sortPopWindow = new PopupWindow(view, width - 100, ViewGroup.LayoutParams.WRAP_CONTENT);

		sortPopWindow.setFocusable(true);
		sortPopWindow.setOutsideTouchable(true);
		sortPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// The window is dimmed before showing, and the dismiss listener returns it to full opacity
		// however the popup closes.
		backgroundAlpha(0.5f);
		sortPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		// Highlighting is done after the icons are bound and before the popup appears.
		showClickSortView(sortType);

		sortPopWindow.setAnimationStyle(com.calberio.nas.kingfast.R.style.popwindow_anim_style);
		sortPopWindow.showAtLocation(ivMore, Gravity.CENTER, 0, 0);

	}

	/**
	 * A fresh EditText is inflated each time, so the name field starts empty.
	 */
	private void showFolderPopwindow() {
		View view = View.inflate(this, com.calberio.nas.kingfast.R.layout.newforder_popwindow, null);
		newForderPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		etNewForder = (EditText) view.findViewById(com.calberio.nas.kingfast.R.id.et_newforder);
		tvCancel = (TextView) view.findViewById(com.calberio.nas.kingfast.R.id.tv_cancel2);
		tvConfirm = (TextView) view.findViewById(com.calberio.nas.kingfast.R.id.tv_confirm);
		ivDelete = (ImageView) view.findViewById(com.calberio.nas.kingfast.R.id.iv_delete);
		TextView tvNewReTitle = (TextView) view.findViewById(com.calberio.nas.kingfast.R.id.tv_newfolder_rename_title);
		// Input filters from EditTextInputUtils are applied to the name field before any typing.
		EditTextInputUtils.setEditTextInhibitInputSpace(etNewForder);
		EditTextInputUtils.setEditTextInhibitInputSpeChat(this,etNewForder);

		tvCancel.setOnClickListener(this);
		tvConfirm.setOnClickListener(this);
		ivDelete.setOnClickListener(this);
		newForderPopWindow.setFocusable(true);
		newForderPopWindow.setOutsideTouchable(true);
		newForderPopWindow.setBackgroundDrawable(new BitmapDrawable());
		// The popup resizes with the soft keyboard so the field and buttons stay reachable above
		// it.
		newForderPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		backgroundAlpha(0.5f);

		newForderPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});

		tvNewReTitle.setText(com.calberio.nas.kingfast.R.string.new_folder);
		newForderPopWindow.setAnimationStyle(com.calberio.nas.kingfast.R.style.popwindow_anim_style);
		// Anchored at the bottom of the window with the same dim and restore as the sort popup.
		newForderPopWindow.showAtLocation(ivMore, Gravity.BOTTOM, 0, 0);
	}

	private int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		// Width in pixels from the display metrics, used for the menu width.
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}

	/**
	 * 设置窗口透明度
	 * 
	 * @param bgAlpha
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Changes the alpha of the whole activity window: 0.5 while a popup is open, 1 to restore.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back at a directory with no parent finishes the screen; otherwise it moves up one level
		// through onBackParent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != hlAdapter) {
				if (!hlAdapter.hasParent()) {
					finish();
				} else {
					FileItem tab = hlAdapter.getFileItem();
					onBackParent(tab);
				}
			}
		}
		// Every key is reported as handled here, including back when no adapter exists yet.
		return true;
	}

	@Override
	public void onTabClick(FileItem tab) {
		// A breadcrumb tab click shows that directory; a null tab is ignored.
		if (null != tab) {
			jumpToFile(tab);
		}
	}

	@Override
	public void onBackParent(FileItem tab) {
		// Trims the breadcrumb to the parent first, then lists it; with no parent nothing changes.
		if (tab.getParent() != null) {
			flowlayout.back2Parent(tab.getParent());
			jumpToFile(tab.getParent());
		}

	};

	public void jumpToFile(FileItem fileItem) {
		// Only directories are opened; any other item leaves the listing as it was.
		if (fileItem.isDir()) {
			if (hlAdapter == null) {
				hlAdapter = new HLListViewFileListWithNavigationCustomBottomViewAdapter(fileItem,
						SelectDirectoryActivity.this, ivMore, flowlayout, checkList, isCopy);
			} else {
				// An existing adapter is pointed at the new directory, keeping its sort order and
				// transfer items.
				hlAdapter.setData(fileItem);
			}
			// Setting the adapter again makes the ListView rebuild its rows for the new data.
			lvList.setAdapter(hlAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes any loading dialog and drops checkbox mode; the next onResume builds a new
		// adapter and sends message 1 to turn checkbox mode on again.
		if(LoadingDialog.getInstance(this).isShowing()){
			LoadingDialog.stop();
		}
		if (null != hlAdapter) {
			hlAdapter.setCheckboxMode(false);
		}
	}

}
