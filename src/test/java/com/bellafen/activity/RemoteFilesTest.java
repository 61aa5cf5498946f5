/*
 * Binds the NAS to a new account, switches the bound devices screen to it, then walks the folder
 * picker down to sda1/remote and takes the RemoteFileItem the list adapter holds. That item's
 * listing feeds three checks: a download to the phone's download folder, an upload of a new file
 * into the folder and playback of the audio file. Each one compares bytes with the file on the
 * other side. The runner is a field so the @After method can unbind the NAS with it even after a
 * failure.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.bellafen.AppRunner;
import com.bellafen.BoundNas;
import com.bellafen.LanSession;
import com.bellafen.global.GlobalContent;
import com.calberio.adapter.HLBaseFileItemAdapter;
import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;
import com.calberio.file.RemoteFileItem;
import com.calberio.media.player.PlayingActivity;
import com.calberio.nas.kingfast.R;
import com.calberio.service.play.PlayServiceImpl;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.task.TaskState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The files of the bound NAS, reached as a remote device once the bound devices screen has
 * switched to it (the LAN flow's file screens take the NAS found on the LAN): its folders listed
 * over MQTT on the screens that list the current device's disks (CutToActivity,
 * SelectDirectoryActivity, started by their intent), and through the calls the file screens make,
 * a download and an upload through the relay and an audio file played from its PlayFile URL.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFilesTest {
	private final AppRunner runner = new AppRunner(null);

	@After
	public void releaseTheNas() {
		// Runs after every test, pass or fail, so the NAS is not left bound to this test's
		// account.
		BoundNas.release(runner);
	}

	@Test
	public void listDownloadUploadAndPlay() throws Exception {
		// The sub/in.txt entry gives the folder a subfolder named "sub", whose appearance shows
		// the listing has arrived.
		File onNas = LanSession.folder("sda1/remote", "sub/in.txt");
		byte[] song = bytes(300000);
		Files.write(new File(onNas, "song.mp3").toPath(), song);
		BoundNas.bind(runner);
		Activity devices = runner.start(IsBindDeviceActivity1.class);
		// The row's text is the NAS name followed by the localized current-device label in
		// parentheses.
		runner.clickText(BoundNas.NAME + "(" + devices.getString(R.string.current_device) + ")");
		runner.click(R.id.ll_switch_dev);

		runner.start(CutToActivity.class);
		runner.waitForText("/sda1", 20000);
		runner.clickText("/sda1");
		runner.waitFor(SelectDirectoryActivity.class, 10000);
		runner.waitForText("remote", 20000);
		runner.clickText("remote");
		runner.waitForText("sub", 20000);
		ListView shown = (ListView) runner.find(R.id.lv_list);
		// The adapter's file item is the folder being shown. Its own listFiles is the source of
		// the items transferred below.
		RemoteFileItem folder = (RemoteFileItem) ((HLBaseFileItemAdapter) shown.getAdapter()).getFileItem();
		assertEquals("/sda1/remote", folder.getPath());
		List<FileItem> files = folder.listFiles();
		FileItem remoteSong = named(files, "song.mp3");

		FileItem phone = GlobalContent.getInstance().getDownloadFolderFileItem();
		// The two true flags are passed as they stand. The downloaded copy must equal the bytes
		// written on the NAS.
		finish(TransferServiceImpl.getInstance().downloadFile(remoteSong, phone, true, true));
		assertArrayEquals(song, Files.readAllBytes(new File(phone.getPath(), "song.mp3").toPath()));

		byte[] photo = bytes(150000);
		File local = new File(phone.getPath(), "photo.jpg");
		Files.write(local.toPath(), photo);
		// The upload goes into the same remote folder item and must appear in the NAS folder
		// unchanged.
		finish(TransferServiceImpl.getInstance().uploadFile(new LocalFileItem(local), folder, true, true));
		assertArrayEquals(photo, Files.readAllBytes(new File(onNas, "photo.jpg").toPath()));

		// Gives every source a 5000 ms duration and no preparation delay, so Robolectric's shadow
		// player can prepare any URL.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(5000, 0);
			}
		});
		// The song's index in the listing picks which of the listed files is played first.
		PlayServiceImpl.getInstance().playAudios(runner.top(), files, files.indexOf(remoteSong), null);
		runner.waitFor(PlayingActivity.class, 10000);
		// Up to 10 s for the service's player to get a source URI.
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(PlayServiceImpl.getInstance().getMediaPlayer()).getSourceUri() != null;
			}
		}, 10000));
		String url = shadowOf(PlayServiceImpl.getInstance().getMediaPlayer()).getSourceUri().toString();
		// The URL is the assertion message, so a failure shows what the player was given instead.
		assertTrue(url, url.contains("/HLPlayFile/PlayFile?"));
		assertArrayEquals(song, read(url));
	}

	private void finish(final Task task) {
		// The message reports the status the task was left in if 30 s pass.
		assertTrue("transfer ended " + task.getStatus(), runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the finish state ends the wait early. Any other status keeps the app
				// running until the time runs out.
				return task.getStatus() == TaskState.TASK_STATE_FINISH;
			}
		}, 30000));
	}

	private static FileItem named(List<FileItem> files, String name) {
		for (FileItem f : files) {
			if (name.equals(f.getName())) {
				return f;
			}
		}
		throw new AssertionError(name + " not listed in " + files);
	}

	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		// Seeding with n makes the content fixed for each size, so 300000 always gives the same
		// bytes and 150000 different ones.
		new Random(n).nextBytes(b);
		return b;
	}

	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads until -1, the end of the stream, so the whole played file is compared.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
