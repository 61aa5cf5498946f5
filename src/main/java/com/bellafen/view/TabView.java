/*
 * Draws a single-line, vertically centred tab label on the tab background colour and strokes a
 * right-pointing chevron near its right edge as a separator.
 */
package com.bellafen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.calberio.nassdk.R;

public class TabView extends TextView {
	
	private int mBgColor;
	private int mLineColor;
	private Paint mPaint;
	private Path mPath;
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(mBgColor);
		// Before the path is rebuilt it still holds the previous frame's chevron, which is first
		// drawn over in the background colour.
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(mLineColor);

		mPath.reset();
		// The chevron tip sits 20 pixels in from the right edge; for a 100x40 view the points are
		// (60,0), (80,20), (60,40).
		mPath.moveTo(getWidth() - 20 - getHeight() / 2, 0);
		mPath.lineTo(getWidth() - 20, getHeight() / 2);
		mPath.lineTo(getWidth() - 20 - getHeight() / 2, getHeight());
		canvas.drawPath(mPath, mPaint);
	}
	
	public void setTab(String tab){
		setText(tab);
	}
	
	private void init(){
		setGravity(Gravity.CENTER_VERTICAL);
		setMaxLines(1);
		mBgColor = getContext().getResources().getColor(R.color.TabBackGroundColor);
		mLineColor = getContext().getResources().getColor(R.color.TabLineColor);
		setBackgroundColor(mBgColor);
		mPath = new Path();

		mPaint = new Paint();
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
	}
	
	
	public TabView(Context context) {
		this(context , null);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs , 0);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

}
