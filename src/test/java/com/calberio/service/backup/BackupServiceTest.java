/*
 * Robolectric tests for the album and contact backup services. The album test adds three folders
 * and removes them one at a time and then in a batch. The contact test runs a backup whose scan
 * gets no cursor, then waits for the observer to report STOPED and for the service lock to be
 * released.
 */
package com.calberio.service.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.calberio.file.FileItem;
import com.calberio.file.LocalFileItem;

import java.io.File;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the album and contact backups that their screens do not reach. */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

	/**
	 * Creates the directory under external storage so the item points at a real folder. Each call
	 * returns a new item, so the removals below must match by path, not by identity.
	 */
	private static LocalFileItem folder(String path) {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.mkdirs();
		return new LocalFileItem(f);
	}

	@Test
	public void removeTakesAlbumsOutOfTheBackupList() {
		AlbumBackupServiceImpl service = Robolectric.buildService(AlbumBackupServiceImpl.class).get();
		service.setDestFolder(folder("nas"));
		service.addAll(Arrays.<FileItem>asList(folder("DCIM/Camera"), folder("Pictures/Trip"), folder("Download/x")));
		service.remove(folder("DCIM/Camera"));
		assertEquals(2, service.getBackupFolders().size());
		// With Camera gone, Trip sits at index 0, so the remaining entries keep their order.
		assertEquals("Trip", service.getBackupFolders().get(0).getSrcFolder().getName());
		service.removeAll(Arrays.<FileItem>asList(folder("Pictures/Trip"), folder("Download/x")));
		assertFalse(service.hasBackupFolderSetted());
	}

	@Test
	public void aContactBackupWhoseScanFailsLetsTheNextOneRun() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// no contacts store answers: the scan gets no cursor
		ContactBackupServiceImpl service = Robolectric.buildService(ContactBackupServiceImpl.class).get();
		// A one-element array lets the anonymous observer hand the latest status back to the test.
		final BackupStatus[] last = new BackupStatus[1];
		service.observale.addObserver(new Observer() {
			public void update(Observable o, Object info) {
				last[0] = ((BackupInfo) info).getStatus();
			}
		});
		service.backup();
		ReentrantLock lock = (ReentrantLock) service.lock;
		// Polls every 20 ms for up to 10 seconds, waiting for both the STOPED status and the
		// released lock.
		long end = System.currentTimeMillis() + 10000;
		while ((last[0] != BackupStatus.STOPED || lock.isLocked()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(BackupStatus.STOPED, last[0]);
		// A lock still held here would keep the next backup from running.
		assertTrue("the lock is free again", !lock.isLocked());
	}
}
