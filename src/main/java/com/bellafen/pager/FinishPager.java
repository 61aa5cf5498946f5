package com.bellafen.pager;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.utils.FileType;
import com.bellafen.activity.TransferActivity;
import com.bellafen.adapter.HLTransferFinishedAdapter;
import com.bellafen.fragment.base.BasePager;
import com.bellafen.global.GlobalContent;

/**
 * Page listing finished transfers under the download folder, with pull-down refresh.
 */
public class FinishPager extends BasePager {

	/**
	 * download folder file item
	 */
	private FileItem downloadFolderFileItem;
	/**
	 * finished list
	 */
	private PullToRefreshListView lvFinish;
	/**
	 * finished adapter
	 */
	private HLTransferFinishedAdapter finishedAdapter;

	/**
	 * ivEmpty
	 */
	public static ImageView ivEmpty;
	/**
	 * completes the pull-to-refresh on message 1
	 */
	private Handler finishedHandler = new Handler(){
		// Message 1 arrives after the delay set in onPullDownToRefresh and hides the refresh
		// indicator. Other codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					lvFinish.onRefreshComplete();
					break;
				default:
					break;
			}
		};
	};
	/**
	 * 编辑
	 */
	private TextView tvEdit;
	/**
	 * 删除布局
	 */
	public LinearLayout llDelete;

	/**
	 * constructor
	 * @param activity current activity
	 * @param fileItem root directory current position
	 * @param fileType file type
	 */
	public FinishPager(TransferActivity activity, FileItem fileItem,
					   FileType fileType) {
		// Resolves to BasePager(Context, FileItem, FileType), which calls initView(FileItem,
		// FileType). That overload returns null here, so mRootView stays null until getView builds
		// it.
		super(activity, fileItem, fileType);
	}
	
	/**
	 * constructor
	 * @param activity current activity
	 */
	public FinishPager(TransferActivity activity) {
		// Builds the view through initView() during construction.
		super(activity);
	}
	
	/**
	 * initial finished View
	 */
	@Override
	public View initView() {

		// Runs before this class's field initializers. lvFinish, ivEmpty and finishedAdapter have
		// none, so their values set here survive.
		View view = View.inflate(mActivity, R.layout.transfer_finished_pager, null);
		lvFinish = (PullToRefreshListView) view.findViewById(R.id.lv_finish);
		ivEmpty=(ImageView)view.findViewById(R.id.iv_empty);
		downloadFolderFileItem = GlobalContent.getInstance()
				.getDownloadFolderFileItem();
		finishedAdapter = new HLTransferFinishedAdapter(downloadFolderFileItem,
				mActivity, lvFinish);
		lvFinish.setAdapter(finishedAdapter);

		// Only the pull-down direction does anything: it reloads the download folder, then ends
		// the indicator one second later through finishedHandler.
		lvFinish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2 () {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				finishedAdapter.setData(downloadFolderFileItem);
				// The 1000 ms delay keeps the refresh indicator visible for at least one second.
				finishedHandler.sendEmptyMessageDelayed(1,1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});

		return view;
	}
	
	/**
	 * get finished adapter
	 * @return HLTransferFinishedAdapter
	 */
	public HLTransferFinishedAdapter gethlFinishedAdapter(){
		return finishedAdapter;
	}
	
	/**
	 * set finished adapter
	 */
	public void setAdapter(){
		lvFinish.setAdapter(finishedAdapter);
	}
	
	/**
	 * press key down
	 * @param keyCode keyCode
	 * @param event event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Returns true only when back is handled by navigating. When there is no current folder,
		// the activity finishes and false is still returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getAction() == KeyEvent.ACTION_DOWN) {
			FileItem tab = finishedAdapter.getFileItem();
			if (tab != null) {
				onBackParent(tab);
				return true;
			}else {
				mActivity.finish();
			}
		}
		return false;
	}
	
	/**
	 * press back to parent
	 * @param tab
	 */
	public void onBackParent(FileItem tab) {
		// With no parent, back closes the activity instead of navigating.
		if (tab.getParent() != null) {
			jumpToFileVp(tab.getParent());
		}else {
			mActivity.finish();
		}
	}
	
	/**
	 * vp jump to file page
	 * @param fileItem
	 */
	public void jumpToFileVp(FileItem fileItem) {
		// Creates the adapter if none exists, otherwise refreshes it. Both paths load the given
		// fileItem.
		if(finishedAdapter == null){
			finishedAdapter = new HLTransferFinishedAdapter(fileItem, mActivity, lvFinish);
			lvFinish.setAdapter(finishedAdapter);
		}else{
			finishedAdapter.setData(fileItem);
		}
	}
	@Override
	public View initView(Object data) {
		return null;
	}

	@Override
	public View initView(FileItem fileItem, FileType fileType) {
		return null;
	}

}
