/*
 * Drives the upload flow end to end. Each test empties the shared transfer service's task list,
 * creates a folder on the NAS disk and source files on the phone's external storage, logs in over
 * the LAN and opens the upload picker from that NAS folder. It then polls the NAS-side files until
 * their bytes match. onPhone writes the sources, openUpload walks from the folder listing into
 * UploadActivity for one kind of file, and waitForFile waits on length and then compares content.
 * TransferServiceImpl is a singleton shared by all tests, so it is cleared first to keep earlier
 * tasks out of later assertions.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.SingletonSetting;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Uploads from the phone into a chosen NAS folder. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

	/**
	 * Creates any missing parent directories first, so nested paths such as DCIM/Camera/p1.jpg can
	 * be written; Files.write replaces a file already there.
	 */
	static File onPhone(String path, byte[] content) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content);
		return f;
	}

	/**
	 * Polls only the length, which reaches the expected value once the upload has written every
	 * byte; the content is compared once afterwards, so a file of the right size with wrong bytes
	 * still fails.
	 */
	static void waitForFile(AppRunner runner, final File f, final byte[] content) throws Exception {
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return f.length() == content.length;
			}
		}, 20000);
		// runUntil's result is ignored here: on a timeout this comparison fails instead, or
		// reading throws if the file was never created.
		assertArrayEquals(content, Files.readAllBytes(f.toPath()));
	}

	/** From the file list in a NAS folder, the upload button and the kind of files. */
	static void openUpload(AppRunner runner, String folder, int kind) {
		LanSession.open(runner, folder);
		runner.click(R.id.iv_upload);
		runner.click(R.id.tv_confirm); // on mobile data the app asks first
		// kind is the view id of a file-type entry on the chooser, such as R.id.ll_picture,
		// R.id.ll_file or R.id.ll_document.
		runner.click(kind);
		runner.waitFor(UploadActivity.class, 5000);
	}

	@Test
	public void photosIntoAChosenFolder() throws Exception {
		// Removes tasks left in the shared singleton by other tests, so only this test's uploads
		// run and are counted.
		TransferServiceImpl.getInstance().removeAllTask();
		// The dest/x.txt entry gives the upload folder a subfolder dest, which the path chooser
		// must then list.
		File dir = folder("sda1/upload", "dest/x.txt");
		byte[] p1 = TransferActivityTest.random(5000);
		byte[] p2 = TransferActivityTest.random(7000);
		onPhone("DCIM/Camera/p1.jpg", p1);
		onPhone("DCIM/Camera/p2.jpg", p2);
		final AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		openUpload(runner, "sda1/upload", R.id.ll_picture);
		// Camera(2) is the album group built from the two pictures written under DCIM/Camera.
		runner.waitForText("Camera(2)", 10000);
		GridView groups = (GridView) runner.find(R.id.main_grid);
		runner.click(groups.getChildAt(0).findViewById(R.id.group_image));
		runner.waitFor(ShowImageActivity.class, 5000);
		// Selects every picture of the album, then opens the destination chooser; the wait on the
		// full path below confirms the choice before the upload starts.
		runner.click(R.id.ll_all);
		runner.click(R.id.rl_path);
		runner.waitForText("dest/", 10000);
		runner.clickText("dest/");
		runner.waitForText("Upload to: /sda1/upload/dest/", 10000);
		runner.click(R.id.tv_upload_path);
		waitForFile(runner, new File(dir, "dest/p1.jpg"), p1);
		waitForFile(runner, new File(dir, "dest/p2.jpg"), p2);
	}

	@Test
	public void anyFilesAndAFolder() throws Exception {
		// Same isolation as above: no task from another test may be in the list when this one
		// counts finished uploads.
		TransferServiceImpl.getInstance().removeAllTask();
		File dir = folder("sda1/uploadfiles");
		byte[] a = TransferActivityTest.random(3000);
		byte[] b = TransferActivityTest.random(4000);
		onPhone("notes.bin", a);
		onPhone("album/b.bin", b);
		final AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		openUpload(runner, "sda1/uploadfiles", R.id.ll_file);
		// Edit mode makes rows selectable, so the next two clicks select a file and a folder
		// instead of opening album.
		runner.click(R.id.tv_edit);
		runner.clickText("notes.bin");
		runner.clickText("album");
		runner.click(R.id.tv_upload);
		waitForFile(runner, new File(dir, "notes.bin"), a);
		// The folder upload keeps the folder's name and its relative layout on the NAS.
		waitForFile(runner, new File(dir, "album/b.bin"), b);
		// the transfer list's uploads page shows them finished
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_list);
		runner.waitFor(TransferActivity.class, 5000);
		// the finished page fills its list from a worker thread 500 ms after the screen opens,
		// while the UI may lay the list out (HLBaseAdapter): let it load before showing it
		runner.run(1000);
		((ViewPager) runner.find(R.id.vp_ViewPager)).setCurrentItem(1);
		runner.waitForText("notes.bin", 5000);
		// Both the file row and the folder row must report complete progress.
		assertEquals("100%", TransferActivityTest.percent(runner, "notes.bin"));
		assertEquals("100%", TransferActivityTest.percent(runner, "album"));
	}

	@Test
	public void documentsIntoAChosenFolder() throws Exception {
		TransferServiceImpl.getInstance().removeAllTask();
		File dir = folder("sda1/uploaddocs", "dest/x.txt");
		byte[] c = TransferActivityTest.random(3000);
		onPhone("Documents/report.pdf", c);
		// The same bytes go to an MP3 under Music, so only the document filter, not the content,
		// can keep it out of the list.
		onPhone("Music/song.mp3", c);
		final AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		openUpload(runner, "sda1/uploaddocs", R.id.ll_document);
		runner.waitForText("report.pdf", 10000);
		// findText returns null when no view shows the text, so the music file is absent from the
		// document list.
		assertNull(runner.findText("song.mp3"));
		runner.clickText("report.pdf");
		// The chooser starts one level above the current folder, where uploaddocs/ is an entry, so
		// the test descends twice to reach dest/.
		runner.click(R.id.rl_path);
		runner.waitForText("uploaddocs/", 10000);
		runner.clickText("uploaddocs/");
		runner.waitForText("dest/", 10000);
		runner.clickText("dest/");
		runner.click(R.id.tv_upload_path);
		waitForFile(runner, new File(dir, "dest/report.pdf"), c);
	}

	@Test
	public void aFolderUploadIsRefusedInRemoteMode() throws Exception {
		// Clears earlier tasks so the empty-list check at the end sees only this test's effect.
		TransferServiceImpl.getInstance().removeAllTask();
		folder("sda1/uploadremote");
		onPhone("album/b.bin", TransferActivityTest.random(100));
		final AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		openUpload(runner, "sda1/uploadremote", R.id.ll_file);
		runner.click(R.id.tv_edit);
		// Only the folder is selected, so the refusal tested is the one for folder uploads.
		runner.clickText("album");
		// the app's LAN flow never turns remote mode on; the cloud flow would
		ReflectionHelpers.setField(SingletonSetting.getInstance(), "isRemote", true);
		// The finally puts the singleton's flag back even if the click throws, so later tests run
		// in LAN mode.
		try {
			runner.click(R.id.tv_upload);
		} finally {
			ReflectionHelpers.setField(SingletonSetting.getInstance(), "isRemote", false);
		}
		assertEquals(home.getString(R.string.pause_no_support_folder_upload_and_download), runner.toast());
		// The refusal happens before any transfer task is queued.
		assertTrue(TransferActivityTest.tasks().isEmpty());
	}
}
