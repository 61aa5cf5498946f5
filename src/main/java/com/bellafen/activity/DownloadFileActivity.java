/*
 * Shows finished downloads as a folder tree in a pull-to-refresh list, starting from the download
 * folder item held by GlobalContent. The adapter keeps the current folder. The hardware back key
 * climbs to that folder's parent through onBackParent and jumpToFileVp, and leaves the screen only
 * at the root. The title-bar back icon always closes the screen.
 */
package com.bellafen.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.bellafen.adapter.HLTransferFinishedAdapter;
import com.bellafen.global.GlobalContent;

public class DownloadFileActivity extends BaseActivity{
	
	private PullToRefreshListView lvDownloadFile;
	private HLTransferFinishedAdapter downloadFileAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_file);
		initView();
	}
	

	private void initView(){

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.downloaded_list));
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		lvDownloadFile = (PullToRefreshListView)findViewById(R.id.lv_download_file);
		FileItem downloadFileItem = GlobalContent.getInstance().getDownloadFolderFileItem();
		downloadFileAdapter = new HLTransferFinishedAdapter(downloadFileItem,this,lvDownloadFile);
		lvDownloadFile.setAdapter(downloadFileAdapter);

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    /**
     * 监听手机返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rd = true;
		// The back press is consumed (rd stays true), so the default finish never runs. For
		// example, inside download/a/b one press shows download/a. Other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			FileItem curfile = downloadFileAdapter.getFileItem();
			onBackParent(curfile);
		} else {
			rd = super.onKeyDown(keyCode, event);
		}
		return rd;
	}
    
	public void onBackParent(FileItem item) {
		// A null parent marks the root folder, so only there does back close the screen.
		if (item.getParent() != null) {
			jumpToFileVp(item.getParent());
		} else {//根节点退出
			finish();
		}
	}
	
	/**
	 * Points the adapter at the requested folder level.
	 */
	public void jumpToFileVp(FileItem item) {
		// The null branch covers a call arriving before initView has built the adapter. Otherwise
		// the existing adapter is kept and only its data is swapped.
		if (downloadFileAdapter == null) {
			downloadFileAdapter = new HLTransferFinishedAdapter(item, this,lvDownloadFile);
			lvDownloadFile.setAdapter(downloadFileAdapter);
		} else {
			downloadFileAdapter.setData(item);
		}
	}

}
