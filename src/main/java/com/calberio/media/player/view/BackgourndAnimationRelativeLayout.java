package com.calberio.media.player.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose background fades from the current picture to a new one. The background is
 * a two-layer drawable: setForeground puts the new picture in the upper layer, fully transparent,
 * and beginAnimation fades it in; at the end the new picture becomes the lower layer.
 */
public class BackgourndAnimationRelativeLayout extends RelativeLayout {

	private static final int DURATION_ANIMATION = 500;
	private static final int INDEX_BACKGROUND = 0;
	private static final int INDEX_FOREGROUND = 1;

	private LayerDrawable layerDrawable;
	private ValueAnimator fadeAnimator;
	private Drawable foregroundDrawable;
	/** The picture resource shown last; -1 until the first one is set. */
	private int musicPicRes = -1;

	public BackgourndAnimationRelativeLayout(Context context) {
		super(context);
		init();
	}

	public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout's own background, if any, is the first lower layer.
		Drawable background = getBackground();
		if (background == null) {
			// Black takes the place of a background the layout does not have.
			background = new ColorDrawable(Color.BLACK);
		}
		layerDrawable = new LayerDrawable(new Drawable[] { background,
				new ColorDrawable(Color.TRANSPARENT) });
		// The layer ids equal the layer indexes, so the INDEX_ constants work with
		// setDrawableByLayerId.
		layerDrawable.setId(0, INDEX_BACKGROUND);
		layerDrawable.setId(1, INDEX_FOREGROUND);
		setBackground(layerDrawable);

		fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
		fadeAnimator.setDuration(DURATION_ANIMATION);
		fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (foregroundDrawable != null) {
					// An animated value of 0.5 gives alpha 127.
					foregroundDrawable.setAlpha((int) (255 * (Float) animation.getAnimatedValue()));
					invalidate();
				}
			}
		});
		fadeAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (foregroundDrawable != null) {
					// This also runs after cancel, so a cut-off fade still leaves the picture
					// fully shown as the lower layer.
					foregroundDrawable.setAlpha(255);
					layerDrawable.setDrawableByLayerId(INDEX_BACKGROUND, foregroundDrawable);
					layerDrawable.setDrawableByLayerId(INDEX_FOREGROUND,
							new ColorDrawable(Color.TRANSPARENT));
					invalidate();
				}
			}
		});
	}

	/**
	 * Puts the new picture in the upper layer, still transparent; beginAnimation fades it in. This
	 * replaces View.setForeground, so the picture is drawn behind the children, not over them.
	 */
	@Override
	public void setForeground(Drawable drawable) {
		// The platform constructor may call this before init has built the layers.
		if (layerDrawable == null) {
			return;
		}
		// cancel runs onAnimationEnd while the old picture is still set, so that picture moves to
		// the lower layer before it is replaced.
		fadeAnimator.cancel();
		foregroundDrawable = drawable;
		// drawable must not be null.
		foregroundDrawable.setAlpha(0);
		layerDrawable.setDrawableByLayerId(INDEX_FOREGROUND, foregroundDrawable);
		invalidate();
	}

	public void beginAnimation() {
		// The fade takes 500 ms; call this after setForeground.
		fadeAnimator.start();
	}

	/**
	 * True when musicPicRes differs from the picture shown last, which is then remembered, so the
	 * same picture is not blurred and faded in twice in a row.
	 */
	public boolean isNeed2UpdateBackground(int musicPicRes) {
		if (this.musicPicRes == musicPicRes) {
			return false;
		}
		this.musicPicRes = musicPicRes;
		return true;
	}
}
