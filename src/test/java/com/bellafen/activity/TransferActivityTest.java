/*
 * Drives downloads from a LAN folder into the phone's download folder and checks them in the
 * transfer list. Each test writes seeded random bytes into the served folder and opens it as
 * admin. It holds the transfer thread with busyTransferThread so the queued task is still waiting
 * when the list is checked, then releases it. The first test pauses, resumes and deletes a
 * download. The second saves the waiting task list and takes it up again after a fresh login.
 */
package com.bellafen.activity;

import static com.bellafen.LanSession.folder;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bellafen.AppRunner;
import com.bellafen.LanSession;
import com.bellafen.global.GlobalContent;
import com.calberio.HlinkCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calberio.nas.kingfast.R;
import com.calberio.service.transfer.TransferServiceImpl;
import com.calberio.task.Task;
import com.calberio.task.TaskState;
import com.calberio.utils.ThreadManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads to the phone and the transfer list. */
@RunWith(RobolectricTestRunner.class)
public class TransferActivityTest {

	static byte[] random(int size) {
		byte[] b = new byte[size];
		// Seeding with the size gives the same bytes on every run for a given size, so a file can
		// be compared byte for byte.
		new Random(size).nextBytes(b);
		return b;
	}

	static List<Task> tasks() {
		final List<Task> all = new ArrayList<Task>();
		// Only the success callback fills the list, so the caller sees tasks only if it ran before
		// the list is read. Exception or error leave the list empty.
		TransferServiceImpl.getInstance().getAllTasks(new HlinkCallBack() {
			public void success(Object o) {
				all.addAll((List<Task>) o);
			}

			public void exception(Exception e) {
			}

			public void error(Object o) {
			}
		});
		return all;
	}

	/** Another transfer keeps the transfer thread busy until the latch is counted down. */
	static CountDownLatch busyTransferThread() {
		final CountDownLatch busy = new CountDownLatch(1);
		// The runnable blocks on the latch, so whatever singleExec runs after it waits until
		// countDown. An interrupt ends the wait early.
		ThreadManager.singleExec(new Runnable() {
			public void run() {
				try {
					busy.await();
				} catch (InterruptedException e) {
				}
			}
		});
		return busy;
	}

	/** The percentage the transfer list's row of name shows. */
	static String percent(AppRunner runner, String name) {
		View row = runner.findText(name);
		// Climbs from the view showing the name to the nearest ancestor holding a tv_state view.
		// The name must be on screen, since findText gives null when it is not.
		while (row.findViewById(R.id.tv_state) == null) {
			row = (View) row.getParent();
		}
		return ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
	}

	/** From the file list, the user downloads name (confirming on mobile data). */
	static void download(AppRunner runner, String name) {
		runner.longClickText(name);
		runner.click(R.id.ll_download);
		runner.click(R.id.tv_confirm);
	}

	@Test
	public void downloadPauseResumeAndDelete() throws Exception {
		// Clears tasks left by earlier tests so that tasks().get(0) below is this download.
		TransferServiceImpl.getInstance().removeAllTask();
		final File local = new File(GlobalContent.getInstance().getDownloadFolderPath(), "a.bin");
		local.delete(); // the download folder outlives a test
		File dir = folder("sda1/download");
		final byte[] content = random(1024 * 1024);
		Files.write(new File(dir, "a.bin").toPath(), content);
		final AppRunner runner = new AppRunner(null);
		HomeActivity home = LanSession.openAsAdmin(runner, "sda1/download", "a.bin");
		// The thread is held before the download is queued, which keeps the task in the waiting
		// state asserted below.
		CountDownLatch busy = busyTransferThread();
		download(runner, "a.bin");
		assertEquals(home.getString(R.string.add_transfer_list), runner.toast());
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_list);
		runner.waitFor(TransferActivity.class, 5000);
		runner.waitForText("a.bin", 5000);
		// The download tab title counts the tasks, so "(1)" means this download is the only one.
		runner.waitForText(home.getString(R.string.download_list) + "(1)", 5000);
		final Task task = tasks().get(0);
		assertEquals(TaskState.TASK_STATE_WAITING, task.getStatus());
		// the task's first progress report waits for the test: the user pauses it while it runs
		synchronized (task) {
			// Released only while the task's monitor is held, so the task cannot get past its
			// first progress report before the click.
			busy.countDown();
			runner.runUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Any bytes on disk show the transfer has started.
					return local.length() > 0;
				}
			}, 10000);
			assertEquals(TaskState.TASK_STATE_RUNNING, task.getStatus());
			// Clicking the row of a running task pauses it.
			runner.clickText("a.bin");
		}
		// This wait runs outside the lock, so the blocked progress report can go on and the pause
		// can take effect.
		runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return task.getStatus() == TaskState.TASK_STATE_PAUSE;
			}
		}, 10000);
		long paused = local.length();
		runner.run(1000);
		// A paused file must not grow over one second and must stay short of the full 1048576
		// bytes.
		assertEquals(paused, local.length());
		assertTrue(paused < content.length);
		// A second click on the row resumes the download.
		runner.clickText("a.bin");
		runner.waitForText("100%", 10000);
		// the last progress report comes just before the task is marked finished
		assertTrue(runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return task.getStatus() == TaskState.TASK_STATE_FINISH;
			}
		}, 5000));
		// The finished file must match the served content byte for byte.
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
		// the finished page lists it after a pull to refresh
		ViewPager pages = (ViewPager) runner.find(R.id.vp_ViewPager);
		pages.setCurrentItem(2);
		((PullToRefreshListView) runner.find(R.id.lv_finish)).setRefreshing(false);
		runner.waitForText("a.bin", 5000);
		// Going back to page 0 and running 300 ms lets the pager settle before edit mode is turned
		// on.
		pages.setCurrentItem(0);
		runner.run(300);
		runner.click(R.id.tv_edit);
		runner.clickText("a.bin");
		runner.click(R.id.ll_delete);
		assertTrue(runner.findText("a.bin") == null);
		// Deleting from the list removes both the row and the task.
		assertTrue(tasks().isEmpty());
	}

	@Test
	public void tasksSavedAtExitAreTakenUpAtTheNextStart() throws Exception {
		TransferServiceImpl.getInstance().removeAllTask();
		File dir = folder("sda1/savedtasks");
		byte[] content = random(512 * 1024);
		Files.write(new File(dir, "r.bin").toPath(), content);
		AppRunner runner = new AppRunner(null);
		LanSession.openAsAdmin(runner, "sda1/savedtasks", "r.bin");
		CountDownLatch busy = busyTransferThread();
		download(runner, "r.bin");
		// the user exits while the download waits: the list is saved, then the process ends
		TransferServiceImpl.getInstance().saveTaskList();
		// With the list saved and the in-memory tasks dropped, only the saved list can bring the
		// download back.
		TransferServiceImpl.getInstance().removeTasks(tasks());
		// Freed only after the tasks are removed, so the old run cannot finish the download
		// itself.
		busy.countDown();
		// A fresh runner that only logs in begins the next start. The file is not opened again, so
		// the row and the 100% must come from the saved list.
		runner = new AppRunner(null);
		LanSession.login(runner, "admin", "12345678");
		runner.click(R.id.iv_more);
		runner.click(R.id.ll_list);
		runner.waitFor(TransferActivity.class, 5000);
		runner.waitForText("r.bin", 5000);
		runner.waitForText("100%", 10000);
		File local = new File(GlobalContent.getInstance().getDownloadFolderPath(), "r.bin");
		assertArrayEquals(content, Files.readAllBytes(local.toPath()));
	}
}
