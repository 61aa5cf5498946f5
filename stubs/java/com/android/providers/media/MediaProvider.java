package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.List;

/**
 * Stand-in for Android's media store (authority "media"), a part of the phone that Robolectric
 * does not have. On each query it indexes the files on the phone's external storage into an
 * in-memory SQLite table with the media store's columns (path, title, name, MIME type, media
 * type, size, dates) and answers the query from it: images, video, audio (each audio file counts
 * as music) or all files, as the URI asks. The start and the tests register it.
 */
public class MediaProvider extends ContentProvider {
	private static final int TYPE_NONE = 0;
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_AUDIO = 2;
	private static final int TYPE_VIDEO = 3;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The database is built anew on each query, so _id values differ between queries, unlike
		// Android's store.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT,"
				+ " title_key TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER, date_modified INTEGER, date_added INTEGER,"
				+ " datetaken INTEGER, is_music INTEGER, artist TEXT, album TEXT, duration INTEGER,"
				+ " bucket_display_name TEXT)");
		index(db, Environment.getExternalStorageDirectory());
		List<String> path = uri.getPathSegments();
		int type = path.contains("images") ? TYPE_IMAGE : path.contains("video") ? TYPE_VIDEO
				: path.contains("audio") ? TYPE_AUDIO : -1;
		String where = type == -1 ? selection : "media_type = " + type
				+ (selection == null || selection.length() == 0 ? "" : " AND (" + selection + ")");
		return db.query("files", projection, where, selectionArgs, null, null, sortOrder);
	}

	private static void index(SQLiteDatabase db, File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				index(db, f);
				continue;
			}
			String name = f.getName();
			String mime = URLConnection.guessContentTypeFromName(name);
			int type = mime == null ? TYPE_NONE : mime.startsWith("image/") ? TYPE_IMAGE
					: mime.startsWith("audio/") ? TYPE_AUDIO : mime.startsWith("video/") ? TYPE_VIDEO : TYPE_NONE;
			int dot = name.lastIndexOf('.');
			ContentValues row = new ContentValues();
			row.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
			row.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
			row.put(MediaStore.Audio.AudioColumns.TITLE_KEY, (dot > 0 ? name.substring(0, dot) : name).toLowerCase());
			row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
			row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
			row.put(MediaStore.MediaColumns.SIZE, f.length());
			row.put(MediaStore.MediaColumns.DATE_MODIFIED, f.lastModified() / 1000);
			row.put(MediaStore.MediaColumns.DATE_ADDED, f.lastModified() / 1000);
			row.put("datetaken", f.lastModified());
			row.put(MediaStore.Audio.AudioColumns.IS_MUSIC, type == TYPE_AUDIO ? 1 : 0);
			// Artist and album stay empty and duration stays 0, whereas Android's store reads them
			// from the file.
			row.put("artist", "");
			row.put("album", "");
			row.put("duration", 0);
			row.put("bucket_display_name", f.getParentFile().getName());
			db.insert("files", null, row);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("the phone's media store indexes files itself");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the phone's media store indexes files itself");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the phone's media store indexes files itself");
	}
}
