/*
 * Drives the disk-to-disk backup screen from the Tools tab, picking source and target disks, and
 * checks the copy it leaves under BACKUP. open and choose are the shared setup. waitForFile polls
 * the file system, because the later incremental and full runs are judged by files rather than by
 * a toast. The first test shows that incremental runs only add files and that a later full run
 * rebuilds the backup. The second uses a large file so a copy is still running when it is stopped,
 * and it removes its files in finally.
 */
package com.bellafen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The NAS copies one disk onto another (full, then incremental) into the target's
 * Backup_<source> folder, the screen following its progress; stop ends a running copy.
 */
@RunWith(RobolectricTestRunner.class)
public class DigitalPartnerActivity1Test {
	/**
	 * The copy of sda1 placed on sdb1. Each test deletes it first so that a previous run's files
	 * can't satisfy the checks.
	 */
	private static final File BACKUP = new File(LanSession.DISKS, "sdb1/Backup_sda1");

	/** From the start, Tools' disk backup with sda1 chosen as the source and sdb1 as the target. */
	private static DigitalPartnerActivity1 open(AppRunner runner) {
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.ll_tools);
		runner.click(R.id.ll_companion);
		DigitalPartnerActivity1 screen = runner.waitFor(DigitalPartnerActivity1.class, 20000);
		choose(runner, R.id.rl_need_backup_disk, "/sda1");
		choose(runner, R.id.rl_target_backup_disk, "/sdb1");
		return screen;
	}

	/**
	 * Opens the picker from the given row, picks the disk and confirms with tv_copy, the same id
	 * as the screen's start button. The last wait checks that the row now shows the chosen disk.
	 */
	private static void choose(AppRunner runner, int row, String disk) {
		runner.click(row);
		runner.waitForText(disk, 20000);
		runner.clickText(disk);
		runner.click(R.id.tv_copy);
		runner.waitForText(disk, 20000);
	}

	private static void waitForFile(AppRunner runner, final File f, final boolean exists) {
		// Polls until f's existence matches exists, failing after 20 seconds with a message that
		// names the file and the expected outcome.
		assertTrue(f + (exists ? " copied" : " gone"), runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return f.exists() == exists;
			}
		}, 20000));
	}

	@Test
	public void fullThenIncrementalBackup() {
		File source = LanSession.folder("sda1/diskbackup", "a.txt", "docs/b.txt");
		LanSession.delete(BACKUP);
		AppRunner runner = new AppRunner(null);
		DigitalPartnerActivity1 screen = open(runner);
		runner.click(R.id.tv_copy);
		runner.waitForToast(screen.getString(R.string.backup_end), 20000);
		// The expected size is the length of the string "docs/b.txt", 10 bytes, which must match
		// what the folder helper put in b.txt on sda1.
		assertEquals("docs/b.txt".length(), new File(BACKUP, "diskbackup/docs/b.txt").length());
		assertTrue(new File(BACKUP, "diskbackup/a.txt").exists());
		runner.waitForText("/sdb1/Backup_sda1", 20000);
		// After a finished run the screen shows the backup path, and tv_date begins with the
		// last-backup label.
		assertTrue(((TextView) runner.find(R.id.tv_date)).getText().toString().startsWith(screen.getString(R.string.last_backip_time)));

		// Deleting b.txt from the source and adding new/c.txt gives the incremental run one file
		// to add and one it must keep.
		new File(source, "docs/b.txt").delete();
		LanSession.folder("sda1/diskbackup/new", "c.txt");
		runner.tap(R.id.toggleView); // incremental
		runner.click(R.id.tv_copy);
		waitForFile(runner, new File(BACKUP, "diskbackup/new/c.txt"), true);
		assertTrue("an incremental backup removes nothing", new File(BACKUP, "diskbackup/docs/b.txt").exists());

		runner.tap(R.id.toggleView); // full again: the backup is made anew
		runner.run(3000);
		runner.click(R.id.tv_copy);
		// The full run rebuilds the backup, so b.txt, gone from the source, must disappear while
		// c.txt stays.
		waitForFile(runner, new File(BACKUP, "diskbackup/docs/b.txt"), false);
		waitForFile(runner, new File(BACKUP, "diskbackup/new/c.txt"), true);
	}

	@Test
	public void stopEndsARunningCopy() throws IOException {
		File source = LanSession.folder("sda1/diskbackup");
		LanSession.delete(BACKUP);
		RandomAccessFile big = new RandomAccessFile(new File(source, "big.bin"), "rw");
		// 40L << 20 is 40 × 1,048,576 = 41,943,040 bytes; setLength sizes the file without writing
		// its content.
		big.setLength(40L << 20); // five seconds of copying
		big.close();
		final AppRunner runner = new AppRunner(null);
		try {
			final DigitalPartnerActivity1 screen = open(runner);
			// The first click starts the copy and the button switches to stop_backup. The second
			// click asks for confirmation, and tv_stop confirms it.
			runner.click(R.id.tv_copy);
			runner.waitForText(screen.getString(R.string.stop_backup), 20000);
			runner.click(R.id.tv_copy);
			runner.waitForText(screen.getString(R.string.backup_stop_notice), 20000);
			runner.click(R.id.tv_stop);
			// The stop is recognized once tv_progress reads the stop_backup text.
			assertTrue(runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return screen.getString(R.string.stop_backup).equals(
							((TextView) runner.find(R.id.tv_progress)).getText().toString());
				}
			}, 20000));
			// A copy that stopped part way is shorter than the 41,943,040-byte source; a finished
			// one would match it and fail here.
			assertTrue(new File(BACKUP, "diskbackup/big.bin").length() < 40L << 20);
		} finally {
			// Both sides are removed even when an assertion fails, so the large file isn't left
			// behind for later runs.
			LanSession.delete(source);
			LanSession.delete(BACKUP);
		}
	}
}
