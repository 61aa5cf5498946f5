package com.bellafen.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calberio.view.HLCenterTextView;

/**
 * The app's centred text view: every line of the text centred in the view, as HLCenterTextView
 * does.
 */
public class CenterTextView extends HLCenterTextView {

	public CenterTextView(Context context) {
		super(context);
	}

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
