/*
 * Exercises the NAS file browser. Each test creates a folder tree on the disk through
 * LanSession.folder, logs in over the LAN, opens a path and waits for the list to show the
 * expected rows in order. Actions use the same taps a user makes: the more menu, long presses and
 * dialogs. Results are checked on screen and in the real directory. The rename and pullUp helpers
 * drive multi-step gestures. The storage test turns this phone's storage permission off on the
 * device and restores it, counting the callback's answers so each change has landed before the
 * next step.
 */
package com.bellafen.fragment;

import static com.bellafen.LanSession.folder;
import static com.bellafen.LanSession.waitForList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.bellafen.AppRunner;
import com.bellafen.activity.FenLeiActivity;
import com.bellafen.activity.HomeActivity;
import com.calberio.NasDevice;
import com.calberio.SingletonSetting;
import com.calberio.device.api.DeviceRequestCallback;
import com.calberio.device.api.DeviceResponse;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;
import com.calberio.network.api.ApiError;
import com.calberio.network.api.ApiException;
import com.calberio.utils.NetWorkUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NAS's files in HomeFragment and the storage access check. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void disksFoldersAndBreadcrumb() {
		folder("sda1/browse", "top.txt", "inner/deep.txt");
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		// /sdb1 appearing shows that the disk list has loaded before a folder is opened.
		runner.waitForText("/sdb1", 20000);
		LanSession.open(runner, "sda1/browse");
		// Folders carry a trailing slash in the list.
		waitForList(runner, R.id.lv_fileList, "inner/", "top.txt");
		runner.clickText("inner/");
		waitForList(runner, R.id.lv_fileList, "deep.txt");
		// The breadcrumb shows browse/ as a clickable entry that goes back up to that folder.
		runner.clickText("browse/");
		waitForList(runner, R.id.lv_fileList, "inner/", "top.txt");
	}

	@Test
	public void sortByNameAndSize() throws Exception {
		File dir = folder("sda1/sort", "a.txt", "b.txt", "c.txt");
		// Sizes a 10, b 30, c 20 bytes make the size order b, c, a, which differs from both name
		// orders.
		Files.write(new File(dir, "a.txt").toPath(), new byte[10]);
		Files.write(new File(dir, "b.txt").toPath(), new byte[30]);
		Files.write(new File(dir, "c.txt").toPath(), new byte[20]);
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/sort");
		waitForList(runner, R.id.lv_fileList, "a.txt", "b.txt", "c.txt");
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_sort);
		runner.click(R.id.ll_z_a);
		// Z to A reverses the name order.
		waitForList(runner, R.id.lv_fileList, "c.txt", "b.txt", "a.txt");
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_sort);
		runner.click(R.id.ll_d_x);
		// The order b (30), c (20), a (10) shows that this sort is by size, largest first.
		waitForList(runner, R.id.lv_fileList, "b.txt", "c.txt", "a.txt");
	}

	@Test
	public void newFolderRefusesAnEmptyName() {
		File dir = folder("sda1/newfolder", "a.txt");
		final AppRunner runner = new AppRunner(null);
		final HomeActivity home = LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/newfolder");
		waitForList(runner, R.id.lv_fileList, "a.txt");
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_newfolder);
		// Confirming with the name field empty keeps the dialog's work from running and shows the
		// toast instead.
		runner.click(R.id.tv_confirm);
		assertEquals(home.getString(R.string.folder_name_is_not_null), runner.toast());
		runner.type(R.id.et_newforder, "made");
		runner.click(R.id.tv_confirm);
		// The new folder is listed with a slash, ahead of the file, and exists on disk as a
		// directory.
		waitForList(runner, R.id.lv_fileList, "made/", "a.txt");
		assertTrue(new File(dir, "made").isDirectory());
	}

	@Test
	public void renameAFileAndAFolder() {
		File dir = folder("sda1/rename", "old.txt", "d/in.txt");
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/rename");
		waitForList(runner, R.id.lv_fileList, "d/", "old.txt");
		rename(runner, "old.txt", "new.txt");
		waitForList(runner, R.id.lv_fileList, "d/", "new.txt");
		rename(runner, "d/", "e");
		waitForList(runner, R.id.lv_fileList, "e/", "new.txt");
		// File.list gives no order, so the names are sorted before comparing.
		assertEquals(Arrays.asList("e", "new.txt"), sorted(dir.list()));
		assertTrue(new File(dir, "e/in.txt").isFile());
	}

	/**
	 * A long press selects the row; the more menu then offers rename, whose dialog reuses the
	 * new-folder name field.
	 */
	private static void rename(AppRunner runner, String from, String to) {
		runner.longClickText(from);
		runner.click(R.id.ll_more);
		runner.click(R.id.tv_rename);
		// The typed name replaces the old one; a folder is given its bare name, without the slash
		// it shows in the list.
		runner.type(R.id.et_newforder, to);
		runner.click(R.id.tv_confirm);
	}

	/**
	 * Sorts the given array in place and returns a list view over it.
	 */
	private static List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	@Test
	public void deleteThroughTheNasOnNewerFirmware() {
		File dir = folder("sda1/delete", "keep.txt", "gone.txt", "gonedir/x.txt");
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/delete");
		// gonedir/ is listed before gone.txt although gone.txt sorts first by name, so folders
		// come ahead of files.
		waitForList(runner, R.id.lv_fileList, "gonedir/", "gone.txt", "keep.txt");
		// The long press starts selection with gone.txt; the plain click then adds gonedir/ to it
		// instead of opening it.
		runner.longClickText("gone.txt");
		runner.clickText("gonedir/");
		runner.click(R.id.ll_delete);
		runner.click(R.id.tv_confirm);
		runner.waitForToast(home.getString(R.string.delete_succ), 20000);
		waitForList(runner, R.id.lv_fileList, "keep.txt");
		// Only keep.txt remains, so the folder went with its contents.
		assertEquals(Arrays.asList("keep.txt"), Arrays.asList(dir.list()));
	}

	@Test
	public void deleteItemByItemOnOlderFirmware() {
		File dir = folder("sda1/deleteold", "keep.txt", "gone.txt");
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/deleteold");
		waitForList(runner, R.id.lv_fileList, "gone.txt", "keep.txt");
		runner.longClickText("gone.txt");
		runner.click(R.id.ll_delete);
		// Changes the device's version code after the dialog opened and just before confirming, so
		// the delete runs under that version; the outcome must match the other delete test.
		SingletonSetting.getInstance().getCurrentDevice().setVersionCode(22);
		runner.click(R.id.tv_confirm);
		runner.waitForToast(home.getString(R.string.delete_succ), 20000);
		waitForList(runner, R.id.lv_fileList, "keep.txt");
		assertEquals(Arrays.asList("keep.txt"), Arrays.asList(dir.list()));
	}

	@Test
	public void categoriesShowTheDisksPicturesAndMusic() {
		// The -category suffix keeps these names unique on a disk that other tests also fill, and
		// deeper/ shows the search reaches nested folders.
		folder("sda1/categories", "pic-category.jpg", "deeper/song-category.mp3", "note-category.txt");
		AppRunner runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1");
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_fenlei);
		runner.click(R.id.ll_picture);
		FenLeiActivity fenlei = runner.waitFor(FenLeiActivity.class, 20000);
		runner.waitForText("pic-category.jpg", 20000);
		runner.clickText(fenlei.getString(R.string.music));
		runner.waitForText("song-category.mp3", 20000);
		// The list read here must hold the picture and neither the song nor the text file, so the
		// categories are not mixed.
		List<String> pictures = LanSession.listed(runner, R.id.fenlei_file_list);
		assertTrue(pictures.contains("pic-category.jpg"));
		assertFalse(pictures.contains("song-category.mp3") || pictures.contains("note-category.txt"));
	}

	@Test
	public void pullingUpLoadsTheNextPageOfPicturesAcrossFolders() {
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= 40; i++) { // more than a page (30), in two folders
			// The %02d format keeps names aligned: i=7 gives a/p07-more.jpg and i=21 gives
			// b/p21-more.jpg, so twenty files go in each folder.
			names.add(String.format("%s/p%02d-more.jpg", i <= 20 ? "a" : "b", i));
		}
		File dir = folder("sdb1/loadmore", names.toArray(new String[0]));
		try {
			final AppRunner runner = new AppRunner(null);
			LanSession.login(runner, "admin", "12345678");
			LanSession.open(runner, "sdb1");
			runner.click(R.id.iv_more);
			runner.click(R.id.ll_fenlei);
			runner.click(R.id.ll_picture);
			runner.waitFor(FenLeiActivity.class, 20000);
			final PullToRefreshListView list = (PullToRefreshListView) runner.find(R.id.fenlei_file_list);
			assertTrue("first page not loaded", runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Both conditions together mean the first page is in and no request is
					// pending, so the pull-up below starts a new load.
					return !list.isRefreshing() && !LanSession.listed(runner, R.id.fenlei_file_list).isEmpty();
				}
			}, 20000));
			pullUp(runner, list);
			for (String name : names) {
				// substring(2) drops the a/ or b/ prefix, because the list shows bare names; all
				// 40 must appear, so the second page loads and spans both folders.
				runner.waitForText(name.substring(2), 20000);
			}
		} finally {
			LanSession.delete(dir); // the disk's other picture lists stay as they were
		}
	}

	/** Scrolls the list to its end and drags it up with a finger, as a user asks for more. */
	private static void pullUp(AppRunner runner, PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 2); // the last picture (the list ends with the pull footer)
		runner.run(300);
		long t = SystemClock.uptimeMillis();
		// The touch starts at the horizontal center, 10 px above the list's bottom edge.
		float x = list.getWidth() / 2f, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart, each 40 px higher, drag the finger 400 px up; UP then lands
			// at y - 400 after 250 ms.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - 40 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y - 400, 0));
		// Gives the list time to react to the release and start the next page's request.
		runner.run(300);
	}

	@Test
	public void aPhoneWhoseStorageSwitchIsOffCannotOpenTheDisk() {
		final AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		final NasDevice nas = SingletonSetting.getInstance().getCurrentDevice();
		// An array so the anonymous callback can count answers: the first success is the
		// switch-off and the second is the restore.
		final int[] answered = new int[1];
		DeviceRequestCallback done = new DeviceRequestCallback() {
			public void success(DeviceResponse response) {
				answered[0]++;
			}

			public void error(ApiError error) {
			}

			public void exception(ApiException e) {
			}
		};
		// Sends 0 here and 1 in finally for this phone's MAC, turning its storage access off and
		// then back on.
		nas.setStoragePermission(NetWorkUtils.getMac(), 0, done);
		try {
			assertTrue(runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return answered[0] == 1;
				}
			}, 10000));
			runner.clickText("/sda1");
			runner.waitForToast(home.getString(R.string.interent_toggle_close), 10000);
			// The disk's folder row never appears, so the browser did not open the disk.
			assertNull(runner.findText("sda1/"));
		} finally {
			nas.setStoragePermission(NetWorkUtils.getMac(), 1, done);
			// Waits for the restore's answer so the next test finds access back on.
			runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return answered[0] == 2;
				}
			}, 10000);
		}
	}
}
