package com.calberio.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a list with Java serialization in the app's private files, replacing the old content.
 */
public class OutputUtil<T> {

	/**
	 * The list is copied into an ArrayList so any List type can be written; its items must be
	 * Serializable. Returns false when writing fails.
	 */
	public boolean writeListToLocal(Context context, String fileName, List<T> list) {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Without MODE_APPEND the file is replaced. A write that fails part way leaves it cut
			// short, and InputUtil then returns null for it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// A null list throws here; the catch turns that into false.
			oos.writeObject(new ArrayList<T>(list));
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing oos closes fos too; fos is closed on its own in case the
				// ObjectOutputStream constructor failed.
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
