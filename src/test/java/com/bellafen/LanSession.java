/*
 * Drives the app through its LAN login and file browsing, and prepares files on the disk tree
 * under target/stubs/nas for tests to list. login, open and waitForList combine into openAsAdmin;
 * folder and delete set up content before a test looks at it. Every wait goes through AppRunner
 * and is bounded, mostly at 20 seconds.
 */
package com.bellafen;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellafen.activity.HomeActivity;
import com.bellafen.activity.LoginLanActivity;
import com.calberio.nas.kingfast.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The LAN session the NAS jobs start from, against the NAS stand-in and Samba (stubs/start): the
 * app's start and its LAN login, the stand-in's disks (target/stubs/nas/sda1, sdb1) with folders a
 * test fills, and the file lists a user sees.
 */
public class LanSession {
	/**
	 * The first segment of a folder or open path is a disk name under this root, such as sda1.
	 */
	public static final File DISKS = new File("target/stubs/nas");

	/** From the app's start, logs in on the LAN login as admin (with password) or guest; returns HomeActivity once the disks show. */
	public static HomeActivity login(AppRunner runner, String user, String password) {
		runner.launch();
		runner.waitFor(LoginLanActivity.class, 20000);
		// A guest picks the guest entry from the drop-down and ignores password; an admin types
		// only the password.
		if ("guest".equals(user)) {
			runner.click(R.id.iv_arrows_down);
			runner.click(R.id.tv_guest);
		} else {
			runner.type(R.id.et_pwd, password);
		}
		runner.click(R.id.tv_login);
		HomeActivity home = runner.waitFor(HomeActivity.class, 20000);
		// Waiting for "/sda1" means the disk list has loaded, not just that HomeActivity exists.
		runner.waitForText("/sda1", 20000);
		return home;
	}

	/** A fresh folder on the stand-in's disks ("sda1/browse") holding files: "name" or "dir/name", each with its name as content. */
	public static File folder(String path, String... files) {
		File dir = new File(DISKS, path);
		// Deleting first keeps files from earlier runs out of the list.
		delete(dir);
		dir.mkdirs();
		for (String name : files) {
			File f = new File(dir, name);
			// Entries like "dir/name" need their parent folder made first.
			f.getParentFile().mkdirs();
			try {
				FileOutputStream out = new FileOutputStream(f);
				// Each file holds its own name, for example "dir/a.txt" holds the bytes of
				// "dir/a.txt".
				out.write(name.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return dir;
	}

	public static void delete(File f) {
		// listFiles is null for a plain file or a missing path, so the loop is skipped. Children
		// go first because a folder that is not empty cannot be deleted.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Opens "disk/folder/..." as a user does: taps the disk in the list, then each folder. */
	public static void open(AppRunner runner, String path) {
		// For "sda1/browse/sub" this taps "/sda1", then "browse/" and "sub/": disks show with a
		// leading slash, folders with a trailing one.
		String[] parts = path.split("/");
		runner.clickText("/" + parts[0]);
		for (int i = 1; i < parts.length; i++) {
			runner.waitForText(parts[i] + "/", 20000);
			runner.clickText(parts[i] + "/");
		}
	}

	/** Logs in as admin, opens path and waits until its file list shows names; the home screen. */
	public static HomeActivity openAsAdmin(AppRunner runner, String path, String... names) {
		HomeActivity home = login(runner, "admin", "12345678");
		open(runner, path);
		waitForList(runner, R.id.lv_fileList, names);
		return home;
	}

	/** The names the shown file list (list view listId) shows, top to bottom. */
	public static List<String> listed(AppRunner runner, int listId) {
		View v = runner.find(listId);
		// The list is either a plain ListView or a PullToRefreshListView, whose inner list is
		// read.
		ListView list = v instanceof ListView ? (ListView) v
				: ((com.handmark.pulltorefresh.library.PullToRefreshListView) v).getRefreshableView();
		List<String> names = new ArrayList<String>();
		// Only rows laid out on screen are read, and rows without a file_name view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	/** Runs the app until the file list shows exactly names; fails with what it shows. */
	public static void waitForList(final AppRunner runner, final int listId, final String... names) {
		// Matching is exact and in order, so an extra, missing or reordered name keeps waiting.
		final List<String> expected = java.util.Arrays.asList(names);
		if (!runner.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(listed(runner, listId));
			}
		}, 20000)) {
			// The message reads the list again, which can differ from the last poll.
			throw new AssertionError("expected " + expected + " listed, but " + listed(runner, listId));
		}
	}
}
