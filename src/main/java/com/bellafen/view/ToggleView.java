/*
 * Implements an on/off switch drawn from bitmaps: a background that is swapped between an off
 * image and an on image, and a slider drawn at the left or right end. The two-argument constructor
 * reads the resource ids and the initial state from the app namespace in XML. A touch release
 * flips the state, informs the listener and redraws, while setToggleState changes the state
 * without reporting it. The view is sized to the background bitmap, so one must be loaded before
 * measuring.
 */
package com.bellafen.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关View
 */
public class ToggleView extends View {
	/**
	 * 开关背景
	 */
	
	private Bitmap switch_background;

	/**
	 * 开关滑块
	 */
	private Bitmap slide_button_background;
	private boolean toggleCurrentState = false;
	private boolean isSliding = false;
    private OnToggleStateChangeListener mToggleStateChangeListener;
    /**
     * Drawable resource ids from XML, -1 when the attribute is absent; they are kept so the
     * background can be swapped when the state changes.
     */
    private int switchBackground;
    private int slidingBackground;
    private int switchOnBackground;


	public ToggleView(Context context) {
		super(context);
	}

	public ToggleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		String namespace = "http://schemas.android.com/apk/res/com.calberio.nas.kingfast";
		switchBackground = attrs.getAttributeResourceValue(namespace,
				"switchBackground", -1);
		slidingBackground = attrs.getAttributeResourceValue(namespace,
				"slidingBackground", -1);
		switchOnBackground = attrs.getAttributeResourceValue(namespace,
				"switchOnBackground", -1);

		toggleCurrentState = attrs.getAttributeBooleanValue(namespace,
				"toggleState", false);
		if (toggleCurrentState) {
			setToggleBackground(switchOnBackground);
		}else {
			setToggleBackground(switchBackground);
		}
		setToggleSlidBackGround(slidingBackground);
	}

	public ToggleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setToggleBackground(int switchBackground){
		this.switch_background = BitmapFactory.decodeResource(
				getResources(), switchBackground);
	}
	
	public void setToggleSlidBackGround(int slideButtonBackground){
		this.slide_button_background = BitmapFactory.decodeResource(
				getResources(), slideButtonBackground);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and uses the background bitmap's own pixel size.
		setMeasuredDimension(switch_background.getWidth(),
				switch_background.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 1.绑制开关的背景
		canvas.drawBitmap(switch_background, 0, 0, null);

		// 2.绑制开关的滑块
		if (!isSliding) {
			if (this.toggleCurrentState) {
				// When on, the slider is right-aligned: a 100-pixel background and a 40-pixel
				// slider give left = 60.
				int left = switch_background.getWidth()
						- slide_button_background.getWidth();
				canvas.drawBitmap(slide_button_background, left, 0, null);
			} else {
				canvas.drawBitmap(slide_button_background, 0, 0, null);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isSliding = false;
			this.downX = (int) event.getX();
			break;

		case MotionEvent.ACTION_UP:
			downX = (int) event.getX();
			isSliding = false;
			int centerX = this.switch_background.getWidth() / 2;
			if (downX > centerX) {
				// A release on either side of the centre flips the state.
				this.toggleCurrentState = !this.toggleCurrentState;
			} else {
				this.toggleCurrentState = !this.toggleCurrentState;
			}
			if(mToggleStateChangeListener != null){
				this.mToggleStateChangeListener.onToggleState(toggleCurrentState);
				if(this.toggleCurrentState){
					setToggleBackground(switchOnBackground);
				}else {
					setToggleBackground(switchBackground);
				}
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			downX = (int) event.getX();
			break;

		default:
			break;
		}
		invalidate();
		// Consuming every event, including ACTION_DOWN, keeps the following MOVE and UP events
		// coming to this view.
		return true;
	}
	
	/**
	 * Changes the state and the background without calling the listener, so changes made from code
	 * are not reported.
	 */
	public void setToggleState(boolean state){
		this.toggleCurrentState = state;
		if(this.toggleCurrentState){
			setToggleBackground(switchOnBackground);
		}else {
			setToggleBackground(switchBackground);
		}
		invalidate();
	}
	
	public boolean getToggleState(){
		return this.toggleCurrentState;
	}
	
	public interface OnToggleStateChangeListener{
		void onToggleState(boolean state);
	}
	
	public void setOnToggleStateLinstener(OnToggleStateChangeListener listen){
		this.mToggleStateChangeListener = listen;
	}

	/**
	 * Last touch x position; it is reassigned on each event and read only on release.
	 */
	private int downX;

}
