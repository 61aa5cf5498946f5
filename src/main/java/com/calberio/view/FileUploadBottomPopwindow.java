/*
 * Bottom popup for uploading. It finds the path row, path text and upload button in the given
 * content view, and lets callers read them and attach click listeners to the path row and the
 * upload button.
 */
package com.calberio.view;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calberio.nassdk.R;

public class FileUploadBottomPopwindow extends PopupWindow{
	private RelativeLayout rlPath;
	private TextView tvUpload;
	private TextView tvPath;
	
	/**
	 * Called from the constructor, so the content view must contain all three ids before any
	 * setter is used.
	 */
	void initView(View contentView){
		rlPath=(RelativeLayout) contentView.findViewById(R.id.rl_path);
		tvUpload=(TextView) contentView.findViewById(R.id.tv_upload);
		tvPath=(TextView) contentView.findViewById(R.id.tv_path);
	}
	
	public RelativeLayout getRlPath() {
		return rlPath;
	}

	public TextView getTvUpload() {
		return tvUpload;
	}
	
	public TextView getTvPath(){
		return tvPath;
	}

	public void setSelectPathListener(View.OnClickListener onClickListener){
		rlPath.setOnClickListener(onClickListener);
	}
	
	public void setUploadListener(View.OnClickListener onClickListener){
		tvUpload.setOnClickListener(onClickListener);
	}
	
	public FileUploadBottomPopwindow(View contentView,int width,int height){
		super(contentView, width, height);
		initView(contentView);
	}	
}
