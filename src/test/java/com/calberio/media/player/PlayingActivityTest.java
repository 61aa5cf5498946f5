/*
 * Plays two WAV tracks from a NAS folder and drives playback from the screen's buttons, seek bar
 * and play list, and from the notification's buttons. After each step it checks that the shared
 * HLMediaPlayer, the screen and the notification agree. Before playing, it records each track's
 * bridge URL, tells ShadowMediaPlayer the track's duration and fetches the URL to prove the bridge
 * serves the file's bytes. playing, paused and notifies poll through waitUntil, which fails with a
 * snapshot of player, screen and notification. The notification is inflated from its RemoteViews,
 * so its buttons can be clicked as in the status bar.
 */
package com.calberio.media.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.file.FileItem;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayServiceImpl;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Music from the NAS through the HTTP bridge in PlayingActivity, and the controls of
 * PlayMusicService's notification. Robolectric's MediaPlayer plays no sound: it is told each
 * track's duration, and the bridge is checked to serve each track's bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The player comes from the PlayServiceImpl singleton, so the test observes the same instance
	 * the activity and the service drive.
	 */
	private final HLMediaPlayer player = PlayServiceImpl.getInstance().getMediaPlayer();
	/**
	 * Set at the start of the test, before any helper that reads it runs.
	 */
	private AppRunner runner;
	/** Bridge URL of each track, by name. */
	private final Map<String, Uri> urls = new HashMap<String, Uri>();

	@Test
	public void playSkipPauseFromTheScreenAndTheNotification() throws Exception {
		File dir = LanSession.folder("sda1/music", "notes.txt");
		// Two tones give the two tracks different bytes, so each fetch is checked against its own
		// file.
		Files.write(new File(dir, "a.wav").toPath(), wav(440));
		Files.write(new File(dir, "b.wav").toPath(), wav(880));
		runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/music", "a.wav", "b.wav", "notes.txt");
		// the tracks the list holds: a 30 min, b 40 min; the bridge serves the disk's bytes
		Adapter listed = ((PullToRefreshListView) runner.find(R.id.lv_fileList)).getRefreshableView().getAdapter();
		// Only FileItem rows whose names end in .wav become tracks; notes.txt and rows of other
		// types are skipped.
		for (int i = 0; i < listed.getCount(); i++) {
			if (listed.getItem(i) instanceof FileItem && ((FileItem) listed.getItem(i)).getName().endsWith(".wav")) {
				FileItem track = (FileItem) listed.getItem(i);
				Uri url = HLMediaPlayer.getFileItemUri(track);
				urls.put(track.getName(), url);
				// a gets 30 minutes and b 40, so the total-time label alone tells which track is
				// loaded.
				int minutes = track.getName().startsWith("a") ? 30 : 40;
				// Durations are keyed by the bridge URL, the data source the app sets, so the
				// exact same string must be used here.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.toString()),
						new ShadowMediaPlayer.MediaInfo(minutes * 60000, 0));
				assertArrayEquals(Files.readAllBytes(new File(dir, track.getName()).toPath()), fetch(url));
			}
		}

		runner.clickText("a.wav");
		runner.click(R.id.tv_confirm); // playing on mobile data, as the popup asks
		runner.waitFor(PlayingActivity.class, 20000);
		playing("a.wav", "30:00");
		// Progress above zero shows the bar follows the playing track.
		assertTrue(((SeekBar) runner.find(R.id.musicSeekBar)).getProgress() > 0);
		// The disc pager has one page per track in the play list.
		assertEquals(2, ((ViewPager) runner.find(R.id.vpDiscContain)).getAdapter().getCount());
		assertNotNull(notification());

		runner.click(R.id.ivNext);
		playing("b.wav", "40:00");
		runner.click(R.id.ivPlayOrPause);
		paused("b.wav");
		runner.click(R.id.ivPlayOrPause);
		playing("b.wav", "40:00");
		// dragging the bar to 01:00
		SeekBar bar = (SeekBar) runner.find(R.id.musicSeekBar);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		// Progress is in milliseconds: 60000 is 01:00 of b's 40 minutes.
		bar.setProgress(60000);
		drag.onStopTrackingTouch(bar);
		// The position is at least 60 s and under 2 min, leaving room for time that passes after
		// the seek.
		assertTrue(player.getCurrentPosition() >= 60000 && player.getCurrentPosition() < 120000);
		waitUntil("01:00 shown", new Callable<Boolean>() {
			public Boolean call() {
				return text(R.id.tvCurrentTime).startsWith("01:");
			}
		});
		runner.click(R.id.ivLast);
		playing("a.wav", "30:00");

		runner.click(R.id.ivMenu);
		// The menu's title counts the play list's two tracks.
		assertEquals(app.getString(R.string.play_list) + "(2)", text(R.id.tv_title));
		runner.clickText("b.wav");
		playing("b.wav", "40:00");

		// the notification's buttons; the screen and the notification follow
		tap(R.id.btn_noti_pause);
		paused("b.wav");
		// While paused, the notification's button shows the play icon; while playing, it shows
		// pause.
		notifies("b.wav", R.drawable.ic_spotify_notice_play);
		tap(R.id.btn_noti_pause);
		playing("b.wav", "40:00");
		// its button is not checked here: the receiver redraws it before the player's thread resumes
		tap(R.id.btn_noti_next);
		playing("a.wav", "30:00");
		notifies("a.wav", R.drawable.ic_spotify_notice_pause);
		// Previous from a, the first track, wraps round to b.
		tap(R.id.btn_noti_last);
		playing("b.wav", "40:00");
		notifies("b.wav", R.drawable.ic_spotify_notice_pause);
		// The notification's delete button removes the notification and stops the player; the
		// screen's button goes back to the start icon.
		tap(R.id.btn_delete);
		assertNull(notification());
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.ic_spotify_start, image((ImageView) runner.find(R.id.ivPlayOrPause)));
	}

	/** Waits until name plays and the screen shows it. */
	private void playing(final String name, final String total) {
		waitUntil(name + " playing", new Callable<Boolean>() {
			public Boolean call() {
				// Checks the player, its source URL, the title, the total time and the pause icon
				// together, so a screen lagging behind the player keeps the wait going.
				return player.isPlaying() && urls.get(name).equals(shadowOf(player).getSourceUri())
						&& name.equals(text(R.id.tv_title)) && total.equals(text(R.id.tvTotalTime))
						&& image((ImageView) runner.find(R.id.ivPlayOrPause)) == R.drawable.ic_spotify_pause;
			}
		});
	}

	private void paused(final String name) {
		waitUntil(name + " paused", new Callable<Boolean>() {
			public Boolean call() {
				return !player.isPlaying() && name.equals(text(R.id.tv_title))
						&& image((ImageView) runner.find(R.id.ivPlayOrPause)) == R.drawable.ic_spotify_start;
			}
		});
	}

	/** Waits until the notification shows name and the play / pause button. */
	private void notifies(final String name, final int button) {
		waitUntil("notification " + name, new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(notificationText()) && notificationButton() == button;
			}
		});
	}

	private void waitUntil(String what, Callable<Boolean> cond) {
		// runUntil returns false when the 10 s pass without the condition; the error then lists
		// what player, screen and notification showed.
		if (!runner.runUntil(cond, 10000)) {
			throw new AssertionError("expected " + what + ", but " + player.isPlaying() + " "
					+ shadowOf(player).getSourceUri() + ", screen " + text(R.id.tv_title) + " "
					+ text(R.id.tvCurrentTime) + "/" + text(R.id.tvTotalTime) + ", notification "
					+ notificationText());
		}
	}

	private String text(int id) {
		return ((TextView) runner.find(id)).getText().toString();
	}

	private static int image(ImageView v) {
		// Compares drawables by the resource id Robolectric records when creating them, which is
		// why images are checked against R.drawable ids.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null once the notification with NOTI_ID has been cancelled.
		return shadowOf(nm).getNotification(PlayMusicService.NOTI_ID);
	}

	/** The notification as the status bar shows it. */
	private View notificationView() {
		// apply inflates the RemoteViews into real views without a parent; each call inflates
		// anew, so every read sees the latest notification.
		return notification().contentView.apply(app, null);
	}

	private String notificationText() {
		return ((TextView) notificationView().findViewById(R.id.noti_title)).getText().toString();
	}

	private int notificationButton() {
		return image((ImageView) notificationView().findViewById(R.id.btn_noti_pause));
	}

	/** Taps a button of the notification: its PendingIntent sends the broadcast. */
	private void tap(int id) {
		// performClick returns true only when a click handler ran; the 300 ms run lets the
		// broadcast reach the service and the player act on it.
		assertTrue(notificationView().findViewById(id).performClick());
		runner.run(300);
	}

	private static byte[] fetch(Uri url) throws Exception {
		InputStream in = new URL(url.toString()).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Stops at -1, the end of the stream; a 4 KB buffer never yields 0 bytes before that.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** A short WAV file: 8 kHz, 8 bit, mono, a tenth of a second of a square wave of hz. */
	private static byte[] wav(int hz) {
		// 800 samples at 8000 per second make a tenth of a second.
		int samples = 800;
		// A 44-byte header plus one byte per sample gives 844 bytes, written little-endian as WAV
		// requires.
		ByteBuffer b = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
		// RIFF size 36 + 800 = 836 (the file minus its first 8 bytes), a 16-byte fmt chunk, PCM
		// format 1, 1 channel, 8000 samples and 8000 bytes per second, block align 1, 8 bits, then
		// a data chunk of 800 bytes.
		b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
		for (int i = 0; i < samples; i++) {
			// i * hz * 2 / 8000 counts half periods: for hz 440 it is 0 for i from 0 to 9 and 1
			// for i from 10 to 18, so samples alternate between 64 and 192, either side of the
			// 8-bit midpoint 128.
			b.put((byte) ((i * hz * 2 / 8000) % 2 == 0 ? 64 : 192));
		}
		return b.array();
	}
}
