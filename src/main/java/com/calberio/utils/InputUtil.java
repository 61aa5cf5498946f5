package com.calberio.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Reads back a list that OutputUtil saved in the app's private files.
 */
public class InputUtil<T> {

	/**
	 * Returns null when the file is missing or cannot be deserialized.
	 */
	@SuppressWarnings("unchecked")
	public List<T> readListFromLocal(Context context, String fileName) {
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			// The cast is unchecked: a list holding items of another type only fails later, where
			// an item is used.
			return (List<T>) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				// fis is closed on its own as well, which covers a failure in the
				// ObjectInputStream constructor while ois is still null.
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
