/*
 * Reacts to notification control broadcasts, using the action strings "pause", "next", "last" and
 * "cancel", on the player held by PlayServiceImpl. It mirrors the resulting state into static
 * views on PlayingActivity and the notification RemoteViews on PlayMusicService. Track changes
 * complete asynchronously, so their UI refresh is deferred through handler message 0. If the
 * service has no player, nothing happens.
 */
package com.calberio.media.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calberio.nassdk.R;
import com.calberio.service.play.PlayServiceImpl;

/**
 * 通知栏广播
 * 
 * 
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Fetched again on each onReceive; the handler and updateNotification read it later.
	 */
	private HLMediaPlayer mediaPlayer;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/**
				 * 播放下一首或者上一首，获取当前播放歌曲
				 */
				PlayingActivity.ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);

				/**
				 * 获取下一首歌曲名字
				 */
				PlayMusicService.mRemoteView.setTextViewText(R.id.noti_title,
						mediaPlayer.getCurrentFileItem().getName());
				// This sets the title and an icon based on isPlaying; the next line then forces
				// the pause icon before posting again.
				updateNotification();
				PlayMusicService.mRemoteView.setImageViewResource(R.id.btn_noti_pause,
						R.drawable.ic_spotify_notice_pause);
				PlayMusicService.mNotificationManager.notify(PlayMusicService.NOTI_ID, PlayMusicService.mNotification);
				break;
			default:
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String ctrl_code = intent.getAction();
		mediaPlayer = PlayServiceImpl.getInstance().getMediaPlayer();
		if (mediaPlayer != null) {
			if ("pause".equals(ctrl_code)) {// 播放、暂停
				// Otherwise play(context) resumes the current item, and does nothing if there is
				// none.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					PlayingActivity.ivPlayOrPause.setImageResource(R.drawable.ic_spotify_start);
					PlayingActivity.mDisc.pause();
					updateNotification();
				} else {
					mediaPlayer.play(context);
					PlayingActivity.ivPlayOrPause.setImageResource(R.drawable.ic_spotify_pause);
					PlayingActivity.mDisc.play();
					updateNotification();
				}
			} else if ("next".equals(ctrl_code)) {// 下一曲
				mediaPlayer.next(context);
				// The one-second delay gives the asynchronous track change time to update
				// currentFileItem before its name is read.
				handler.sendEmptyMessageDelayed(0, 1000);
			} else if ("last".equals(ctrl_code)) {// 上一曲
				mediaPlayer.last(context);
				handler.sendEmptyMessageDelayed(0, 1000);
			}

			// Checked separately from the chain above. It removes the notification and stops the
			// player.
			if ("cancel".equals(ctrl_code)) {
				if (PlayMusicService.mNotificationManager != null) {
					PlayMusicService.mNotificationManager.cancel(PlayMusicService.NOTI_ID);
				}
				mediaPlayer.stop();
				PlayingActivity.ivPlayOrPause.setImageResource(R.drawable.ic_spotify_start);
				PlayingActivity.mDisc.pause();
			}
		}
	}

	/**
	 * 更新通知栏
	 */
	public void updateNotification() {
		Log.i("TAG", "update notification");
		PlayMusicService.mRemoteView.setTextViewText(R.id.noti_title, mediaPlayer.getCurrentFileItem().getName());
		System.out.println("isPlay:" + mediaPlayer.isPlaying());
		if(mediaPlayer.isPlaying()){
			PlayMusicService.mRemoteView.setImageViewResource(R.id.btn_noti_pause, R.drawable.ic_spotify_notice_pause);
		}else{
			PlayMusicService.mRemoteView.setImageViewResource(R.id.btn_noti_pause, R.drawable.ic_spotify_notice_play);
		}
		// The same Notification object is posted again so the edited RemoteViews are shown.
		PlayMusicService.mNotificationManager.notify(PlayMusicService.NOTI_ID, PlayMusicService.mNotification);
	}
}
