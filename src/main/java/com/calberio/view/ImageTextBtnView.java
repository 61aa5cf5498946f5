/*
 * Filter entry that inflates filter_item into itself and forwards icon, text and text color to the
 * inflated image and text views.
 */
package com.calberio.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberio.nassdk.R;

public class ImageTextBtnView extends LinearLayout {
	private ImageView ivFilter;
	private TextView tvFilter;
	public  String filterConfig;
	
	/**
	 * Leaves the inner views unset; the setters below need an instance built with the config
	 * constructor, which runs initView.
	 */
	public ImageTextBtnView(Context context) {
		super(context);
	}
	
	public ImageTextBtnView(Context context,String config) {
		super(context);
		this.filterConfig=config;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.filter_item, this, true);
		ivFilter=(ImageView) findViewById(R.id.iv_filter);
		tvFilter=(TextView) findViewById(R.id.tv_filter);
	}
	
	public void setImageResource(int resId){
		ivFilter.setImageResource(resId);
	}
	
	/**
	 * Takes a string resource id, not literal text.
	 */
	public void setTextViewText(int text){
		tvFilter.setText(text);
	}
	
	public void setTextViewColor(int color){
		tvFilter.setTextColor(color);
	}

}
