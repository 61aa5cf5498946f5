/*
 * Runs the music player screen. It starts PlayMusicService, takes the shared HLMediaPlayer from
 * PlayServiceImpl, and sets its prepared, buffering and completion listeners so the player starts,
 * shows buffering and moves on by itself. A Timer posts MUSIC_MESSAGE every 500 ms, and mHandler
 * uses it on the main thread to refresh the seek bar, the time labels and the title. The button,
 * disc and list-row listeners drive three things together: the player, the DiscView and a
 * broadcast of a command action. Helper methods build a cropped, downsampled, blurred and greyed
 * background from an image resource.
 */
package com.calberio.media.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calberio.HlinkCallBack;
import com.calberio.file.FileItem;
import com.calberio.media.player.view.AlwaysMarqueeTextView;
import com.calberio.media.player.view.BackgourndAnimationRelativeLayout;
import com.calberio.media.player.view.DiscView;
import com.calberio.media.player.view.DisplayUtil;
import com.calberio.media.player.view.FastBlurUtil;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayingActivity extends Activity {

	private boolean flag = true;
	/**
	 * The what-code the timer posts. The handler also takes the literal codes 1 (load the play
	 * list into the disc) and 2 (buffering percent).
	 */
	public static final int MUSIC_MESSAGE = 0;
	public static final String PARAM_MUSIC_LIST = "PARAM_MUSIC_LIST";
	public static int NOTI_CTRL_ID = 500;
	private Intent broadcast;

	private ImageView ivBack;
	private ListView lvMusic;
	private PopupWindow musicPopwindow;
	private TextView tvMusicListTitle;
	/**
	 * These views are public static, so other classes can reach them. They hold the views of the
	 * instance that ran initView most recently.
	 */
	public static ImageView ivLast;
	public static ImageView ivPlayOrPause;
	public static ImageView ivNext;
	private TextView mTvMusicDuration;
	private SeekBar mSeekBar;
	private TextView tvTitle;
	private TextView mTvTotalMusicDuration;
	private ImageView ivMenu;
	private RemoteViews contentView;
	public static DiscView mDisc;
	private Notification notification;
	private Timer seekTimer;
	private HLMediaPlayer mediaPlayer;

	private Intent service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_playing);
		seekTimer = new Timer();

		// This must run before the next two lines, because it assigns ivPlayOrPause and mDisc.
		initView();
		ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
		mDisc.play();
		 Intent intent = new Intent(PlayingActivity.this, PlayMusicService.class);
		 startService(intent);
		
		 // The listeners below are attached to this shared player object, not to the activity.
		 mediaPlayer = PlayServiceImpl.getInstance().getMediaPlayer();
		 mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

		 @Override
		  public void onPrepared(MediaPlayer mp) {
		 mediaPlayer.start();
		 }
		  });
		
		 mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
		
		  @Override
		  public void onBufferingUpdate(MediaPlayer mp, int percent) {
		 ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
		 mDisc.play();
		  
		  // The percent is boxed into msg.obj. Handler case 2 scales it to the seek bar's maximum.
		  Message msg = mHandler.obtainMessage(2,
		  percent);
		  mHandler.sendMessage(msg);
		  }
		  });
		
		 mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		  @Override
		  public void onCompletion(MediaPlayer mp) {
		  System.out.println("来自 playActivity onCompletion 的 next() ->");
		  // On completion the disc and the player both advance, and then the service is told with
		  // the next action.
		  mDisc.next();
		  mediaPlayer.next(getApplicationContext());
		  sendBroadcastToService("com.calberio.media.next",0,null);
		  }
		  });
		 
		
		
		makeStatusBarTransparent();
		// The first run comes after 500 ms and then one every 500 ms. The task runs on the Timer's
		// own thread, so it only posts a message and the views are touched in mHandler.
		seekTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(MUSIC_MESSAGE);

			}
		}, 500, 500);

	}

	
	/**
	 * Builds a new Intent on each call, with the extras "index" and "date". Every caller in this
	 * class passes 0 and null.
	 */
	public void sendBroadcastToService(String cmd,int index,String date) {

		broadcast = new Intent();
		broadcast.setAction(cmd);
		broadcast.putExtra("index", index);
		broadcast.putExtra("date", date);
		this.sendBroadcast(broadcast);

	}

	@Override
	protected void onDestroy() {
		// Stops the periodic task and drops pending messages, so the handler does not touch this
		// activity's views after it is destroyed.
		seekTimer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	private void makeStatusBarTransparent() {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}

	/**
	 * First posts message 1 with a 500 ms delay, so the disc gets the play list after the views
	 * below are found and wired. It then binds the views and sets all listeners.
	 */
	private void initView() {
		// 延迟加载播放列表到唱片视图
		mHandler.sendEmptyMessageDelayed(1, 500);

		ivBack = (ImageView) this.findViewById(R.id.iv_back);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);

		ivLast = (ImageView) this.findViewById(R.id.ivLast);
		ivPlayOrPause = (ImageView) this.findViewById(R.id.ivPlayOrPause);
		ivNext = (ImageView) this.findViewById(R.id.ivNext);

		mDisc = (DiscView) this.findViewById(R.id.discview);

		mTvMusicDuration = (TextView) this.findViewById(R.id.tvCurrentTime);
		mTvTotalMusicDuration = (TextView) this.findViewById(R.id.tvTotalTime);
		mSeekBar = (SeekBar) this.findViewById(R.id.musicSeekBar);
		mRootLayout = (BackgourndAnimationRelativeLayout) this
				.findViewById(R.id.rootLayout);
		ivMenu = (ImageView) this.findViewById(R.id.ivMenu);
		// 进度条监听器
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the finger is lifted. Progress is in milliseconds, because the
				// handler sets the bar's max to the track duration.
				mediaPlayer.seekTo(seekBar.getProgress());

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Runs for changes made by code as well as by the user, so the current-time label
				// follows every progress update.
				mTvMusicDuration.setText(duration2Time(progress));
			}
		});

		mTvMusicDuration.setText(duration2Time(0));
		mTvTotalMusicDuration.setText(duration2Time(0));

		mDisc.addVpContianChangeListener(new HlinkCallBack() {

			@Override
			public void success(Object bool) {
				// The disc passes a Boolean: true plays the next item, false the previous one.
				boolean toNext = (Boolean) bool;
				System.out.println("play next -> "+toNext);
				if (toNext) {
					mediaPlayer.next(getApplicationContext());
				} else {
					mediaPlayer.last(getApplicationContext());
				}
			}

			@Override
			public void exception(Exception e) {

			}

			@Override
			public void error(Object msg) {

			}
		});

		ivMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMusicListPopWindow(MusicService.getMusicDatas());
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ivLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler calls no player method itself. It moves the disc, sets the pause
				// icon and broadcasts the command action.
				mDisc.last();
				ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
				sendBroadcastToService("com.calberio.media.last",0,null);

			}
		});
		ivPlayOrPause.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The branch follows the player's real state, not the icon shown.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					mDisc.pause();
					ivPlayOrPause.setImageResource(R.drawable.ic_spotify_start);
				
					sendBroadcastToService("com.calberio.media.play",0,null);

				} else {

					mediaPlayer.play(getApplicationContext());
					mDisc.play();
					ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
					sendBroadcastToService("com.calberio.media.pause",0,null);

				}

			}
		});

		ivNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDisc.next();
				ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
				sendBroadcastToService("com.calberio.media.next",0,null);

			}
		});

	}

	/**
	 * 播放列表
	 * 
	 * @param mMusicDatas
	 */

	protected void showMusicListPopWindow(List<MusicData> mMusicDatas) {

		// The popup is half the screen's pixel height, for example 960 px on a 1920 px tall
		// display.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;

		final View view = View.inflate(this, R.layout.music_list_popwindow,
				null);
		lvMusic = (ListView) view.findViewById(R.id.lv_music);
		tvMusicListTitle = (TextView) view.findViewById(R.id.tv_title);
		musicPopwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				height / 2);
		// Both the rows and the count in the title come from the player's play list.
		lvMusic.setAdapter(new MusicListViewAdapter(mediaPlayer.getPlayListFileItem()));
		tvMusicListTitle.setText(getResources().getString(R.string.play_list)
				+ "(" + mediaPlayer.getPlayListSize() + ")");

		musicPopwindow.setFocusable(true);
		musicPopwindow.setOutsideTouchable(true);
		// With a background set, the focusable and outside-touchable flags above let a touch
		// outside the popup dismiss it.
		musicPopwindow.setBackgroundDrawable(new BitmapDrawable());

		// Dims the whole activity window while the popup is open. The dismiss listener sets it
		// back to 1.
		backgroundAlpha(0.5f); // 设置背景层透明度

		musicPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() { // 关闭时恢复背景层透明度
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});
		musicPopwindow.setAnimationStyle(R.style.popwindow_anim_style);
		musicPopwindow.showAtLocation(ivPlayOrPause,
				Gravity.BOTTOM, 0, 0);

	}

	class MusicListViewAdapter extends BaseAdapter {
		private List<FileItem> mUsicDatas;

		public MusicListViewAdapter(List<FileItem> mMusicDatas) {
			this.mUsicDatas = mMusicDatas;
		}

		@Override
		public int getCount() {

			return mUsicDatas.size();
		}

		@Override
		public FileItem getItem(int position) {
			return mUsicDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MusicHolder musicHolder;
			// Standard view-holder reuse: the row layout is inflated only when no recycled view is
			// given. Otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = View.inflate(PlayingActivity.this,
						R.layout.music_list__item, null);
				musicHolder = new MusicHolder();
				musicHolder.tvName = (AlwaysMarqueeTextView) convertView
						.findViewById(R.id.tv_music_name);
				musicHolder.ivIcon = (ImageView) convertView
						.findViewById(R.id.iv_icon);
				convertView.setTag(musicHolder);
			} else {
				musicHolder = (MusicHolder) convertView.getTag();
			}
			final FileItem fileItem = mUsicDatas.get(position);
			musicHolder.tvName.setText(fileItem.getName());
			// The row whose item equals the player's current item shows the animated icon. Other
			// rows hide it and stop it, because recycled rows may still carry a running animation.
			if (mediaPlayer.getCurrentFileItem().equals(fileItem)) {
				musicHolder.ivIcon.setVisibility(View.VISIBLE);
				startAnim(musicHolder.ivIcon);
			} else {
				musicHolder.ivIcon.setVisibility(View.GONE);
				stopAnim(musicHolder.ivIcon);
			}
			// A new listener is set on each bind, so a recycled row always plays the item it shows
			// now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
					mDisc.play();
					mediaPlayer.playFileItem(getApplicationContext(), fileItem);
					musicPopwindow.dismiss();

				}
			});

			return convertView;
		}

	}

	static class MusicHolder {
		public AlwaysMarqueeTextView tvName;
		public ImageView ivIcon;

	}

	/**
	 * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
	 */
	public void backgroundAlpha(float bgAlpha) // 设置添加屏幕的背景透明度
	{

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	public void startAnim(ImageView ivIcon) {
		// The icon's background must be an AnimationDrawable, or the cast throws
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) ivIcon
				.getBackground();
		animationDrawable.start();
	}

	public void stopAnim(ImageView ivIcon) {
		AnimationDrawable animationDrawable = (AnimationDrawable) ivIcon
				.getBackground();
		animationDrawable.stop();
	}

	private void try2UpdateMusicPicBackground(final int musicPicRes) {
		// Only rebuilds when the layout reports a change. Decoding and blurring run on a new
		// thread, and the drawable is applied back on the UI thread.
		if (mRootLayout.isNeed2UpdateBackground(musicPicRes)) {
			new Thread(new Runnable() {
				public void run() {
					final Drawable foregroundDrawable = getForegroundDrawable(musicPicRes);
					runOnUiThread(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							mRootLayout.setForeground(foregroundDrawable);
							mRootLayout.beginAnimation();
						}
					});

				}
			}).start();
		}
	}

	private BackgourndAnimationRelativeLayout mRootLayout;

	/**
	 * Example: a 1080x1920 screen gives a ratio of 0.5625. A 1000x800 bitmap is cropped to a
	 * centred strip 450 wide starting at x 275. It is then scaled to 20x16, which uses the
	 * uncropped size divided by 50, blurred with radius 8, and darkened by a grey MULTIPLY filter.
	 */
	private Drawable getForegroundDrawable(/* 得到模糊后的背景 */int musicPicRes) {
		/* 得到屏幕的宽高比，以便按比例切割图片一部分 */
		final float widthHeightSize = (float) (DisplayUtil
				.getScreenWidth(PlayingActivity.this) * 1.0 / DisplayUtil
				.getScreenHeight(PlayingActivity.this) * 1.0);

		Bitmap bitmap = getForegroundBitmap(musicPicRes);
		int cropBitmapWidth = (int) (widthHeightSize * bitmap.getHeight());
		int cropBitmapWidthX = (int) ((bitmap.getWidth() - cropBitmapWidth) / 2.0);
		/* 切割部分图片 */
		Bitmap cropBitmap = Bitmap.createBitmap(bitmap, cropBitmapWidthX, 0,
				cropBitmapWidth, bitmap.getHeight());
		/* 缩小图片 */
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(cropBitmap,
				bitmap.getWidth() / 50, bitmap.getHeight() / 50, false);
		/* 模糊化 */
		final Bitmap blurBitmap = FastBlurUtil.doBlur(scaleBitmap, 8, true);

		final Drawable foregroundDrawable = new BitmapDrawable(blurBitmap);
		/* 加入灰色遮罩层，避免图片过亮，影响其他控件 */
		foregroundDrawable.setColorFilter(Color.GRAY,
				PorterDuff.Mode.MULTIPLY);
		return foregroundDrawable;
	}

	/**
	 * Decodes at full size when the image is smaller than the screen on both axes. Otherwise it
	 * picks a sample size from the width and height ratios. Example on 1080x1920: a 4320x3840
	 * image gives ratios 4 and 2, so the size is 4. A 2000x2000 image gives 1 and 1, so the
	 * fallback of 2 is used.
	 */
	private Bitmap getForegroundBitmap(int musicPicRes) {
		int sampleSize = 1;
		int screenWidth = DisplayUtil.getScreenWidth(this);
		int screenHeight = DisplayUtil.getScreenHeight(this);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), musicPicRes, options);
		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		if (imageWidth < screenWidth && imageHeight < screenHeight) {
			return BitmapFactory.decodeResource(getResources(), musicPicRes);
		} else {
			int widthSampleSize = imageWidth / DisplayUtil
					.getScreenWidth(this);
			int heightSampleSize = imageHeight / DisplayUtil
					.getScreenHeight(this);
			if (widthSampleSize > heightSampleSize && heightSampleSize > 1) {
				sampleSize = widthSampleSize;
			} else if (heightSampleSize > widthSampleSize && widthSampleSize > 1) {
				sampleSize = heightSampleSize;
			} else {
				sampleSize = 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeResource(getResources(), musicPicRes,
				options);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MUSIC_MESSAGE:
				// updateMusicDurationInfo resets the progress to 0 on each tick. The lines after
				// it then restore the real position, so the bar and the label end up at the
				// current time.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					updateMusicDurationInfo(mediaPlayer.getDuration());
					mSeekBar.setProgress(mediaPlayer.getCurrentPosition());
					mTvMusicDuration.setText(duration2Time(mediaPlayer
							.getCurrentPosition()));
				}

				// The title is refreshed on every tick, whether or not the player is playing.
				FileItem currentFileItem = mediaPlayer.getCurrentFileItem();
				if (currentFileItem != null) {
					tvTitle.setText(currentFileItem.getName());
				}
				break;
			case 1: // 播放列表数据
				
				System.out.println("music data size ->" + mediaPlayer.getPlayListFileItem().size());

				mDisc.setMusicDataList(mediaPlayer.getPlayListFileItem());

				break;
			case 2: // 缓冲进度（百分比）

				int percent = (Integer) msg.obj;
				// Example: 40 percent with a max of 200000 gives 80000. The long cast keeps
				// percent times max from overflowing int, since a max of 30000000 times 100
				// exceeds the int range.
				mSeekBar.setSecondaryProgress((int) ((long) percent * mSeekBar.getMax() / 100));
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 毫秒 转 分:秒
	 * 
	 * @param duration
	 * @return
	 */
	private String duration2Time(int duration) {
		// Example: 125000 ms is 125 s, so min 2 and sec 5 give "02:05". Minutes do not roll into
		// hours, so 3725000 ms gives "62:05".
		int min = ((duration / 1000) / 60);
		int sec = (duration / 1000) % 60;
		return (min < 10 ? "0" + min : min + "") + ":"
				+ (sec < 10 ? "0" + sec : sec + "");
	}

	/**
	 * 更新UI （进度条 ，当前播放时长 ，总时长）
	 * 
	 * @param totalDuration
	 *            歌曲总时长
	 */
	private void updateMusicDurationInfo(int totalDuration) {
		// Sets the max to the track length in milliseconds and resets both the bar and the
		// current-time label to zero.
		mSeekBar.setProgress(0);
		mSeekBar.setMax(totalDuration);
		mTvTotalMusicDuration.setText(duration2Time(totalDuration));
		mTvMusicDuration.setText(duration2Time(0));
	}
}
