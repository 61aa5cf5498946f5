package com.calberio.view;

import android.content.Context;
import android.util.AttributeSet;

import com.calberio.media.player.view.AlwaysMarqueeTextView;

/**
 * Single-line TextView that scrolls a text too long for it as an endless marquee; the same view
 * as the player's AlwaysMarqueeTextView, under the name the backup screen uses.
 */
public class ScrollingTextView extends AlwaysMarqueeTextView {

	/**
	 * Each constructor only passes its arguments on, so inflating from XML (two arguments) behaves
	 * as for the parent.
	 */
	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
