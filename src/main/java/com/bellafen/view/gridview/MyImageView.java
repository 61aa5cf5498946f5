package com.bellafen.view.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The measuring image view of the sticky album grid (StickyGridAdapter's cells); the same view as
 * com.bellafen.view.MyImageView, under the grid package that StickyGridAdapter names.
 */
public class MyImageView extends com.bellafen.view.MyImageView {

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
