package com.calberio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView whose text, each line of it, is centred both ways in the view.
 */
public class HLCenterTextView extends TextView {

	public HLCenterTextView(Context context) {
		super(context);
		// Each constructor sets gravity after super, so it overrides any gravity given in XML.
		setGravity(Gravity.CENTER);
	}

	public HLCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public HLCenterTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
	}
}
