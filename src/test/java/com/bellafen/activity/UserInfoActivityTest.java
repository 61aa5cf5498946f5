/*
 * Checks the profile screen against the cloud service. A fresh account is registered and logged
 * in, and the avatar is picked through a media-store provider that the test registers. The picture
 * is then uploaded and read back from the URL that the user info now holds. Finally, logging out
 * returns to the login screen and deletes the stored user info file. Gallery answers the picker's
 * query with one row whose DATA column is the picture's path, so the app reads the PNG written to
 * the cache directory.
 */
package com.bellafen.activity;

import static com.bellafen.activity.LoginActivityTest.assertToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.bellafen.AppRunner;
import com.bellafen.Cloud;
import com.calberio.nas.kingfast.R;
import com.calberio.user.api.UserApiImpl;
import com.calberio.user.api.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The profile's avatar upload, served back by the cloud, and log out (UserInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	@Test
	public void avatarUploadedThenLogOut() throws Exception {
		AppRunner runner = new AppRunner(null);
		// A new phone number on each run keeps registration from colliding with an account made
		// earlier.
		String phone = Cloud.newPhone();
		Cloud.register(runner, phone, "abc123");
		Cloud.login(runner, phone, "abc123");
		final Activity info = runner.start(UserInfoActivity.class);
		File picture = new File(info.getCacheDir(), "me.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8x8 PNG is a real image file of a few bytes, compared byte for byte with what the
		// server later serves.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Static because Robolectric instantiates the provider itself; it must be set before the
		// app queries it.
		Gallery.path = picture.getPath();
		// Registers Gallery under MediaStore.AUTHORITY, so content URIs of the media store resolve
		// to it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		runner.click(R.id.rl_user_icon);
		// Tapping the avatar leaves the app with an ACTION_PICK intent, recorded as the first
		// outside intent.
		Intent pick = runner.outside().get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers as the gallery would; the id 1 in the URI does not matter, because Gallery.query
		// answers every URI alike.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertToast(runner, info.getString(R.string.update_succ));
		UserInfo user = UserApiImpl.getInstance().getUsersInfo(info);
		assertTrue(user.getAvatar(), user.getAvatar().startsWith("http://"));
		// The server returns exactly the uploaded bytes, so the avatar is stored unaltered.
		assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), read(user.getAvatar()));

		runner.click(R.id.ll_cancel);
		runner.waitFor(LoginActivity.class, 5000);
		// Logging out removes the saved user info file from the app's files directory.
		assertFalse(info.getFileStreamPath(UserApiImpl.USERSINFO_FILE_PATH).exists());
	}

	/**
	 * Reads the whole HTTP body in 4 KB chunks until read returns -1 at the end of the stream.
	 */
	private static byte[] read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** The phone's gallery (media store), as the picker answers: the picked picture's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * The picked picture's file path, the only value the provider ever returns.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and sort: every query yields one row with the
		 * single DATA column.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Every URI reports image/png, matching the PNG the test writes.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
