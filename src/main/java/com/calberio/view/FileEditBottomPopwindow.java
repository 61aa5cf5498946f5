/*
 * Popup bar of file actions built on a supplied content view. The constructor passes the view to
 * PopupWindow and then finds the download, share, delete, more and cut rows and the more icon
 * inside it, so the getters and listener setters only work on a layout that contains those ids.
 * The cut row is hidden when the stored user name equals guest and shown otherwise.
 */
package com.calberio.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.calberio.SingletonSetting;
import com.calberio.nassdk.R;

public class FileEditBottomPopwindow extends PopupWindow{

	private LinearLayout llDownload;
	private LinearLayout llShare;
	private LinearLayout llDelete;
	private LinearLayout llMore;
	private ImageView ivMore;
	private LinearLayout llCut;
	
	/**
	 * Runs once from the constructor after super, so the cut row's visibility is fixed when the
	 * popup is built and does not follow a later change of user.
	 */
	void initView(View contentView){
		llDownload=(LinearLayout) contentView.findViewById(R.id.ll_download);
		llShare=(LinearLayout) contentView.findViewById(R.id.ll_share);
		llDelete=(LinearLayout) contentView.findViewById(R.id.ll_delete);
		llMore=(LinearLayout) contentView.findViewById(R.id.ll_more);
		ivMore=(ImageView) contentView.findViewById(R.id.iv_more);
		llCut = (LinearLayout) contentView.findViewById(R.id.ll_cut);
		// 访客用户不显示剪切
		if(SingletonSetting.getInstance().getUserName() != null && SingletonSetting.getInstance().getUserName().equals("guest")){
		 // The null check comes first, so a missing user name takes the visible branch; equals is
		 // case-sensitive, so only the exact string guest hides cut.
		 llCut.setVisibility(View.GONE);
		}else{
		 llCut.setVisibility(View.VISIBLE);
		}
	}
	
	public LinearLayout getLlCut() {
		return llCut;
	}

	public ImageView getIvMore(){
		return ivMore;
	}
	
	public LinearLayout getLlDownload() {
		return llDownload;
	}

	public LinearLayout getLlShare() {
		return llShare;
	}

	public LinearLayout getLlDelete() {
		return llDelete;
	}

	public LinearLayout getLlMore() {
		return llMore;
	}

	public void setDownloadListener(View.OnClickListener onClickListener){
		llDownload.setOnClickListener(onClickListener);
	}

	public void setShareListener(View.OnClickListener onClickListener){
		llShare.setOnClickListener(onClickListener);
	}
	
	public void setDeleteListener(View.OnClickListener onClickListener){
		llDelete.setOnClickListener(onClickListener);
	}
	
	public void setMoreListener(View.OnClickListener onClickListener){
		llMore.setOnClickListener(onClickListener);
	}
	
	/**
	 * Needs initView to have run, which the constructor always does before returning.
	 */
	public void setCutListener(View.OnClickListener onClickListener) {
		llCut.setOnClickListener(onClickListener);
	}
	
	public FileEditBottomPopwindow(View contentView,int width,int height){
		super(contentView, width, height);
		initView(contentView);
	}	
}
