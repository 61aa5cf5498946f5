/*
 * Shows the files of one folder in tabs by category (pictures, music, video, documents and
 * archives), each tab a pull-to-refresh list. onCreate reads the folder from ParamsCached through
 * the intent's key and the starting category from the intent, builds the views, then builds
 * FenLeiAdapter and opens the tab for that category. FenLeiAdapter creates one list adapter per
 * category when its page first appears and keeps it, while fenleiHandler runs delayed refresh
 * steps on the main thread. The overflow menu opens a transfer-list screen or a sort popup, and
 * the chosen order is stored globally and set on the current tab's adapter.
 */
package com.bellafen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.file.FileItem;
import com.calberio.file.SMBFileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferService;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.utils.FileType;
import com.calberio.utils.ParamsCached;
import com.calberio.utils.SortType;
import com.calberio.utils.ThreadManager;
import com.bellafen.adapter.HLFenLeiFileListViewAdapter;
import com.bellafen.global.GlobalContent;
import com.bellafen.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FenLeiActivity extends BaseActivity implements OnClickListener {

	private TabPageIndicator indicator;
	private ViewPager vpPager;
	/**
	 * Each popup is built anew every time it is shown, so these fields point at the last one
	 * opened; the click handlers dismiss them through these fields.
	 */
	private PopupWindow fenleiPopWindow, renamePopWindow,sortPopWindow;
	private LinearLayout llNewFolder, llSort, llFenlei, llList, llRenovate,llA2Z,llZ2A,llD2X,
	             llX2D,llX2J,llJ2X;
	private TextView tvFenLei,tvConfirm,tvCancel2;
	private ImageView ivBack,ivMore,ivA2Z,ivZ2A,ivD2X,ivX2D,ivX2J,ivJ2X,ivDelete;
	private EditText etRename;
	/**
	 * Passed to every per-category list adapter when it is created.
	 */
	public RelativeLayout rlTitle;
	/**
	 * The folder whose files are split into categories; setFenLeiListViewAdapter casts it to
	 * SMBFileItem.
	 */
	private FileItem fileItem;
	private FenLeiAdapter fenLeiAdapter;
	private FileType fileType;
	public TransferService transferService = TransferServiceImpl.getInstance();
	/**
	 * Runs on the main thread. Messages 0 to 2 leave checkbox mode, and 2 also shows the "added to
	 * transfer list" toast. Message 3 ends the refresh animation of the current page. Message 4
	 * starts refreshing the tab that matches the starting category.
	 */
	private Handler fenleiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				cacelEditlayout();
				break;
			case 1:
				cacelEditlayout();
				break;
			case 2:
				cacelEditlayout();
				ToastUtils.showToast(FenLeiActivity.this,getResources().getString(R.string.added_to_transfer_list));
				break;
			case 3:
				PullToRefreshListView currentPagerListView = fenLeiAdapter.getPullToRefreshListView(vpPager.getCurrentItem());
				if (currentPagerListView != null) {
					currentPagerListView.onRefreshComplete();
				}
				break;
			case 4: 
				// For example, fileType AUDIO_FILE maps to index 1, so the music tab is refreshed
				// if its list view is already recorded in listTab.
				fenLeiAdapter.setListViewRefreshing(fenLeiAdapter.getCurrentItem(fileType));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * initView must run before initData, because initData uses the pager, indicator and title
	 * views that initView looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fen_lei);
		Intent intent = getIntent();
		String key = intent.getStringExtra("key");
		fileItem = (FileItem) ParamsCached.getParams(key);
		// fileType must not be null, since getCurrentItem switches on it and a switch on a null
		// enum throws.
		fileType = (FileType) intent.getSerializableExtra("fileType");
		initView();
		initData(fileItem, fileType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads the visible tab. In this pull-to-refresh library,
		// setRefreshing also calls the refresh listener set in instantiateItem. The list view is
		// null until that page has been created.
		PullToRefreshListView currentPagerListView = fenLeiAdapter.getPullToRefreshListView(vpPager.getCurrentItem());
		if (currentPagerListView != null) {
			currentPagerListView.setRefreshing();
		}
	}


	/**
	 * 代码初始化
	 * @param fileItem
	 * @param fileType
	 */
	private void initData(FileItem fileItem, FileType fileType) {
		fenLeiAdapter = new FenLeiAdapter(this, fileItem);
		
		vpPager.setAdapter(fenLeiAdapter);
		// 绑定ViewPager与indicator的关系
		indicator.setViewPager(vpPager);
		// 设置默认的页面为指定的页面
		vpPager.setCurrentItem(fenLeiAdapter.getCurrentItem(fileType));

		// The one-second delay gives the pager time to create the selected page and record its
		// list view in listTab. Before that, setListViewRefreshing finds null and does nothing.
		fenleiHandler.sendEmptyMessageDelayed(4, 1000);
		tvFenLei.setOnClickListener(this);
		ivMore.setOnClickListener(this);

		// The listener goes on the indicator because binding it with setViewPager takes over the
		// pager's page-change listener and forwards events to this one.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Creates the tab's list adapter if it is missing, so the lookup below is not
				// null. Passing null leaves listTab unchanged.
				fenLeiAdapter.setFenLeiListViewAdapter(position,null);
				HLFenLeiFileListViewAdapter listViewAdapter = fenLeiAdapter.getCurrentPagerListAdapter(position);
				PullToRefreshListView listView = fenLeiAdapter.getPullToRefreshListView(position);
				// Each tab's adapter keeps its own checkbox mode, so the title bar is switched to
				// match the newly selected tab.
				if(listViewAdapter.isCheckboxMode()){
					showEditLayout();
				}else{
					cacelEditlayout();
				}
				// An empty tab starts loading as soon as it is selected.
				if(listViewAdapter.getCount()==0){
					listView.setRefreshing();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		

	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		vpPager = (ViewPager) findViewById(R.id.vp_ViewPager);
		tvFenLei = (TextView) findViewById(R.id.tv_fenlei);
		ivMore = (ImageView) findViewById(R.id.iv_more);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		rlTitle.setVisibility(View.VISIBLE);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(this);
	}
	
	/**
	 * Returns the items checked in the visible tab only.
	 */
	public List<FileItem> getCurrentCheckList() {
		return fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem()).getCheckedList();
	}

	/**
	 * Pages are keyed two ways: list adapters by FileType in pagerMap, and list views by tab title
	 * in listTab. getKey and getCurrentItem(int) turn a page index into each key.
	 */
	class FenLeiAdapter extends PagerAdapter {
		private Context ctx;
		/**
		 * An adapter is created once per category and kept for the life of the activity, even
		 * after its page is destroyed.
		 */
		private Map<FileType, HLFenLeiFileListViewAdapter> pagerMap = new HashMap<FileType, HLFenLeiFileListViewAdapter>();
		/**
		 * The keys are localized tab titles. The null placeholders exist so that getCount is
		 * correct before any page is created.
		 */
		private Map<String, PullToRefreshListView> listTab = new HashMap<String, PullToRefreshListView>();

		public FenLeiAdapter(Context ctx, FileItem fileItem) {
			this.ctx = ctx;
			// getCount is the number of distinct keys, so two titles with the same text would
			// reduce the tab count.
			listTab.put(getResources().getString(R.string.picture), null);
			listTab.put(getResources().getString(R.string.music), null);
			listTab.put(getResources().getString(R.string.video), null);
			listTab.put(getResources().getString(R.string.document), null);
			listTab.put(getResources().getString(R.string.package_zip), null);
		}
		
		public PullToRefreshListView getPullToRefreshListView(int index) {
			return listTab.get(getKey(index));
		}
		
		public HLFenLeiFileListViewAdapter getCurrentPagerListAdapter(int index) {
			FileType currentFileType = getCurrentItem(index);
			return pagerMap.get(currentFileType);
		}
		
		public void setListViewRefreshing(int index) {
			PullToRefreshListView currentPagerListView = listTab.get(getKey(index));
			if (currentPagerListView != null) {
				currentPagerListView.setRefreshing();
			}
		}
		
		/**
		 * Does nothing if the category already has an adapter. Otherwise it builds a new
		 * SMBFileItem on the same SMB file, so each tab's adapter gets its own item.
		 */
		public void setFenLeiListViewAdapter(int index,PullToRefreshListView fenleiFileList) {
			FileType fileType = getCurrentItem(index);
			if (pagerMap.get(fileType) == null) {
				SMBFileItem smbFileItem = (SMBFileItem)fileItem;
				FileItem f = new SMBFileItem(smbFileItem.getSmbFile());
				
				HLFenLeiFileListViewAdapter hlFenLeiFileListViewAdapter = new HLFenLeiFileListViewAdapter(f, ctx, rlTitle,fileType);
				pagerMap.put(fileType, hlFenLeiFileListViewAdapter);
				if (fenleiFileList != null) {
					listTab.put(getKey(index), fenleiFileList);
				}
			}
		}

		/**
		 * Maps a category to its tab index. IMG_FILE and any category not listed fall to the
		 * default, tab 0.
		 */
		public int getCurrentItem(FileType fileType) {
			int item = 0;
			switch (fileType) {
			case TEXT_FILE:
				item = 3;
				break;
			case MEDIA_FILE:
				item = 2;
				break;
			case AUDIO_FILE:
				item = 1;
				break;
			case ZIP_FILE:
				item = 4;
				break;
			default:
				break;
			}
			return item;
		}

		/**
		 * Inverse of the mapping above. Indexes outside 0 to 4 give UNKONW_FILE, which has no
		 * adapter in pagerMap.
		 */
		public FileType getCurrentItem(int index) {
			FileType type = FileType.UNKONW_FILE;
			switch (index) {
			case 0:
				type = FileType.IMG_FILE;
				break;
			case 1:
				type = FileType.AUDIO_FILE;
				break;
			case 2:
				type = FileType.MEDIA_FILE;
				break;
			case 3:
				type = FileType.TEXT_FILE;
				break;
			case 4:
				type = FileType.ZIP_FILE;
				break;
			default:
				break;
			}
			return type;
		}

		@Override
		public int getCount() {
			return listTab.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return arg0 == arg1;
		}

		/**
		 * 获取每个页面的布局
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(ctx, R.layout.fenlei_pager, null);
			final PullToRefreshListView fenleiFileList = (PullToRefreshListView) view
					.findViewById(R.id.fenlei_file_list);
			// Image loading is paused while the list scrolls and while it flings, and resumes when
			// it stops.
			fenleiFileList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			final FileType currentItem = getCurrentItem(position);

			fenleiFileList.setOnRefreshListener(new OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// The reload runs on a ThreadManager thread, off the main thread.
					ThreadManager.exec(new Runnable() {
						public void run() {
							pagerMap.get(currentItem).refresh();
							// The handler runs this on the main thread one second later. It ends
							// the animation of whichever page is current at that moment, which is
							// looked up again through vpPager.
							fenleiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PullToRefreshListView currentPagerListView3 = fenLeiAdapter.getPullToRefreshListView(vpPager.getCurrentItem());
									if (currentPagerListView3 != null) {
										currentPagerListView3.onRefreshComplete();
									}
								}
							}, 1000);
						}
					});
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					ThreadManager.exec(new Runnable() {
						public void run() {
							// Pulling up asks the category's adapter for more items rather than a
							// full reload.
							pagerMap.get(currentItem).loadMore();
							fenleiHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									PullToRefreshListView currentPagerListView2 = fenLeiAdapter.getPullToRefreshListView(vpPager.getCurrentItem());
									if (currentPagerListView2 != null) {
										currentPagerListView2.onRefreshComplete();
									}
								}
							}, 1000);
						}
					});
				}
			});
			// Every creation records the list view in listTab. A page created again
			// after destroyItem keeps its old adapter, so loaded data survives.
			if (pagerMap.get(currentItem) == null) {
				setFenLeiListViewAdapter(position, fenleiFileList);
			}
			// Done after the adapter check so that the newly inflated view replaces any view
			// recorded for this title earlier.
			listTab.put(getKey(position), fenleiFileList);
			
			fenleiFileList.setAdapter(pagerMap.get(currentItem));
			container.addView(view);
			return view;
		}

		/**
		 * Any index outside 0 to 4 returns the picture title.
		 */
		public String getKey(int index) {
			String key = "";
			switch (index) {
			case 0:
				key = getResources().getString(R.string.picture);
				break;
			case 1:
				key = getResources().getString(R.string.music);
				break;
			case 2:
				key = getResources().getString(R.string.video);
				break;
			case 3:
				key = getResources().getString(R.string.document);
				break;
			case 4:
				key = getResources().getString(R.string.package_zip);
				break;
			default:
				key = getResources().getString(R.string.picture);
				break;
			}
			return key;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getKey(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_more:
			showFenleiMoreViewPopWindow();
			break;

		case R.id.ll_list:
			startActivity(new Intent(FenLeiActivity.this, TransferActivity.class));
			fenleiPopWindow.dismiss();
			break;

		case R.id.ll_sort:
			// Opens the sort popup with the current tab's order marked, then closes the menu.
			SortType sortType = fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem()).getSortType();
			showSortPopWindow(sortType);
			fenleiPopWindow.dismiss();
			break;

		case R.id.ll_renovate:
			// Only shows a toast and closes the menu; no reload is started here.
			ToastUtils.showToast(getApplicationContext(),getResources().getString(R.string.refresh));
			fenleiPopWindow.dismiss();
			break;

		case R.id.ll_a_z:
			setSortType(SortType.FROM_A_TO_Z);
			break;

		case R.id.ll_d_x:
			setSortType(SortType.FROM_BIG_TO_SMALL);
			break;

		case R.id.ll_x_j:
			setSortType(SortType.FROM_NEW_TO_OLD);
			break;

		case R.id.ll_z_a:
			setSortType(SortType.FROM_Z_TO_A);
			break;

		case R.id.ll_x_d:
			setSortType(SortType.FROM_SMALL_TO_BIG);
			break;

		case R.id.ll_j_x:
			setSortType(SortType.FROM_OLD_TO_NEW);
			break;
		default:
			break;
		}
	}

	/**
	 * Updates the icons first while the popup views still exist, then stores the order globally,
	 * applies it to the current tab's adapter only, and finally closes the popup.
	 */
	private void setSortType(SortType sortType) {
		showClickSortView(sortType);
		GlobalContent.getInstance().setSortType(sortType);
		fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem()).setSortType(sortType);
		sortPopWindow.dismiss();
	}

	private HLFenLeiFileListViewAdapter getCurrentLisiViewAdapter() {
		return fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem());
	}


	/**
	 * Inflates a fresh layout every time and replaces the six icon fields, so showClickSortView
	 * must run after this lookup to mark the right icon.
	 */
	private void showSortPopWindow(SortType sortType) {
		View view = View.inflate(this,R.layout.sort_popwindow, null);
		llA2Z = (LinearLayout) view.findViewById(R.id.ll_a_z);
		llZ2A = (LinearLayout) view.findViewById(R.id.ll_z_a);
		llD2X = (LinearLayout) view.findViewById(R.id.ll_d_x);
		llX2D = (LinearLayout) view.findViewById(R.id.ll_x_d);
		llX2J = (LinearLayout) view.findViewById(R.id.ll_x_j);
		llJ2X = (LinearLayout) view.findViewById(R.id.ll_j_x);
		ivA2Z = (ImageView)view.findViewById(R.id.iv_a_z);
		ivZ2A = (ImageView)view.findViewById(R.id.iv_z_a);
		ivD2X = (ImageView)view.findViewById(R.id.iv_d_x);
		ivX2D = (ImageView)view.findViewById(R.id.iv_x_d);
		ivX2J = (ImageView)view.findViewById(R.id.iv_x_j);
		ivJ2X = (ImageView)view.findViewById(R.id.iv_j_x);

		llA2Z.setOnClickListener(this);
		llZ2A.setOnClickListener(this);
		llD2X.setOnClickListener(this);
		llX2D.setOnClickListener(this);
		llX2J.setOnClickListener(this);
		llJ2X.setOnClickListener(this);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// The popup is 100 pixels narrower than the display; a 1080-pixel-wide screen gives 980.
		sortPopWindow = new PopupWindow(view, width - 100 , ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 设置弹框以外区域可以点击
		sortPopWindow.setFocusable(true);
		sortPopWindow.setOutsideTouchable(true);

		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older platform versions.
		sortPopWindow.setBackgroundDrawable(new BitmapDrawable());

		// 弹框前设置背景
		backgroundAlpha(0.5f);

		// Undoes the dimming from backgroundAlpha(0.5f) however the popup closes.
		sortPopWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		
		showClickSortView(sortType);

		sortPopWindow.setAnimationStyle(R.style.popwindow_anim_style);
		sortPopWindow.showAtLocation(ivMore, Gravity.CENTER, 0, 0);

	}

	/**
	 * Marks the icon for the given order as on and the other five as off. The icon fields are null
	 * until showSortPopWindow has run once. An order not listed here leaves the icons as they are.
	 */
	private void showClickSortView(SortType sortType) {
		
		switch(sortType){
		case FROM_A_TO_Z:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_on);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_Z_TO_A:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_on);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_BIG_TO_SMALL:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_on);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_SMALL_TO_BIG:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_on);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_NEW_TO_OLD:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_on);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_off);
			break;
		case FROM_OLD_TO_NEW:
			ivA2Z.setImageResource(R.drawable.ic_doc_sort_a_to_z_off);
			ivZ2A.setImageResource(R.drawable.ic_doc_sort_z_to_a_off);
			ivD2X.setImageResource(R.drawable.ic_doc_sort_big_to_small_off);
			ivX2D.setImageResource(R.drawable.ic_doc_sort_small_to_big_off);
			ivX2J.setImageResource(R.drawable.ic_doc_sort_new_to_old_off);
			ivJ2X.setImageResource(R.drawable.ic_doc_sort_old_to_new_on);
			break;	
		default:
			break;
		}
	}

	


	/**
	 * The menu is 40 percent of the screen width, cast down to an int; 1080 pixels gives 432. It
	 * drops 20 pixels right and 30 pixels down from the more button.
	 */
	private void showFenleiMoreViewPopWindow() {
		View view = View.inflate(this, R.layout.more_popwindow, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Rect frame = new Rect(); 
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int screenWidth = dm.widthPixels;
		int popwindowWidth = (int) (screenWidth * 0.4);

		fenleiPopWindow = new PopupWindow(view,popwindowWidth , ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置弹框以外区域可以点击
		fenleiPopWindow.setFocusable(true);
		fenleiPopWindow.setOutsideTouchable(true);

		fenleiPopWindow.setBackgroundDrawable(new BitmapDrawable());

		fenleiPopWindow.showAsDropDown(ivMore, 20, 30, Gravity.NO_GRAVITY);
		
		llNewFolder = (LinearLayout) view.findViewById(R.id.ll_newfolder);
		llFenlei = (LinearLayout) view.findViewById(R.id.ll_fenlei);
		llList = (LinearLayout) view.findViewById(R.id.ll_list);
		llSort = (LinearLayout) view.findViewById(R.id.ll_sort);
		llRenovate = (LinearLayout) view.findViewById(R.id.ll_renovate);

		// Only the transfer-list, sort and refresh items get listeners. The new-folder and
		// category items are hidden below, together with both divider lines.
		llList.setOnClickListener(this);
		llSort.setOnClickListener(this);
		llRenovate.setOnClickListener(this);
		
		View line1 = view.findViewById(R.id.line1);
		View line2 = view.findViewById(R.id.line2);
		llNewFolder.setVisibility(View.GONE);
		llFenlei.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
	}
	


	/**
	 * Hides the title actions and turns on checkboxes in the visible tab's adapter, so
	 * onPageSelected must call it again for each tab it switches to.
	 */
	public void showEditLayout(){
		tvFenLei.setVisibility(View.GONE);
		ivMore.setVisibility(View.GONE);	
		fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem()).setCheckboxMode(true);
		fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem());
	}
	
	/**
	 * Reverses showEditLayout for the visible tab only. Other tabs keep their own checkbox mode
	 * until they are selected.
	 */
	public void cacelEditlayout(){
		tvFenLei.setVisibility(View.VISIBLE);
		ivMore.setVisibility(View.VISIBLE);
		fenLeiAdapter.getCurrentPagerListAdapter(vpPager.getCurrentItem()).setCheckboxMode(false);
	}

	/**
	 * 设置屏幕透明度
	 * 
	 * @param bgAlpha
	 */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window: 0.5 dims it behind a popup and 1 restores
        // it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
