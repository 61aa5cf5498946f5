/*
 * Builds file trees on two disks and drives the file list's long-press menu. One test copies a
 * file onto the other disk and then cuts it into a subfolder; the other covers a folder whose name
 * starts with the file's name. Files on disk are checked after each result toast. pasteInto
 * carries the shared target-picking flow and must be called only after copy or cut has been
 * chosen, since it begins by waiting for CutToActivity. Every click is preceded by a wait for its
 * text or list, because the screens load asynchronously.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static com.bellafen.LanSession.waitForList;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Copy to another disk and move to another folder, through CutToActivity and SelectDirectoryActivity. */
@RunWith(RobolectricTestRunner.class)
public class CutToActivityTest {

	@Test
	public void copyToTheOtherDiskThenMoveIntoAFolder() {
		// Makes sda1/move holding doc.txt and a folder dest that contains inner/old.txt; inner is
		// what pasteInto later expects to see once it is inside dest.
		File src = folder("sda1/move", "doc.txt", "dest/inner/old.txt");
		File other = folder("sdb1/move", "sub/x.txt");
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.login(runner, "admin", "12345678");
		LanSession.open(runner, "sda1/move");
		// Folders list with a trailing slash, so "dest/" against "doc.txt" also tells a folder
		// from a file.
		waitForList(runner, R.id.lv_fileList, "dest/", "doc.txt");

		runner.longClickText("doc.txt");
		runner.click(R.id.ll_more);
		runner.click(R.id.tv_copy);
		// Opens /sdb1 then move/, and waits to see sub/ so the paste lands in sdb1/move beside
		// sub.
		pasteInto(runner, "/sdb1", "sub/", "move/");
		runner.waitForToast(home.getString(R.string.copyed), 20000);
		assertTrue(new File(other, "doc.txt").isFile());
		// A copy leaves the source in place.
		assertTrue(new File(src, "doc.txt").isFile());

		runner.longClickText("doc.txt");
		runner.click(R.id.ll_cut);
		// Inside /sda1 this opens move/ then dest/; seeing inner/ confirms dest is the current
		// level before pasting.
		pasteInto(runner, "/sda1", "inner/", "move/", "dest/");
		runner.waitForToast(home.getString(R.string.cuted), 20000);
		assertTrue(new File(src, "dest/doc.txt").isFile());
		assertFalse(new File(src, "doc.txt").exists());
		// back on the Files tab, the list reloads (setRefreshing) and its header goes away
		waitForList(runner, R.id.lv_fileList, "dest/");
		final PullToRefreshListView list = (PullToRefreshListView) runner.find(R.id.lv_fileList);
		// assertTrue fails the test if the list still reports refreshing when the 20-second limit
		// of runUntil runs out.
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		}, 20000));
	}

	@Test
	public void movesAFileIntoAFolderWhoseNameStartsWithIt() {
		// doc is a plain file and doc_old a folder whose name starts with it. The move must treat
		// them as unrelated and put the file at doc_old/doc.
		File src = folder("sda1/move", "doc", "doc_old/v1/old.txt");
		AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.openAsAdmin(runner, "sda1/move", "doc_old/", "doc");

		runner.longClickText("doc");
		runner.click(R.id.ll_cut);
		pasteInto(runner, "/sda1", "v1/", "move/", "doc_old/");
		runner.waitForToast(home.getString(R.string.cuted), 20000);
		assertTrue(new File(src, "doc_old/doc").isFile());
		assertFalse(new File(src, "doc").exists());
	}

	/**
	 * In CutToActivity, picks the disk, opens each folder in turn in SelectDirectoryActivity, waits
	 * for the last one to list only child, pastes and waits for the Files tab.
	 */
	private static void pasteInto(AppRunner runner, String disk, String child, String... folders) {
		runner.waitFor(CutToActivity.class, 20000);
		runner.waitForText(disk, 20000);
		runner.clickText(disk);
		runner.waitFor(SelectDirectoryActivity.class, 20000);
		// Folders are opened outermost first, each one only after its name shows at the current
		// level.
		for (String folder : folders) {
			runner.waitForText(folder, 20000);
			runner.clickText(folder);
		}
		// Seeing child at the last level proves the final folder click took effect; otherwise the
		// paste could go to the level above.
		waitForList(runner, R.id.lv_list, child);
		runner.click(R.id.ll_paste);
		// The caller waits for the result toast only once the app is back on HomeActivity.
		runner.waitFor(HomeActivity.class, 20000);
	}
}
