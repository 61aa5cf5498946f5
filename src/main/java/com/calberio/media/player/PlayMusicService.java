/*
 * Runs a background music service around one shared player taken from PlayServiceImpl. It exposes
 * play, pause, stop, next and previous to bound clients, and reacts to app broadcasts by toggling
 * playback and refreshing a custom status-bar notification. It pauses when a call rings and starts
 * the player again when the line goes idle. onCreate must run first to fetch the player and
 * register the receiver. onStartCommand then builds the notification, and the update methods
 * depend on the fields that step sets.
 */
package com.calberio.media.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.calberio.SingletonSetting;
import com.calberio.file.FileItem;
import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;

public class PlayMusicService extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
	/**
	 * Stays null until onCreate fetches it, which is why the binder methods and the receiver check
	 * it before use.
	 */
	private HLMediaPlayer mediaPlayer;

	/**
	 * These are static so the notification objects can be reached outside the instance. They stay
	 * null until initNotificationBar assigns them, so any update before onStartCommand has no view
	 * or manager to use.
	 */
	public static NotificationManager mNotificationManager = null;
	public static Notification mNotification = null;
	public static RemoteViews mRemoteView = null;
	/**
	 * NOTI_ID is passed to every notify call, so each refresh replaces the single notification
	 * instead of adding another.
	 */
	public static int NOTI_CTRL_ID = 500, NOTI_ID = 1;
	private Intent playIntent, nextIntent;
	private PendingIntent playPendingIntent, nextPendingIntent;

	/**
	 * Cleared by the first play, next, last or list broadcast. For play, the first press only
	 * refreshes the notification and leaves playback unchanged.
	 */
	private boolean isFirst_play = true;
	private boolean restart = false;
	private boolean isPlay_No = true;

	/*
	 * 定义一个广播
	 */

	private IntentFilter intentFilter;
	private MyBroadcastReceiver mbr;

	/**
	 * Both callbacks have empty bodies, so preparing or completing a track triggers nothing in
	 * this service.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer arg) {
	}

	@Override
	public IBinder onBind(Intent intent) {

		// Each bind returns a new binder, but every one drives the same shared player field.
		return new MusicListener();
	}

	/**
	 * 使用一个内部类来继承Binder
	 */
	private class MusicListener extends Binder implements IMusic {
		// 播放
		@Override
		public void play() {
			if (mediaPlayer != null) {
				mediaPlayer.play(getApplicationContext());
			}
		}
		// 暂停

		@Override
		public void pause() {
			if (mediaPlayer != null) {
				mediaPlayer.pause();
			}

		}
		// 停止

		@Override
		public void stop() {
			// Stopping stops the shared player but keeps it, since other code may hold the same
			// instance.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
			}

		}
		// 下一首

		@Override
		public void next() {
			if (mediaPlayer != null) {
				System.out.println("来自 playMusicService ->");
				mediaPlayer.next(getApplicationContext());
			}
		}
		// 上一首

		@Override
		public void last() {
			if (mediaPlayer != null) {
				mediaPlayer.last(getApplicationContext());
			}

		}

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding stops the shared player but keeps it, since other code may hold the same
		// instance.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {

		super.onCreate();
		// The player comes from the PlayServiceImpl singleton, so this service and any other
		// holder act on one instance.
		mediaPlayer = PlayServiceImpl.getInstance().getMediaPlayer();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Myphone mPhone = new Myphone();
		// The listener is created here and not kept in a field. Its call-state callbacks pause and
		// start the shared player.
		tm.listen(mPhone, PhoneStateListener.LISTEN_CALL_STATE);
		// 初始化过滤器
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.calberio.media.play");
		intentFilter.addAction("com.calberio.media.pause");
		intentFilter.addAction("com.calberio.media.next");
		intentFilter.addAction("com.calberio.media.last");
		intentFilter.addAction("com.calberio.media.list");
		intentFilter.addAction("com.calberio.media.list_search");
		intentFilter.addAction("com.calberio.media.plan_current");
		mbr = new MyBroadcastReceiver();
		// From here the receiver handles the seven actions added above until the service
		// unregisters it.
		registerReceiver(mbr, intentFilter);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Rebuilds the whole notification on every start command, replacing the views and pending
		// intents held in the static fields.
		initNotificationBar();

		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 
	 * 
	 * 更新Notification信息，并显示通知栏
	 */
	public void updateNotification() {
		Log.i("TAG", "update notification");
		// If there is no current item, the title keeps whatever text it had before.
		if (mediaPlayer.getCurrentFileItem() != null) {

			mRemoteView.setTextViewText(R.id.noti_title, mediaPlayer
					.getCurrentFileItem().getName());
		}
		System.out.println("isPlay:" + mediaPlayer.isPlaying());
		// The button shows the pause icon while playing and the play icon otherwise, so it offers
		// the opposite action.
		if (mediaPlayer.isPlaying()) {

			mRemoteView.setImageViewResource(R.id.btn_noti_pause,
					R.drawable.ic_spotify_notice_pause);

		} else {
			mRemoteView.setImageViewResource(R.id.btn_noti_pause,
					R.drawable.ic_spotify_notice_play);
		}
		mNotificationManager.notify(NOTI_ID, mNotification);
	}

	// 切换曲目时，始终显示“暂停”按钮
	public void updateNotification2() {
		// Runs the normal refresh first, then forces the pause icon and notifies again. After a
		// track change the button reads pause even if isPlaying is still false at that moment.
		updateNotification();
		if (mediaPlayer.getCurrentFileItem() != null) {

			mRemoteView.setTextViewText(R.id.noti_title, mediaPlayer
					.getCurrentFileItem().getName());
		}
		mRemoteView.setImageViewResource(R.id.btn_noti_pause,
				R.drawable.ic_spotify_notice_pause);
		mNotificationManager.notify(NOTI_ID, mNotification);

	}

	/*
	 * 
	 * 如果点击了“暂停” 按钮及音乐处于暂停状态的时候，就发广播，通知“主线程”进入暂停状态，即显示“播放”按钮
	 */
	public void sendPause() {
		Intent intent = new Intent();
		// Announces the paused state to other components under this action string, then redraws
		// the notification from the player's current state.
		intent.setAction("com.calberio.media.service.puase");
		sendBroadcast(intent);
		updateNotification();

	}

	/**
	 * @description 广播接受者
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mediaPlayer == null) {
				return;
			}
			// 如果播放暂停的时候，点击的是“播放”按钮
			if ("com.calberio.media.play".equals(intent.getAction())) {
				// Trace for play when not playing: on the first press it only refreshes and clears
				// the flag. Later presses find isPlaying false again, so they call pause, refresh,
				// and broadcast via sendPause, which refreshes once more. When playing, it pauses
				// and broadcasts.
				if (mediaPlayer.isPlaying() == false) {// 如果未播放
					if(isFirst_play){//第一次进入的时候
						isFirst_play = false;
						updateNotification();
					}else{
						if (!mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
							updateNotification();
							sendPause();
						} else {
							mediaPlayer.start();
							updateNotification();
						}
					}
					
				} else {// 如果是播放状态
					mediaPlayer.pause();
					updateNotification();
					sendPause();
				}

			} else if ("com.calberio.media.pause".equals(intent.getAction())) {// 如果是
																			// 播放列表暂停
																			// ，要修改图片
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.pause();// 进入暂停
					updateNotification();

					sendPause();
				} else {
					mediaPlayer.start();// 进入播放状态
					updateNotification();

				}
			} else if ("com.calberio.media.next".equals(intent.getAction())) {
				// Next and last change no playback here. They only redraw the notification with
				// the forced pause icon and clear isFirst_play.
				if(isFirst_play){
					updateNotification2();
					isFirst_play = false;
				}else{
					updateNotification2();
				}

			} else if ("com.calberio.media.last".equals(intent.getAction())) {
				if(isFirst_play){
					updateNotification2();
					isFirst_play = false;
				}else{
					updateNotification2();
				}
			} else if ("com.calberio.media.list".equals(intent.getAction())) {
				// Uses the plain refresh, so the button icon follows the player's actual state.
				if(isFirst_play){
					updateNotification();
					isFirst_play = false;
				}else{
					updateNotification();
				}
				
			} else if ("com.calberio.media.list_search"
					.equals(intent.getAction())) {

			} else if ("com.calberio.media.plan_current".equals(intent.getAction())) {

			}

		}
	}

	/*
	 * 状态栏控制器
	 */
	private void initNotificationBar() {
		// 获取系统的通知管理器
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 创建一个通知对象
		mNotification = new Notification();
		// The ticker text is the app name placed between two string resources.
		mNotification.icon = R.drawable.ic_music;// 图标
		// 通知时在状态栏显示的内容

		mNotification.tickerText = getResources().getString(R.string.music_welcome)
				+ SingletonSetting.getAppName(this)
				+ getResources().getString(R.string.music_welcome2);
		// 通知信息更行设置
		mRemoteView = new RemoteViews(getPackageName(),
				R.layout.layout_notification);// 使用xml文件通知栏布局

		mRemoteView.setImageViewResource(R.id.iv_art_noti,
				R.drawable.ic_music_notification);// 默认的图标
		FileItem fileItem = mediaPlayer.getCurrentFileItem();
		if (fileItem != null) {
			mRemoteView.setTextViewText(R.id.noti_title, fileItem.getName());
		}
		// 注册监听事件
		mRemoteView.setImageViewResource(R.id.btn_noti_pause,
				R.drawable.ic_spotify_notice_pause);// 通知栏上暂停按钮
		mRemoteView.setImageViewResource(R.id.btn_noti_next,
				R.drawable.ic_spotify_notice_next);// 通知栏上下一首按钮
		mRemoteView.setImageViewResource(R.id.btn_noti_last,
				R.drawable.ic_spotify_notice_last);// 通知栏上上一首按钮

		mNotification.contentView = mRemoteView;// 指定个性化视图

		// 暂停
		Intent intentPause = new Intent("pause");
		// All four broadcast PendingIntents use request code 0 but have different action strings,
		// so the system keeps them as distinct intents.
		PendingIntent pIntentPause = PendingIntent.getBroadcast(this, 0,
				intentPause, 0);
		mRemoteView
				.setOnClickPendingIntent(R.id.btn_noti_pause, pIntentPause);

		// 下一首
		Intent intentNext = new Intent("next");
		PendingIntent pIntentNext = PendingIntent.getBroadcast(this, 0,
				intentNext, 0);
		mRemoteView.setOnClickPendingIntent(R.id.btn_noti_next, pIntentNext);

		// 上一首
		Intent intentLast = new Intent("last");
		PendingIntent pIntentLast = PendingIntent.getBroadcast(this, 0,
				intentLast, 0);
		mRemoteView.setOnClickPendingIntent(R.id.btn_noti_last, pIntentLast);

		// 删除
		Intent intentCancel = new Intent("cancel");
		PendingIntent pIntentCancel = PendingIntent.getBroadcast(this, 0,
				intentCancel, 0);
		mRemoteView.setOnClickPendingIntent(R.id.btn_delete, pIntentCancel);

		// 点击整个通知栏时，跳转的逻辑
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(this.getPackageName(),
				"com.calberio.media.player.PlayingActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
				intent, 0);
		mNotification.contentIntent = contentIntent;// 指定内容意图
		// 发送该通知
		mNotificationManager.notify(NOTI_ID, mNotification);
	}

	public class Myphone extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// 1，来电响铃
			case TelephonyManager.CALL_STATE_RINGING:

				// Ringing pauses only a playing player; the offhook state below does nothing.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();

				}
				break;

			// 2,双方通话-来电状态，来电接听/双方通话-去电状态，拨打电话
			case TelephonyManager.CALL_STATE_OFFHOOK:

				break;

			// 3,无任何状态，通话结束或者挂断
			case TelephonyManager.CALL_STATE_IDLE:
				// Idle calls start whenever the player is not playing. No record is kept of
				// whether the ringing branch did the pausing.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
				}
				break;
			default:
				break;
			}
		}
	}

}
