package com.calberio.media.player.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The record player of PlayingActivity: one rotating disc page per playlist entry in a ViewPager,
 * with a needle that lies on the disc while playing and is lifted while paused. Moving to another
 * page, by a swipe or by next() and last(), is reported to the change listeners with true for the
 * next track and false for the previous one.
 */
public class DiscView extends RelativeLayout {

	/** One full turn of the disc takes 20 s. */
	private static final long DISC_ROUND_DURATION = 20 * 1000;
	/**
	 * The needle's angles are in degrees: 0 lies on the disc, -30 is lifted off it.
	 */
	private static final long NEEDLE_DURATION = 300;
	private static final float NEEDLE_ROTATION_PLAY = 0f;
	private static final float NEEDLE_ROTATION_PAUSE = -30f;

	private ViewPager vpDiscContain;
	private ImageView ivNeedle;
	private ObjectAnimator needleAnimator;

	private final List<FileItem> musicDatas = new ArrayList<FileItem>();
	/** Rotation of the disc on each instantiated page, by position. */
	private final SparseArray<ObjectAnimator> discAnimators = new SparseArray<ObjectAnimator>();
	private final List<HlinkCallBack> changeListeners = new ArrayList<HlinkCallBack>();

	private boolean playing = false;
	private int currentPosition = 0;
	/** Direction of a page change started by next() or last(); null for a swipe. */
	private Boolean pendingDirection;
	/** False while setMusicDataList moves to the playing entry, which is no track change. */
	private boolean notifyChange = true;

	public DiscView(Context context) {
		super(context);
		init(context);
	}

	public DiscView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DiscView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_discview, this, true);
		vpDiscContain = (ViewPager) findViewById(R.id.vpDiscContain);
		ivNeedle = (ImageView) findViewById(R.id.ivNeedle);
		// Starts lifted, to match playing being false.
		ivNeedle.setRotation(NEEDLE_ROTATION_PAUSE);
		vpDiscContain.setAdapter(new DiscPagerAdapter());
		vpDiscContain.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onDiscSelected(position);
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The needle turns around its top end, near the arm's joint.
		ivNeedle.setPivotX(ivNeedle.getWidth() / 5f);
		// Both pivot coordinates use the width: a needle 100 px wide turns around (20, 20).
		ivNeedle.setPivotY(ivNeedle.getWidth() / 5f);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Endless animators would otherwise keep running for a view that is gone.
		for (int i = 0; i < discAnimators.size(); i++) {
			discAnimators.valueAt(i).cancel();
		}
		if (needleAnimator != null) {
			needleAnimator.cancel();
		}
	}

	public void addVpContianChangeListener(HlinkCallBack callBack) {
		changeListeners.add(callBack);
	}

	/**
	 * Replaces the discs with one per entry and shows the entry that the player is playing, without
	 * reporting a track change.
	 */
	public void setMusicDataList(List<FileItem> musicDataList) {
		for (int i = 0; i < discAnimators.size(); i++) {
			discAnimators.valueAt(i).cancel();
		}
		// Cleared before the pages are rebuilt, so only the animators of the new pages get in.
		discAnimators.clear();
		musicDatas.clear();
		musicDatas.addAll(musicDataList);
		// setCurrentItem without smooth scroll calls onPageSelected before it returns; that call
		// must not count as a track change.
		notifyChange = false;
		vpDiscContain.getAdapter().notifyDataSetChanged();

		int position = 0;
		FileItem current = PlayServiceImpl.getInstance().getMediaPlayer().getCurrentFileItem();
		for (int i = 0; i < musicDatas.size(); i++) {
			// A null current item matches no entry, and then position stays 0.
			if (musicDatas.get(i).equals(current)) {
				position = i;
				break;
			}
		}
		// Staying on the same page fires no onPageSelected, so the disc is started here.
		if (position == vpDiscContain.getCurrentItem()) {
			currentPosition = position;
			if (playing) {
				play();
			}
		} else {
			vpDiscContain.setCurrentItem(position, false);
		}
		notifyChange = true;
	}

	/** Lowers the needle and turns the current disc on from where it stopped. */
	public void play() {
		playing = true;
		moveNeedle(NEEDLE_ROTATION_PLAY);
		ObjectAnimator animator = discAnimators.get(currentPosition);
		if (animator != null) {
			// A paused disc goes on from its angle; one that was never started begins at 0.
			if (animator.isPaused()) {
				animator.resume();
			} else if (!animator.isStarted()) {
				animator.start();
			}
		}
	}

	/** Lifts the needle and stops the current disc where it is. */
	public void pause() {
		playing = false;
		moveNeedle(NEEDLE_ROTATION_PAUSE);
		ObjectAnimator animator = discAnimators.get(currentPosition);
		if (animator != null) {
			animator.pause();
		}
	}

	/** Moves to the next disc, from the last one back to the first. */
	public void next() {
		move(true);
	}

	/** Moves to the previous disc, from the first one to the last. */
	public void last() {
		move(false);
	}

	private void move(boolean toNext) {
		int count = musicDatas.size();
		if (count == 0) {
			return;
		}
		// With 5 entries, next from 4 gives 0 and last from 0 gives 4.
		int target = toNext ? (currentPosition + 1) % count : (currentPosition - 1 + count) % count;
		if (target == currentPosition) {
			// A single entry: the pager does not move, so the change is reported here.
			notifyListeners(toNext);
			play();
			return;
		}
		pendingDirection = toNext;
		// A neighbour scrolls into view; wrapping around jumps.
		vpDiscContain.setCurrentItem(target, Math.abs(target - currentPosition) == 1);
	}

	private void onDiscSelected(int position) {
		// A swipe counts as next when it moves to a higher position.
		boolean toNext = pendingDirection != null ? pendingDirection : position > currentPosition;
		pendingDirection = null;
		ObjectAnimator old = discAnimators.get(currentPosition);
		if (old != null) {
			old.cancel();
			((View) old.getTarget()).setRotation(0);
		}
		currentPosition = position;
		// A real change of page always starts playback, even while paused.
		if (notifyChange) {
			// A new track starts playing.
			notifyListeners(toNext);
			play();
		} else if (playing) {
			play();
		}
	}

	private void notifyListeners(boolean toNext) {
		for (HlinkCallBack callBack : changeListeners) {
			// Listeners get a Boolean: true for the next track, false for the previous one.
			callBack.success(Boolean.valueOf(toNext));
		}
	}

	private void moveNeedle(float rotation) {
		if (needleAnimator != null) {
			needleAnimator.cancel();
		}
		// Starting from the current angle lets a cut-off swing go on without a jump.
		needleAnimator = ObjectAnimator.ofFloat(ivNeedle, View.ROTATION, ivNeedle.getRotation(), rotation);
		needleAnimator.setDuration(NEEDLE_DURATION);
		needleAnimator.start();
	}

	private class DiscPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return musicDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are built again for a new list, each with its own animator.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_disc, container, false);
			ImageView ivDisc = (ImageView) view.findViewById(R.id.ivDisc);
			ObjectAnimator animator = ObjectAnimator.ofFloat(ivDisc, View.ROTATION, 0f, 360f);
			animator.setDuration(DISC_ROUND_DURATION);
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.setInterpolator(new LinearInterpolator());
			// Kept on the view, so destroyItem finds this page's animator even after discAnimators
			// has been cleared.
			view.setTag(animator);
			discAnimators.put(position, animator);
			// A page built while playing, such as the current one after a list change, starts its
			// own disc.
			if (playing && position == currentPosition) {
				animator.start();
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			ObjectAnimator animator = (ObjectAnimator) view.getTag();
			animator.cancel();
			// A page rebuilt at the same position may already have put its new animator here, so
			// only this page's own animator is removed.
			if (discAnimators.get(position) == animator) {
				discAnimators.remove(position);
			}
			container.removeView(view);
		}
	}
}
