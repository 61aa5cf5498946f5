package com.bellafen.view;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bellafen.bean.Mp3Info;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the music on the phone from MediaStore.
 */
public class FindSongs {

	/**
	 * Lists the audio files MediaStore marks as music, sorted by title. Blocks on the query, so
	 * it belongs on a worker thread.
	 */
	public List<Mp3Info> getMp3Infos(ContentResolver contentResolver) {
		List<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
		Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
						MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
						MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
				MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
		if (cursor == null) {
			return mp3Infos;
		}
		try {
			while (cursor.moveToNext()) {
				Mp3Info mp3Info = new Mp3Info();
				mp3Info.setId(cursor.getLong(0));
				mp3Info.setTitle(cursor.getString(1));
				mp3Info.setArtist(cursor.getString(2));
				mp3Info.setDuration(cursor.getLong(3));
				mp3Info.setSize(cursor.getLong(4));
				mp3Info.setUrl(cursor.getString(5));
				mp3Infos.add(mp3Info);
			}
		} finally {
			cursor.close();
		}
		return mp3Infos;
	}
}
