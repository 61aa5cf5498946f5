package com.calberio.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a full-screen picture: the picture first fits the view, centred; two fingers zoom
 * it up to MAX_SCALE times, one finger moves a zoomed picture, a double tap zooms in twice or back
 * to fit, and a single tap is a click. While a zoomed picture can still move sideways it reports
 * that it can scroll, so a ViewPager around it turns the page only at the picture's edge.
 */
public class PinchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture into the view, centred. */
	private final Matrix baseMatrix = new Matrix();
	/** The user's zoom and move, applied after baseMatrix. */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PinchImageView(Context context) {
		super(context);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						// The total zoom is clamped to 1..MAX_SCALE, and factor is relative to the
						// current zoom. For example, at 3.5 a pinch of 1.5 targets 4, so factor is
						// 4 / 3.5.
						float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						float factor = target / scale;
						zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						fixTranslation();
						// getScale reads only MSCALE_X; zoomMatrix is only ever scaled evenly, so
						// X and Y are equal.
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At fit size the picture does not move, but the scroll is still consumed.
				if (getScale() > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					fixTranslation();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					// An empty zoomMatrix means the picture is back at fit size, centred.
					zoomMatrix.reset();
				} else {
					// Zooms about the tapped point; fixTranslation then pulls the edges back into
					// the view.
					zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				fixTranslation();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so two-finger movement is not also taken
		// as a scroll or a tap.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Always true, so the view keeps the rest of the gesture; a surrounding ViewPager decides
		// through canScrollHorizontally.
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || getScale() <= 1f) {
			return false;
		}
		RectF rect = getDisplayRect();
		if (direction > 0) {
			// A 0.5 px tolerance, so a picture resting at the edge after float rounding counts as
			// at the edge.
			return rect.right > getWidth() + 0.5f;
		} else {
			return rect.left < -0.5f;
		}
	}

	/** Drops the user's zoom and fits the current picture into the view again. */
	private void resetZoom() {
		// The constructors of ImageView may set a picture before the matrices exist.
		if (zoomMatrix == null) {
			return;
		}
		zoomMatrix.reset();
		baseMatrix.reset();
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable != null && width > 0 && height > 0) {
			int dw = drawable.getIntrinsicWidth();
			int dh = drawable.getIntrinsicHeight();
			if (dw > 0 && dh > 0) {
				// CENTER keeps the aspect ratio. For example, a 1000x500 picture in a 500x800 view
				// is scaled 0.5 to 500x250, with 275 px above it.
				baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, width, height),
						Matrix.ScaleToFit.CENTER);
			}
		}
		// Runs even without a drawable, so the view gets an identity matrix.
		applyMatrix();
	}

	private float getScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private RectF getDisplayRect() {
		Drawable drawable = getDrawable();
		// Needs a drawable; both callers check for one first.
		displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * Keeps the picture on screen: a side smaller than the view is centred, a larger one may not
	 * leave a gap at either edge.
	 */
	private void fixTranslation() {
		// Applied first so getDisplayRect sees the new zoom.
		applyMatrix();
		if (getDrawable() == null) {
			return;
		}
		RectF rect = getDisplayRect();
		int width = getWidth();
		int height = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= width) {
			// For example, view width 500, picture width 300 at left 50: dx = 100 - 50 = 50, which
			// moves it to left 100.
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		// The correction goes into zoomMatrix, so baseMatrix stays the plain fit.
		zoomMatrix.postTranslate(dx, dy);
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// The zoom is applied after the fit, so it works in view coordinates and touch focus
		// points can be used as they are.
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}
}
