/*
 * Shows a horizontally scrolling row of tabs, one per FileItem, like a path of folders. mTabs and
 * the inner LinearLayout's children are kept index-aligned: addTab appends to both, and a tab
 * click or back2Parent removes both from the end down to the chosen tab. Each layout pass scrolls
 * to the right end so the newest tab stays visible, and clicks reach onTabClickListener before the
 * row is trimmed.
 */
package com.bellafen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends RelativeLayout  implements View.OnClickListener{
	

	public interface onTabClickListener{
		public void onTabClick(FileItem tab);
		public void onBackParent(FileItem parentTab);
	}

	/**
	 * Must stay index-aligned with mHsvInnerLayout's children, since removal uses one index for
	 * both.
	 */
	private List<FileItem>  mTabs;
	private HorizontalScrollView mHsv ;
	
	private LinearLayout mHsvInnerLayout;
	
	private onTabClickListener mOnTabClickListener;
	
	
	public void addTab(FileItem file){
		mTabs.add(file);
		if(getHsvInnerLayoutChildCount() == 0){
			addView(getTabView(file));
		}
			
		mHsvInnerLayout.addView(getTabView(file));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Scrolling to the inner layout's full width clamps to the rightmost position.
		mHsv.smoothScrollTo(mHsvInnerLayout.getWidth(),0);    
	}
	
	private int getHsvInnerLayoutChildCount(){
		return mHsvInnerLayout.getChildCount();
	}
	
	private View getTabView(FileItem tab){
		View view = View.inflate(getContext(), R.layout.item_file_tag, null);
		TabView tv = (TabView) view.findViewById(R.id.item_tag);
		tv.setTab(tab.getName());
		// The FileItem is kept as the tag so onClick can map the view back to its tab.
		tv.setTag(tab);
		tv.setTextColor(getTabColorStateList());
		tv.setOnClickListener(this);
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		return view;
	}
	
	private void init(){
		mTabs = new ArrayList<FileItem>();
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(getResources().getColor(com.calberio.nassdk.R.color.TabBackGroundColor));
		initHSV();
	}
	
	private void initHSV(){
		mHsv = new HorizontalScrollView(getContext());
		mHsv.setHorizontalScrollBarEnabled(false);
		RelativeLayout.LayoutParams mHsvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mHsvParams.rightMargin = 50;
		
		mHsvInnerLayout = new LinearLayout(getContext());
		// WRAP_CONTENT width lets the row grow wider than the scroll view, which gives it a scroll
		// range.
		RelativeLayout.LayoutParams mHsvInnerLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		mHsvInnerLayout.setGravity(Gravity.CENTER_VERTICAL);
		mHsv.addView(mHsvInnerLayout,mHsvInnerLayoutParams);
		addView(mHsv,mHsvParams);
	}

	public FlowLayout(Context context) {
		this(context,null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private ColorStateList getTabColorStateList(){
		int[][] states = new int[2][1];  
		states[0] = new int[] { android.R.attr.state_pressed };
		// The negated attribute matches any not-pressed state, so tabs are black while pressed and
		// gray otherwise.
		states[1] = new int[] { -android.R.attr.state_pressed };
		int[] colors = new int[] {Color.BLACK,Color.GRAY};

		ColorStateList csl = new ColorStateList(states, colors);  
		return csl;
	}
	
	public void setOnTabClickListener(onTabClickListener l){
		mOnTabClickListener = l;
	}

	@Override
	public void onClick(View v) {
		FileItem tab = (FileItem) v.getTag();
		if (null != tab) {
			if (null != mOnTabClickListener)
				mOnTabClickListener.onTabClick(tab);
			// indexOf uses equals; -1 or the last tab means no tab follows it, so nothing is
			// removed.
			int index = mTabs.indexOf(tab);
			int size = mTabs.size();
			if (-1 == index || index == size-1) {
			} else {
				// Removing from the end keeps lower indices valid: for A,B,C,D and a click on B
				// (index 1, size 4), i runs 3 then 2, leaving A,B.
				for (int i = size-1; i > index; i--) {
					mHsvInnerLayout.removeViewAt(i);
					mTabs.remove(i);
				}
			}
		}
	}
	
	public void clear(){
		mHsvInnerLayout.removeAllViews();
		mTabs.clear();
	}
	
	private int getFileItemIndex(FileItem tab) {
		for (int i = 0; i < mTabs.size(); i++) {
			FileItem fileItem = mTabs.get(i);
			if (tab.equals(fileItem)) {
				return i;
			}
		}
		return -1;
	}
	

	
	/**
	 * Trims the row the same way a click does but without notifying the listener; a tab that is
	 * not found leaves the row unchanged.
	 */
	public void back2Parent(FileItem tab){//内否回到上一级
		int index = getFileItemIndex(tab);
		int size = mTabs.size();
		if(index != -1){
			for(int i = size -1; i>index; i--){
				mHsvInnerLayout.removeViewAt(i);
				mTabs.remove(i);
			}
		}
	}

}
