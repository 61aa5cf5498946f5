package com.bellafen.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A SwipeListView row: the content view fills the row and the menu view waits beyond its right
 * edge. Swiping left scrolls the row to show the menu; open and close animate with the given
 * interpolators (null for the default one).
 */
public class SwipeItemLayout extends FrameLayout {

	private final View contentView;
	private final View menuView;
	private final Scroller openScroller;
	private final Scroller closeScroller;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		this.contentView = contentView;
		this.menuView = menuView;
		openScroller = new Scroller(getContext(), openInterpolator);
		closeScroller = new Scroller(getContext(), closeInterpolator);
		setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		int height = contentView.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getMeasuredWidth();
		contentView.layout(0, 0, width, contentView.getMeasuredHeight());
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
	}

	public int getMenuWidth() {
		return menuView.getMeasuredWidth();
	}

	/**
	 * Shows the row scrolled left by offset pixels, kept between closed (0) and fully open.
	 */
	public void swipeTo(int offset) {
		openScroller.forceFinished(true);
		closeScroller.forceFinished(true);
		scrollTo(Math.max(0, Math.min(offset, getMenuWidth())), 0);
	}

	public void smoothOpenMenu() {
		closeScroller.forceFinished(true);
		openScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0);
		invalidate();
	}

	public void smoothCloseMenu() {
		openScroller.forceFinished(true);
		closeScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (openScroller.computeScrollOffset()) {
			scrollTo(openScroller.getCurrX(), 0);
			postInvalidate();
		} else if (closeScroller.computeScrollOffset()) {
			scrollTo(closeScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
